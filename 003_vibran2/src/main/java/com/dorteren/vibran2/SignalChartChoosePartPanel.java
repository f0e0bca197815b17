/*
 * Shows a recorded signal in two stacked charts split by a draggable divider: the lower chart
 * plots the whole packed signal and marks a selected window, and the upper chart redraws only that
 * window from the full-resolution signal. Callers pass a LocalData through setData and set the
 * window start and length through setT0Value and setDurationValue. updateContents rebuilds both
 * charts from these shared fields. The upper chart also shows a tooltip with the Y value of the
 * point under the mouse.
 */
package com.dorteren.vibran2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.border.EmptyBorder;

//*****************************************************************************************
//  SignalChartChoosePartPanel
//*****************************************************************************************

class SignalChartChoosePartPanel extends JPanel
{
  //---------------------------------------------------------------------------------------
  public static class LocalData
  {
	  /**
	   * Total signal length, in the same time units as t0Value and durationValue; the upper chart
	   * maps time to sample indexes through it and draws no signal when it is zero or negative.
	   */
	  public double signalDuration = 0;
	  
	  /**
	   * Multiplier that turns raw sample values into plotted values; both charts use 1 instead
	   * while Global.useAdcCode is set.
	   */
	  public float measureK = 0;
	  
	  /**
	   * Full-resolution samples from which the selected window is cut and packed for the upper
	   * chart.
	   */
	  public Signal signal = null;
	  
	  /**
	   * Already packed samples, plotted across the whole duration in the lower chart.
	   */
	  public Signal packedSignal = null;
	  
	  public int packedSignalRatio = 0;
	  
	  /**
	   * Passed to Global.formYAxisText to label both Y axes; stays -1 until a caller sets it.
	   */
	  public int measureParam = -1;
  }
  
  //---------------------------------------------------------------------------------------
  private JPanel mainPanel = this;
  
  private JSplitPane chartsSplitPane = new JSplitPane();
  
  private JPanel partPanel0 = new JPanel();
  private JPanel partPanel01 = new JPanel();
  private JLabel partTitleLabel = new JLabel();
  private TimeChart partChart = new TimeChart();
  private LineChart.Line partLine = new LineChart.Line();
  /**
   * Each dummy line holds a single point at y=0, one at t0Value and one at t0Value+durationValue,
   * filled in updatePartChart.
   */
  private LineChart.Line dummyPartLine1 = new LineChart.Line();
  private LineChart.Line dummyPartLine2 = new LineChart.Line();
  
  private JPanel fullPanel0 = new JPanel();
  private JPanel fullPanel01 = new JPanel();
  private JLabel fullTitleLabel = new JLabel();
  private SelectionTimeChart fullChart = new SelectionTimeChart();
  private LineChart.Line fullLine = new LineChart.Line();
  
  private LocalData localData = null;
  
  /**
   * Start of the selected window in signalDuration's time units; also forwarded to the lower
   * chart's selection.
   */
  private double t0Value = 0.0;
  
  /**
   * Length of the selected window in the same units; the upper chart ends at t0Value plus this
   * value.
   */
  private double durationValue = 0.0;
  
  //---------------------------------------------------------------------------------------
  public SignalChartChoosePartPanel ()
  {
    super();
    
    createMainPanel();
  }

  //---------------------------------------------------------------------------------------
  private void createMainPanel()
  {
    JPanel panel = mainPanel;

    // The panel is hidden while it is built and shown again after the listener is attached, so it
    // fires a shown event that sets the first divider position.
    panel.setVisible(false);

    panel.setLayout (new BorderLayout ());
    
    panel.add (chartsSplitPane, BorderLayout.CENTER);
    createChartsSplitPane();

    // события
    panel.addComponentListener 
      (
        new ComponentAdapter () 
          {
            public void componentShown (ComponentEvent e)
            {
              mainPanel_componentShown(e);
            }  
          }
      );
    
    panel.setVisible(true);
  }
  
  private void mainPanel_componentShown(ComponentEvent e)
  {
    // A proportional divider location is resolved against the split pane's current size, so it is
    // set only once the panel is shown and laid out, not during construction.
    chartsSplitPane.setDividerLocation(0.5);
  }
  
