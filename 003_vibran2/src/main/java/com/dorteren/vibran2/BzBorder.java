package com.dorteren.vibran2;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.Border;

/**
 * A border of up to two one-pixel bevels, outer then inner, with an empty gap of innerBorderWidth
 * inside them. The left, top and right sides can be switched off; a switched-off side takes no room.
 */
public class BzBorder implements Border {

  public static final int NONE = 0;
  public static final int RAISED = 1;
  public static final int LOWERED = 2;

  private int outerBevelType = NONE;
  private int innerBevelType = NONE;
  private int innerBorderWidth = 0;
  private boolean leftEnabled = true;
  private boolean topEnabled = true;
  private boolean rightEnabled = true;

  public void setOuterBevelType(int type) {
    outerBevelType = type;
  }

  public void setInnerBevelType(int type) {
    innerBevelType = type;
  }

  public void setInnerBorderWidth(int width) {
    innerBorderWidth = width;
  }

  public void setLeftEnabled(boolean enabled) {
    leftEnabled = enabled;
  }

  public void setTopEnabled(boolean enabled) {
    topEnabled = enabled;
  }

  public void setRightEnabled(boolean enabled) {
    rightEnabled = enabled;
  }

  private int getWidth() {
    return (outerBevelType == NONE ? 0 : 1) + (innerBevelType == NONE ? 0 : 1) + innerBorderWidth;
  }

  public Insets getBorderInsets(Component c) {
    int w = getWidth();
    return new Insets(topEnabled ? w : 0, leftEnabled ? w : 0, w, rightEnabled ? w : 0);
  }

  public boolean isBorderOpaque() {
    return false;
  }

  public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
    Color color = g.getColor();
    int d = 0;
    if (outerBevelType != NONE)
      paintBevel(c, g, outerBevelType, x, y, width, height, d++);
    if (innerBevelType != NONE)
      paintBevel(c, g, innerBevelType, x, y, width, height, d);
    g.setColor(color);
  }

  // Draws one bevel d pixels inside the enabled edges: light on top and left when raised,
  // dark there when lowered.
  private void paintBevel(Component c, Graphics g, int type, int x, int y, int width, int height, int d) {
    Color background = c.getBackground() == null ? Color.lightGray : c.getBackground();
    Color light = background.brighter().brighter();
    Color dark = background.darker().darker();
    Color topLeft = type == RAISED ? light : dark;
    Color bottomRight = type == RAISED ? dark : light;
    int left = x + (leftEnabled ? d : 0);
    int top = y + (topEnabled ? d : 0);
    int right = x + width - 1 - (rightEnabled ? d : 0);
    int bottom = y + height - 1 - d;
    g.setColor(topLeft);
    if (topEnabled)
      g.drawLine(left, top, right, top);
    if (leftEnabled)
      g.drawLine(left, top, left, bottom);
    g.setColor(bottomRight);
    g.drawLine(left, bottom, right, bottom);
    if (rightEnabled)
      g.drawLine(right, top, right, bottom);
  }
}
