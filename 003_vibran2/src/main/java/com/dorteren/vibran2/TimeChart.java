/*
 * Draws time-axis charts on top of LineChart, adding a tooltip box laid over the base drawing,
 * X-axis tick marks labelled as clock times in seconds, and min/max range calculation for
 * auto-scaled axes. printToolTip only stores the anchor point and text and sets the flag, the next
 * paint draws the box and records its rectangle, and clearToolTip repaints that rectangle with the
 * flag off to remove it. generateXMarks picks a round step, walks from a step-aligned start up to
 * max in integer microseconds, and formats each mark. Both calculateMinMaxXY overloads replace a
 * fixed axis limit with the line's extents only for axes whose auto flag is set.
 */
package com.dorteren.vibran2;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * Вспомогательный класс графика для отбражения кривых от времени
 */
class TimeChart extends LineChart {
	/**
	 * Задание подсказки для отрисовки
	 */
	public void printToolTip(int iX,int iY, String strText) {
		// Nothing is drawn here; the box appears on the next paint call, placed relative to this
		// point.
		m_iX = iX;
		m_iY = iY;
		m_strToolTip = strText;
		m_bToolTip = true;
	}

	/**
	 * Очистка подсказки
	 */
	public void clearToolTip() {
		m_bToolTip = false;
		// With the flag cleared, repainting only the rectangle saved by the last tooltip paint
		// redraws the chart there and removes the box; before any tooltip has been painted that
		// rectangle is all zeros.
		paintImmediately(m_iPrevX, m_iPrevY, m_iPrevWidth, m_iPrevHeight);
	}

	/**
	 * Anchor point given by printToolTip; paint moves it while placing the box and then restores
	 * it.
	 */
	private int m_iX;
	private int m_iY;
	private String m_strToolTip;
	private boolean m_bToolTip;
	/**
	 * Rectangle of the last drawn box, kept so clearToolTip can repaint just that area.
	 */
	private int m_iPrevX;
	private int m_iPrevY;
	private int m_iPrevWidth;
	private int m_iPrevHeight;


	/**
	 * Функция отрисовки графика
	 */
	public void paint(Graphics g,int x,int y,int w,int h) {
		// The base chart is drawn first so the tooltip lies on top of it.
		super.paint(g,x,y,w,h);

		if (m_bToolTip) {
			FontMetrics fm = g.getFontMetrics();

			int iWidth = fm.stringWidth(m_strToolTip) + 10;
			// The box is one and a half text lines high, while the text baseline below is a fixed
			// 15 px from the top rather than taken from the font metrics.
			int iHeight = (int)(fm.getHeight() * 1.5);
			int iCurrentX = m_iX;
			int iCurrentY = m_iY;

			// Default placement is 5 px right of the point and one box height above it, so the
			// bottom edge of the box sits on the point.
			m_iX += 5;
			m_iY -= iHeight;

			int iMaxRight = getWidth() - getMarginRight();
			boolean bXOut = false;
			// If the box would reach the right margin it is shifted left so its right edge ends 5
			// px past the margin, e.g. width 800, margin 50 (iMaxRight 750), m_iX 720, iWidth 100
			// gives m_iX = 720 - (820 - 755) = 655, right edge 755.
			if (m_iX + iWidth >= iMaxRight) {
				m_iX -= (m_iX + iWidth) - (iMaxRight + 5);
				m_iY -= 5;
				bXOut = true;
			}

			// A box that would leave the top is pinned 5 px down, then moved sideways off the
			// point: 10 px right normally, or left by the distance from the point to the
			// component's right edge if it was already pushed left.
			if (m_iY < 0) {
				m_iY = 5;
				if (bXOut) {
					m_iX -= getWidth() - iCurrentX;
				} else {
					m_iX += 10;
				}
			}

			// Filling the background
			g.setColor(Color.WHITE);
			g.fillRect(m_iX, m_iY, iWidth, iHeight);

			// Painting the border and writting
			g.setColor(Color.BLACK);
			g.drawRect(m_iX, m_iY, iWidth - 1, iHeight - 1);
			g.drawString(m_strToolTip, m_iX + 5, m_iY + 15);

			// Saving the previous values
			m_iPrevX = m_iX;
			m_iPrevY = m_iY;
			m_iPrevWidth = iWidth;
			m_iPrevHeight = iHeight;
			// The given point is kept, so the next paint puts the box at the same place.
			m_iX = iCurrentX;
			m_iY = iCurrentY;
		}
	}