  //---------------------------------------------------------------------------------------
  private void createChartsSplitPane()
  {
    JSplitPane split = chartsSplitPane;
    
    split.setOneTouchExpandable(true);
    // A weight of 0.5 gives each chart half of any extra height when the window grows.
    split.setResizeWeight(0.5);
    split.setOrientation(JSplitPane.VERTICAL_SPLIT);
    split.setTopComponent(partPanel0);
    split.setBottomComponent(fullPanel0);
    
    createPartPanel0();
    createFullPanel0();
  }
  
  //---------------------------------------------------------------------------------------
  private void createPartPanel0()
  {
    // partPanel0
    JPanel panel = partPanel0;
    
    // panel
    panel.setLayout(new BorderLayout());
  
    // комплектация
    panel.add(partPanel01, BorderLayout.NORTH);
    panel.add(partChart, BorderLayout.CENTER);
  
    createPartPanel01();
    createPartChart();
  }
  
  //---------------------------------------------------------------------------------------
  private void createPartPanel01()
  {
    // partPanel01
    JPanel panel = partPanel01;
    
    // border
    BzBorder border1 = new BzBorder();
    border1.setInnerBevelType(BzBorder.RAISED);
    border1.setOuterBevelType(BzBorder.LOWERED);
    border1.setLeftEnabled(false);
    border1.setTopEnabled(false);
    border1.setRightEnabled(false);
    EmptyBorder border2 = new EmptyBorder (0, 8, 0, 0);
    panel.setBorder(BorderFactory.createCompoundBorder(border1, border2));
    
    // panel
    panel.setLayout(new BorderLayout());
  
    // комплектация
    panel.add(partTitleLabel, BorderLayout.CENTER);
  }
  
  //---------------------------------------------------------------------------------------
  private void createPartChart()
  {
    TimeChart chart = partChart;
    
    chart.setCrossHairEnabled(true);
    
    chart.setMinOfMaxY(0.001);
    chart.setMinOfMaxYEnabled(true);
    // Matches the lower chart's left margin.
    chart.setMarginLeft(52);
    
    partLine.setColor(Color.BLUE);
    // partLine must be added first, because the tooltip code reads the line at index 0.
    chart.getLines().add(partLine);
    
    chart.getLines().add(dummyPartLine1);

    chart.getLines().add(dummyPartLine2);

    // события
    chart.addMouseMotionListener (
	        new MouseAdapter () {
	          public void mouseMoved (MouseEvent e) {
	            signalPartChartMouseMoved(e);
	          }
	        }
	      );
	    
    chart.addMouseListener (
	        new MouseAdapter () {
	          public void mouseExited (MouseEvent e) {
	            signalPartChartMouseExited(e);
	          }
	        }
	      );
  }

  //---------------------------------------------------------------------------------------
  // отображение подсказки при выборе точки на графике
  private void signalPartChartMouseMoved(MouseEvent e)
  {
    // Index 0 is partLine, the real signal; the two dummy edge lines come after it.
    LineChart.Line line = partChart.getLines().get(0);
    
    int iSize = line.getCount();
    
    if (iSize == 0 )
      return;
  
    // мышь
    int iX = e.getX();
    int iY = e.getY();
  
    // мы должны находиться в пределах таблицы
    if ( (iX <= partChart.getMarginLeft()) || (iX >= partChart.getWidth() - partChart.getMarginRight()) ||
      (iY <= partChart.getMarginTop()) || (iY >= partChart.getHeight() - partChart.getMarginBottom()))
    {
      // Outside the plot area between the margins, any earlier tooltip is removed and nothing is
      // shown.
      partChart.clearToolTip();
      return;
    }
  
    // The axis as last painted, which the edge lines widen past the signal's own points.
    float fMinX = partChart.getMinX();
    float fMaxX = partChart.getMaxX();
  
    Point2D point = line.getPoint(0);

    // The plot width in pixels is the chart width minus both side margins, and points map into it
    // starting at the left margin.
    int iMinValue = doubleXtoInt((float)point.getX(), partChart.getMarginLeft(),
    		partChart.getWidth()-partChart.getMarginLeft()-partChart.getMarginRight(), fMinX, fMaxX);
    int iMaxValue = iMinValue;

    // Scans every point and keeps the index of the last one whose pixel X is at or left of the
    // mouse. With points at pixels 60, 70 and 80 and the mouse at 75, the point at 70 is kept; if
    // every point lies to the right of the mouse, index 0 is used.
    int iMinValueIdx = 0;
    for ( int i = 0; i < iSize; i++)
    {
      point = line.getPoint(i);

      float dValue = (float)point.getX(); 
      
      int iValue = doubleXtoInt(dValue, partChart.getMarginLeft(),
      		partChart.getWidth()-partChart.getMarginLeft()-partChart.getMarginRight(), fMinX, fMaxX);

      if ( iValue <= iX )
      {
        iMinValue = iValue;
        iMaxValue = iValue + 1;
        iMinValueIdx = i;
      }
      else
      {
        if ( iMaxValue < iX )
          iMaxValue++;
      }
    }
    
    point = line.getPoint(iMinValueIdx);
    
    // Y already carries the measureK scaling applied when the line was filled.
    float fValue = (float) point.getY();

    partChart.printToolTip(iX, iY, "Y: " + String.format("%.3f", fValue));
    }

