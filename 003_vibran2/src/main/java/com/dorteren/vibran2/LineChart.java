package com.dorteren.vibran2;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.TextLayout;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.ArrayList;

import javax.swing.border.Border;

/**
 * Вычерчиватель графиков
 * 
 * Поддержка десятичных дробей для вещественных координат
 */

public class LineChart extends Chart {

    /**
     * Конструктор
     */
    public LineChart() {
        super();
    }

    /** Границы слева направо в логических координатах (минимальное значение) */
    private float minX = 0;
    public float getMinX() { return minX; }
    public void setMinX(float newMinX) { minX = newMinX; }

    /** Границы слева направо в логических координатах (максимальное значение) */
    private float maxX = 100;
    public float getMaxX() { return maxX; }
    public void setMaxX(float newMaxX) { maxX = newMaxX; }

    /** Границы сверху вниз в логических координатах (минимальное значение) */
    private float minY = 0;
    public float getMinY() { return minY; }
    public void setMinY(float newMinY) { minY = newMinY; }

    /** Границы сверху вниз в логических координатах (максимальное значение) */
    private float maxY = 100;
    public float getMaxY() { return maxY; }
    public void setMaxY(float newMaxY) { maxY = newMaxY; }

    /** Автоматическое определение левой границы по вычерчиваемым данным */
    private boolean autoMinX = true;
    public boolean isAutoMinX() { return autoMinX; }
    public void setAutoMinX(boolean newAutoMinX) { autoMinX = newAutoMinX; }

    /** Автоматическое определение правой границы по вычерчиваемым данным */
    private boolean autoMaxX = true;
    public boolean isAutoMaxX() { return autoMaxX; }
    public void setAutoMaxX(boolean newAutoMaxX) { autoMaxX = newAutoMaxX; }

    /** Автоматическое определение нижней границы по вычерчиваемым данным */
    private boolean autoMinY = true;
    public boolean isAutoMinY() { return autoMinY; }
    public void setAutoMinY(boolean newAutoMinY) { autoMinY = newAutoMinY; }

    /** Автоматическое определение верхней границы по вычерчиваемым данным */
    private boolean autoMaxY = true;
    public boolean isAutoMaxY() { return autoMaxY; }
    public void setAutoMaxY(boolean newAutoMaxY) { autoMaxY = newAutoMaxY; }

    /** Цвет координатной сетки */
    private Color gridColor = Color.GRAY;
    public Color getGridColor() { return gridColor; }
    public void setGridColor(Color newGridColor) { gridColor = newGridColor; }

    /** Следует ли показывать координатную сетку */
    private boolean gridEnabled = true;
    public boolean isGridEnabled() { return gridEnabled; }
    public void setGridEnabled(boolean newGridEnabled) { gridEnabled = newGridEnabled; }

    /** Длина черточек осей (от края диаграммы вовне, пикселы) */
    private int axisMarksLength = 2;
    public int getAxisMarksLength() { return axisMarksLength; }
    public void setAxisMarksLength(int newAxisMarksLength) { axisMarksLength = newAxisMarksLength; }

    /** Цвет разметок на осях */
    private Color axisMarksColor = gridColor;
    public Color getAxisMarksColor() { return axisMarksColor; }
    public void setAxisMarksColor(Color newAxisMarksColor) { axisMarksColor = newAxisMarksColor; }


    /** Автоматическая генерация разметки по оси X */
    private boolean autoMarksX = true;
    public boolean isAutoMarksX() { return autoMarksX; }
    public void setAutoMarksX(boolean newAutoMarksX) { autoMarksX = newAutoMarksX; }

    /** Автоматическая генерация разметки по оси Y */
    private boolean autoMarksY = true;
    public boolean isAutoMarksY() { return autoMarksY; }
    public void setAutoMarksY(boolean newAutoMarksY) { autoMarksY = newAutoMarksY; }

    /** Разметка по оси X */
    public Marks marksX = new Marks();
    public Marks getMarksX() { return marksX; }
    public void setMarksX(Marks newMarksX) { 
        // The setter never stores null and substitutes an empty Marks instead.
        if (newMarksX == null) newMarksX = new Marks();
        marksX = newMarksX; }

