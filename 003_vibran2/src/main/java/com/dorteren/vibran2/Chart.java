/*
 * A Swing panel that draws a chart frame: it fills its background, then a canvas rectangle inset
 * by four margins. drawCanvas and drawCrossHair are protected hooks, and drawCrossHair draws
 * nothing in this class. generateXMarks and generateYMarks turn a value range into evenly spaced
 * tick values whose step is 1, 2, 5 or 10 times a power of ten. The Y version widens the step when
 * labels would not fit the height. drawAxisText writes bold axis captions, with the Y caption
 * rotated. normalizeMaxY rounds an upper limit to 5 or 10 times a power of ten. Margin and
 * property setters only store values, so they take effect at the next paint.
 */
package com.dorteren.vibran2;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JPanel;

public class Chart extends JPanel {

    //==========[ Chart class definition begin ]========

    // ==========[ Default data ]=============================================
    private java.awt.Color canvasColor = java.awt.Color.LIGHT_GRAY;
    private int marginLeft = 20;
    private int marginTop = 8;
    private int marginRight = 8;
    private int marginBottom = 33;
    private String xAxisText = "";
    private String yAxisText = "";
    private boolean xAxisTextEnabled = true;
    private boolean yAxisTextEnabled = true;
    private double minOfMaxX = 0;
    private double minOfMaxY = 0;
    private boolean minOfMaxXEnabled = false;
    private boolean minOfMaxYEnabled = false;
    private boolean crossHairEnabled = false;
    private java.awt.Color crossHairColor = java.awt.Color.green.darker().darker();

    public Chart() {
        // Entering, leaving or moving inside the panel each only schedules a repaint. The event
        // itself is not read.
        addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent e) {
                Chart.this.onMouseEntered(e);
            }