  //---------------------------------------------------------------------------------------
  private int doubleXtoInt( float dValue, int iOffset, int iWidth,
      float fMin, float fMax )
  {
    // Maps data X linearly to a pixel: offset 52, width 400, range 0..2 and value 0.5 give 52 +
    // 400*0.5/2 = 152. The arithmetic is done in float and truncated to int; equal fMin and fMax
    // divide by zero, and the cast turns the infinite or NaN result into an extreme int or 0.
    int iResult = (int)( iOffset + iWidth * ( dValue - fMin ) / (fMax - fMin) );
    
    return iResult;
  }
  
  //---------------------------------------------------------------------------------------
  private void  signalPartChartMouseExited(MouseEvent evt)
  {
    partChart.clearToolTip();
  }
  
  //---------------------------------------------------------------------------------------
  private void createFullPanel0()
  {
    // fullPanel0
    JPanel panel = fullPanel0;
    
    // panel
    panel.setLayout(new BorderLayout());
  
    // комплектация
    panel.add(fullPanel01, BorderLayout.NORTH);
    panel.add(fullChart, BorderLayout.CENTER);
  
    createFullPanel01();
    createFullChart();
  }
  
  //---------------------------------------------------------------------------------------
  private void createFullPanel01()
  {
    // fullPanel01
    JPanel panel = fullPanel01;
    
    // border
    BzBorder border1 = new BzBorder();
    border1.setInnerBevelType(BzBorder.RAISED);
    border1.setOuterBevelType(BzBorder.LOWERED);
    border1.setLeftEnabled(false);
    border1.setTopEnabled(false);
    border1.setRightEnabled(false);
    EmptyBorder border2 = new EmptyBorder (0, 8, 0, 0);
    panel.setBorder(BorderFactory.createCompoundBorder(border1, border2));
    
    // panel
    panel.setLayout(new BorderLayout());
  
    // комплектация
    panel.add(fullTitleLabel, BorderLayout.CENTER);
  }
  
  //---------------------------------------------------------------------------------------
  private void createFullChart()
  {
    SelectionTimeChart chart = fullChart;
    
    chart.setMinOfMaxY(0.001);
    chart.setMinOfMaxYEnabled(true);
    chart.setMarginLeft(52);
    
    fullLine.setColor(Color.BLUE);
    // The lower chart holds a single line, the packed full signal.
    chart.getLines().add(fullLine);
  }
  
  //---------------------------------------------------------------------------------------
  public void languageChanged ()
  {
    partTitleLabel.setText (Global.getResourceText (4411));
    fullTitleLabel.setText (Global.getResourceText (4410));
    
    partChart.setXAxisText(Global.getResourceText(1245));
    partChart.setYAxisText(Global.getResourceText(1240));
    
    // Once data is present, the generic Y label is replaced by one built for the current
    // measureParam; both update methods apply the same override.
    if (localData != null)
    	partChart.setYAxisText(Global.formYAxisText(localData.measureParam, true));

    fullChart.setXAxisText(Global.getResourceText(1245));
    fullChart.setYAxisText(Global.getResourceText(1240));
    
    if (localData != null)
    	fullChart.setYAxisText(Global.formYAxisText(localData.measureParam, true));
  }
  
  //---------------------------------------------------------------------------------------
  public void setData(LocalData localData)
  {
	// Replaces the whole data set and redraws both charts at once.
	this.localData = localData;
	
	updateContents();
  }
  
  //---------------------------------------------------------------------------------------
  public void updateContents ()
  {
	updatePartChart();
	updateFullChart();
  }

