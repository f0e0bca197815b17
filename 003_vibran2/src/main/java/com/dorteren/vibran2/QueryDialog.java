/*
 * Fills its fields and check boxes from Global when constructed, and writes them back only in
 * okButton_actionPerformed, after parsing every non-empty field with Global.calendarFromDateTime.
 * The object check boxes are built from Global.data.objList and kept in two parallel lists, so the
 * OK handler can copy each box's state back to its own object. The caller shows the modal dialog
 * and reads isOk afterwards.
 */
package com.dorteren.vibran2;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.GregorianCalendar;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * Modal editor of the query filter: the date and time range (Global.calendarFilterEnabled,
 * dateFrom, dateTo, timeFrom, timeTo) and the checked objects of the current language
 * (Global.objFilterEnabled and the checked flags in Global.data.objList). An empty field means
 * no bound. Nothing changes unless OK is pressed with every field readable.
 */
class QueryDialog extends JDialog
{
	private JPanel mainPanel = new JPanel();
	private JPanel filtersPanel0 = new JPanel();
	private JPanel calendarPanel01 = new JPanel();
	private JCheckBox calendarCheckBox = new JCheckBox();
	private JTextField dateFromField = new JTextField(10);
	private JTextField timeFromField = new JTextField(8);
	private JTextField dateToField = new JTextField(10);
	private JTextField timeToField = new JTextField(8);
	private JCheckBox objCheckBox = new JCheckBox();
	private JPanel objPanel01 = new JPanel();
	/**
	 * objCheckBoxes and objs are parallel: entry i of each belongs to the same object, and since
	 * other languages are skipped, i is not the index in objList.
	 */
	private ArrayList objCheckBoxes = new ArrayList();
	private ArrayList objs = new ArrayList();

	private JPanel buttonsPanel0 = new JPanel();
	private JButton okButton = new JButton();
	private JButton cancelButton = new JButton();

	private boolean ok = false;

	public QueryDialog(Frame parent)
	{
		super(parent);

		setModal(true);
		setContentPane(mainPanel);

		mainPanel.setLayout(new BorderLayout());
		mainPanel.add(filtersPanel0, BorderLayout.CENTER);
		mainPanel.add(buttonsPanel0, BorderLayout.SOUTH);

		createFiltersPanel0();
		createButtonsPanel0();
		useLanguage();

		getRootPane().setDefaultButton(okButton);

		pack();
		setLocationRelativeTo(parent);
	}

	private void createFiltersPanel0()
	{
		filtersPanel0.setBorder(new EmptyBorder(8, 8, 8, 8));
		filtersPanel0.setLayout(new BorderLayout(0, 8));
		JPanel top = new JPanel(new BorderLayout());
		top.add(calendarCheckBox, BorderLayout.NORTH);
		top.add(calendarPanel01, BorderLayout.CENTER);
		top.add(objCheckBox, BorderLayout.SOUTH);
		filtersPanel0.add(top, BorderLayout.NORTH);
		JScrollPane scrollPane = new JScrollPane(objPanel01);
		// The object list scrolls inside a fixed preferred size of 300 by 160 pixels, however many
		// objects there are.
		scrollPane.setPreferredSize(new java.awt.Dimension(300, 160));
		filtersPanel0.add(scrollPane, BorderLayout.CENTER);

		// The fields show the current filter through Global.dateToStr and timeToStr.
		calendarCheckBox.setSelected(Global.calendarFilterEnabled);
		dateFromField.setText(Global.dateToStr(Global.dateFrom));
		timeFromField.setText(Global.timeToStr(Global.timeFrom));
		dateToField.setText(Global.dateToStr(Global.dateTo));
		timeToField.setText(Global.timeToStr(Global.timeTo));
		objCheckBox.setSelected(Global.objFilterEnabled);

		calendarPanel01.setBorder(new EmptyBorder(4, 24, 4, 4));
		// Three rows of three cells: an empty corner and the two column labels, then the from row,
		// then the to row.
		calendarPanel01.setLayout(new GridLayout(3, 3, 8, 4));
		calendarPanel01.add(new JLabel());
		calendarPanel01.add(new JLabel(Global.getResourceText(2501)));
		calendarPanel01.add(new JLabel(Global.getResourceText(2502)));
		calendarPanel01.add(new JLabel(Global.getResourceText(1801)));
		calendarPanel01.add(dateFromField);
		calendarPanel01.add(timeFromField);
		calendarPanel01.add(new JLabel(Global.getResourceText(1802)));
		calendarPanel01.add(dateToField);
		calendarPanel01.add(timeToField);

		// Only the objects of the current language are listed, as the filter compares those.
		objPanel01.setLayout(new BoxLayout(objPanel01, BoxLayout.Y_AXIS));
		// The language compared with is that of the program's text resources, not one chosen in
		// this dialog.
		String language = Global.languageResource.getLanguage();
		Data.ObjList objList = Global.data.objList;
		for (int i = 0; i < objList.getCount(); i++)
		{
			Data.Obj obj = objList.getItem(i);
			if (!obj.language.equalsIgnoreCase(language))
				continue;
			// Each box starts with the object's name and its checked flag.
			JCheckBox checkBox = new JCheckBox(obj.name, obj.checked);
			objPanel01.add(checkBox);
			objCheckBoxes.add(checkBox);
			objs.add(obj);
		}
	}

