/*
 * Builds a modal, fixed-size dialog showing six counts that are read from Global when it is
 * constructed, so the dialog shows the figures as they stood at that moment. The constructor lays
 * out a grid of counts above a row holding one close button and fills both panels; only then does
 * it pack and centre the window. Closing only hides the dialog.
 */
package com.dorteren.vibran2;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * Modal summary of the last read from the instrument: how many spectra and registrator records
 * were read, added to the data and matched with records it already had.
 */
class SummaryDialog extends JDialog
{
	private JPanel mainPanel = new JPanel();
	private JPanel countsPanel0 = new JPanel();
	private JPanel buttonsPanel0 = new JPanel();
	private JButton closeButton = new JButton();

	public SummaryDialog(Frame parent)
	{
		super(parent);

		setModal(true);
		setResizable(false);
		setContentPane(mainPanel);
		setTitle(Global.getResourceText(1126));

		mainPanel.setLayout(new BorderLayout());
		mainPanel.add(countsPanel0, BorderLayout.CENTER);
		mainPanel.add(buttonsPanel0, BorderLayout.SOUTH);

		createCountsPanel0();
		createButtonsPanel0();

		// Enter presses the close button from anywhere in the dialog.
		getRootPane().setDefaultButton(closeButton);

		// pack must follow the filling of the panels, or the size would be computed for empty
		// panels; placing the dialog afterwards centres its final size on the parent.
		pack();
		setLocationRelativeTo(parent);
	}

	private void createCountsPanel0()
	{
		JPanel panel = countsPanel0;
		panel.setBorder(new EmptyBorder(16, 16, 16, 16));
		// There are three rows of four cells: a header row (a blank corner and three captions) and
		// the two rows from addRow, 12 components in all. Another row needs the row count raised,
		// because a GridLayout with a fixed row count adds columns instead.
		panel.setLayout(new GridLayout(3, 4, 16, 4));
		// Columns: read, added, matched; rows: spectra, registrator records.
		panel.add(new JLabel());
		panel.add(new JLabel(Global.getResourceText(1700), JLabel.RIGHT));
		panel.add(new JLabel(Global.getResourceText(1701), JLabel.RIGHT));
		panel.add(new JLabel(Global.getResourceText(1702), JLabel.RIGHT));
		addRow(Global.getResourceText(1153), Global.spectrumRead, Global.spectrumAdded, Global.spectrumMatched);
		addRow(Global.getResourceText(1154), Global.registratorRead, Global.registratorAdded, Global.registratorMatched);
	}

	private void addRow(String caption, int read, int added, int matched)
	{
		countsPanel0.add(new JLabel(caption));
		countsPanel0.add(new JLabel(Integer.toString(read), JLabel.RIGHT));
		countsPanel0.add(new JLabel(Integer.toString(added), JLabel.RIGHT));
		countsPanel0.add(new JLabel(Integer.toString(matched), JLabel.RIGHT));
	}

	private void createButtonsPanel0()
	{
		BzBorder b1 = new BzBorder();
		b1.setOuterBevelType(BzBorder.LOWERED);
		buttonsPanel0.setBorder(BorderFactory.createCompoundBorder(b1, new EmptyBorder(8, 8, 8, 8)));
		buttonsPanel0.setLayout(new FlowLayout(FlowLayout.CENTER));
		buttonsPanel0.add(closeButton);
		closeButton.setText(Global.getResourceText(1002));
		closeButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				setVisible(false);
			}
		});
	}
}