  //---------------------------------------------------------------------------------------
  private void updatePartChart ()
  {
	// All three lines are cleared first, so every early return below leaves the chart empty or
	// holding only the edge points.
	partLine.removeAllPoints();
	
	dummyPartLine1.removeAllPoints();
	
	dummyPartLine2.removeAllPoints();

	if (localData == null)
	{
		partChart.repaint();
		return;
	}

	partChart.setYAxisText(Global.formYAxisText(localData.measureParam, true));

	// The edge points are added before the signal checks, so the window bounds still set the axis
	// when there is no signal to draw.
	dummyPartLine1.addPoint(new Point2D.Double(t0Value, 0));
	
	dummyPartLine2.addPoint(new Point2D.Double(t0Value + durationValue, 0));

	Signal signal = localData.signal;
	if (signal == null)
	{
		partChart.repaint();
		return;
	}

	int n = signal.length();
	
	double signalDuration = localData.signalDuration;
	if (signalDuration <= 0)
	{
		partChart.repaint();
		return;
	}
	
	// Time becomes a sample index at n/signalDuration samples per time unit: n=25600,
	// signalDuration=1.0, t0Value=0.25 and durationValue=0.1 give begin=6400 and end=8960. Both
	// products are truncated.
	int begin = (int)(n/signalDuration*t0Value);
	int end = begin + (int)(n/signalDuration*durationValue);
	
	// Only end is clamped; a begin at or past n gives end-begin<=0 and takes the early return
	// below.
	if (end > n)
		end = n;
	
	signal.setPosition(begin);
	if (end - begin <= 0)
	{
		partChart.repaint();
		return;
	}
	
	float measureK = 1f;
	if (!Global.useAdcCode)
		measureK = localData.measureK;
	
	// Actual time span of the kept samples after clamping and truncation; 2560 of 25600 samples
	// over 1.0 gives 0.1.
	double signalDuration1 = (end - begin)*signalDuration/n;
	
	// The packing ratio is chosen from the window length, so the packed array can be shorter than
	// end-begin; a null result leaves only the edge points drawn.
	int packedSignalRatio = Global.calcPackedSignalRatio(end - begin);
	short[] selectedPackedSignal = Global.packSignal(signal, begin, end, packedSignalRatio);
	if (selectedPackedSignal == null)
	{
		partChart.repaint();
		return;
	}
	
	// Packed samples are spread evenly from t0Value across signalDuration1, so the first point
	// sits at the window start and the last one step short of its end.
	for (int i = 0; i < selectedPackedSignal.length; i++)
	{
		Point2D point = new Point2D.Double(t0Value + i*signalDuration1/selectedPackedSignal.length, measureK*selectedPackedSignal[i]);
		partLine.addPoint(point);
	}

	partChart.repaint();
  }
  
  //---------------------------------------------------------------------------------------
  private void updateFullChart ()
  {
	fullLine.removeAllPoints();

	if (localData == null)
	{
		fullChart.repaint();
		return;
	}

	fullChart.setYAxisText(Global.formYAxisText(localData.measureParam, true));

	// The lower chart always plots the packed signal over the whole duration, whatever window is
	// selected.
	Signal packedSignal = localData.packedSignal;
	
	if (packedSignal == null)
	{
		fullChart.repaint();
		return;
	}

	int n = packedSignal.length();
	
	double signalDuration = localData.signalDuration;
	
	float measureK = 1f;
	if (!Global.useAdcCode)
		measureK = localData.measureK;
	
	// Samples are read in order with next() after rewind(). x = i*signalDuration/n spreads n
	// samples over [0, signalDuration): n=1000 and a duration of 2.0 give a step of 0.002.
	// signalDuration is not checked here, so zero puts every point at x=0.
	packedSignal.rewind();
	for (int i = 0; i < n; i++)
	{
		Point2D point = new Point2D.Double(i*signalDuration/n, measureK*packedSignal.next());
		fullLine.addPoint(point);
	}

	fullChart.repaint();
  }

  //---------------------------------------------------------------------------------------
  public void setT0Value(double value)
  {
	// Only the lower chart's selection changes here; the upper chart picks up the new start on the
	// next updateContents or setData.
	this.t0Value = value;
	fullChart.setT0(value);
  }

  //---------------------------------------------------------------------------------------
  public void setDurationValue(double value)
  {
	this.durationValue = value;
	// Like setT0Value, this leaves the upper chart unchanged until the next updateContents or
	// setData.
	fullChart.setDuration(value);
  }

}
