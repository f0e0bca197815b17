/*
 * Modal dialog in which the user ticks which parts an Excel spectrum export should contain:
 * spectrum, two octave options and the signal. The checkboxes start from the Global flags, and
 * only OK writes their states back to Global and sets the flag read by isOk. Cancel, or closing
 * the window, leaves both Global and isOk unchanged. The caller shows the dialog, which blocks
 * because it is modal, and then reads isOk.
 */
package com.dorteren.vibran2;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.HeadlessException;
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

class SpectrumExcelContentsDialog
extends
	JDialog
{
	private JPanel mainPanel = new JPanel();
		private JPanel contentsPanel0 = new JPanel();
			private JPanel contentsPanel01 = new JPanel();

			private JPanel contentsPanel02 = new JPanel();

				private JCheckBox spectrumCheckBox = new JCheckBox();
				private JCheckBox octave1CheckBox = new JCheckBox();
				private JCheckBox octave3CheckBox = new JCheckBox();
				private JCheckBox signalCheckBox = new JCheckBox();
		private JPanel buttonsPanel0 = new JPanel();
			private JButton okButton = new JButton();
			private JButton cancelButton = new JButton();

	/**
	 * Becomes true only through OK; a new dialog always starts false.
	 */
	private boolean ok = false;

	public SpectrumExcelContentsDialog(Frame frame)
	throws
		HeadlessException
	{
		super(frame);
		setModal(true);
		setResizable(false);

		setContentPane(mainPanel);

		createMainPanel();

		getRootPane().setDefaultButton(okButton);

		useLanguage();
		// Packing after the texts are set sizes the dialog to the translated labels, and the
		// centring below depends on that size.
		pack();

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Centres on the screen: for a 1920-pixel-wide screen and a 400-pixel-wide dialog, x is
		// (1920-400)/2 = 760.
		setLocation((int)(screenSize.getWidth()-getWidth())/2, (int)(screenSize.getHeight()-getHeight())/2);
		{
			// Loaded after construction, so each dialog starts from the choices saved by the last
			// OK.
			spectrumCheckBox.setSelected(Global.spectrumExcelSpectrumChoosed);
			octave1CheckBox.setSelected(Global.spectrumExcelOctave1Choosed);
			octave3CheckBox.setSelected(Global.spectrumExcelOctave3Choosed);
			signalCheckBox.setSelected(Global.spectrumExcelSignalChoosed);
		}
	}
	private void createMainPanel() {
		JPanel panel = mainPanel;

		panel.setLayout(new BorderLayout());
			panel.add(contentsPanel0, BorderLayout.CENTER);
			// The buttons sit in a column to the right of the checkboxes.
			panel.add(buttonsPanel0, BorderLayout.EAST);

		createContentsPanel0();
		createButtonsPanel0();
	}

	private void createContentsPanel0() {
		JPanel panel = contentsPanel0;

		panel.setLayout(new BorderLayout());
			panel.add(contentsPanel01, BorderLayout.CENTER);
			panel.add(contentsPanel02, BorderLayout.SOUTH);

		createContentsPanel01();
	}
	private void createContentsPanel01() {
		JPanel panel = contentsPanel01;

		EmptyBorder panelInsetsBorder = new EmptyBorder(8, 8, 0, 8);
		TitledBorder panelTitledBorder = new TitledBorder("");
		EmptyBorder panelInnerInsetsBorder = new EmptyBorder(8, 8, 8, 8);
		panel.setBorder(
				BorderFactory.createCompoundBorder(
						panelInsetsBorder,
						BorderFactory.createCompoundBorder(
								panelTitledBorder,
								panelInnerInsetsBorder
							)
					)
					);

		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
			panel.add(spectrumCheckBox);
			panel.add(octave1CheckBox);
			panel.add(octave3CheckBox);
			panel.add(signalCheckBox);
	}

	private void createButtonsPanel0() {
		JPanel panel = buttonsPanel0;

		BzBorder panelBorder = new BzBorder();
		panelBorder.setOuterBevelType(BzBorder.LOWERED);
		EmptyBorder panelInsetsBorder = new EmptyBorder(8, 8, 8, 8);
		panel.setBorder(
				BorderFactory.createCompoundBorder(
						panelBorder,
						panelInsetsBorder
					)
					);

		// Vertical glue at the end keeps the buttons at the top of the column.
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

		panel.add(okButton);
		panel.add(Box.createVerticalStrut(8));
		panel.add(cancelButton);
		panel.add(Box.createVerticalGlue());

		createButton(okButton);
		createButton(cancelButton);
	}

	private void createButton(final JButton button) {
		// Setting an unbounded maximum width lets the vertical BoxLayout stretch both buttons to
		// the width of the column.
		Dimension dimension = button.getMaximumSize();
		dimension.width = Integer.MAX_VALUE;
		button.setMaximumSize(dimension);
		ActionListener actionListener = new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				button_actionPerformed(e);
			}		
		};
		button.addActionListener(actionListener);
	}

	private void button_actionPerformed(ActionEvent e) {
		Object object = e.getSource();
		if(object==okButton) {
			okButton_actionPerformed(e);
		}
		if(object==cancelButton) {
			cancelButton_actionPerformed(e);
		}
	}

	private void okButton_actionPerformed(ActionEvent e) {
		// Global is updated only here, so Cancel leaves the saved choices unchanged.
		ok = true;		
		Global.spectrumExcelSpectrumChoosed = spectrumCheckBox.isSelected();
		Global.spectrumExcelOctave1Choosed = octave1CheckBox.isSelected();
		Global.spectrumExcelOctave3Choosed = octave3CheckBox.isSelected();
		Global.spectrumExcelSignalChoosed = signalCheckBox.isSelected();

		setVisible(false);
	}

	private void cancelButton_actionPerformed(ActionEvent e) {
		setVisible(false);
	}

	private void useLanguage() {
		okButton.setText(Global.getResourceText(1000));
		cancelButton.setText(Global.getResourceText(1001));

		setTitle(Global.getResourceText(3005));
		spectrumCheckBox.setText(Global.getResourceText(3000));
		octave1CheckBox.setText(Global.getResourceText(3001));
		octave3CheckBox.setText(Global.getResourceText(3002));
		signalCheckBox.setText(Global.getResourceText(3003));
	}

	/**
	 * Meaningful after setVisible(true) has returned; true means the Global flags now hold the
	 * user's choices.
	 */
	public boolean isOk() {
		return ok;
	}	
}