    /** Разметка по оси Y */
    public Marks marksY = new Marks();

    //
    // Данные для вычерчивания
    //

    /** Класс данных для отдельной кривой */
    public static class Line {

        /**
         * Конструктор
         */
        public Line()
        {
            super();
        }

        /** Ширина линии (пикселы) */
        private int width = 1;
        public int getWidth() { return width; }
        public void setWidth(int newWidth) { width = newWidth; }

        /** Цвет */
        private Color color = Color.RED;
        public Color getColor() { return color; }
        public void setColor(Color newColor) { color = newColor; }

        /** Видимость */
        private boolean visible = true;
        public boolean isVisible() { return visible; }
        public void setVisible(boolean newVisible) { visible = newVisible; }

        /** Список точек */
        private ArrayList points = new ArrayList();

        /** Добавление точки в конец */
        public void addPoint(Point2D newPoint) {
            points.add(newPoint);
        }

        /** Добавление точки на заданную позицию */
        public void insertPoint(int index, Point2D newPoint) {
            points.add(index, newPoint);
        }

        /** Получение точки */
        public Point2D getPoint(int index) { return (Point2D)points.get(index); }

        /** Запись точки */
        public void setPoint(int index, Point2D newPoint) {
            points.set(index, newPoint);
        }

        /** Удаление точки с заданной позиции */
        public void removePoint(int index) {
            points.remove(index);
        }

        /** Удаление диапазона позиций */
        public void removePoints(int start, int n) {
            // Removes from the highest index down so that earlier removals do not shift positions
            // still to be removed. Start 2 with n 3 removes 4, 3, then 2.
            for (int i = start + n - 1; i >= start; i--) points.remove(i);
        }

        /** Удаление всех точек */
        public void removeAllPoints() {
            points.clear();
        }

        /** Получение количества точек */
        public int getCount() { return points.size(); }

        /** Получение минимальных и максимальных значений координат точек */
        public float[] getMinMaxXY() {
            // Result layout is {minX, maxX, minY, maxY}.
            float result[] = new float[] {0,0,0,0};
            int n = getCount();
            // With no points the result is all zeros, so a visible empty line pulls the automatic
            // bounds in paint toward zero.
            if (n == 0) return result;
            result[0] = result[1] = (float)getPoint(0).getX();
            result[2] = result[3] = (float)getPoint(0).getY();
            for (int i=1; i<n; i++) {
                Point2D point = getPoint(i);
                float x = (float)point.getX(), y = (float)point.getY();
                if (x<result[0]) result[0] = x;
                if (x>result[1]) result[1] = x;
                if (y<result[2]) result[2] = y;
                if (y>result[3]) result[3] = y;
            }
            return result;
        }
    
    }

    /** Класс для списка отдельных кривых */
    public static class Lines {

        /**
         * Конструктор
         */
        public Lines()
        {
            super();
        }

        /** Внутренний список */
        private ArrayList list = new ArrayList();

        /** Возвращает количество кривых */
        public int getCount() { return list.size(); }

        /** Возвращает кривую с заданным номером */
        public Line get(int index) { return (Line)list.get(index); }

        /** Устанавливает кривую с заданным номером */
        public void set(int index, Line newLine) { list.set(index, newLine); }

        /** Удаляет кривую с заданным номером */
        public void remove(int index) { list.remove(index); }

        /** Удаляет все кривые */
        public void removeAll() { list.clear(); }

        /** Добавляет кривую */
        public void add(Line newLine) { list.add(newLine); }

        /** Добавление кривой на заданную позицию */
        public void insert(int index, Line newLine) { list.add(index, newLine); }

        /** Перемена местами двух кривых */
        public void exchanged(int index1, int index2) {
            // Swapping an index with itself leaves the list unchanged.
            Object temp = list.get(index1);
            list.set(index1, list.get(index2));
            list.set(index2, temp);
        }
    }