	/**
	 * Генерация  шкалы оси X
	 */
	protected Marks generateXMarks(Graphics g,double min,double max,int w) {
		// Aims at about eight intervals over the range, then rounds the raw step down to a 1-2-5
		// value below one second, or to a clock-friendly count of seconds, minutes or hours at one
		// second or more.
		double graduation = (max - min) / 8;
		// Example: range 0..0.5 gives 0.0625, rounded down to 0.05. Steps under one microsecond,
		// including a zero range, fall back to 1 second, which keeps igrad nonzero for the
		// division further down.
		if (graduation < 1) {
			if (graduation >= 0.5) {
				graduation = 0.5;
			} else if (graduation >= 0.2) {
				graduation = 0.2;
			} else if (graduation >= 0.1) {
				graduation = 0.1;
			} else if (graduation >= 0.05) {
				graduation = 0.05;
			} else if (graduation >= 0.02) {
				graduation = 0.02;
			} else if (graduation >= 0.01) {
				graduation = 0.01;
			} else if (graduation >= 0.005) {
				graduation = 0.005;
			} else if (graduation >= 0.002) {
				graduation = 0.002;
			} else if (graduation >= 0.001) {
				graduation = 0.001;
			} else if (graduation >= 0.0005) {
				graduation = 0.0005;
			} else if (graduation >= 0.0002) {
				graduation = 0.0002;
			} else if (graduation >= 0.0001) {
				graduation = 0.0001;
			} else if (graduation >= 0.00005) {
				graduation = 0.00005;
			} else if (graduation >= 0.00002) {
				graduation = 0.00002;
			} else if (graduation >= 0.00001) {
				graduation = 0.00001;
			} else if (graduation >= 0.000005) {
				graduation = 0.000005;
			} else if (graduation >= 0.000002) {
				graduation = 0.000002;
			} else if (graduation >= 0.000001) {
				graduation = 0.000001;
			} else {
				graduation = 1;
			}
		} else {
			// Only the largest nonzero unit of the raw step is rounded, e.g. range 0..1000 s gives
			// 125 s = 2 min 5 s, so the step becomes 2 minutes = 120 s.
			int tmp = (int)graduation;
			int seconds = tmp % 60;
			tmp /= 60;
			int minutes = tmp % 60;
			tmp /= 60;
			int hours = tmp % 24;
			tmp /= 24;

			int days = tmp;

			// Any step of a day or more is replaced by one fixed step in seconds.
			if (days > 0) {
				graduation = 60 * 60 * 24 * 60; // 2 month
			}
			else if (hours > 0) {
				if (hours >= 20) {
					hours = 20;
				}
				else if (hours >= 10) {
					hours = 10;
				}
				else if (hours >= 5) {
					hours = 5;
				}
				else if (hours >= 2) {
					hours = 2;
				}
				else {
					hours = 1;
				}
				graduation = hours * 60 * 60;
			}
			else if (minutes > 0) {
				if (minutes >= 30) {
					minutes = 30;
				}
				else if (minutes >= 20) {
					minutes = 20;
				}
				else if (minutes >= 10) {
					minutes = 10;
				}
				else if (minutes >= 5) {
					minutes = 5;
				}
				else if (minutes >= 2) {
					minutes = 2;
				}
				else {
					minutes = 1;
				}
				graduation = minutes * 60;
			}
			else {
				if (seconds >= 30) {
					seconds = 30;
				}
				else if (seconds >= 20) {
					seconds = 20;
				}
				else if (seconds >= 10) {
					seconds = 10;
				}
				else if (seconds >= 5) {
					seconds = 5;
				}
				else if (seconds >= 2) {
					seconds = 2;
				}
				else {
					seconds = 1;
				}
				graduation = seconds;
			}
		}

		Marks marks = new Marks();
		// Integer microseconds make stepping exact instead of piling up floating error; integer
		// division rounds min toward zero to a multiple of the step, e.g. min 12.3, max 47, step 5
		// gives marks at 10, 15, ..., 45 s, so the first mark can lie below min.
		long igrad = (long)(graduation*1000000);
		long imin = ((long)(min*1000000) / igrad) * igrad;
		long imax = (long)(max*1000000);
		long tmp = imin;
		// The unit breakdowns of both ends decide which fields every label shows, so all labels on
		// one axis share a single format.
		int imin_microseconds = (int)(tmp % 1000000);
		tmp /= 1000000;
		int imin_seconds = (int)(tmp % 60);
		tmp /= 60;
		int imin_minutes = (int)(tmp % 60);
		tmp /= 60;
		int imin_hours = (int)(tmp % 24);
		tmp /= 24;
		int imin_days = (int)tmp;

		tmp = imax;
		int imax_microseconds = (int)(tmp % 1000000);
		tmp /= 1000000;
		int imax_seconds = (int)(tmp % 60);
		tmp /= 60;
		int imax_minutes = (int)(tmp % 60);
		tmp /= 60;
		int imax_hours = (int)(tmp % 24);
		tmp /= 24;
		int imax_days = (int)tmp;

		for(long value=imin;value<=imax;value+=igrad) {
			// Calculating separate elements
			tmp = value;
			int value_microseconds = (int)(tmp % 1000000);
			tmp /= 1000000;
			int value_seconds = (int)(tmp % 60);
			tmp /= 60;
			int value_minutes = (int)(tmp % 60);
			tmp /= 60;
			int value_hours = (int)(tmp % 24);
			tmp /= 24;
			int value_days = (int)tmp;

			// Generating the text
			StringBuffer buffer = new StringBuffer();
			// Example: range 0..90 s has a minute part at max, so the minutes field is shown and
			// labels run "0:00", "0:10", ..., "1:30".
			if (imin_days > 0 || imax_days > 0) {
				buffer.append(Integer.toString(value_days));
				buffer.append(':');
			}

			if (imin_days > 0 || imax_days > 0 || imin_hours > 0 || imax_hours > 0) {
				// Hours are zero-padded after the days, as in 1:05:00:00.
				if (value_hours < 10 && buffer.length() > 0) {
					buffer.append('0');
				}
				buffer.append(Integer.toString(value_hours));
				buffer.append(':');
			}

			if (imin_days > 0 || imax_days > 0 || imin_hours > 0 || imax_hours > 0 || imin_minutes > 0 || imax_minutes > 0) {
				if (value_minutes < 10 && buffer.length() > 0) {
					buffer.append('0');
				}
				buffer.append(Integer.toString(value_minutes));
				buffer.append(':');
			}

			// Seconds are zero-padded only after a larger field, so a seconds-only axis shows "5",
			// not "05".
			if (value_seconds < 10 && buffer.length() > 0) {
				buffer.append('0');
			}
			buffer.append(Integer.toString(value_seconds));

			// Sub-second steps add a fraction: microseconds are padded to six digits and cut, not
			// rounded, to as many digits as the step needs, e.g. step 0.05 gives n = 2 and 1.25 s
			// becomes "1.25".
			if (graduation < 1) {
				buffer.append('.');

				StringBuffer micro_buffer = new StringBuffer();
				micro_buffer.append(Integer.toString(value_microseconds));
				while (micro_buffer.length() < 6) {
					micro_buffer.insert(0,'0');
				}

				int n = 1;
				if (graduation < 0.00001) {
					n = 6;
				} else if (graduation < 0.0001) {
					n = 5;
				} else if (graduation < 0.001) {
					n = 4;
				} else if (graduation < 0.01) {
					n = 3;
				} else if (graduation < 0.1) {
					n = 2;
				}

				buffer.append(micro_buffer.substring(0,n));
			}

			// Adding a new mark
			Mark new_mark = new Mark();
			// The value goes back to seconds as a float, the same unit as min and max.
			new_mark.setValue((float)((double)value / 1000000));
			new_mark.setText(buffer.toString());
			marks.add(new_mark);
		}

		return marks;
	}

