/*
 * The dialog only collects the choice; the caller shows it, which blocks because it is modal, then
 * reads isOk, getPagesRangeType and getPagesRange after it closes. OK and Cancel share one
 * listener that records which was pressed and hides the dialog, and nothing is checked before it
 * closes.
 */
package com.dorteren.vibran2;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * Modal choice of the pages to print. getPagesRangeType() gives 0 for all pages, 1 for the
 * current page and 2 for a range, whose ends getPagesRange() gives as {from, to}, null for an
 * empty or unreadable field.
 */
class PagesRangeDialog extends JDialog
{
	private JPanel mainPanel = new JPanel();
	private JPanel choicePanel0 = new JPanel();
	private JRadioButton allRadioButton = new JRadioButton();
	private JRadioButton currentRadioButton = new JRadioButton();
	private JRadioButton rangeRadioButton = new JRadioButton();
	private JTextField fromField = new JTextField(4);
	private JTextField toField = new JTextField(4);
	private JLabel toLabel = new JLabel();

	private JPanel buttonsPanel0 = new JPanel();
	private JButton okButton = new JButton();
	private JButton cancelButton = new JButton();

	private boolean ok = false;

	public PagesRangeDialog(JDialog parent)
	{
		super(parent);

		setModal(true);
		setResizable(false);
		setContentPane(mainPanel);

		mainPanel.setLayout(new BorderLayout());
		mainPanel.add(choicePanel0, BorderLayout.CENTER);
		mainPanel.add(buttonsPanel0, BorderLayout.SOUTH);

		choicePanel0.setBorder(new EmptyBorder(8, 8, 8, 8));
		choicePanel0.setLayout(new GridLayout(3, 1));
		choicePanel0.add(allRadioButton);
		choicePanel0.add(currentRadioButton);
		JPanel rangePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
		rangePanel.add(rangeRadioButton);
		rangePanel.add(fromField);
		rangePanel.add(toLabel);
		rangePanel.add(toField);
		choicePanel0.add(rangePanel);

		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(allRadioButton);
		buttonGroup.add(currentRadioButton);
		buttonGroup.add(rangeRadioButton);
		// The three radio buttons are grouped, so one is selected at a time, starting with all
		// pages.
		allRadioButton.setSelected(true);

		BzBorder b1 = new BzBorder();
		b1.setOuterBevelType(BzBorder.LOWERED);
		buttonsPanel0.setBorder(BorderFactory.createCompoundBorder(b1, new EmptyBorder(8, 8, 8, 8)));
		buttonsPanel0.setLayout(new FlowLayout(FlowLayout.RIGHT));
		buttonsPanel0.add(okButton);
		buttonsPanel0.add(cancelButton);
		ActionListener listener = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Cancel sets ok to false; closing from the window frame does not touch it.
				ok = e.getSource() == okButton;
				setVisible(false);
			}
		};
		okButton.addActionListener(listener);
		cancelButton.addActionListener(listener);

		setTitle(Global.getResourceText(2910));
		allRadioButton.setText(Global.getResourceText(1810));
		currentRadioButton.setText(Global.getResourceText(1811));
		rangeRadioButton.setText(Global.getResourceText(1812));
		toLabel.setText(Global.getResourceText(1813));
		okButton.setText(Global.getResourceText(1000));
		cancelButton.setText(Global.getResourceText(1001));

		// Enter in a field presses OK.
		getRootPane().setDefaultButton(okButton);

		pack();
		setLocationRelativeTo(parent);
	}

	public boolean isOk()
	{
		return ok;
	}

	public int getPagesRangeType()
	{
		// The current page is tested first, then the range; all pages is the fallback.
		if (currentRadioButton.isSelected())
			return 1;
		if (rangeRadioButton.isSelected())
			return 2;
		return 0;
	}

	public Integer[] getPagesRange()
	{
		// The ends are neither ordered nor checked against the page count: " 7 " and "3" give {7,
		// 3}, and an empty to field gives {7, null}.
		return new Integer[] { toInteger(fromField.getText()), toInteger(toField.getText()) };
	}

	private static Integer toInteger(String text)
	{
		try
		{
			// Surrounding spaces are ignored and negative numbers pass; text that is empty, not a
			// number or outside the int range throws NumberFormatException and yields null.
			return Integer.valueOf(text.trim());
		}
		catch (NumberFormatException ex)
		{
			return null;
		}
	}
}
