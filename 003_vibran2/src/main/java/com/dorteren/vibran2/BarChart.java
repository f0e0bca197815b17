/*
 * Draws a vertical bar chart on top of the base Chart: one bar per entry of a Bars list, spaced
 * evenly across the plot area, with the value axis starting at zero. paint works out the top of
 * the axis, fixed or taken from the tallest bar, builds or takes the y marks, then draws grid and
 * labels, the bars with their x captions, the plot frame, the axis text and last the component
 * border. Each drawing step after the base chart works on the same inner rectangle, which is the
 * painted area minus the margins. Bar and Bars are plain holders, and the list is shared by
 * reference through getBars and setBars.
 */
package com.dorteren.vibran2;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.font.TextLayout;
import java.awt.geom.Point2D;
import java.util.ArrayList;

import javax.swing.border.Border;

//+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
public class BarChart extends Chart
{
  // -------------------------------------------------------------------------------------------------------------------
  public static class Bar
  {
    /**
     * drawBars uses only the y coordinate, as the bar height; the horizontal position comes from
     * the bar's index in the list.
     */
    private Point2D point=new Point2D.Double(0.0d,0.0d);
    private String textX="";
    private String textY="";
    private Color color=Color.RED;
    private Color borderColor=Color.BLACK;
    private boolean borderEnabled=true;

    public Point2D  getPoint(){return point;}
    public void     setPoint(Point2D newPoint){point=newPoint;}

    public Color    getColor(){return color;}
    public void     setColor(Color newColor){color=newColor;}

    public Color    getBorderColor(){return borderColor;}
    public void     setBorderColor(Color newBorderColor){borderColor=newBorderColor;}

    public boolean  isBorderEnabled(){return borderEnabled;}
    public void     setBorderEnabled(boolean newBorderEnabled){borderEnabled=newBorderEnabled;}

    public String  getTextX(){return textX;}
    public void    setTextX(String newTextX){textX=newTextX;}

    public String  getTextY(){return textY;}
    public void    setTextY(String newTextY){textY=newTextY;}
  }

  // -------------------------------------------------------------------------------------------------------------------
  public static class Bars
  {
    /**
     * Raw list holding Bar objects; get casts each element back to Bar.
     */
    private ArrayList list=new ArrayList();

    public int  getCount(){return list.size();}
    public Bar  get(int index){return (Bar)list.get(index);}
    public void set(int index, Bar newBar){list.set(index,newBar);}
    public void remove(int index){list.remove(index);}
    public void removeAll(){list.clear();}
    public void add(Bar newBar){list.add(newBar);}    //add in end
    public void insert(int index, Bar newBar){list.add(index,newBar);}

    /**
     * Returns {maxX, minX, maxY, minY} in that order, or all zeros for an empty list; e.g. points
     * (1,5) and (3,2) give {3,1,5,2}.
     */
    public double[] getMinMaxXY()
    {
      double [] result={0.0d,0.0d,0.0d,0.0d};
      int n=getCount();
      if(n==0) return result;
      result[0]=result[1]=get(0).getPoint().getX();
      result[2]=result[3]=get(0).getPoint().getY();
      for(int i=1;i<n;i++)
      {
        Point2D point=get(i).getPoint();
        double x=point.getX();
        double y=point.getY();
        if(result[0]<x) result[0]=x;
        if(result[1]>x) result[1]=x;
        if(result[2]<y) result[2]=y;
        if(result[3]>y) result[3]=y;
      }
      return result;
    }
  }

  // ******************************************************************************************************************
  private Bars bars=new Bars();

  /**
   * Axis top used when autoMaxY is off, and the fallback when the automatic value comes out as
   * zero or the list is empty.
   */
  private float maxY=100.0f;
  private boolean autoMaxY=true;

  private Color gridColor=Color.GRAY;
  private boolean gridEnabled=true;

  private int axisMarksLength=2;
  /**
   * Copies the grid color at construction, so a later setGridColor leaves the tick marks in the
   * old color.
   */
  private Color axisMarksColor=gridColor;

  private boolean autoMarksY=true;
  /**
   * Used only when autoMarksY is false; otherwise marks are generated on each paint.
   */
  private Marks marksY=new Marks();

  // -------------------------------------------------------------------------------------------------------------------
  public BarChart(){}

