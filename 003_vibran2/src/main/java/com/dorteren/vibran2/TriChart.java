/*
 * Draws a chart of one or more point series inside margins, with a grid, axis marks with labels,
 * and an optional tooltip box on top. Each Line holds Point2D values, and Lines holds the Line
 * objects that paint() reads. paint() first works out the axis bounds, from the fixed
 * minX/maxX/minY/maxY or from the visible lines when the auto flags are set. It then builds or
 * takes the marks and draws the grid, frame, series, axis text, border and tooltip, in that order.
 * Each point is drawn as a vertical segment from its value down to the bottom of the plot area.
 */
package com.dorteren.vibran2;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.TextLayout;
import java.awt.geom.Point2D;
import java.util.ArrayList;

import javax.swing.border.Border;

//Класс TriChart
public class TriChart extends Chart {
    //Класс Line: линия. Предназначена для отрисовки на диаграмме. Содержит набор точек
    public static class Line {
        //Конструктор по умолчанию
        public Line() {
            // A new line starts one pixel wide, red and visible, with no points.
            width = 1;
            color = Color.RED;
            visible = true;
            points = new ArrayList();
        }

        //Ширина линии
        public int getWidth() {
            return width;
        }

        public void setWidth(int newWidth) {
            width = newWidth;
        }

        private int width;

        //Цвет линии
        public Color getColor() {
            return color;
        }

        public void setColor(Color newColor) {
            color = newColor;
        }

        private Color color;

        //Видимость
        public boolean isVisible() {
            return visible;
        }

        public void setVisible(boolean newVisible) {
            visible = newVisible;
        }

        private boolean visible;

        //Добавить точку в конец
        public void addPoint(Point2D newPoint) {
            points.add(newPoint);
        }

        //Добавить точку в произвольное место
        public void insertPoint(int index, Point2D newPoint) {
            points.add(index, newPoint);
        }

        //Получить точку по индексу
        public Point2D getPoint(int index) {
            return (Point2D) points.get(index);
        }

        //Назначить новое значение точки. Параметры: индекс и ссылка
        public void setPoint(int index, Point2D newPoint) {
            points.set(index, newPoint);
        }

        //Удалить точку по индексу
        public void removePoint(int index) {
            points.remove(index);
        }

        //Удалить несколько точек
        public void removePoints(int start, int n) {
            // Removes from the highest index down so the indices still to be removed don't shift;
            // for start 2 and n 3 it removes 4, then 3, then 2.
            for (int i = start + n - 1; i >= start; i--) {
                points.remove(i);
            }
        }

        //Удалить все точки
        public void removeAllPoints() {
            points.clear();
        }

        //Количество точек
        public int getCount() {
            return points.size();
        }

        //Нахождение минимального и максимального значения по обеим осям.
        //Возвращает массив из четырех значений: минимум X, макисмум X, минимум Y, максимум Y
        public float[] getMinMaxXY() {

            // An empty line returns four zeros, so callers get a valid array but not a real range.
            float[] result = {0.0f, 0.0f, 0.0f, 0.0f};
            int n = getCount();
            if (n == 0) return result;
            // The first point seeds both minimum and maximum, so the loop can start at index 1 and
            // plain comparisons suffice.
            result[0] = result[1] = (float) getPoint(0).getX();
            result[2] = result[3] = (float) getPoint(0).getY();

            for (int i = 1; i < n; i++) {
                Point2D point = getPoint(i);
                // Coordinates are narrowed from double to float, matching the float bounds used by
                // the chart.
                float x = (float) point.getX();
                float y = (float) point.getY();
                if (x < result[0])
                    result[0] = x;
                if (x > result[1])
                    result[1] = x;
                if (y < result[2])
                    result[2] = y;
                if (y > result[3])
                    result[3] = y;
            }
            return result;
        }

        /**
         * Raw list that is filled only through addPoint, insertPoint and setPoint, so getPoint's
         * cast to Point2D holds.
         */
        private ArrayList points;
    }

    //Класс Lines: массив линий. Предназначен для хранения массива линий в свойстве "lines"
    public static class Lines {
        //Конструктор по умолчанию
        public Lines() {
            list = new ArrayList();
        }

        //Количество линий
        public int getCount() {
            return list.size();
        }