    /** Набор отдельных кривых для вычерчивания */
    private Lines lines = new Lines();
    public Lines getLines() { return lines; }
    public void setLines(Lines newLines) { 
        // The setter never stores null and substitutes an empty Lines instead.
        if (newLines == null) newLines = new Lines();
        lines = newLines; }

 
    /**
     * Вычерчивание
     */
    public void paint(Graphics g, int x, int y, int w, int h) {

        // Игнорируем неразумные значения
        if (w <= 0) return;
        if (h <= 0) return;
        
        // Вызываем базовую версию
        super.paint(g, x, y, w, h);

        // Автоматическое определение границ по заданным данным
        if (getLines().getCount() > 0 && 
            (autoMinX || autoMaxX || autoMinY || autoMaxY))
        {
            // Lines are scanned from the end. The array of the first visible line becomes the
            // accumulator, and its own comparisons below are then no-ops.
            float[] result = null;
            for (int i = getLines().getCount()-1; i >= 0; i--) {
                Line line = getLines().get(i);
                if (line.isVisible()) {
                    float[] tempResult = line.getMinMaxXY();
                    if (result == null) result = tempResult;
                    if (result[0] > tempResult[0]) result[0] = tempResult[0];
                    if (result[1] < tempResult[1]) result[1] = tempResult[1];
                    if (result[2] > tempResult[2]) result[2] = tempResult[2];
                    if (result[3] < tempResult[3]) result[3] = tempResult[3];
                }
            }
            
            // Null when no line is visible, and the stored bounds then stay as they were.
            // Automatic bounds are written into the fields, so they persist as the manual bounds
            // if the auto flags are later cleared.
            if (result != null) {
                
                // Сохраняем полученную автоматическую границу
                if (autoMinX) minX = result[0];
                if (autoMaxX) maxX = result[1];
                if (autoMinY) minY = result[2];
                if (autoMaxY) maxY = result[3];
                
                // Заботимся о разумности значений
                if ( (autoMinX || autoMaxX) && minX == maxX) maxX = minX + 1;
                if ( (autoMinY || autoMaxY) && minY == maxY) maxY = minY + 1;
                
            }
        }
        
        // Ось Y симметрична: ноль посередине
        if (maxY < 0) maxY = -maxY;
        // Together with the line above, this makes maxY the larger magnitude of minY and maxY,
        // overriding any manual minY. For example, minY -3 and maxY 2 give -3..3 before
        // normalizeMaxY, and minY -5 with maxY -2 gives -5..5.
        if (maxY < Math.abs(minY)) maxY = Math.abs(minY);
        // When enabled, getMinOfMaxY() sets a floor on the half-range of the Y axis.
        if (isMinOfMaxYEnabled() && maxY < getMinOfMaxY())
            maxY = (float)getMinOfMaxY();
        maxY = normalizeMaxY(maxY);
        // minY is derived last so it mirrors the final, normalized maxY.
        minY = -maxY;

        // Генерируем разметку при необходимости
        Marks marksX = this.marksX;
        // Generated marks are local and rebuilt on every paint. The marksX and marksY fields are
        // used only when auto marks are off. Sizes passed are the plot area inside the margins.
        if (autoMarksX) marksX = generateXMarks(g, minX, maxX, 
            w - getMarginLeft() - getMarginRight());
        Marks marksY = this.marksY;
        if (autoMarksY) marksY = generateYMarks(g, minY, maxY, 
            h - getMarginTop() - getMarginBottom());
        
        // Координатная сетка
        drawGrid(g, marksX, marksY, minX, maxX, minY, maxY, 
            x + getMarginLeft(),
            y + getMarginTop(), 
            w - getMarginLeft() - getMarginRight(), 
            h - getMarginTop() - getMarginBottom());
        // Drawn after the grid and before the curves, so curves lie on top of both grid and frame.
        drawCanvasBorder(g, 
            x + getMarginLeft(),
            y + getMarginTop(), 
            w - getMarginLeft() - getMarginRight(), 
            h - getMarginTop() - getMarginBottom());

        // Кривые
        drawLines(g, 
            x + getMarginLeft(), 
            y + getMarginTop(), 
            w - getMarginLeft() - getMarginRight(), 
            h - getMarginTop() - getMarginBottom(), 
            minX, maxX, minY, maxY);
            
        // Текст на осях
        drawAxisText(g, x, y, w, h);

        // Крестик
        drawCrossHair(g);

        // Рамка
        Border border = getBorder();
        // The border covers the full area including margins. afterDrawLines runs last, so an
        // override draws above everything else.
        if (border != null) 
            border.paintBorder(this, g, x, y, w, h);

        // Дорисовка курсора и т.п.
        afterDrawLines(g, x, y, w, h);
    }

