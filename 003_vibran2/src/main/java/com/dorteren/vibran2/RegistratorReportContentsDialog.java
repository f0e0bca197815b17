/*
 * Modal dialog that lets the user choose what a registrator report contains: two content
 * checkboxes in a framed group, an "all" checkbox and a new-page option, next to a column holding
 * OK and Cancel. The constructor builds the layout, sets the localized texts, packs and centers
 * the dialog, then loads each checkbox from a matching Global flag. OK copies the four states back
 * into those Global flags, marks the dialog as accepted and hides it. Cancel only hides it.
 * Because the dialog is modal, a caller's setVisible(true) blocks until the dialog is hidden,
 * after which isOk tells whether OK was pressed.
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

class RegistratorReportContentsDialog extends JDialog
{
	private JPanel mainPanel = new JPanel();

	private JPanel contentsPanel0 = new JPanel();
	private JCheckBox tableSignalCheckBox = new JCheckBox();
	private JCheckBox chartSignalCheckBox = new JCheckBox();
	private JCheckBox allCheckBox = new JCheckBox();
	private JCheckBox measureOnNewPageCheckBox = new JCheckBox();
	
	private JPanel buttonsPanel0 = new JPanel();
	private JButton okButton = new JButton();
	private JButton cancelButton = new JButton();

	/**
	 * Becomes true only in the OK handler; Cancel or closing the window leaves it false.
	 */
	private boolean ok = false;
	
	
	//--------------------------------------------------------------------------
	
	
	public RegistratorReportContentsDialog(Frame parent) throws HeadlessException
	{
		super(parent);
		// Modality makes setVisible(true) block the caller until the dialog hides, so the caller
		// can read isOk and the Global flags right after that call.
		this.setModal(true);
		this.setResizable(false);
		
		setContentPane(mainPanel);
		
		createMainPanel();
		
		// Pressing Enter anywhere in the dialog fires OK, which saves the checkbox states.
		getRootPane().setDefaultButton(okButton);
		
		// Texts are set before pack so the packed size fits them.
		useLanguage();

		this.pack();
		
	    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	    // Centers the dialog on the screen; a 300x200 dialog on a 1920x1080 screen is placed at
	    // (810, 440).
	    this.setLocation((int)(screenSize.getWidth() - this.getWidth()) / 2, (int)(screenSize.getHeight() - this.getHeight()) / 2);
	    
	    // The states are loaded from Global after layout, so each opening shows the choices last
	    // saved by OK.
	    tableSignalCheckBox.setSelected(Global.registratorReportTableSignalChoosed);
	    chartSignalCheckBox.setSelected(Global.registratorReportChartSignalChoosed);
	    allCheckBox.setSelected(Global.registratorReportAllChoosed);
	    measureOnNewPageCheckBox.setSelected(Global.registratorReportMeasureOnNewPage);
	}

	//--------------------------------------------------------------------------

	
	private void createMainPanel()
	{
		// The left column stacks the framed contents group, the all checkbox and the new-page
		// checkbox in rows 0 to 2. The button column at gridx 1 spans all three rows and takes the
		// spare vertical space.
		JPanel panel = mainPanel;
		
		panel.setLayout(new GridBagLayout());
		
		GridBagConstraints c = null;
		
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		panel.add(contentsPanel0, c);
		
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 1;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(0, 8, 4, 8);
		panel.add(allCheckBox, c);
		
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 2;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(0, 8, 8, 8);
		panel.add(measureOnNewPageCheckBox, c);
		
		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 0;
		c.gridwidth = 1;
		c.gridheight = 3;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		panel.add(buttonsPanel0, c);
		
		
		createContentsPanel0();
		createButtonsPanel0();
	}
	
	private void createContentsPanel0()
	{
		JPanel panel = contentsPanel0;
		
		// A titled frame sits between two 8-pixel paddings.
		panel.setBorder(BorderFactory.createCompoundBorder(new EmptyBorder(8, 8, 8, 8), 
				BorderFactory.createCompoundBorder(new TitledBorder(""), 
						new EmptyBorder(8, 8, 8, 8))));
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		
		panel.add(tableSignalCheckBox);
		panel.add(chartSignalCheckBox);
	}
	
	private void createButtonsPanel0()
	{
		JPanel panel = buttonsPanel0;
		
		BzBorder bevelBorder = new BzBorder();
		bevelBorder.setOuterBevelType(BzBorder.LOWERED);
		panel.setBorder(BorderFactory.createCompoundBorder(bevelBorder, new EmptyBorder(8, 8, 8, 8)));
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		
		panel.add(okButton);
		panel.add(Box.createVerticalStrut(8));
		panel.add(cancelButton);
		// The glue keeps both buttons at the top when the grid stretches the column taller.
		panel.add(Box.createVerticalGlue());
		
		createButton(okButton);
		createButton(cancelButton);
	}
	
	private void createButton(JButton button)
	{
		// An unlimited maximum width lets the vertical BoxLayout stretch each button to the column
		// width, so OK and Cancel end up the same width.
		Dimension size = button.getMaximumSize();
		size.width = Integer.MAX_VALUE;
		button.setMaximumSize(size);
		
		button.addActionListener(new ActionListener()
		{
	       public void actionPerformed(ActionEvent e)
	       {
	          // Both buttons share this path; button_actionPerformed tells them apart by the event
	          // source.
	          button_actionPerformed(e);
	       }
	    });
	}
	
	
	//--------------------------------------------------------------------------

	
	private void button_actionPerformed(ActionEvent e)
	{
		Object o = e.getSource();
		// The source is compared by identity with the two buttons; any other source does nothing.
		if(o == okButton) okButton_actionPerformed(e);
		if(o == cancelButton) cancelButton_actionPerformed(e);
	}

	private void okButton_actionPerformed(ActionEvent e)
	{
		ok = true;
		
		// The choices are kept in Global, where the constructor reads them the next time the
		// dialog opens.
		Global.registratorReportTableSignalChoosed = tableSignalCheckBox.isSelected();
		Global.registratorReportChartSignalChoosed = chartSignalCheckBox.isSelected();
		Global.registratorReportAllChoosed = allCheckBox.isSelected();
		Global.registratorReportMeasureOnNewPage = measureOnNewPageCheckBox.isSelected();
		
		setVisible(false);
	}

	private void cancelButton_actionPerformed(ActionEvent e)
	{
		// Cancel leaves the Global flags and ok untouched.
		setVisible(false);
	}
	
	
	//--------------------------------------------------------------------------


	private void useLanguage()
	{
		// Every visible text comes from Global's numbered resource texts, and is set once from the
		// constructor.
		okButton.setText(Global.getResourceText(1000));
		cancelButton.setText(Global.getResourceText(1001));

		setTitle(Global.getResourceText(3400));
		tableSignalCheckBox.setText(Global.getResourceText(3401));
		chartSignalCheckBox.setText(Global.getResourceText(3402));
		measureOnNewPageCheckBox.setText(Global.getResourceText(3403));
		allCheckBox.setText(Global.getResourceText(3404));
	}
	
	
	//--------------------------------------------------------------------------
	
	
	public boolean isOk()
	{
		return ok;
	}

}