        //Получить линию по индексу
        public Line get(int index) {
            return (Line) list.get(index);
        }

        //Назначить новую линию. Параметры: индекс, ссылка
        public void set(int index, Line newLine) {
            list.set(index, newLine);
        }

        //Удалить линию
        public void remove(int index) {
            list.remove(index);
        }

        //Удалить все линии
        public void removeAll() {
            list.clear();
        }

        //Добавить линию в конец
        public void add(Line newLine) {
            list.add(newLine);
        }

        //Добавить линию по индексу
        public void insert(int index, Line newLine) {
            list.add(index, newLine);
        }

        //Поменять местами две линии. Параметры: номера линий
        public void exchanged(int index1, int index2) {
            // Plain swap through a temporary; the list size stays the same.
            Object temp;
            temp = list.get(index1);
            list.set(index1, list.get(index2));
            list.set(index2, temp);
        }

        /**
         * Holds only Line objects, because every insertion method takes a Line, so get's cast
         * holds.
         */
        private ArrayList list;
    }

    //Свойство: минимальное значение по оси X
    public float getMinX() {
        return minX;
    }

    public void setMinX(float newMinX) {
        minX = newMinX;
    }

    private float minX = 0.0f;

    //Свойство: максимальное значение по оси X
    public float getMaxX() {
        return maxX;
    }

    public void setMaxX(float newMaxX) {
        maxX = newMaxX;
    }

    private float maxX = 100.0f;

    //Свойство: минимальное значение по оси Y
    public float getMinY() {
        return minY;
    }

    public void setMinY(float newMinY) {
        minY = newMinY;
    }

    private float minY = 0.0f;

    //Свойство: максимальное значение по оси Y
    public float getMaxY() {
        return maxY;
    }

    /**
     * Unlike the other bounds this one has no setter here, so it stays 100 unless changed within
     * this class.
     */
    private float maxY = 100.0f;

    //Свойство: автоматическое определение минимума оси X
    public boolean isAutoMinX() {
        return autoMinX;
    }

    public void setAutoMinX(boolean newAutoMinX) {
        autoMinX = newAutoMinX;
    }

    private boolean autoMinX = true;

    //Свойство: автоматическое определение максимума оси X
    public boolean isAutoMaxX() {
        return autoMaxX;
    }

    public void setAutoMaxX(boolean newAutoMaxX) {
        autoMaxX = newAutoMaxX;
    }

    private boolean autoMaxX = true;

    //Свойство: автоматическое определение минимума оси Y
    public boolean isAutoMinY() {
        return autoMinY;
    }

    public void setAutoMinY(boolean newAutoMinY) {
        autoMinY = newAutoMinY;
    }

    private boolean autoMinY = true;

    //Свойство: автоматическое определение максимума оси Y
    public boolean isAutoMaxY() {
        return autoMaxY;
    }

    public void setAutoMaxY(boolean newAutoMaxY) {
        autoMaxY = newAutoMaxY;
    }

    private boolean autoMaxY = true;

    //Свойство: цвет сетки
    public Color getGridColor() {
        return gridColor;
    }

    public void setGridColor(Color newGridColor) {
        gridColor = newGridColor;
    }

    private Color gridColor = Color.GRAY;

    //Свойство: наличие сетки на диаграмме
    public boolean isGridEnabled() {
        return gridEnabled;
    }

    public void setGridEnabled(boolean newGridEnabled) {
        gridEnabled = newGridEnabled;
    }

    private boolean gridEnabled = true;

    //Свойство: длина разметки
    public int getAxisMarksLength() {
        return axisMarksLength;
    }

    public void setAxisMarksLength(int newAxisMarksLength) {
        axisMarksLength = newAxisMarksLength;
    }

    private int axisMarksLength = 2;

    //Свойство: цвет разметки
    public Color getAxisMarksColor() {
        return axisMarksColor;
    }

    public void setAxisMarksColor(Color newAxisMarksColor) {
        axisMarksColor = newAxisMarksColor;
    }

    /**
     * Takes gridColor's value at construction, which is GRAY; a later setGridColor does not change
     * the mark colour.
     */
    private Color axisMarksColor = gridColor;