    /**
     * Рамка области вычерчивания диаграммы
     */
    private void drawCanvasBorder(Graphics g, int x, int y, int w, int h) {

        if (w <= 0) return;
        if (h <= 0) return;
        
        // drawRect covers w + 1 by h + 1 pixels. drawLines clips to the same size, so points at
        // maxX or minY, which map to x + w and y + h, stay visible.
        g.setColor(gridColor); // цвет рамки берется от координатной сетки
        g.drawRect(x, y, w, h);
    }

    /**
     * Координатная сетка и разметка на осях
     */
    private void drawGrid(Graphics g, 
        Marks marksX, Marks marksY, 
        double minX, double maxX, 
        double minY, double maxY,
        int x, int y, int w, int h) {

        if (w <= 0) return;
        if (h <= 0) return;

        // Labels use the chart font, and the caller's font is restored at the end.
        Font savedFont = g.getFont();
        g.setFont(getFont());

        Graphics2D g2 = (Graphics2D)g;

        // Прорисовка вертикальных линий и подписей разметки на оси X
        int prevTextRight = Integer.MIN_VALUE;
        int n = marksX.getCount();
        for (int i=0; i<n; i++) {
            Chart.Mark mark = marksX.get(i);
            // Marks outside the current range are skipped, so no grid line or label falls outside
            // the plot.
            if (mark.getValue() < minX) continue;
            if (mark.getValue() > maxX) continue;
            int tempX = xLpToDp(
                mark.getValue(), x, w, minX, maxX);
            // Координатная линия
            if (gridEnabled) {
                g.setColor(gridColor);
                g.drawLine(tempX, y, tempX, y + h);
            }
            // Черточка на оси
            g.setColor(axisMarksColor);
            g.drawLine(
                tempX, 
                y + h, 
                tempX, 
                y + h + axisMarksLength);
            // Подпись разметки
            String text = mark.getText();
            if (text == null || text.trim().length() == 0) continue;
            TextLayout layout = new TextLayout(
                text, g2.getFont(), g2.getFontRenderContext());
            // The label is centered under its tick. It is skipped if its left edge comes within 8
            // pixels of the last drawn label's right edge. Since it is compared only with the last
            // drawn label, this assumes marks in ascending order. The first label always passes
            // because prevTextRight starts at Integer.MIN_VALUE.
            int textLeft = (int)(tempX - layout.getBounds().getWidth() / 2);
            int textRight = (int)(textLeft + layout.getBounds().getWidth());
            if (textLeft - 8 < prevTextRight) continue; // перекрытие с предыдущей подписью
            g.setColor(getForeground());
            // The baseline sits 3 pixels below the tick end plus the text height, so the label
            // hangs below the tick.
            g.drawString(text, 
                textLeft, 
                (int)(y + h + axisMarksLength + 3 + layout.getBounds().getHeight()));
            prevTextRight = textRight;
        }
        
        // Прорисовка горизонтальных линий и подписей разметки на оси Y
        int prevTextTop = Integer.MAX_VALUE;
        n = marksY.getCount();
        for (int i=0; i<n; i++) {
            Chart.Mark mark = marksY.get(i);
            if (mark.getValue() < minY) continue;
            if (mark.getValue() > maxY) continue;
            int tempY = yLpToDp(
                mark.getValue(), y, h, minY, maxY);
            // Координатная линия
            if (gridEnabled) {
                g.setColor(gridColor);
                g.drawLine(x, tempY, x + w, tempY);
            }
            // Черточка на оси
            g.setColor(axisMarksColor);
            g.drawLine(
                x, 
                tempY, 
                x - axisMarksLength, 
                tempY);
            // Подпись разметки
            String text = mark.getText();
            if (text == null || text.trim().length() == 0) continue;
            TextLayout layout = new TextLayout(
                text, g2.getFont(), g2.getFontRenderContext());
            // textTop holds the baseline given to drawString, centering the text vertically on the
            // grid line. Marks ascending in value move up the screen, so a label is drawn only if
            // its baseline plus its height plus 2 pixels stays above the last drawn baseline.
            int textTop = (int)(tempY + layout.getBounds().getHeight() / 2);
            int textBottom = (int)(textTop + layout.getBounds().getHeight());
            if (textBottom + 2 > prevTextTop) continue; // перекрытие с предыдущей подписью
            g.setColor(getForeground());
            // Right-aligned 3 pixels left of the tick end.
            g.drawString(text, 
                (int)(x - axisMarksLength - 3 - layout.getBounds().getWidth()), 
                textTop);
            prevTextTop = textTop;
        }

        g.setFont(savedFont);
    }

