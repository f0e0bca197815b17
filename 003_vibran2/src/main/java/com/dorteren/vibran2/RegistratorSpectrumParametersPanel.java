/*
 * Builds a Swing panel with drop-down lists and a spinner for spectrum parameters, plus two
 * stacked buttons, and keeps the Global registratorSpectrumParameter values in step with what is
 * selected. Any change to a combo box or the spinner runs applyChanges, which maps selected
 * indexes to ids from Data, and then notifies the parameter listeners. Each button applies the
 * changes and then notifies its own listener list. languageChanged rebuilds each list with new
 * texts while keeping the selected index, and setCurrentItem first narrows the range and measure
 * lists to what the given item allows.
 */
package com.dorteren.vibran2;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class RegistratorSpectrumParametersPanel extends JPanel
{
	private JPanel mainPanel = this;
	private JPanel parametersPanel = new JPanel();

	private JLabel rangeLabel = new JLabel();
	private JComboBox rangeComboBox = new JComboBox();
	private JLabel rangeUnitsLabel = new JLabel();

	private JLabel measureParamLabel = new JLabel();
	private JComboBox measureParamComboBox = new JComboBox();

	private JLabel linesCountLabel = new JLabel();
	private JComboBox linesCountComboBox = new JComboBox();

	private JLabel spectrumTypeLabel = new JLabel();
	private JComboBox spectrumTypeComboBox = new JComboBox();

	private JLabel windowTypeLabel = new JLabel();
	private JComboBox windowTypeComboBox = new JComboBox();

	private JLabel dumpsCountLabel = new JLabel();
	private JSpinner dumpsCountSpinner = new JSpinner();

	private JLabel overlappingLabel = new JLabel();
	private JComboBox overlappingComboBox = new JComboBox();
	private JLabel overlappingUnitsLabel = new JLabel();

	private JPanel buttonsPanel = new JPanel();

	private JButton calculateButton = new JButton();
	private JButton addButton = new JButton();

	/**
	 * Listeners for the calculate button, the add button and any parameter change; there is no way
	 * to remove one.
	 */
	private ArrayList calculateListenersList = new ArrayList();
	private ArrayList addListenersList = new ArrayList();
	private ArrayList parametersListenersList = new ArrayList();

	/**
	 * The item whose range and measure settings limit the range and measure lists; null gives
	 * three ranges and a measure list starting at option 2.
	 */
	private Data.RegistratorItem currentItem = null;
	
	public RegistratorSpectrumParametersPanel()
	{
		// The globals are saved first because building and relabelling the boxes fires the shared
		// listener, and each applyChanges call overwrites the globals from half-built boxes; the
		// saved values are written back before the stored ids are selected.
		int windowType = Global.registratorSpectrumParameterWindowType;
		int spectrumType = Global.registratorSpectrumParameterSpectrumType;
		int overlapping = Global.registratorSpectrumParameterOverlapping;
		int measureParam = Global.registratorSpectrumParameterMeasureParam;
		int linesCount = Global.registratorSpectrumParameterLinesCount;
		int range = Global.registratorSpectrumParameterRange;
		int dumpsCount = Global.registratorSpectrumParameterDumpsCount;

		createMainPanel();
		languageChanged();

		Global.registratorSpectrumParameterWindowType = windowType;
		Global.registratorSpectrumParameterSpectrumType = spectrumType;
		Global.registratorSpectrumParameterOverlapping = overlapping;
		Global.registratorSpectrumParameterMeasureParam = measureParam;
		Global.registratorSpectrumParameterLinesCount = linesCount;
		Global.registratorSpectrumParameterRange = range;
		Global.registratorSpectrumParameterDumpsCount = dumpsCount;

		// Select the entry whose id equals the stored value. If no id matches, the current
		// selection stays; if several match, the last one wins. The snapshot is compared, since
		// each selection writes all the globals from the boxes.
		for (int i = 0; i < Data.windowTypeId.length; i++)
			if (Data.windowTypeId[i] == windowType)
				windowTypeComboBox.setSelectedIndex(i);
		for (int i = 0; i < Data.spectrumTypeId.length; i++)
			if (Data.spectrumTypeId[i] == spectrumType)
				spectrumTypeComboBox.setSelectedIndex(i);
		for (int i = 0; i < Data.overlappingId.length; i++)
			if (Data.overlappingId[i] == overlapping)
				overlappingComboBox.setSelectedIndex(i);
		for (int i = 0; i < Data.measureParamId.length; i++)
			if (Data.measureParamId[i] == measureParam)
				measureParamComboBox.setSelectedIndex(i);
		for (int i = 0; i < Data.linesCountId.length; i++)
			if (Data.linesCountId[i] == linesCount)
				linesCountComboBox.setSelectedIndex(i);
		for (int i = 0; i < Data.rangeId.length; i++)
			if (Data.rangeId[i] == range)
				rangeComboBox.setSelectedIndex(i);
		// Setting the spinner fires its change listener, which again writes every selection to the
		// globals and notifies the parameter listeners.
		dumpsCountSpinner.setValue(new Integer(dumpsCount));
	}


	private void createMainPanel()
	{
		JPanel panel = mainPanel;
		panel.setLayout(new BorderLayout());

		// The parameters fill the centre and the buttons sit below at their preferred height.
		panel.add(parametersPanel, BorderLayout.CENTER);
		panel.add(buttonsPanel, BorderLayout.SOUTH);

		createParametersPanel();
		createButtonsPanel();
	}


	private void createParametersPanel()
	{
		JPanel panel = parametersPanel;
		panel.setBorder(new EmptyBorder(8, 8, 8, 8)); // Отступы от краев
		panel.setLayout(new GridBagLayout());
		GridBagConstraints c = null;
		// y is the grid row. From top to bottom the rows are range, measure, lines count, spectrum
		// type, window, dumps count and overlapping, with the label in column 0, the control in
		// column 1 and, for range and overlapping, a units label in column 2.
		int y = 0;

		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = y;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 1;
		c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		panel.add(rangeLabel, c);

		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = y;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 1;
		c.weighty = 0;
		// The range control is on the top row and has no top inset; the controls below use 4
		// pixels to space the rows.
		c.insets = new Insets(0, 8, 0, 2);
		c.fill = GridBagConstraints.HORIZONTAL;
		panel.add(rangeComboBox, c);

		c = new GridBagConstraints();
		c.gridx = 2;
		c.gridy = y;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 1;
		c.weighty = 0;
		c.insets = new Insets(4, 2, 0, 2);
		c.fill = GridBagConstraints.HORIZONTAL;
		panel.add(rangeUnitsLabel, c);

		++y;

		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = y;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 1;
		c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		panel.add(measureParamLabel, c);

		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = y;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 1;
		c.weighty = 0;
		c.insets = new Insets(4, 8, 0, 2);
		c.fill = GridBagConstraints.HORIZONTAL;
		panel.add(measureParamComboBox, c);

		++y;

		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = y;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 1;
		c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		panel.add(linesCountLabel, c);

		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = y;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 1;
		c.weighty = 0;
		c.insets = new Insets(4, 8, 0, 2);
		c.fill = GridBagConstraints.HORIZONTAL;
		panel.add(linesCountComboBox, c);

		++y;

		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = y;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 1;
		c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		panel.add(spectrumTypeLabel, c);

		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = y;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 1;
		c.weighty = 0;
		c.insets = new Insets(4, 8, 0, 2);
		c.fill = GridBagConstraints.HORIZONTAL;
		panel.add(spectrumTypeComboBox, c);

		++y;

		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = y;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 1;
		c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		panel.add(windowTypeLabel, c);

		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = y;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 1;
		c.weighty = 0;
		c.insets = new Insets(4, 8, 0, 2);
		c.fill = GridBagConstraints.HORIZONTAL;
		panel.add(windowTypeComboBox, c);

		++y;

		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = y;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 1;
		c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		panel.add(dumpsCountLabel, c);

		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = y;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 1;
		c.weighty = 0;
		c.insets = new Insets(4, 8, 0, 2);
		c.fill = GridBagConstraints.HORIZONTAL;
		panel.add(dumpsCountSpinner, c);

		++y;

		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = y;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 1;
		c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		panel.add(overlappingLabel, c);

		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = y;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 1;
		c.weighty = 0;
		c.insets = new Insets(4, 8, 0, 2);
		c.fill = GridBagConstraints.HORIZONTAL;
		panel.add(overlappingComboBox, c);

		c = new GridBagConstraints();
		c.gridx = 2;
		c.gridy = y;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 1;
		c.weighty = 0;
		c.insets = new Insets(4, 2, 0, 2);
		c.fill = GridBagConstraints.HORIZONTAL;
		panel.add(overlappingUnitsLabel, c);

		// Only the range box gets placeholder entries, because languageChanged relabels only as
		// many range entries as the box already holds, so starting with three gives three range
		// choices; the other boxes are refilled there whatever they hold.
		createComboBox(rangeComboBox, 3); // Параметр - для первоначального наполнения элементами
		createComboBox(measureParamComboBox, 0);
		createComboBox(linesCountComboBox, 0);
		createComboBox(spectrumTypeComboBox, 0);
		createComboBox(windowTypeComboBox, 0);
		createComboBox(overlappingComboBox, 0);
		createDumpsCountSpinner();
	}


	/**
	 * Items are added before the shared listener is attached, so the placeholders fire no events;
	 * the preferred width is forced to 160 and the computed height is kept.
	 */
	private void createComboBox(JComboBox f, int itemCount)
	{
		// Для первоначального наполнения элементами
		for (int i = 0; i < itemCount; i++)
			f.addItem(Integer.toString(i));
		Dimension dimension = f.getPreferredSize();
		dimension.width = 160;
		f.setPreferredSize(dimension);
		f.addActionListener(actionListener);
	}


	private void createSpinner(JSpinner s)
	{
		SpinnerNumberModel model;
		// The dumps count starts at 1, steps by 1 and lies within 1 to 256.
		model = new SpinnerNumberModel(1, 1, 256, 1);
		s.setModel(model);
		s.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) 
			{
				// Changes are applied before the notification, so parameter listeners read the new
				// dumps count from the globals.
				applyChanges();
				handleValueChanged(new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED, ""));
			}
		});
	}


	private void createDumpsCountSpinner()
	{
		JSpinner s = dumpsCountSpinner;
		createSpinner(s);
	}


	private void createButtonsPanel()
	{
		JPanel panel = buttonsPanel;
		BzBorder bzBorder1 = new BzBorder();
		bzBorder1.setOuterBevelType(BzBorder.LOWERED);
		EmptyBorder emptyBorder1 = new EmptyBorder(8, 8, 8, 8);
		panel.setBorder(BorderFactory.createCompoundBorder(bzBorder1, emptyBorder1));
		// The buttons are stacked vertically: calculate, an 8-pixel gap, add, then glue that takes
		// up the leftover height.
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

		panel.add(calculateButton);
		panel.add(Box.createVerticalStrut(8));
		panel.add(addButton);
		panel.add(Box.createGlue());

		createButton(calculateButton);
		createButton(addButton);
	}


	private void createButton(JButton button)
	{
		Dimension dim = button.getMaximumSize();
		// An unbounded maximum width lets BoxLayout stretch each button to the full width of the
		// panel.
		dim.width = Integer.MAX_VALUE;
		button.setMaximumSize(dim);
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Buttons go only through handleActionPerformed, so a click notifies its own list
				// but not the parameter listeners.
				handleActionPerformed(e);
			}});
	}


	/**
	 * Sets every text from resource ids and refills each list for the current language, restoring
	 * the previous index after each refill. Refilling a box that has the shared listener fires it,
	 * so applyChanges and the parameter listeners run several times; while a box is empty its
	 * index is -1, and applyChanges leaves that global alone.
	 */
	public void languageChanged()
	{
		calculateButton.setText(Global.getResourceText(4307));
		addButton.setText(Global.getResourceText(4603));
		windowTypeLabel.setText(Global.getResourceText(4300));
		linesCountLabel.setText(Global.getResourceText(4301));
		overlappingUnitsLabel.setText(Global.getResourceText(4302));
		overlappingLabel.setText(Global.getResourceText(4303));
		dumpsCountLabel.setText(Global.getResourceText(4304));
		measureParamLabel.setText(Global.getResourceText(4305));
		spectrumTypeLabel.setText(Global.getResourceText(4306));
		rangeLabel.setText(Global.getResourceText(4308));
		rangeUnitsLabel.setText(Global.getResourceText(4310));
		int selectedIndex;
		selectedIndex = windowTypeComboBox.getSelectedIndex();
		windowTypeComboBox.removeAllItems();
		windowTypeComboBox.addItem(Global.windowToStr(0));
		windowTypeComboBox.addItem(Global.windowToStr(1));
		windowTypeComboBox.addItem(Global.windowToStr(2));
		// If the box was empty before, the saved index is -1 and the refilled list is left with no
		// selection.
		windowTypeComboBox.setSelectedIndex(selectedIndex);
		selectedIndex = overlappingComboBox.getSelectedIndex();
		overlappingComboBox.removeAllItems();
		overlappingComboBox.addItem(Global.overlappingToStr(0));
		overlappingComboBox.addItem(Global.overlappingToStr(1));
		overlappingComboBox.addItem(Global.overlappingToStr(2));
		overlappingComboBox.addItem(Global.overlappingToStr(3));
		overlappingComboBox.setSelectedIndex(selectedIndex);
		selectedIndex = spectrumTypeComboBox.getSelectedIndex();
		spectrumTypeComboBox.removeAllItems();
		spectrumTypeComboBox.addItem(Global.spectrumTypeToStr(0));
		spectrumTypeComboBox.addItem(Global.spectrumTypeToStr(1));
		spectrumTypeComboBox.setSelectedIndex(selectedIndex);
		// The measure list depends on the current item. With no item, option 2 is used, which
		// gives two entries. The selected index is kept where the new list has it.
		selectedIndex = measureParamComboBox.getSelectedIndex();
		if (currentItem != null)
			setMeasureParam(currentItem.measureParam);
		else
			setMeasureParam(2);
		if (selectedIndex > 0 && selectedIndex < measureParamComboBox.getItemCount())
			measureParamComboBox.setSelectedIndex(selectedIndex);
		selectedIndex = linesCountComboBox.getSelectedIndex();
		linesCountComboBox.removeAllItems();
		linesCountComboBox.addItem(Global.linesCountToStr(0));
		linesCountComboBox.addItem(Global.linesCountToStr(1));
		linesCountComboBox.addItem(Global.linesCountToStr(2));
		linesCountComboBox.addItem(Global.linesCountToStr(3));
		linesCountComboBox.addItem(Global.linesCountToStr(4));
		linesCountComboBox.addItem(Global.linesCountToStr(5));
		linesCountComboBox.addItem(Global.linesCountToStr(6));
		linesCountComboBox.addItem(Global.linesCountToStr(7));
		linesCountComboBox.setSelectedIndex(selectedIndex);
		// The range box is refilled with its listener detached, so no events fire. It keeps its
		// earlier entry count, set by the placeholders or by setCurrentItem, up to three; for
		// example, two entries become rangeToStr(0) and rangeToStr(1).
		rangeComboBox.removeActionListener(actionListener);
		int itemCount = rangeComboBox.getItemCount();
		selectedIndex = rangeComboBox.getSelectedIndex();
		rangeComboBox.removeAllItems();
		if (itemCount >= 1)
			rangeComboBox.addItem(Global.rangeToStr(0));
		if (itemCount >= 2)
			rangeComboBox.addItem(Global.rangeToStr(1));
		if (itemCount >= 3)
			rangeComboBox.addItem(Global.rangeToStr(2));
		rangeComboBox.setSelectedIndex(selectedIndex);
		rangeComboBox.addActionListener(actionListener);
	}

	
	/**
	 * Shared by all six combo boxes. It is created with the other fields before the constructor
	 * body runs, so it already exists when createComboBox attaches it. Its button checks never
	 * match a combo box, so it only applies the selections and notifies the parameter listeners.
	 */
	private ActionListener actionListener = new ActionListener()
	{
		public void actionPerformed(ActionEvent e)
		{
			handleActionPerformed(e);
			handleValueChanged(e);
		}
	};


	/**
	 * Changes are applied first so the calculate and add listeners read up-to-date globals.
	 */
	private void handleActionPerformed(ActionEvent e)
	{
		Object obj = e.getSource();
		applyChanges();
		if (obj == calculateButton)
			calculateButton_actionPerformed(e);
		if (obj == addButton)
			addButton_actionPerformed(e);
	}


	private void calculateButton_actionPerformed(ActionEvent e)
	{
		// Listeners get a new event with this panel as source rather than the button, and an empty
		// command. They run in the order they were added, and a listener added twice runs twice.
		ActionEvent evt = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "");
		for (int i = 0; i < calculateListenersList.size(); i++)
			((ActionListener)(calculateListenersList.get(i))).actionPerformed(evt);
	}


	private void addButton_actionPerformed(ActionEvent e)
	{
		ActionEvent evt = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "");
		for (int i = 0; i < addListenersList.size(); i++)
			((ActionListener)(addListenersList.get(i))).actionPerformed(evt);
	}


	private void handleValueChanged(ActionEvent e)
	{
		// Fired after every combo box or spinner change, including those that languageChanged and
		// setCurrentItem cause during rebuilds.
		ActionEvent evt = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "");
		for (int i = 0; i < parametersListenersList.size(); i++)
			((ActionListener)(parametersListenersList.get(i))).actionPerformed(evt);
	}


	/**
	 * Copies the selections into the globals by mapping each selected index to its id in Data;
	 * the measure box lists the ids from its first one on (see setMeasureParam). Index -1, seen
	 * while a box is empty during a rebuild, is skipped so the previous value stays.
	 */
	private void applyChanges()
	{
		int i;
		i = spectrumTypeComboBox.getSelectedIndex();
		if (i >= 0)
			Global.registratorSpectrumParameterSpectrumType = Data.spectrumTypeId[i];

		i = measureParamComboBox.getSelectedIndex();
		if (i >= 0)
			Global.registratorSpectrumParameterMeasureParam = ((currentItem != null) ? currentItem.measureParam : 2) + i;

		i = overlappingComboBox.getSelectedIndex();
		if (i >= 0)
			Global.registratorSpectrumParameterOverlapping = Data.overlappingId[i];

		i = windowTypeComboBox.getSelectedIndex();
		if (i >= 0)
			Global.registratorSpectrumParameterWindowType = Data.windowTypeId[i];

		i = linesCountComboBox.getSelectedIndex();
		if (i >= 0)
			Global.registratorSpectrumParameterLinesCount = Data.linesCountId[i];

		i = rangeComboBox.getSelectedIndex();
		if (i >= 0)
			Global.registratorSpectrumParameterRange = Data.rangeId[i];

		// A spinner value below 1 never reaches the global.
		int value = ((Integer)dumpsCountSpinner.getValue()).intValue();
		if (value >= 1)
			Global.registratorSpectrumParameterDumpsCount = value;


	}


	public void addCalculateListener(ActionListener listener)
	{
		calculateListenersList.add(listener);
	}


	public void addAddListener(ActionListener listener)
	{
		addListenersList.add(listener);
	}


	public void addParametersListener(ActionListener listener)
	{
		parametersListenersList.add(listener);
	}


	public void enableAddButton(boolean enable)
	{
		addButton.setEnabled(enable);
	}


	public void enableCalculateButton(boolean enable)
	{
		calculateButton.setEnabled(enable);
	}



	/**
	 * Stores the item, resizes the range box to the number of ranges the item allows, then calls
	 * languageChanged. That call relabels the range placeholders and rebuilds the measure list
	 * from the item's measure setting.
	 */
	public void setCurrentItem(Data.RegistratorItem item)
	{
		currentItem = item;
		int rangeCount = 3;
		if (item != null)
		{
			// A range of 0, 1 or 2 allows 1, 2 or 3 entries; any other value, like a null item,
			// keeps 3.
			switch (item.range)
			{
			case 0: rangeCount = 1; break;
			case 1: rangeCount = 2; break;
			case 2: rangeCount = 3; break;
			}
		}

		if (rangeComboBox.getItemCount() != rangeCount)
		{
			int oldRangeIndex = rangeComboBox.getSelectedIndex();
			// A selection past the new end moves to the last entry; for example, index 2 with
			// range 0 becomes 0. An index of -1 stays -1.
			if (oldRangeIndex >= rangeCount)
				oldRangeIndex = rangeCount - 1;
			rangeComboBox.removeActionListener(actionListener);
			rangeComboBox.removeAllItems();
			for (int i = 0; i < rangeCount; i++)
				rangeComboBox.addItem(Integer.toString(i));
			rangeComboBox.setSelectedIndex(oldRangeIndex);
			rangeComboBox.addActionListener(actionListener);
			// Selecting again with the listener attached runs it, so the clamped range reaches the
			// globals and the parameter listeners.
			rangeComboBox.setSelectedIndex(oldRangeIndex);
		}
		languageChanged();
	}


	/**
	 * Fills the measure box with consecutive measure ids starting at iMeasureParam: 0 gives [0], 1
	 * gives [1, 2], 2 gives [2, 3] and 3 gives [3]; any other value leaves the box unchanged. The
	 * first entry is selected, which matches the base that applyChanges adds the index to.
	 */
	public void setMeasureParam(int iMeasureParam)
	{
		switch (iMeasureParam)
		{
		case 0:
			measureParamComboBox.removeAllItems();
			measureParamComboBox.addItem(Global.measureParamToStr(0));
			measureParamComboBox.setSelectedIndex(0);
			break;
		case 1:
			measureParamComboBox.removeAllItems();
			measureParamComboBox.addItem(Global.measureParamToStr(1));
			measureParamComboBox.addItem(Global.measureParamToStr(2));
			measureParamComboBox.setSelectedIndex(0);
			break;
		case 2:
			measureParamComboBox.removeAllItems();
			measureParamComboBox.addItem(Global.measureParamToStr(2));
			measureParamComboBox.addItem(Global.measureParamToStr(3));
			measureParamComboBox.setSelectedIndex(0);
			break;
		case 3:
			measureParamComboBox.removeAllItems();
			measureParamComboBox.addItem(Global.measureParamToStr(3));
			measureParamComboBox.setSelectedIndex(0);
			break;
		}
	}

}
