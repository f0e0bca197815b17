/*
 * A modal startup chooser offering three mutually exclusive actions plus a checkbox that turns the
 * dialog off for later starts. OK records the selected action as 0, 1 or 2 in choice; Cancel and
 * the close box leave it at -1. Every exit path first calls saveState, which stores the inverted
 * checkbox in Global.startupDialogEnabled and calls Global.save. A caller can grey out the middle
 * option with disableOpenLastRadioButton before showing the dialog and reads getChoice after the
 * modal call returns.
 */
package com.dorteren.VibranObjects2;

import com.dorteren.vibran2.BzBorder;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

class StartupDialog extends JDialog {
	private JPanel mainPanel					=new JPanel();
	private JPanel choicePanel0					=new JPanel();
	private JPanel choicePanel01				=new JPanel();
	private TitledBorder choicePanel01TitledBorder=BorderFactory.createTitledBorder("");
	private JRadioButton openExistingRadioButton=new JRadioButton();
	private JRadioButton openLastRadioButton	=new JRadioButton();
	private JRadioButton createNewRadioButton	=new JRadioButton();
	private JCheckBox startupDisabledCheckBox	=new JCheckBox();
	private JPanel buttonsPanel0				=new JPanel();
	private JButton okButton					=new JButton();
	private JButton cancelButton				=new JButton();
	
	/**
	 * -1 means no action chosen; 0 open existing, 1 open last, 2 create new.
	 */
	private int choice							=-1;
	
	
	public StartupDialog(Frame parent) {
		super(parent);
		
		setModal(true);
		
		setResizable(false);
		
		setContentPane(mainPanel);
		
		createMainPanel();
		
		getRootPane().setDefaultButton(okButton);
		
		// A preselected button in the group means OK always yields 0, 1 or 2, even if the middle
		// option is disabled.
		openExistingRadioButton.setSelected(true);
		
		useLanguage();
		
		addWindowListener(
			new WindowAdapter() {
				@Override
				public void windowClosing(WindowEvent e) {
					startupDialog_windowClosing(e);
				}
			}
		);
		
		// pack must run before centering, since the position uses the packed getWidth and
		// getHeight.
		pack();
		
		Dimension screenSize=Toolkit.getDefaultToolkit().getScreenSize();
		setLocation((int)(screenSize.getWidth() - getWidth()) / 2, (int)(screenSize.getHeight() - getHeight()) / 2);
	}

	
	/**
	 * JDialog hides on close by default, so only the setting is saved here and choice stays -1.
	 */
	private void startupDialog_windowClosing(WindowEvent e) {
		saveState();
	}
	
	private void createMainPanel() {
		JPanel panel=mainPanel;
		
		panel.setLayout(new BorderLayout());
		
		panel.add(choicePanel0, BorderLayout.CENTER);
		panel.add(buttonsPanel0, BorderLayout.EAST);
		
		createChoicePanel0();
		createButtonsPanel0();
	}
	
	private void createChoicePanel0() {
		JPanel panel=choicePanel0;
		
		panel.setBorder(new EmptyBorder(8, 8, 8, 8));
		panel.setLayout(new BorderLayout());
		
		panel.add(choicePanel01, BorderLayout.CENTER);
		panel.add(startupDisabledCheckBox, BorderLayout.SOUTH);
		
		createChoicePanel01();
	}
	
	private void createChoicePanel01() {
		JPanel panel=choicePanel01;
		
		TitledBorder titledBorder=choicePanel01TitledBorder;
		EmptyBorder emptyBorder=new EmptyBorder(8, 16, 8, 16);
		Border compoundBorder=BorderFactory.createCompoundBorder(titledBorder, emptyBorder);
		panel.setBorder(compoundBorder);
		
		BoxLayout choicePanel01Layout=new BoxLayout(panel, BoxLayout.Y_AXIS);
		panel.setLayout(choicePanel01Layout);		
		
		panel.add(openExistingRadioButton);
		panel.add(openLastRadioButton);
		panel.add(createNewRadioButton);
		
		// The group keeps at most one of the three selected, so okButton_actionPerformed sets
		// choice once.
		ButtonGroup choiceButtonGroup=new ButtonGroup();
		choiceButtonGroup.add(openExistingRadioButton);
		choiceButtonGroup.add(openLastRadioButton);
		choiceButtonGroup.add(createNewRadioButton);
	}
	
	private void createButtonsPanel0() {
		JPanel panel=buttonsPanel0;
		
		BzBorder bzBorder=new BzBorder();
		bzBorder.setOuterBevelType(BzBorder.LOWERED);
		EmptyBorder emptyBorder=new EmptyBorder(8, 8, 8, 8);
		Border compoundBorder=BorderFactory.createCompoundBorder(bzBorder, emptyBorder);
		panel.setBorder(compoundBorder);
		
		BoxLayout mainPanelLayout=new BoxLayout(panel, BoxLayout.Y_AXIS);
		panel.setLayout(mainPanelLayout);
		
		panel.add(okButton);
		// An 8-pixel gap between OK and Cancel; the glue below pushes both to the top of the
		// column.
		panel.add(Box.createVerticalStrut(8));
		panel.add(cancelButton);
		panel.add(Box.createGlue());
		
		createButton(okButton);
		createButton(cancelButton);
	}
	
	private void createButton(JButton button) {
		Dimension buttonMaxSize=button.getMaximumSize();
		// An unbounded width lets the vertical BoxLayout stretch both buttons to the column's
		// width; the height limit is unchanged.
		buttonMaxSize.width=Integer.MAX_VALUE;
		button.setMaximumSize(buttonMaxSize);
		
		button.addActionListener(
			new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					button_actionPerformed(e);
				}
			}
		);
	}

	private void button_actionPerformed(ActionEvent e) {
		Object source=e.getSource();
		
		if (source==okButton)
			okButton_actionPerformed(e);
		if (source==cancelButton)
			cancelButton_actionPerformed(e);
	}

	private void okButton_actionPerformed(ActionEvent e) {
		if (openExistingRadioButton.isSelected())
			choice=0;
		if (openLastRadioButton.isSelected())
			choice=1;
		if (createNewRadioButton.isSelected())
			choice=2;
		
		saveState();
		
		setVisible(false);
	}

	private void cancelButton_actionPerformed(ActionEvent e) {
		saveState();
		
		setVisible(false);
	}
	
	private void useLanguage() {
		setTitle(Global.getResourceText(2200));
		okButton.setText(Global.getResourceText(1000));
		cancelButton.setText(Global.getResourceText(1001));
		startupDisabledCheckBox.setText(Global.getResourceText(2204));
		openExistingRadioButton.setText(Global.getResourceText(2201));
		openLastRadioButton.setText(Global.getResourceText(2202));
		createNewRadioButton.setText(Global.getResourceText(2203));
	}
	
	
	/**
	 * Only disables the option; the current selection is left as it is.
	 */
	public void disableOpenLastRadioButton() {
		openLastRadioButton.setEnabled(false);
	}
	
	public int getChoice() {
		return choice;
	}
	
	private void saveState() {
		// The checkbox means "don't show at startup", hence the negation.
		Global.startupDialogEnabled=!startupDisabledCheckBox.isSelected();
		
		Global.save();
	}
}