	private void createButtonsPanel0()
	{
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
				// Cancel hides without touching Global, so ok stays false.
				if (e.getSource() == okButton)
					okButton_actionPerformed(e);
				else
					setVisible(false);
			}
		};
		okButton.addActionListener(listener);
		cancelButton.addActionListener(listener);
	}

	private void useLanguage()
	{
		setTitle(Global.getResourceText(1130));
		calendarCheckBox.setText(Global.getResourceText(1800));
		objCheckBox.setText(Global.getResourceText(1803));
		okButton.setText(Global.getResourceText(1000));
		cancelButton.setText(Global.getResourceText(1001));
	}

	private void okButton_actionPerformed(ActionEvent e)
	{
		GregorianCalendar[] bounds = new GregorianCalendar[4];
		// Today's date as text, used to anchor the times.
		String today = Global.dateToStr(new GregorianCalendar());
		// Order matters: the first two entries are dates and the last two times, and bounds keeps
		// the same order for the copy below.
		JTextField[] fields = { dateFromField, dateToField, timeFromField, timeToField };
		for (int i = 0; i < fields.length; i++)
		{
			String text = fields[i].getText().trim();
			if (text.length() == 0)
				continue;
			// Dates are read at midnight, times on today's date.
			bounds[i] = i < 2 ? Global.calendarFromDateTime(text, "0:00:00") : Global.calendarFromDateTime(today, text);
			// The first unreadable field is reported with resource 1804 and its text, gets the
			// focus, and the dialog stays open; nothing has been written to Global yet, because
			// every assignment comes after this loop.
			if (bounds[i] == null)
			{
				String[] options = { Global.getResourceText(1006) };
				JOptionPane optionPane = new JOptionPane(Global.getResourceText(1804) + text,
					JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION, null, options, options[0]);
				optionPane.createDialog(this, Global.getResourceText(1175)).setVisible(true);
				fields[i].requestFocus();
				return;
			}
		}
		// Every field parsed: the filter and each listed object's checked flag are replaced
		// together.
		Global.calendarFilterEnabled = calendarCheckBox.isSelected();
		Global.dateFrom = bounds[0];
		Global.dateTo = bounds[1];
		Global.timeFrom = bounds[2];
		Global.timeTo = bounds[3];
		Global.objFilterEnabled = objCheckBox.isSelected();
		for (int i = 0; i < objs.size(); i++)
			((Data.Obj)objs.get(i)).checked = ((JCheckBox)objCheckBoxes.get(i)).isSelected();
		ok = true;
		setVisible(false);
	}

	public boolean isOk()
	{
		return ok;
	}
}