  // -------------------------------------------------------------------------------------------------------------------
  public float    getMaxY(){return maxY;}
  public void     setMaxY(float newMaxY){maxY=newMaxY;}
  public boolean  isAutoMaxY(){return autoMaxY;}
  public void     setAutoMaxY(boolean newAutoMaxY){autoMaxY=newAutoMaxY;}
  public Color    getGridColor(){return gridColor;}
  public void     setGridColor(Color newGridColor){gridColor=newGridColor;}
  public boolean  isGridEnabled(){return gridEnabled;}
  public void     setGridEnabled(boolean newGridEnabled){gridEnabled=newGridEnabled;}
  public int      getAxisMarksLength(){return axisMarksLength;}
  public void     setAxisMarksLength(int newAxisMarksLength){axisMarksLength=newAxisMarksLength;}
  public Color    getAxisMarksColor(){return axisMarksColor;}
  public void     setAxisMarksColor(Color newAxisMarksColor){axisMarksColor=newAxisMarksColor;}
  public boolean  isAutoMarksY(){return autoMarksY;}
  public void     setAutoMarksY(boolean newAutoMarksY){autoMarksY=newAutoMarksY;}

  public Bars    getBars(){return bars;}
  public void     setBars(Bars newBars)
  {
    // A null argument is replaced by an empty list, so bars is never null during paint.
    if(newBars==null) newBars=new Bars();
    bars=newBars;
  }

 // -------------------------------------------------------------------------------------------------------------------
  public void paint(Graphics g, int x, int y, int w, int h)
  {
    // A zero or negative size draws nothing, not even the base chart.
    if(w<=0) return;
    if(h<=0) return;

    super.paint(g,x,y,w,h);

    // Local copy: the automatic value is recomputed on every paint and never written back to the
    // field.
    float maxY=this.maxY;
    if(autoMaxY)
    {
      maxY=getMaxY(bars);
      // All bars at zero would leave the axis top at zero, and drawBars draws nothing unless maxY
      // is above 0, so the configured value is used instead.
      if(maxY==0.0f) maxY=this.maxY;

      // When a floor is enabled, the axis top is raised to at least getMinOfMaxY before
      // normalizeMaxY adjusts it.
      if(isMinOfMaxYEnabled())
      if(maxY<getMinOfMaxY()) maxY=(float)getMinOfMaxY();
      maxY=normalizeMaxY(maxY);
    }

    Marks marksY=this.marksY;
    // Marks cover 0..maxY over the plot height, which excludes the top and bottom margins.
    if(autoMarksY) marksY=generateYMarks(g,0.0d,maxY,h-getMarginTop()-getMarginBottom());

    // The grid is drawn first so bars cover its lines, and the frame is drawn after the bars so
    // their edges stay outlined.
    drawGrid(g, marksY,
             0.0d, maxY,
             x+getMarginLeft(),y+getMarginTop(),
             w-getMarginLeft()-getMarginRight(),h-getMarginTop()-getMarginBottom()
            );

    drawBars(g,
             x+getMarginLeft(),y+getMarginTop(),
             w-getMarginLeft()-getMarginRight(),h-getMarginTop()-getMarginBottom(),
             0.0d,maxY
            );

    drawCanvasBorder(g,
                     x+getMarginLeft(),y+getMarginTop(),
                     w-getMarginLeft()-getMarginRight(),h-getMarginTop()-getMarginBottom()
                    );

    drawAxisText(g,x,y,w,h);

    // The component border is painted last, over everything inside x, y, w, h.
    Border border=getBorder();
    if(border!=null) border.paintBorder(this,g,x,y,w,h);
  }

  // -------------------------------------------------------------------------------------------------------------------
  private void drawCanvasBorder(Graphics g, int x,int y, int w,int h)
  {
    if(w<=0) return;
    if(h<=0) return;
    g.setColor(gridColor);
    // drawRect covers w+1 by h+1 pixels, so the frame's right and bottom edges fall one pixel
    // outside the inner area.
    g.drawRect(x,y,w,h);
  }

  // -------------------------------------------------------------------------------------------------------------------
  private void drawGrid(Graphics g, Marks marksY,
    double minY,double maxY,
    int x,int y, int w,int h)
  {
    if(w<=0) return;
    if(h<=0) return;

    Font savedFont=g.getFont();
    g.setFont(getFont());
    Graphics2D g2=(Graphics2D)g;
    int tempY=0;
    // Starts at the largest int so that the first label in range is always drawn.
    int prevTextTop=Integer.MAX_VALUE;
    int textTop;
    int textBottom;
    String text;
    int n=marksY.getCount();

    for(int i=0;i<n;i++)
    {
      Mark mark=marksY.get(i);
      // Marks outside minY..maxY get no line, tick or label.
      if(mark.getValue()<minY) continue;
      if(mark.getValue()>maxY) continue;
      tempY=yLpToDp(mark.getValue(),y,h,minY,maxY);

      if(gridEnabled)
      {
        g.setColor(gridColor);
        g.drawLine(x,tempY,x+w,tempY);
      }

      g.setColor(axisMarksColor);
      // The tick extends axisMarksLength pixels to the left of the canvas edge, even when the grid
      // is off.
      g.drawLine(x,tempY,x-axisMarksLength,tempY);

      text=mark.getText();
      if(text==null)        continue;
      if(text.trim().length()==0)  continue;

      TextLayout layout=new TextLayout(text,g2.getFont(),g2.getFontRenderContext());
      // textTop is the baseline passed to drawString, half a text height below the mark line.
      textTop=(int)(tempY+layout.getBounds().getHeight()/2);
      textBottom=(int)(textTop+layout.getBounds().getHeight());
      // Compares only with the last drawn label, so thinning needs marks ordered upward on screen;
      // e.g. with text 10 px tall, a label is drawn only if its mark lies at least 12 px above the
      // previous drawn one.
      if(textBottom+2>prevTextTop) continue;  //skip labels that would overlap the previous one

      g.setColor(getForeground());
      // Right-aligns the label so that it ends 3 px left of the tick.
      g.drawString(text,
                   x-axisMarksLength-3-(int)layout.getBounds().getWidth(),
                   textTop);
      prevTextTop=textTop;
    }

    // Restores the caller's font, since g is shared with the other drawing steps.
    g.setFont(savedFont);
  }