            public void mouseExited(MouseEvent e) {
                Chart.this.onMouseExited(e);
            }
        });
        addMouseMotionListener(new MouseMotionAdapter() {
            public void mouseMoved(MouseEvent e) {
                Chart.this.onMouseMoved(e);
            }
        });
    }

    // ==========[ Mouse event handlers ]=======================================
    public void onMouseEntered(java.awt.event.MouseEvent e) {
        repaint();
    }

    public void onMouseExited(java.awt.event.MouseEvent e) {
        repaint();
    }

    public void onMouseMoved(java.awt.event.MouseEvent e) {
        repaint();
    }

    // ==========[ Simple properties ]=======================================
    public java.awt.Color getCanvasColor() {
        return canvasColor;
    }

    public void setCanvasColor(java.awt.Color newCanvasColor) {
        canvasColor = newCanvasColor;
    }

    public int getMarginLeft() {
        return marginLeft;
    }

    public void setMarginLeft(int newMarginLeft) {
        marginLeft = newMarginLeft;
    }

    public int getMarginTop() {
        return marginTop;
    }

    public void setMarginTop(int newMarginTop) {
        marginTop = newMarginTop;
    }

    public int getMarginRight() {
        return marginRight;
    }

    public void setMarginRight(int newMarginRight) {
        marginRight = newMarginRight;
    }

    public int getMarginBottom() {
        return marginBottom;
    }

    public void setMarginBottom(int newMarginBottom) {
        marginBottom = newMarginBottom;
    }

    public void setMargins(int newMarginLeft, int newMarginTop, int newMarginRight, int newMarginBottom) {
        setMarginLeft(newMarginLeft);
        setMarginTop(newMarginTop);
        setMarginRight(newMarginRight);
        setMarginBottom(newMarginBottom);
    }

    // ========[ Axes & marks ]=============================================
    public static class Mark {

        /**
         * A single tick: its axis value and the formatted label drawn for it.
         */
        private String text = "";
        private float value = 0.0f;

        public Mark() {
        }

        public Mark(float value, String text) {
            this.value = value;
            this.text = text;
        }

        public String getText() {
            return text;
        }

        public void setText(String newText) {
            text = newText;
        }

        public float getValue() {
            return value;
        }

        public void setValue(float newValue) {
            value = newValue;
        }
    }

    public static class Marks {

        /**
         * Raw list of Mark objects. Indexes go straight to ArrayList, so an out-of-range index
         * throws IndexOutOfBoundsException.
         */
        private java.util.ArrayList list = new java.util.ArrayList();

        public int getCount() {
            return list.size();
        }

        public void add(Mark newMark) {
            list.add(newMark);
        }

        public void insert(int index, Mark newMark) {
            list.add(index, newMark);
        }

        public void remove(int index) {
            list.remove(index);
        }

        public void removeAll() {
            list.clear();
        }

        public Mark get(int index) {
            return (Mark) list.get(index);
        }

        public void set(int index, Mark newMark) {
            list.set(index, newMark);
        }
    }

    /**
     * Returns an empty Marks when the range is empty or reversed, or when the width is not
     * positive. The Graphics argument is not consulted here.
     */
    protected Marks generateXMarks(java.awt.Graphics g, double min, double max, int w) {
        Marks marks = new Marks();
        if (max <= min) {
            return marks;
        }
        if (w <= 0) {
            return marks;
        }
        double range = max - min; //величина диапазона
        // The two-digit integer pattern makes the mantissa fall in 10.0-99.9. For example, a range
        // of 150 formats as 15.0E1, 37 as 37.0E0, and 5 as 50.0E-1.
        java.text.DecimalFormat df = new java.text.DecimalFormat("00.0E0");
        String text = df.format(range);
        int pos = text.indexOf((int) 'E'); //определить положение символа экспоненты
        if (pos < 0) {
            return marks;
        }
        String rangeNumberText = text.substring(0, pos); //число для поиска шага разметки
        String rangePowerText = text.substring(pos + 1); //число для поиска шага разметки
        int rangeNumber = 0;
        try {
            // Reparsing with the same format handles the locale's decimal separator. On failure
            // rangeNumber stays 0, which leads to a step of 1.
            rangeNumber = df.parse(rangeNumberText).intValue(); //параметр для поиска шага разметки
        } catch (Exception p) {
        }
        // The first mantissa digit picks the step digit: above 5 gives 10, 3-5 gives 5, 2 gives 2,
        // and 1 gives 1. For example, 37 gives 3 and then 5, and 15 gives 1.
        int deltaNumber = rangeNumber / 10;
        if (deltaNumber > 5) {
            deltaNumber = 10;
        } else if (deltaNumber > 2) {
            deltaNumber = 5;
        } else if (deltaNumber > 1) {
            deltaNumber = 2;
        } else {
            deltaNumber = 1;
        }
        // Rebuilt with the original exponent. For example, 5E0 becomes a step of 5, and 5E-1
        // (range 5) becomes 0.5.
        text = deltaNumber + "E" + rangePowerText;
        float delta = 0;
        try {
            delta = df.parse(text).floatValue();
        } catch (Exception p) {
        }
        if (delta == 0) {
            return marks;
        }
        //удалить дробную часть у числа отношения длина поля/ шаг
        double from = Math.round((min / delta) + 0.5) * delta;
        //форматируем числа для маркировок
        java.text.NumberFormat nf = java.text.NumberFormat.getInstance();
        //==========[ Обходим всю ось X и ставим маркировки ]=========
        double value = from;
        // Both ends are excluded. With min 0, max 37 and step 5, the marks are 5, 10, ..., 35.
        while (value < max) {
            Mark mark = new Mark();
            mark.setValue((float) value);
            // Labels use the default-locale number format.
            mark.setText(nf.format(value));
            marks.add(mark);
            value += delta;
        }
        return marks;
    }

    /**
     * Works like generateXMarks, but when a Graphics is given it also checks label spacing against
     * the font height.
     */
    protected Marks generateYMarks(java.awt.Graphics g, double min, double max, int h) {
        double textHeight = 0;
        boolean textHeightEnabled = false;
        if (g != null) {
            java.awt.Graphics2D g2 = (java.awt.Graphics2D) g;
            // The height of "Wg" covers both ascent and descent, and the 2 extra pixels leave a
            // gap between labels.
            java.awt.geom.Rectangle2D r = g.getFont().getStringBounds("Wg", g2.getFontRenderContext());
            textHeight = r.getHeight() + 2;
            textHeightEnabled = true;
        }
        Marks marks = new Marks();
        if (max <= min) {
            return marks;
        }
        if (h <= 0) {
            return marks;
        }
        double range = max - min; //величина диапазона
        java.text.DecimalFormat df = new java.text.DecimalFormat("00.0E0");
        String text = df.format(range);
        int pos = text.indexOf((int) 'E'); //определить положение символа экспоненты
        if (pos < 0) {
            return marks;
        }
        String rangeNumberText = text.substring(0, pos); //число для поиска шага разметки
        String rangePowerText = text.substring(pos + 1); //число для поиска шага разметки
        int rangeNumber = 0;
        try {
            rangeNumber = df.parse(rangeNumberText).intValue(); //параметр для поиска шага разметки
        } catch (Exception p) {
        }
        int deltaNumber = rangeNumber / 10;
        if (deltaNumber > 5) {
            deltaNumber = 10;
        } else if (deltaNumber > 2) {
            deltaNumber = 5;
        } else if (deltaNumber > 1) {
            deltaNumber = 2;
        } else {
            deltaNumber = 1;
        }
        text = deltaNumber + "E" + rangePowerText;
        float delta = 0;
        try {
            delta = df.parse(text).floatValue();
        } catch (Exception p) {
        }
        if (delta == 0) {
            return marks;
        }
        //удалить дробную часть у числа отношения длина поля/ шаг
        double from = Math.round((min / delta) + 0.5) * delta;
        if (textHeightEnabled) {
            //вернуть  отношение длина поля/ шаг
            double deltas = (max - from) / delta;
            //определяем сколько пикселей приходится на шаг
            if ((h / deltas) < textHeight) {
                // Doubling turns 1 into 2, 5 into 10 and 10 into 20, which stays in the 1-2-5
                // series. A step digit of 2 is left as is, and only one doubling is done.
                if ((deltaNumber == 1) || (deltaNumber == 5) || (deltaNumber == 10)) {
                    delta = delta * 2.0f;
                }
            }
            // Recomputed for the new step. In the example above, step 10 starts at 10 and gives
            // the marks 10, 20, 30.
            from = Math.round((min / delta) + 0.5) * delta;
        }

        //форматируем числа для маркировок
        java.text.NumberFormat nf = java.text.NumberFormat.getInstance();
        //==========[ Обходим всю ось Y и ставим маркировки ]=========
        double value = from;
        while (value < max) {
            Mark mark = new Mark();
            mark.setValue((float) value);
            mark.setText(nf.format(value));
            marks.add(mark);
            value += delta;
        }

        return marks;
    }

    // ========[ Virtual paint event ]======================================
    public void paint(java.awt.Graphics g) {
        // Replaces JComponent's whole paint chain without calling super, so borders and child
        // components are not painted by this panel.
        paint(g, 0, 0, getWidth(), getHeight());
    }

    public void paint(java.awt.Graphics g, int x, int y, int w, int h) {
        if (w <= 0) {
            return;
        }
        if (h <= 0) {
            return;
        }
        g.setColor(getBackground());
        g.fillRect(x, y, w, h);
        // With the default margins on a 300x200 panel, the canvas is at (20,8) with size 272x159.
        drawCanvas(g, x + marginLeft, y + marginTop,
                w - marginLeft - marginRight,
                h - marginTop - marginBottom);
    }

    // ========[ Virtual paint event ]======================================
    protected void drawCanvas(java.awt.Graphics g, int x, int y, int w, int h) {
        // Skipped when the margins leave no room, for example on a panel narrower than 28 pixels
        // with the default margins.
        if (w <= 0) {
            return;
        }
        if (h <= 0) {
            return;
        }
        g.setColor(canvasColor);
        g.fillRect(x, y, w, h);
    }

    // ========[ Legends ]=========================
    public String getXAxisText() {
        return xAxisText;
    }

    public String getYAxisText() {
        return yAxisText;
    }

    public void setXAxisText(String xAxisText) {
        this.xAxisText = xAxisText;
    }

    public void setYAxisText(String yAxisText) {
        this.yAxisText = yAxisText;
    }

    public boolean isXAxisTextEnabled() {
        return xAxisTextEnabled;
    }

    public void setXAxisTextEnabled(final boolean xAxisTextEnabled) {
        this.xAxisTextEnabled = xAxisTextEnabled;
    }

    public boolean isYAxisTextEnabled() {
        return yAxisTextEnabled;
    }

    public void setYAxisTextEnabled(final boolean yAxisTextEnabled) {
        this.yAxisTextEnabled = yAxisTextEnabled;
    }

    /**
     * Expects x, y, w, h to be the whole chart area rather than the canvas, because it subtracts
     * the margin fields itself. The font and colour are restored at the end, so callers keep their
     * own.
     */
    public void drawAxisText(java.awt.Graphics g, int x, int y, int w, int h) {
        java.awt.Graphics2D g2 = (java.awt.Graphics2D) g;

        //=====[ Сохранить предыдущий шрифт ]=====================
        java.awt.Font savedFont = g2.getFont();
        //=====[ Создать и установить свой шрифт - жирный ]=======
        g2.setFont(getFont().deriveFont(java.awt.Font.BOLD));
        //=====[ Определить начальные условия ]===================
        int textWidth = 0;
        int textHeight = (int) g2.getFont().
                getStringBounds("Wg", g2.getFontRenderContext()).
                getHeight();
        java.awt.Color savedForegroundColor = g2.getColor();
        //=====[ Вывести подписи к осям или к оси ]===============
        if (xAxisTextEnabled && !xAxisText.trim().isEmpty()) {
            textWidth = (int) g2.getFont().getStringBounds(xAxisText, g2.getFontRenderContext()).getWidth();
            // Centres the caption within the width between the side margins, just above the bottom
            // edge. It is drawn 4 pixels in from that box, with the baseline one ascent below its
            // top.
            java.awt.Rectangle r = new java.awt.Rectangle(x + marginLeft + (w - marginLeft - marginRight - textWidth) / 2,
                    y + h - textHeight - 2,
                    textWidth + 7,
                    textHeight + 2);
            g2.setColor(Color.BLACK);
            int br = 4;
            g2.drawString(xAxisText, r.x + br, r.y + g2.getFontMetrics().getAscent());
        }
        if (yAxisTextEnabled && !yAxisText.trim().isEmpty()) {
            textWidth = (int) g2.getFont().getStringBounds(yAxisText, g2.getFontRenderContext()).getWidth();
            java.awt.Rectangle r = new java.awt.Rectangle(x,
                    y + marginTop + (h - marginTop - marginBottom + textWidth) / 2,
                    textWidth + 7,
                    textHeight + 2);
            g2.setColor(Color.BLACK);
            // After the rotation the glyph tops face left, so offsetting the baseline by the
            // ascent keeps the letters right of x.
            int br = g2.getFontMetrics().getAscent();
            java.awt.geom.AffineTransform transform = getFont().getTransform();
            //3*pi/2 - вертикальный текст снизу вверх
            transform.rotate(4.71238898038469d);
            // Derived from the component font, and the saved font is restored below, so the
            // rotation does not carry into later drawing.
            g2.setFont(getFont().deriveFont(java.awt.Font.BOLD, transform));
            g2.drawString(yAxisText, r.x + br, r.y);
        }
        g2.setColor(savedForegroundColor);
        g2.setFont(savedFont);
    }

    /**
     * Получение округленного значения по верхнему пределу
     *
     * @param maxY float
     * @return float
     */
    public float normalizeMaxY(float maxY) {

        // The sign is dropped. Zero formats as 0.0E0 and becomes 5.
        maxY = Math.abs(maxY);
        //==========[ Применяем DecimalFormat ]======================================================
        java.text.DecimalFormat df = new java.text.DecimalFormat();
        df.applyPattern("0.0E0");
        //======[ Преобразуем его в строку ]==========================================================
        String maxYText = df.format(maxY);

        //==========[ Заменяем недостающие разряды в дроби нулями ]===================================
        StringBuffer maxYTextStringBuffer = new StringBuffer(maxYText);

        // In the one-digit format the first character is the leading digit and the third is the
        // fraction digit. For example, 73 becomes 7.3E1, is rewritten to 10.0E1 and gives 100,
        // while 37 becomes 3.7E1, is rewritten to 5.0E1 and gives 50.
        if ((maxYText.charAt(0)) >= '5') {
            maxYTextStringBuffer.setCharAt(2, '0');
            maxYTextStringBuffer.setCharAt(0, '0');
            maxYTextStringBuffer.insert(0, '1');
        } else {
            maxYTextStringBuffer.setCharAt(2, '0');
            maxYTextStringBuffer.setCharAt(0, '5');
        }

        //==[строку во float ]========================
        float rez = maxY;
        try {
            // If parsing fails, the absolute value is returned unchanged.
            rez = df.parse(maxYTextStringBuffer.toString()).floatValue();
        } catch (Exception e) {
        }
        maxY = rez;
        return maxY;
    }

    // ========[ Useful delta for axes ]=============================================
    public double getMinOfMaxX() {
        return minOfMaxX;
    }

    public void setMinOfMaxX(double value) {
        minOfMaxX = value;
    }

    public double getMinOfMaxY() {
        return minOfMaxY;
    }

    public void setMinOfMaxY(double value) {
        minOfMaxY = value;
    }

    public boolean isMinOfMaxXEnabled() {
        return this.minOfMaxXEnabled;
    }

    public void setMinOfMaxXEnabled(boolean enabled) {
        minOfMaxXEnabled = enabled;
    }

    public boolean isMinOfMaxYEnabled() {
        return this.minOfMaxYEnabled;
    }

    public void setMinOfMaxYEnabled(boolean enabled) {
        minOfMaxYEnabled = enabled;
    }

    // ========[ Cross hair ]===================================================
    public static class CrossHairEvent extends java.awt.AWTEvent {

        /**
         * All three constants equal RESERVED_ID_MAX + 1, so this event type spans one ID, the
         * first one above AWT's reserved range.
         */
        public static final int CROSS_HAIR_PAINT_EVENT_FIRST = java.awt.AWTEvent.RESERVED_ID_MAX + 1;
        public static final int PAINT_EVENT = java.awt.AWTEvent.RESERVED_ID_MAX + 1;
        public static final int CROSS_HAIR_PAINT_EVENT_LAST = java.awt.AWTEvent.RESERVED_ID_MAX + 1;

        public CrossHairEvent(Object source, int id) {
            super(source, id);
        }

        public CrossHairEvent(Object source) {
            super(source, CrossHairEvent.PAINT_EVENT);
        }
    }

    public static interface CrossHairListener extends java.util.EventListener {

        /**
         * Receives the event, the Graphics to draw on, and a position in pixels.
         */
        public void paint(CrossHairEvent e, java.awt.Graphics g, int x, int y);
    }

    public boolean isCrossHairEnabled() {
        return this.crossHairEnabled;
    }

    public void setCrossHairEnabled(boolean enabled) {
        this.crossHairEnabled = enabled;
    }

    public java.awt.Color getCrossHairColor() {
        return this.crossHairColor;
    }

    public void setCrossHairColor(java.awt.Color color) {
        this.crossHairColor = color;
    }

    protected void drawCrossHair(java.awt.Graphics g) {
    }

    //==========[ Chart class definition end ]===============================
}
