/*
 * Panel for entering a time position with hour, minute, second and millisecond spinners kept in
 * step with a slider. The slider spans 0..Integer.MAX_VALUE and maps linearly onto 0..maxTimeValue
 * seconds. One shared listener sends every spinner and slider change to paramChanged, which
 * converts between the two views, detaches itself while writing so it does not trigger itself
 * again, then notifies the registered time listeners. Slider positions mean nothing until
 * setMaximumTimeValue gets a positive range, and the unit labels stay empty until languageChanged
 * is called.
 */
package com.dorteren.vibran2;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Вспомогательный класс для создания панели, на которой находится время
 */
class TimeControlPanel extends JPanel {

	/**
	 * Конструктор, создаёт основную панель
	 */
	public TimeControlPanel() {
		// Constructing the members
		mainPanel = this;
		// All components exist before createMainPanel lays them out; the instance initializer has
		// already run, so the listener list is in place.
		paramLabel = new JLabel();
		paramHourSpinner = new JSpinner();
		paramHourUnitsLabel = new JLabel();
		paramMinSpinner = new JSpinner();
		paramMinUnitsLabel = new JLabel();
		paramSecSpinner = new JSpinner();
		paramSecUnitsLabel = new JLabel();
		paramMlSecSpinner = new JSpinner();
		paramMlSecUnitsLabel = new JLabel();
		paramSlider = new JSlider();

		// Calling the subroutines
		createMainPanel();
	}

	/**
	 * Создание основной панели
	 */
	private void createMainPanel() {
		// Preparing the main panel
		JPanel panel = mainPanel;
		panel.setBorder(new EmptyBorder(8,8,8,8));
		panel.setLayout(new GridBagLayout());

		// Variables
		GridBagConstraints c = null;
		// Spinners get 4 px on both sides and unit labels none horizontally, so each label sits
		// right against its spinner.
		Insets default_insets = new Insets(0,4,4,4);
		Insets last_insets = new Insets(0,0,4,0);
		int row = 0;

		// paramLabel
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = row;
		c.gridwidth = 6;
		c.gridheight = 1;
		c.weightx = 1;
		c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(0,0,4,0);
		panel.add(paramLabel,c);
		row++;

		// paramHourSpinner
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = row;
		c.gridwidth = 1;
		c.gridheight = 1;
		// Spinners carry weight 1 and labels weight 0, so extra width is shared among the four
		// spinners.
		c.weightx = 1;
		c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = default_insets;
		panel.add(paramHourSpinner,c);

		// paramHourUnitsLabel
		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = row;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = last_insets;
		panel.add(paramHourUnitsLabel,c);

		// paramMinSpinner
		c = new GridBagConstraints();
		c.gridx = 2;
		c.gridy = row;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 1;
		c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = default_insets;
		panel.add(paramMinSpinner,c);

		// paramMinUnitsLabel
		c = new GridBagConstraints();
		c.gridx = 3;
		c.gridy = row;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = last_insets;
		panel.add(paramMinUnitsLabel,c);

		// paramSecSpinner
		c = new GridBagConstraints();
		c.gridx = 4;
		c.gridy = row;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 1;
		c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = default_insets;
		panel.add(paramSecSpinner,c);

		// paramSecUnitsLabel
		c = new GridBagConstraints();
		c.gridx = 5;
		c.gridy = row;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = last_insets;
		panel.add(paramSecUnitsLabel,c);

		// paramMlSecSpinner
		c = new GridBagConstraints();
		c.gridx = 6;
		c.gridy = row;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 1;
		c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = default_insets;
		panel.add(paramMlSecSpinner,c);

		// paramMlSecUnitsLabel
		c = new GridBagConstraints();
		c.gridx = 7;
		c.gridy = row;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = last_insets;
		panel.add(paramMlSecUnitsLabel,c);
		row++;

		// paramSlider
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = row;
		c.gridwidth = 8;
		c.gridheight = 1;
		c.weightx = 1;
		c.weighty = 0;
		c.insets = new Insets(4,0,0,0);
		c.fill = GridBagConstraints.HORIZONTAL;
		panel.add(paramSlider,c);

		// paramMlSecSpinner
		createSpinner(paramMlSecSpinner,0,999);

		// paramSecSpinner
		createSpinner(paramSecSpinner,0,59);

		// paramMinSpinner
		createSpinner(paramMinSpinner,0,59);

		// paramHourSpinner
		createSpinner(paramHourSpinner,0,Integer.MAX_VALUE);

		// paramSlider
		createParamSlider();
	}