  // -------------------------------------------------------------------------------------------------------------------
  private void drawBars(Graphics g,
    int x,int y, int w,int h,
    double minY,double maxY)
  {
    if(w<=0) return;
    if(h<=0) return;
    // An empty or inverted range would divide by zero or flip the scale in yLpToDp.
    if(minY>=maxY) return;

    int n=bars.getCount();
    if(n==0) return;

    Graphics2D g2=(Graphics2D)g;
    g2.setFont(getFont());

    // n bars leave n+1 equal gaps, so the bar centers sit at x+deltaX, x+2*deltaX and so on.
    double deltaX=(double)w/(n+1);
    // The width is about two thirds of a gap and forced odd so the center tick lands on a pixel;
    // e.g. w 400 and 3 bars give deltaX 100, barW 67 and a first bar starting at x+66.5.
    int barW=2*(int)(deltaX/3.0d)+1; //odd
    if(barW<3) barW=3;
    double barX=x+deltaX-barW/2.0d;

    for(int i=0;i<n;i++)
    {
      Bar bar=bars.get(i);

      Shape savedShape=g2.getClip();
      // clip intersects with the current clip, so bars taller than maxY are cut at the canvas top;
      // the saved clip is restored before the tick and caption, which lie below the canvas.
      g2.clip(new Rectangle(x,y,w,h));      //keep the bar inside the canvas

      int barY=yLpToDp(bar.getPoint().getY(),y,h,minY,maxY);

      // Values at or below zero map to y+h or lower and draw no bar.
      if(barY<y+h)
      {
        g2.setColor(bar.getColor());
        g2.fillRect((int)barX,barY,barW,y+h-barY);
        if(bar.borderEnabled)
        {
          g2.setColor(bar.borderColor);
          g2.drawRect((int)barX,barY,barW,y+h-barY);
        }
      }

      g2.setClip(savedShape); //restore clip

      g2.setColor(axisMarksColor);
      // The tick sits at the bar's center pixel; in the example above, (int)(x+66.5)+33 gives x+99
      // for an integer x.
      int markX=(int)barX+barW/2;
      g2.drawLine(markX,y+h,markX,y+h+axisMarksLength);

      String text=bar.textX;
      if(text.length()>0)
      {
        TextLayout layout=new TextLayout(text,g2.getFont(),g2.getFontRenderContext());
        g.setColor(getForeground());
        // The caption is centered under the tick, with its baseline one text height plus 3 px
        // below the tick's end.
        g.drawString(text,
                     (int)(markX-layout.getBounds().getWidth()/2),
                     (int)(y+h+axisMarksLength+3+layout.getBounds().getHeight()));
      }

      // Advances by the unrounded gap so that rounding errors do not build up across bars.
      barX+=deltaX;
    }
  }

  // -------------------------------------------------------------------------------------------------------------------
  private int yLpToDp(double value, int y,int h,double minY,double maxY)
  {
    // Maps minY to the bottom edge y+h and maxY to the top edge y; e.g. y 10, h 200, a range of
    // 0..100 and a value of 25 give 160.
    return y+h-(int)(h*(value-minY)/(maxY-minY));
  }

  // -------------------------------------------------------------------------------------------------------------------
  private float getMaxY(Bars bars)
  {
    // An empty list returns the configured maxY; otherwise the result is the largest y among the
    // bars, which may be zero or negative.
    int n=bars.getCount();
    if(n==0) return this.maxY;

    float max=(float)bars.get(0).getPoint().getY();
    for(int i=1;i<n;i++)
    {
      if(max<bars.get(i).getPoint().getY()) max=(float)bars.get(i).getPoint().getY();
    }
    return max;
  }
}