    /** Вычерчивание кривых */
    private void drawLines(Graphics g, 
        int x, int y, int w, int h, 
        double minX, double maxX, 
        double minY, double maxY) {

        if (w <= 0) return;
        if (h <= 0) return;
        // An empty or inverted range would divide by zero or flip the mapping, so nothing is
        // drawn.
        if (minX >= maxX) return;
        if (minY >= maxY) return;

        Graphics2D g2 = (Graphics2D)g;
        Stroke savedStroke = g2.getStroke();

        // Ограничиваем видимость
        Shape savedClip = g2.getClip();
        // g2.clip intersects with the current clip, and the extra pixel keeps the right and bottom
        // edges drawable. The caller's clip and stroke are restored at the end.
        g2.clip(new Rectangle(x, y, w + 1, h + 1));
        
        for (int i=0; i<getLines().getCount(); i++) {
            Line line = getLines().get(i);
            if (line.isVisible()) {
                int n = line.getCount();
                // At least two points are needed for a segment, so a line with one point is not
                // drawn.
                if (n < 2) continue;
                g2.setPaint(line.getColor());
                g2.setStroke(
                    new BasicStroke(line.getWidth()));
                        
                GeneralPath path = new GeneralPath();
                path.moveTo(
                    xLpToDp(line.getPoint(0).getX(), x, w, minX, maxX), 
                    yLpToDp(line.getPoint(0).getY(), y, h, minY, maxY));
                for (int j=1; j<n; j++) {
                    path.lineTo(
                        xLpToDp(line.getPoint(j).getX(), x, w, minX, maxX), 
                        yLpToDp(line.getPoint(j).getY(), y, h, minY, maxY));
                }
                g2.draw(path); 
            }
        }
        
        g2.setStroke(savedStroke);
        
        // Восстанавливаем видимость
        g2.setClip(savedClip);
    }
    
    /**
     * Вызывается после вычерчивания осей и кривых
     * Используется для дорисовки курсора и т.п.
     */
    protected void afterDrawLines(Graphics g, 
        int x, int y, int w, int h) {
    }

    /** Преобразование логического значения координаты в экранное */
    private int xLpToDp(
        double value, int x, int w, double minX, double maxX) {
        // Linear map, truncated toward zero. With x 10, w 200, range 0..100 and value 25, the
        // result is 10 + 50 = 60. A value of maxX lands on x + w.
        return x + (int)( w * (value - minX) / (maxX - minX));
    }

    /** Преобразование логического значения координаты в экранное */
    private int yLpToDp(
        double value, int y, int h, double minY, double maxY) {
        // Screen Y grows downward, so minY maps to y + h and maxY to y. With y 0, h 100, range
        // -5..5 and value 0, the result is 50.
        return y + h - (int)(h * (value - minY) / (maxY - minY));
    }

}
