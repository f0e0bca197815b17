/*
 * Extends TimeChart with a selection start, duration and color, and paints that span as a
 * translucent band over the plot area inside the margins in afterDrawLines.
 */
package com.dorteren.vibran2;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

class SelectionTimeChart extends TimeChart
{
	private double t0 = 0.0;
	private double duration = 0;
	private Color selectionColor = Color.RED;


	public Color getSelectionTimeChart()
	{
		return selectionColor;
	}


	public void setSelectionColor(Color value)
	{
		selectionColor = value;
	}


	public double getT0()
	{
		return t0;
	}


	public void setT0(double value)
	{
		t0 = value;
	}


	public void setDuration(double value)
	{
		duration = value;
	}


	public double getDuration()
	{
		return duration;
	}


	protected void afterDrawLines(Graphics g, int x, int y, int w, int h)
	{
		x += getMarginLeft();
		y += getMarginTop();
		w -= getMarginLeft() + getMarginRight();
		h -= getMarginTop() + getMarginBottom();

		// Nothing is drawn for an empty plot area or an empty axis range, which also keeps the
		// divisions below from dividing by zero.
		if (w < 1 || h < 1 || getMinX() >= getMaxX() || getMinY() >= getMaxY())
			return;

		double t0 = this.t0;
		double t1 = this.t0 + duration;
		if (t0 >= getMaxX() || t1 <= getMinX())
			return;
		if (t0 < getMinX())
			t0 = getMinX();
		if (t1 > getMaxX())
			t1 = getMaxX();
		// The span is clipped to the X range and mapped linearly to pixels; for example, X from 0
		// to 10 over 200 pixels starting at x 50, with t0 2 and duration 3, gives pixels 90 to
		// 150.
		int t0X = x + (int)((t0 - getMinX()) * ((double)w) / (getMaxX() - getMinX()));
		int t1X = x + (int)((t1 - getMinX()) * ((double)w) / (getMaxX() - getMinX()));
		// A negative duration draws nothing, and a span under one pixel is widened to one.
		if (t1X - t0X < 0)
			return;
		if (t0X == t1X)
			++t1X;
		Graphics2D g2 = (Graphics2D)(g);
		AlphaComposite composite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.35F);
		g2.setColor(selectionColor);
		g2.setComposite(composite);
		Rectangle2D.Float rect = new Rectangle2D.Float(t0X, y, t1X - t0X, h);
		g2.fill(rect);
	}

}
