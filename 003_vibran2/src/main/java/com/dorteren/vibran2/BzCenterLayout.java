/*
 * The layout keeps no state; the add and remove hooks are empty and every size is read afresh from
 * the children.
 */
package com.dorteren.vibran2;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Lays the visible children out one under another at their preferred heights, each centred
 * across the container at its preferred width (or the container's width, if that is smaller).
 */
class BzCenterLayout implements LayoutManager {

  public void addLayoutComponent(String name, Component comp) {
  }

  public void removeLayoutComponent(Component comp) {
  }

  public Dimension preferredLayoutSize(Container parent) {
    Insets insets = parent.getInsets();
    int width = 0;
    int height = 0;
    for (int i = 0; i < parent.getComponentCount(); i++) {
      Component c = parent.getComponent(i);
      if (!c.isVisible())
        continue;
      Dimension d = c.getPreferredSize();
      width = Math.max(width, d.width);
      height += d.height;
    }
    // The widest child by the sum of the heights, plus the insets; the minimum size is the same.
    return new Dimension(width + insets.left + insets.right, height + insets.top + insets.bottom);
  }

  public Dimension minimumLayoutSize(Container parent) {
    return preferredLayoutSize(parent);
  }

  public void layoutContainer(Container parent) {
    Insets insets = parent.getInsets();
    int available = parent.getWidth() - insets.left - insets.right;
    int y = insets.top;
    for (int i = 0; i < parent.getComponentCount(); i++) {
      Component c = parent.getComponent(i);
      if (!c.isVisible())
        continue;
      Dimension d = c.getPreferredSize();
      // Example: 200 pixels free and a preferred width of 120 give x = insets.left + 40; a child
      // wider than the room gets all of it at x = insets.left. Heights are not clamped, so
      // children can run past the bottom.
      int width = Math.min(d.width, available);
      c.setBounds(insets.left + (available - width) / 2, y, width, d.height);
      y += d.height;
    }
  }
}