	/**
	 * Найти минимальные и максимальные значения по оси X и оси Y
	 */
		public float[] calculateMinMaxXY(TriChart.Line line) {
			// Starting point is the fixed axis limits; each one is replaced only when its auto
			// flag is set.
			float minX = getMinX();
			float maxX = getMaxX();
			float minY = getMinY();
			float maxY = getMaxY();

			if (isAutoMinX() || isAutoMaxX() || isAutoMinY() || isAutoMaxY()) {
				float result[] = null;

				// Each pass takes the line's [minX, maxX, minY, maxY] extents and widens result to
				// cover them; the first array returned becomes the accumulator and is updated in
				// place. If the line is not visible, result stays null and all four fixed limits
				// are returned.
				for(int i=line.getCount()-1;i >= 0;--i) {
						if (line.isVisible()) {
							float tempResult[] = line.getMinMaxXY();
							if (result == null) {
								result = tempResult;
							}
							if (result[0] > tempResult[0]) {
								result[0] = tempResult[0];
							}
							if (result[1] < tempResult[1]) {
								result[1] = tempResult[1];
							}
							if (result[2] > tempResult[2]) {
								result[2] = tempResult[2];
							}
							if (result[3] < tempResult[3]) {
								result[3] = tempResult[3];
							}
						}
				}

				if (result != null) {
					if (isAutoMinX()) {
						minX = result[0];
					}
					if (isAutoMaxX()) {
						maxX = result[1];
					}
					if (isAutoMinY()) {
						minY = result[2];
					}
					if (isAutoMaxY()) {
						maxY = result[3];
					}
					// A zero-width auto range is widened by one unit, e.g. all points at x = 3
					// give 3..4, so the axis always has a nonzero span.
					if ((isAutoMinX() || isAutoMaxX()) && minX == maxX) {
						maxX = minX + 1;
					}
					if ((isAutoMinY() || isAutoMaxY()) && minY == maxY) {
						maxY = minY + 1;
					}
				}
			}

			// Returned in the order minX, maxX, minY, maxY, the same order as the line's extents
			// array.
			float[] result = { minX,maxX,minY,maxY };
			return result;
		}

