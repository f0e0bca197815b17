/*
 * Modal dialog that lets the user tick which tables and charts go into a spectrum report, plus an
 * all option and a new-page-per-measure option. The constructor builds the layout, sets the texts,
 * centres the window and loads each tick box from its matching Global flag. OK copies every tick
 * box back into Global and sets the ok flag, while Cancel only hides the dialog and leaves Global
 * untouched. Callers show it with setVisible(true), which blocks because the dialog is modal, then
 * read isOk to learn whether the flags changed.
 */
package com.dorteren.vibran2;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

class SpectrumReportContentsDialog extends JDialog
{
	private JPanel mainPanel = new JPanel();

	private JPanel contentsPanel0 = new JPanel();
	private JCheckBox tableSpectrumCheckBox = new JCheckBox();
	private JCheckBox chartSpectrumCheckBox = new JCheckBox();
	private JCheckBox tableOctave1CheckBox = new JCheckBox();
	private JCheckBox chartOctave1CheckBox = new JCheckBox();
	private JCheckBox tableOctave3CheckBox = new JCheckBox();
	private JCheckBox chartOctave3CheckBox = new JCheckBox();
	private JCheckBox tableSignalCheckBox = new JCheckBox();
	private JCheckBox chartSignalCheckBox = new JCheckBox();
	private JCheckBox allCheckBox = new JCheckBox();
	private JCheckBox measureOnNewPageCheckBox = new JCheckBox();

	private JPanel buttonsPanel0 = new JPanel();
	private JButton okButton = new JButton();
	private JButton cancelButton = new JButton();

	/**
	 * Set only by OK and never cleared, so it stays false after Cancel or after closing the
	 * window.
	 */
	private boolean ok = false;

	public SpectrumReportContentsDialog(Frame parent) throws HeadlessException
	{
		super(parent);

		setModal(true);
		setResizable(false);
		setContentPane(mainPanel);

		createMainPanel();

		// Pressing Enter triggers OK, so it saves the ticks just as a click would.
		getRootPane().setDefaultButton(okButton);

		useLanguage();

		// pack must run before centring, because the position below uses the packed width and
		// height.
		pack();

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

		// Centres the dialog on the screen, e.g. a screen width of 1920 and a dialog width of 400
		// give x = (1920 - 400) / 2 = 760.
		setLocation((int)(screenSize.getWidth() - getWidth()) / 2, (int)(screenSize.getHeight() - getHeight()) / 2);

		// Selections are read from Global each time a dialog is built, so a new instance reopens
		// with the last confirmed choices.
		tableSpectrumCheckBox.setSelected(Global.spectrumReportTableSpectrumChoosed);
		chartSpectrumCheckBox.setSelected(Global.spectrumReportChartSpectrumChoosed);
		tableOctave1CheckBox.setSelected(Global.spectrumReportTableOctave1Choosed);
		chartOctave1CheckBox.setSelected(Global.spectrumReportChartOctave1Choosed);
		tableOctave3CheckBox.setSelected(Global.spectrumReportTableOctave3Choosed);
		chartOctave3CheckBox.setSelected(Global.spectrumReportChartOctave3Choosed);
		tableSignalCheckBox.setSelected(Global.spectrumReportTableSignalChoosed);
		chartSignalCheckBox.setSelected(Global.spectrumReportChartSignalChoosed);
		allCheckBox.setSelected(Global.spectrumReportAllChoosed);
		measureOnNewPageCheckBox.setSelected(Global.spectrumReportMeasureOnNewPage);
	}

	private void createMainPanel()
	{
		// Two columns: column 0 stacks the framed tick boxes, then the all box, then the new-page
		// box; column 1 holds the button panel and spans all three rows.
		mainPanel.setLayout(new GridBagLayout());

		GridBagConstraints c = null;

		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		mainPanel.add(contentsPanel0, c);

		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 1;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(0, 8, 4, 8);
		mainPanel.add(allCheckBox, c);

		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 2;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(0, 8, 8, 8);
		mainPanel.add(measureOnNewPageCheckBox, c);

		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 0;
		c.gridwidth = 1;
		c.gridheight = 3;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		mainPanel.add(buttonsPanel0, c);

		createContentsPanel0();
		createButtonsPanel0();
	}

