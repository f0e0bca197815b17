/*
 * The panel only holds the five buttons and forwards icons, tool tips and listeners to them; it
 * keeps no record position of its own, so the owner must call applyPosition after each move or
 * change in count.
 */
package com.dorteren.vibran2;

import java.awt.FlowLayout;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * A row of record buttons: first, prior, next, last and delete. applyPosition enables them for
 * the current record.
 */
class BzNavigator extends JPanel {

  private JButton firstButton = new JButton();
  private JButton priorButton = new JButton();
  private JButton nextButton = new JButton();
  private JButton lastButton = new JButton();
  private JButton deleteButton = new JButton();

  public BzNavigator() {
    setLayout(new FlowLayout(FlowLayout.LEFT, 2, 2));
    add(firstButton);
    add(priorButton);
    add(nextButton);
    add(lastButton);
    add(deleteButton);
    // With no records every button starts disabled; the buttons have no text or icon until the
    // setters are called.
    applyPosition(0, 0);
  }

  // First and prior need a record before this one, next and last one after it, delete a record.
  public void applyPosition(int index, int count) {
    // Examples: index 0 of 0 disables all five; index 2 of 5 enables all; index 4 of 5 turns off
    // next and last. An index of -1 with 3 records enables next and last but not delete.
    firstButton.setEnabled(index > 0);
    priorButton.setEnabled(index > 0);
    nextButton.setEnabled(index < count - 1);
    lastButton.setEnabled(index < count - 1);
    deleteButton.setEnabled(index >= 0 && index < count);
  }

  public void setFirstButtonIcon(Icon icon) {
    firstButton.setIcon(icon);
  }

  public void setPriorButtonIcon(Icon icon) {
    priorButton.setIcon(icon);
  }

  public void setNextButtonIcon(Icon icon) {
    nextButton.setIcon(icon);
  }

  public void setLastButtonIcon(Icon icon) {
    lastButton.setIcon(icon);
  }

  public void setDeleteButtonIcon(Icon icon) {
    deleteButton.setIcon(icon);
  }

  public void setFirstButtonToolTipText(String text) {
    firstButton.setToolTipText(text);
  }

  public void setPriorButtonToolTipText(String text) {
    priorButton.setToolTipText(text);
  }

  public void setNextButtonToolTipText(String text) {
    nextButton.setToolTipText(text);
  }

  public void setLastButtonToolTipText(String text) {
    lastButton.setToolTipText(text);
  }

  public void setDeleteButtonToolTipText(String text) {
    deleteButton.setToolTipText(text);
  }

  /**
   * Listeners are added, not replaced, so calling an add method twice runs both.
   */
  public void addFirstButtonActionListener(ActionListener listener) {
    firstButton.addActionListener(listener);
  }

  public void addPriorButtonActionListener(ActionListener listener) {
    priorButton.addActionListener(listener);
  }

  public void addNextButtonActionListener(ActionListener listener) {
    nextButton.addActionListener(listener);
  }

  public void addLastButtonActionListener(ActionListener listener) {
    lastButton.addActionListener(listener);
  }

  public void addDeleteButtonActionListener(ActionListener listener) {
    deleteButton.addActionListener(listener);
  }
}