    //Свойство: автоматическое построение разметки по оси X
    public boolean isAutoMarksX() {
        return autoMarksX;
    }

    public void setAutoMarksX(boolean newAutoMarksX) {
        autoMarksX = newAutoMarksX;
    }

    private boolean autoMarksX = true;

    //Свойство: автоматическое построение разметки по оси Y
    public boolean isAutoMarksY() {
        return autoMarksY;
    }

    public void setAutoMarksY(boolean newAutoMarksY) {
        autoMarksY = newAutoMarksY;
    }

    private boolean autoMarksY = true;

    //Свойство: массив линий
    public Lines getLines() {
        return lines;
    }

    public void setLines(Lines newLines) {
        // Null is replaced by an empty collection, so getLines never returns null and paint can
        // call getCount on it freely.
        if (newLines == null) newLines = new Lines();
        lines = newLines;
    }

    private Lines lines = new Lines();

    //Свойство: ручная разметка оси X
    public Marks getMarksX() {
        return marksX;
    }

    public void setMarksX(Marks newMarksX) {
        // Same rule as setLines: a null argument becomes empty manual marks.
        if (newMarksX == null) newMarksX = new Marks();
        marksX = newMarksX;
    }

    private Marks marksX = new Marks();

    //Свойство: ручная разметка оси Y
    public Marks getMarksY() {
        return marksY;
    }

    public void setMarksY(Marks newMarksY) {
        if (newMarksY == null) newMarksY = new Marks();
        marksY = newMarksY;
    }

    private Marks marksY = new Marks();

    /**
     * Anchor point and text of the pending tooltip; paint reads them only while m_bToolTip is
     * true.
     */
    private int m_iX;
    private int m_iY;
    private String m_strToolTip;
    private boolean m_bToolTip;

    //Включить подсказку; она рисуется при следующей перерисовке
    public void printToolTip(int iX, int iY, String toolTip) {
        // Only stores the request and does not repaint; the box appears on the next paint call.
        m_iX = iX;
        m_iY = iY;
        m_strToolTip = toolTip;
        m_bToolTip = true;
    }

    //Убрать подсказку и перерисовать занимаемую ею область
    public void clearToolTip() {
        m_bToolTip = false;
        // Repaints the rectangle recorded by the last paint that drew the tooltip; before any
        // tooltip has been drawn these fields are still zero.
        paintImmediately(m_iPrevX, m_iPrevY, m_iPrevWidth, m_iPrevHeight);
    }

    //Нахождение границ осей для линии с учетом автоматического определения минимумов/максимумов.
    //Возвращает массив: минимум X, максимум X, минимум Y, максимум Y
    public float[] calculateMinMaxXY(Line line) {
        // Starts from the fixed bounds; each one is replaced below only when its auto flag is set
        // and a visible line supplies values.
        float minX = getMinX();
        float maxX = getMaxX();
        float minY = getMinY();
        float maxY = getMaxY();

        if (isAutoMinX() || isAutoMaxX() || isAutoMinY() || isAutoMaxY()) {
            float[] result = null;
            for (int i = line.getCount() - 1; i >= 0; i--) {
                // An invisible line leaves result null, so the fixed bounds are returned
                // unchanged.
                if (line.isVisible()) {
                    float[] tempResult = line.getMinMaxXY();

                    // The first array is taken as it is, and later comparisons widen it in place.
                    if (result == null) result = tempResult;

                    if (result[0] > tempResult[0])
                        result[0] = tempResult[0];
                    if (result[1] < tempResult[1])
                        result[1] = tempResult[1];
                    if (result[2] > tempResult[2])
                        result[2] = tempResult[2];
                    if (result[3] < tempResult[3])
                        result[3] = tempResult[3];
                }
            }
            if (result != null) {
                if (isAutoMinX()) minX = result[0];
                if (isAutoMaxX()) maxX = result[1];
                if (isAutoMinY()) minY = result[2];
                if (isAutoMaxY()) maxY = result[3];
                // A zero-width automatic range would make the coordinate mapping divide by zero;
                // for points all at x = 2 it becomes 2..3.
                if ((isAutoMinX() || isAutoMaxX()) && minX == maxX) maxX = minX + 1;
                if ((isAutoMinY() || isAutoMaxY()) && minY == maxY) maxY = minY + 1;
            }
        }
        // Order of values: minimum X, maximum X, minimum Y, maximum Y.
        float[] result = {minX, maxX, minY, maxY};
        return result;
    }

