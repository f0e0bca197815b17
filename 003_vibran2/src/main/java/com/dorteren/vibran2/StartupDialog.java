/*
 * Modal dialog where the user picks one of three radio buttons (named open existing, open last and
 * create new) and can tick a box to stop the dialog showing next time. OK turns the selected
 * button into a choice code, while Cancel and closing the window leave the code at -1. Every way
 * out saves the tick box setting through Global.save. Callers may disable the open-last button
 * before showing the dialog, then read getChoice once setVisible(true) returns.
 */
package com.dorteren.vibran2;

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
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

class StartupDialog extends JDialog
{
	private JPanel mainPanel = new JPanel();

	private JPanel choicePanel0 = new JPanel();
	private JPanel choicePanel01 = new JPanel();
	private TitledBorder choicePanel01TitledBorder = BorderFactory.createTitledBorder("");
	private JRadioButton openExistingRadioButton = new JRadioButton();
	private JRadioButton openLastRadioButton = new JRadioButton();
	private JRadioButton createNewRadioButton = new JRadioButton();
	private JCheckBox startupDisabledCheckBox = new JCheckBox();

	private JPanel buttonsPanel0 = new JPanel();
	private JButton okButton = new JButton();
	private JButton cancelButton = new JButton();

	/**
	 * Stays -1 unless OK is pressed; OK sets 0, 1 or 2 for the open existing, open last and create
	 * new buttons.
	 */
	private int choice = -1;

	public StartupDialog(Frame parent)
	{
		super(parent);

		setModal(true);
		setResizable(false);
		setContentPane(mainPanel);

		createMainPanel();

		getRootPane().setDefaultButton(okButton);

		// Because one button starts selected and the group keeps it that way, OK always finds a
		// selection and never leaves choice at -1.
		openExistingRadioButton.setSelected(true);

		useLanguage();

		// The window control hides the dialog through JDialog's default close operation without
		// touching choice, but the setting must still be saved, which this listener does.
		addWindowListener(new WindowAdapter()
			{
				public void windowClosing(WindowEvent e)
				{
					StartupDialog.this.startupDialog_windowClosing(e);
				}
			});

		pack();

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

		// Centred on screen using the packed size.
		setLocation((int)(screenSize.getWidth() - getWidth()) / 2, (int)(screenSize.getHeight() - getHeight()) / 2);
	}

	private void startupDialog_windowClosing(WindowEvent e)
	{
		saveState();
	}

	private void createMainPanel()
	{
		mainPanel.setLayout(new BorderLayout());
		mainPanel.add(choicePanel0, BorderLayout.CENTER);
		// The choices fill the centre, and the button column sits on the right.
		mainPanel.add(buttonsPanel0, BorderLayout.EAST);

		createChoicePanel0();
		createButtonsPanel0();
	}

	private void createChoicePanel0()
	{
		choicePanel0.setBorder(new EmptyBorder(8, 8, 8, 8));
		choicePanel0.setLayout(new BorderLayout());
		choicePanel0.add(choicePanel01, BorderLayout.CENTER);
		choicePanel0.add(startupDisabledCheckBox, BorderLayout.SOUTH);

		createChoicePanel01();
	}

	private void createChoicePanel01()
	{
		choicePanel01.setBorder(BorderFactory.createCompoundBorder(
			choicePanel01TitledBorder,
			new EmptyBorder(8, 16, 8, 16)));
		choicePanel01.setLayout(new BoxLayout(choicePanel01, BoxLayout.Y_AXIS));
		choicePanel01.add(openExistingRadioButton);
		choicePanel01.add(openLastRadioButton);
		choicePanel01.add(createNewRadioButton);

		// The group allows only one of the three radio buttons to be selected at a time.
		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(openExistingRadioButton);
		buttonGroup.add(openLastRadioButton);
		buttonGroup.add(createNewRadioButton);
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
		buttonsPanel0.add(Box.createGlue());

		createButton(okButton);
		createButton(cancelButton);
	}

	private void createButton(JButton button)
	{
		// The unlimited maximum width lets BoxLayout stretch both buttons to the same column
		// width.
		button.setMaximumSize(new Dimension(Integer.MAX_VALUE, (int)button.getMaximumSize().getHeight()));
		button.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				StartupDialog.this.button_actionPerformed(e);
			}
		});
	}

	private void button_actionPerformed(ActionEvent e)
	{
		Object o = e.getSource();

		if(o == okButton) okButton_actionPerformed(e);
		if(o == cancelButton) cancelButton_actionPerformed(e);
	}

	private void okButton_actionPerformed(ActionEvent e)
	{
		// These are independent checks rather than else-if; the button group ensures that only one
		// matches.
		if(openExistingRadioButton.isSelected())
		{
			choice = 0;
		}
		if(openLastRadioButton.isSelected())
		{
			choice = 1;
		}
		if(createNewRadioButton.isSelected())
		{
			choice = 2;
		}

		// State is saved before hiding, so Global is written before the blocked caller resumes.
		saveState();
		setVisible(false);
	}

	private void cancelButton_actionPerformed(ActionEvent e)
	{
		saveState();
		setVisible(false);
	}

	private void useLanguage()
	{
		setTitle(Global.getResourceText(2200));
		okButton.setText(Global.getResourceText(1000));
		cancelButton.setText(Global.getResourceText(1001));
		startupDisabledCheckBox.setText(Global.getResourceText(2204));
		openExistingRadioButton.setText(Global.getResourceText(2201));
		openLastRadioButton.setText(Global.getResourceText(2202));
		createNewRadioButton.setText(Global.getResourceText(2203));
	}

	/**
	 * Call this before showing the dialog. The default selection is open existing, so disabling
	 * this button never leaves a disabled button selected.
	 */
	public void disableOpenLastRadioButton()
	{
		openLastRadioButton.setEnabled(false);
	}

	public int getChoice()
	{
		return choice;
	}

	private void saveState()
	{
		// The tick box means disabled, so its state is stored inverted. The whole Global state is
		// saved on every exit path, Cancel included.
		Global.startupDialogEnabled = !startupDisabledCheckBox.isSelected();
		Global.save();
	}
}
