/*
 * Shows a modal, fixed-size dialog with one check box on the left and an OK/Cancel column on the
 * right. The constructor builds the panels, sets the texts, packs the dialog, centres it on the
 * screen and then loads the box from Global.registratorExcelSignalChoosed. OK writes the box state
 * back into that global field and sets the flag that isOk returns. Cancel, or closing the window,
 * only hides the dialog. Because the dialog is modal, showing it blocks until it is hidden, and
 * the caller then checks isOk.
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

class RegistratorExcelContentsDialog extends JDialog {
	
	private JPanel mainPanel = new JPanel();
	private JPanel contentsPanel0 = new JPanel();
	private JPanel contentsPanel01 = new JPanel();
	private JPanel contentsPanel02 = new JPanel();
	private JCheckBox signalCheckBox = new JCheckBox();
	private JPanel buttonsPanel0 = new JPanel();
	private JButton okButton = new JButton();
	private JButton cancelButton = new JButton();
	
	/**
	 * Set only by OK and not cleared here, so it stays false when the dialog is cancelled or
	 * closed from its title bar.
	 */
	private boolean ok = false;
	
	public RegistratorExcelContentsDialog(Frame frame) throws HeadlessException {
		super(frame);
		setModal(true);
		setResizable(false);
		setContentPane(mainPanel);
		createMainPanel();
		// Makes the Enter key act as a press of OK.
		getRootPane().setDefaultButton(okButton);
		useLanguage();
		// Packing must come before centring, because getWidth and getHeight below need the packed
		// size.
		pack();
		
		// For example, on a 1920 by 1080 screen a 300 by 120 dialog is placed at 810, 480.
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();		
		setLocation ((int)(screenSize.getWidth() - getWidth()) / 2,
					(int)(screenSize.getHeight() - getHeight()) / 2);

		// Done last, so the box shows the choice saved by the most recent OK.
		signalCheckBox.setSelected(Global.registratorExcelSignalChoosed);
	}
	
	private void createMainPanel() {
		JPanel panel = mainPanel;
		panel.setLayout(new BorderLayout());
		panel.add(contentsPanel0, BorderLayout.CENTER);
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
		panel.setBorder(
				BorderFactory.createCompoundBorder(
					new EmptyBorder(8, 8, 0, 8),
					BorderFactory.createCompoundBorder(
						new TitledBorder(""),
						new EmptyBorder(8, 8, 8, 8))));
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		
		panel.add(signalCheckBox);
	}
	
	private void createButtonsPanel0() {
		JPanel panel = buttonsPanel0;
		BzBorder border = new BzBorder();
		border.setOuterBevelType(BzBorder.LOWERED);
		panel.setBorder(BorderFactory.createCompoundBorder(
			border,
			new EmptyBorder(8, 8, 8, 8)));
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.add(okButton);
		panel.add(Box.createVerticalStrut(8));
		panel.add(cancelButton);
		// The glue takes the spare height, so the buttons stay at the top of the column.
		panel.add(Box.createVerticalGlue());
		
		createButton(okButton);
		createButton(cancelButton);
	}
	
	private void createButton(JButton button) {
		Dimension dimension = button.getMaximumSize();
		// BoxLayout widens a component only up to its maximum size, so lifting the width limit
		// lets both buttons fill the column at equal width.
		dimension.width = Integer.MAX_VALUE;
		button.setMaximumSize(dimension);
		button.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				button_actionPerformed(e);				
			}
		});
	}
	
	/**
	 * Both buttons share this handler, which dispatches on the event source.
	 */
	private void button_actionPerformed(ActionEvent e) {
		Object o = e.getSource();
		if(o == okButton) {
			okButton_actionPerformed(e);
		}
		if(o == cancelButton) {
			cancelButton_actionPerformed(e);
		}
	}
	
	private void okButton_actionPerformed(ActionEvent e) {
		ok = true;
		// The global choice changes only here, so Cancel leaves it as it was.
		Global.registratorExcelSignalChoosed = signalCheckBox.isSelected();
		setVisible(false);
	}
	
	private void cancelButton_actionPerformed(ActionEvent e) {
		setVisible(false);
	}
	
	private void useLanguage() {
		// Texts are looked up in Global by numeric resource id.
		okButton.setText(Global.getResourceText(1000));
		cancelButton.setText(Global.getResourceText(1001));
		setTitle(Global.getResourceText(3102));
		signalCheckBox.setText(Global.getResourceText(3100));
	}
	
	public boolean isOk() {
		return ok;
	}
}