	/**
	 * Найти минимальные и максимальные значения по оси X и оси Y
	 */
		public float[] calculateMinMaxXY(Line line) {
			// Same computation as the TriChart.Line overload, for a Line argument.
			float minX = getMinX();
			float maxX = getMaxX();
			float minY = getMinY();
			float maxY = getMaxY();

			if (isAutoMinX() || isAutoMaxX() || isAutoMinY() || isAutoMaxY()) {
				float result[] = null;

				for(int i=line.getCount()-1;i >= 0;--i) {
						if (line.isVisible()) {
							float tempResult[] = line.getMinMaxXY();
							if (result == null) {
								result = tempResult;
							}
							if (result[0] > tempResult[0]) {
								result[0] = tempResult[0];
							}
							if (result[1] < tempResult[1]) {
								result[1] = tempResult[1];
							}
							if (result[2] > tempResult[2]) {
								result[2] = tempResult[2];
							}
							if (result[3] < tempResult[3]) {
								result[3] = tempResult[3];
							}
						}
				}

				if (result != null) {
					if (isAutoMinX()) {
						minX = result[0];
					}
					if (isAutoMaxX()) {
						maxX = result[1];
					}
					if (isAutoMinY()) {
						minY = result[2];
					}
					if (isAutoMaxY()) {
						maxY = result[3];
					}
					if ((isAutoMinX() || isAutoMaxX()) && minX == maxX) {
						maxX = minX + 1;
					}
					if ((isAutoMinY() || isAutoMaxY()) && minY == maxY) {
						maxY = minY + 1;
					}
				}
			}

			float[] result = { minX,maxX,minY,maxY };
			return result;
		}
}