    //Перерисовка диаграммы
    @Override
    public void paint(Graphics g, int x, int y, int w, int h) {
        // A zero or negative size leaves nothing to draw and would give negative plot sizes after
        // the margins are subtracted.
        if (w <= 0) return;
        if (h <= 0) return;

        // The superclass paints first, so everything below is drawn over it.
        super.paint(g, x, y, w, h);
        // Local copies keep the automatic bounds for this paint only; the fields still hold the
        // user's settings.
        float minX = this.minX;
        float maxX = this.maxX;
        float minY = this.minY;
        float maxY = this.maxY;

        //нахождение минимумов/максимумов
        if (getLines().getCount() > 0 && (autoMinX || autoMaxX || autoMinY || autoMaxY)) {
            float[] result = null;
            // Walks every line, skips the invisible ones, and widens one four-value box to cover
            // all the others.
            for (int i = getLines().getCount() - 1; i >= 0; i--) {
                Line line = getLines().get(i);
                if (line.isVisible()) {
                    float[] tempResult = line.getMinMaxXY();

                    // The first visible line's own array becomes the running box, and it is
                    // widened in place as later lines are compared.
                    if (result == null) result = tempResult;

                    if (result[0] > tempResult[0])
                        result[0] = tempResult[0];
                    if (result[1] < tempResult[1])
                        result[1] = tempResult[1];
                    if (result[2] > tempResult[2])
                        result[2] = tempResult[2];
                    if (result[3] < tempResult[3])
                        result[3] = tempResult[3];
                }
            }
            if (result != null) {
                if (autoMinX) minX = result[0];
                if (autoMaxX) maxX = result[1];
                if (autoMinY) minY = result[2];
                if (autoMaxY) maxY = result[3];
                // A flat series, for example all y = 5, would give minY == maxY, so the top
                // becomes 6 to keep a non-zero range.
                if ((autoMinX || autoMaxX) && minX == maxX) maxX = minX + 1;
                if ((autoMinY || autoMaxY) && minY == maxY) maxY = minY + 1;
            }
        }

        // When enabled, the top of the Y axis is raised to at least getMinOfMaxY(), before
        // normalizeMaxY gives the final value.
        if (isMinOfMaxYEnabled()) {
            if (maxY < getMinOfMaxY())
                maxY = (float) getMinOfMaxY();
        }
        maxY = normalizeMaxY(maxY);

        //построение разметки
        Marks marksX = this.marksX;
        // Automatic marks are built for the chosen bounds and for the plot width left after the
        // margins; otherwise the manual marks are used as they are.
        if (autoMarksX) marksX = generateXMarks(g, minX, maxX, w - getMarginLeft() - getMarginRight());
        Marks marksY = this.marksY;
        if (autoMarksY) marksY = generateYMarks(g, minY, maxY, h - getMarginTop() - getMarginBottom());

        //Рисование сетки
        drawGrid(g, marksX, marksY, minX, maxX, minY, maxY, x + getMarginLeft(), y + getMarginTop(), w - getMarginLeft() - getMarginRight(), h - getMarginTop() - getMarginBottom());

        //Рисование рамки
        drawCanvasBorder(g, x + getMarginLeft(), y + getMarginTop(), w - getMarginLeft() - getMarginRight(), h - getMarginTop() - getMarginBottom());

        //Рисование графика
        drawLines(g, minX, maxX, minY, maxY, x + getMarginLeft(), y + getMarginTop(), w - getMarginLeft() - getMarginRight(), h - getMarginTop() - getMarginBottom());

        //Рисование разметки + заголовков
        drawAxisText(g, x, y, w, h);

        // The component border is painted last among the chart parts, over the whole area passed
        // in.
        Border border = getBorder();
        if (border != null)
            border.paintBorder(this, g, x, y, w, h);

        if (m_bToolTip) {
            FontMetrics fm = g.getFontMetrics();
            // Box width is the text width plus 10 px of padding; its height is 1.5 text lines.
            int iWidth = fm.stringWidth(m_strToolTip) + 10;
            int iHeight = (int) ((fm.getHeight()) * 1.5);
            int iCurrentX = m_iX;
            int iCurrentY = m_iY;
            // The box starts 5 px to the right of the given point and one box height above it; the
            // fields get the given point back once the box is drawn, so the next paint starts there.
            m_iX += 5;
            m_iY -= (iHeight);

            // Right limit for the box is the component width minus the right margin.
            int iMaxRight = this.getWidth() - getMarginRight();
            boolean bXOut = false;

            if (m_iX + iWidth >= iMaxRight) {
                // Shifts the box left so its right edge sits 5 px past the limit; for a limit of
                // 380, x 375 and width 50 it moves 40 px to x 335, and also up 5 px.
                m_iX -= ((m_iX + iWidth) - (iMaxRight + 5));
                m_iY -= 5;
                bXOut = true;
            }

            // If the box would stick out above the top, it is placed at y 5 and moved sideways off
            // the anchor point.
            if (m_iY < 0) {
                m_iY = 5;
                if (bXOut)
                    m_iX -= (this.getWidth() - iCurrentX);
                else
                    m_iX += 10;
            }
            g.setColor(Color.WHITE);
            g.fillRect(m_iX, m_iY, iWidth, iHeight);
            g.setColor(Color.BLACK);
            g.drawRect(m_iX, m_iY, iWidth - 1, iHeight - 1);
            // The text baseline is a fixed 15 px below the box top, with 5 px of left padding.
            g.drawString(m_strToolTip, m_iX + 5, m_iY + 15);
            // The drawn rectangle is recorded so clearToolTip can repaint exactly that area.
            m_iPrevX = m_iX;
            m_iPrevY = m_iY;
            m_iPrevWidth = iWidth;
            m_iPrevHeight = iHeight;
            m_iX = iCurrentX;
            m_iY = iCurrentY;
        }
    }