	/**
	 * Создание спинера
	 */
	private void createSpinner(JSpinner spinner, int min, int max) {
		// The value starts at min and steps by 1; the callers give hours 0..Integer.MAX_VALUE,
		// minutes and seconds 0..59, milliseconds 0..999.
		SpinnerNumberModel model = new SpinnerNumberModel(new Integer(min),new Integer(min),new Integer(max),new Integer(1));

		spinner.setModel(model);

		Dimension size = spinner.getPreferredSize();
		// Setting both the minimum and the preferred width to 48 px keeps GridBagLayout from
		// shrinking the spinners when the panel is narrow.
		size.width = 48;
		spinner.setMinimumSize(size);
		spinner.setPreferredSize(size);

		// The listener is made once and shared by all spinners and the slider; paramChanged tells
		// them apart by event source, and its remove/add pairs depend on it being the same object.
		if (paramChangeListener == null) {
			paramChangeListener = new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					paramChanged(e);
				}
			};
		}

		spinner.addChangeListener(paramChangeListener);
	}

  public void createParamSlider(){
		JSlider slider = paramSlider;
		slider.setMinimum(0);
		// The full int range gives fine resolution; positions are turned into seconds only through
		// maxTimeValue.
		slider.setMaximum(Integer.MAX_VALUE);

    if (paramChangeListener == null) {
      paramChangeListener = new ChangeListener() {
      	public void stateChanged(ChangeEvent e) {
      		paramChanged(e);
      	}
      };
    }
    slider.addChangeListener(paramChangeListener);
	}

	/**
	 * Смена языка интерфейса
	 */
	public void languageChanged() {

		// Updating the unit labels
		paramHourUnitsLabel.setText(Global.getResourceText(4402));
		// The unit labels get text only here, so they stay empty until the first call.
		paramMinUnitsLabel.setText(Global.getResourceText(4406));
		paramSecUnitsLabel.setText(Global.getResourceText(4407));
		paramMlSecUnitsLabel.setText(Global.getResourceText(4409));
	}

	/**
	 * Изменение значения времени со слайдера или спиннеров
	 */
	public void paramChanged(ChangeEvent e) {
		Object source = e.getSource();

		if (source == paramSlider) {
			// Getting the value
			double tmpDouble = (double)(paramSlider.getValue()) * maxTimeValue / paramSlider.getMaximum();
			int tmpInt = (int)tmpDouble;
			int mlsec = (int)(1000*(tmpDouble - tmpInt));
			int sec = tmpInt % 60;
			tmpInt /= 60;
			int min = tmpInt % 60;
			tmpInt /= 60;
			int hour = tmpInt;

			// Setting the spinner values
			paramHourSpinner.removeChangeListener(paramChangeListener);
			paramMinSpinner.removeChangeListener(paramChangeListener);
			paramSecSpinner.removeChangeListener(paramChangeListener);
			paramMlSecSpinner.removeChangeListener(paramChangeListener);

			// Listeners are detached during these writes; otherwise each setValue would call
			// paramChanged and push a rounded value back into the slider.
			paramHourSpinner.setValue(new Integer(hour));
			paramMinSpinner.setValue(new Integer(min));
			paramSecSpinner.setValue(new Integer(sec));
			paramMlSecSpinner.setValue(new Integer(mlsec));

			paramHourSpinner.addChangeListener(paramChangeListener);
			paramMinSpinner.addChangeListener(paramChangeListener);
			paramSecSpinner.addChangeListener(paramChangeListener);
			paramMlSecSpinner.addChangeListener(paramChangeListener);
		} else
		if (source == paramHourSpinner || source == paramMinSpinner || source == paramSecSpinner || source == paramMlSecSpinner) {
			// Getting the values
			int hour = Integer.parseInt(paramHourSpinner.getValue().toString());
			int min = Integer.parseInt(paramMinSpinner.getValue().toString());
			int sec = Integer.parseInt(paramSecSpinner.getValue().toString());
			int mlsec = Integer.parseInt(paramMlSecSpinner.getValue().toString());

			// Setting value to the slider
			paramSlider.removeChangeListener(paramChangeListener);
			// Spinner values become seconds and then a slider position, clamped at the maximum;
			// maxTimeValue 0 sends the slider to 0 instead of dividing by zero. Example: max 100 s
			// and 0:00:50.000 give position 1073741823.
			double tmp = ((double)hour * 60 + min) * 60 + sec + mlsec * 0.001;
			if (maxTimeValue == 0) {
				paramSlider.setValue(0);
			} else if (tmp > maxTimeValue) {
				paramSlider.setValue(paramSlider.getMaximum());
			} else {
				paramSlider.setValue((int)(tmp * paramSlider.getMaximum() / maxTimeValue));
			}
			paramSlider.addChangeListener(paramChangeListener);
		}

		// Informing the listeners
		ChangeEvent event = new ChangeEvent(this);
		// Time listeners are told once per change after either branch, with this panel as source,
		// and can read the new time through getTimeValue.
		for(int i=0;i<timeChangedListenerList.size();i++) {
			((ChangeListener)timeChangedListenerList.get(i)).stateChanged(event);
		}
	}

	/**
	 * Задать максимальное значение времени, допустимое
	 */
	public void setMaximumTimeValue(double value) {
		// Only the scale changes; the slider keeps its position, so getTimeValue reports a
		// proportionally different time until setTimeValue is called.
		maxTimeValue = value;
	}

	/**
	 * Получить текущее значение времени
	 */
	public double getTimeValue() {
			// The time is read from the slider, not the spinners, so it has the slider's
			// resolution; maxTimeValue 0 yields 0.
			return (double)(paramSlider.getValue()) * maxTimeValue / paramSlider.getMaximum();
	}

	/**
	 * Установка значения времени
	 */
	public void setTimeValue(double value) {
		if (maxTimeValue > 0) {
			// Moving the slider fires the shared listener when the position changes, so the
			// spinners and time listeners follow; values above maxTimeValue are clamped to the
			// slider's maximum by its model.
			paramSlider.setValue((int)(paramSlider.getMaximum() * value / maxTimeValue));
		} else {
			paramSlider.setValue(0);
		}
	}

	/**
	 * Добавление слушателя для изменения времени
	 */
	public void addTimeChangedListener(ChangeListener l) {
		// Duplicates are kept, so a listener added twice is notified twice, and a single remove
		// drops only one copy.
		timeChangedListenerList.add(l);
	}

	/**
	 * Удаление слушателя для изменения времени
	 */
	public void removeTimeChangedListener(ChangeListener l) {
		timeChangedListenerList.remove(l);
	}

	protected JPanel mainPanel;
	protected JLabel paramLabel;
	protected JSpinner paramHourSpinner;
	protected JLabel paramHourUnitsLabel;
	protected JSpinner paramMinSpinner;
	protected JLabel paramMinUnitsLabel;
	protected JSpinner paramSecSpinner;
	protected JLabel paramSecUnitsLabel;
	protected JSpinner paramMlSecSpinner;
	protected JLabel paramMlSecUnitsLabel;
	protected JSlider paramSlider;
	private double maxTimeValue;
	private ChangeListener paramChangeListener;
	private ArrayList timeChangedListenerList;

	/**
	 * Инициализация
	 */
	{
		/**
		 * Для уменьшения объёма программы все обработчики событий сведены
		 * к одному и определяются по ссылке на объект
		 */
		maxTimeValue = 0;
		// Instance initializers run before the constructor body, so createSpinner finds a null
		// listener and builds it, and paramChanged always has a list to walk.
		paramChangeListener = null;
		timeChangedListenerList = new ArrayList();
	}
}