	private void createContentsPanel0()
	{
		// From outside in, the border is an empty margin, a titled line border with no title text,
		// then inner padding.
		contentsPanel0.setBorder(BorderFactory.createCompoundBorder(
			new EmptyBorder(8, 8, 8, 8),
			BorderFactory.createCompoundBorder(
			new TitledBorder(""), new EmptyBorder(8, 8, 8, 8))));
		contentsPanel0.setLayout(new BoxLayout(contentsPanel0, BoxLayout.Y_AXIS));
		contentsPanel0.add(tableSpectrumCheckBox);
		contentsPanel0.add(chartSpectrumCheckBox);
		contentsPanel0.add(tableOctave1CheckBox);
		contentsPanel0.add(chartOctave1CheckBox);
		contentsPanel0.add(tableOctave3CheckBox);
		contentsPanel0.add(chartOctave3CheckBox);
		contentsPanel0.add(tableSignalCheckBox);
		contentsPanel0.add(chartSignalCheckBox);
	}

	private void createButtonsPanel0()
	{
		BzBorder b1 = new BzBorder();
		b1.setOuterBevelType(BzBorder.LOWERED);
		buttonsPanel0.setBorder(BorderFactory.createCompoundBorder(b1, new EmptyBorder(8, 8, 8, 8)));
		buttonsPanel0.setLayout(new BoxLayout(buttonsPanel0, BoxLayout.Y_AXIS));
		buttonsPanel0.add(okButton);
		buttonsPanel0.add(Box.createVerticalStrut(8));
		buttonsPanel0.add(cancelButton);
		// Glue after the buttons keeps them at the top when the column is taller than they need.
		buttonsPanel0.add(Box.createVerticalGlue());

		createButton(okButton);
		createButton(cancelButton);
	}

	private void createButton(JButton button)
	{
		// An unlimited maximum width lets the vertical BoxLayout stretch both buttons to the
		// column width so they match, while the height stays at the button's own maximum.
		button.setMaximumSize(new Dimension(Integer.MAX_VALUE, (int)button.getMaximumSize().getHeight()));
		button.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				SpectrumReportContentsDialog.this.button_actionPerformed(e);
			}
		});
	}

	/**
	 * Both buttons share one listener, and the event source picks the handler.
	 */
	private void button_actionPerformed(ActionEvent e)
	{
		Object o = e.getSource();

		if(o == okButton) okButton_actionPerformed(e);
		if(o == cancelButton) cancelButton_actionPerformed(e);
	}

	private void okButton_actionPerformed(ActionEvent e)
	{
		ok = true;
		Global.spectrumReportTableSpectrumChoosed = tableSpectrumCheckBox.isSelected();
		Global.spectrumReportChartSpectrumChoosed = chartSpectrumCheckBox.isSelected();
		Global.spectrumReportTableOctave1Choosed = tableOctave1CheckBox.isSelected();
		Global.spectrumReportChartOctave1Choosed = chartOctave1CheckBox.isSelected();
		Global.spectrumReportTableOctave3Choosed = tableOctave3CheckBox.isSelected();
		Global.spectrumReportChartOctave3Choosed = chartOctave3CheckBox.isSelected();
		Global.spectrumReportTableSignalChoosed = tableSignalCheckBox.isSelected();
		Global.spectrumReportChartSignalChoosed = chartSignalCheckBox.isSelected();
		Global.spectrumReportAllChoosed = allCheckBox.isSelected();
		Global.spectrumReportMeasureOnNewPage = measureOnNewPageCheckBox.isSelected();
		// Hiding a modal dialog returns control to the code that called setVisible(true).
		setVisible(false);
	}

	private void cancelButton_actionPerformed(ActionEvent e)
	{
		setVisible(false);
	}

	/**
	 * Texts are looked up by numeric key through Global.getResourceText. This runs only in the
	 * constructor, so a language change needs a new dialog.
	 */
	private void useLanguage()
	{
		okButton.setText(Global.getResourceText(1000));
		cancelButton.setText(Global.getResourceText(1001));

		setTitle(Global.getResourceText(3300));
		tableSpectrumCheckBox.setText(Global.getResourceText(3301));
		chartSpectrumCheckBox.setText(Global.getResourceText(3302));
		tableOctave1CheckBox.setText(Global.getResourceText(3307));
		chartOctave1CheckBox.setText(Global.getResourceText(3308));
		tableOctave3CheckBox.setText(Global.getResourceText(3309));
		chartOctave3CheckBox.setText(Global.getResourceText(3310));
		tableSignalCheckBox.setText(Global.getResourceText(3303));
		chartSignalCheckBox.setText(Global.getResourceText(3304));
		measureOnNewPageCheckBox.setText(Global.getResourceText(3305));
		allCheckBox.setText(Global.getResourceText(3306));
	}

	public boolean isOk()
	{
		return ok;
	}
}