    /**
     * Frames the plot area in the grid colour, ignoring gridEnabled, so the frame shows even
     * without a grid.
     */
    private void drawCanvasBorder(Graphics g, int x, int y, int w, int h) {
        if (w <= 0) return;
        if (h <= 0) return;
        g.setColor(gridColor);
        g.drawRect(x, y, w, h);
    }

    //Рисование сетки
    private void drawGrid(Graphics g, Marks marksX, Marks marksY, float minX, float maxX, float minY, float maxY, int x, int y, int w, int h) {
        if (w <= 0) return;
        if (h <= 0) return;

        Font savedFont = g.getFont();
        g.setFont(getFont());
        Graphics2D g2 = (Graphics2D) g;

        // Right edge of the last X label drawn; a new label is drawn only if its left edge is at
        // least 8 px past it, so close labels are skipped while their grid lines and ticks stay.
        int prevTextRight = Integer.MIN_VALUE;
        int n = marksX.getCount();
        for (int i = 0; i < n; i++) {
            Mark mark = marksX.get(i);
            // Marks outside the current bounds are skipped entirely, with no line, tick or label.
            if (mark.getValue() < minX) continue;
            if (mark.getValue() > maxX) continue;
            int tempX = xLpToDp(mark.getValue(), x, w, minX, maxX);

            if (gridEnabled) {
                g.setColor(gridColor);
                g.drawLine(tempX, y, tempX, y + h);
            }

            g.setColor(axisMarksColor);
            // Tick goes down from the bottom of the plot area by axisMarksLength pixels.
            g.drawLine(tempX, y + h, tempX, y + h + axisMarksLength);

            String text = mark.getText();
            if (text != null && text.trim().length() != 0) {
                TextLayout layout = new TextLayout(text, g2.getFont(), g2.getFontRenderContext());
                // The label is centred on the mark's x from the measured text bounds.
                int textLeft = (int) (tempX - layout.getBounds().getWidth() / 2);
                int textRight = (int) (textLeft + layout.getBounds().getWidth());
                if (textLeft - 8 >= prevTextRight) {
                    g.setColor(getForeground());
                    // Baseline goes below the tick with a 3 px gap plus the text height.
                    g.drawString(text, textLeft, (int) (y + h + axisMarksLength + 3 + layout.getBounds().getHeight()));
                    prevTextRight = textRight;
                }
            }
        }

        // Y labels are drawn going up the axis; a label is skipped unless its bottom plus 2 px
        // stays at or above the previous label's recorded position.
        int prevTextTop = Integer.MAX_VALUE;
        n = marksY.getCount();
        for (int i = 0; i < n; i++) {
            Mark mark = marksY.get(i);
            if (mark.getValue() < minY) continue;
            if (mark.getValue() > maxY) continue;
            int tempY = yLpToDp(mark.getValue(), y, h, minY, maxY);
            if (gridEnabled) {
                g.setColor(gridColor);
                g.drawLine(x, tempY, x + w, tempY);
            }

            g.setColor(axisMarksColor);
            // Tick goes left from the plot's left edge by axisMarksLength pixels.
            g.drawLine(x, tempY, x - axisMarksLength, tempY);

            String text = mark.getText();
            if (text != null && text.trim().length() != 0) {
                TextLayout layout = new TextLayout(text, g2.getFont(), g2.getFontRenderContext());
                // textTop is used as the baseline and is placed half the text height below the
                // mark, so the text is roughly centred on it.
                int textTop = (int) (tempY + layout.getBounds().getHeight() / 2);
                int textBottom = (int) (textTop + layout.getBounds().getHeight());
                if (textBottom + 2 <= prevTextTop) {
                    g.setColor(getForeground());
                    // Right-aligns the label 3 px left of the tick end.
                    g.drawString(text, (int) (x - axisMarksLength - 3 - layout.getBounds().getWidth()), textTop);
                    prevTextTop = textTop;
                }
            }
        }
        // Puts back the caller's font, which was switched to the component font for the labels.
        g.setFont(savedFont);
    }

    //Рисование линий
    private void drawLines(Graphics g, float minX, float maxX, float minY, float maxY, int x, int y, int w, int h) {
        if (w <= 0) return;
        if (h <= 0) return;
        // An empty or reversed range would make the coordinate mapping divide by zero or flip it,
        // so nothing is drawn.
        if (minX >= maxX) return;
        if (minY >= maxY) return;

        Graphics2D g2 = (Graphics2D) g;
        Stroke savedStroke = g2.getStroke();
        Shape savedClip = g2.getClip();
        // The clip is one pixel larger than the plot so segments on the right and bottom edges,
        // where the frame lies, are still visible.
        g2.clipRect(x, y, w + 1, h + 1);

        for (int i = 0; i < getLines().getCount(); i++) {
            Line line = getLines().get(i);
            if (line.isVisible()) {
                g2.setPaint(line.getColor());
                // Each line gets its own stroke width; the saved stroke and clip are restored
                // after the loop.
                g2.setStroke(new BasicStroke(line.getWidth()));
                int n = line.getCount();

                for (int j = 0; j < n; j++) {
                    int tempX = xLpToDp((float) line.getPoint(j).getX(), x, w, minX, maxX);
                    int tempY = yLpToDp((float) line.getPoint(j).getY(), y, h, minY, maxY);
                    // Draws a vertical bar from the point down to the plot bottom, not a polyline
                    // joining the points.
                    g2.drawLine(tempX, tempY, tempX, y + h);
                }
            }
        }
        g2.setStroke(savedStroke);
        g2.setClip(savedClip);
    }

    //Преобразование координаты точки из логической во физическую ось X
    private int xLpToDp(float value, int x, int w, float minX, float maxX) {
        // Linear map from value to pixel; with x 50, w 300 and range 0..100, the value 25 gives 50
        // + 300 * 25 / 100 = 125, and the int cast truncates.
        return (int) (x + w * (value - minX) / (maxX - minX));
    }

    //Преобразование координаты точки из логической во физическую ось Y
    private int yLpToDp(float value, int y, int h, float minY, float maxY) {
        // Y grows upward, so the offset is subtracted from the bottom; with y 10, h 200 and range
        // 0..100, the value 25 gives 10 + 200 - 50 = 160.
        return (int) (y + h - h * (value - minY) / (maxY - minY));
    }

    /**
     * Rectangle of the last drawn tooltip, written by paint and read by clearToolTip.
     */
    private int m_iPrevX;
    private int m_iPrevY;
    private int m_iPrevWidth;
    private int m_iPrevHeight;
}
