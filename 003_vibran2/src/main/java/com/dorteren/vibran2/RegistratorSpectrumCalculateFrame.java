/*
 * Window for taking a spectrum from part of a registrator recording. The user moves a start time
 * t0 along a signal chart, sets spectrum parameters in a side panel and presses Calculate. setData
 * supplies the recording; each t0 or parameter change runs parametersChanged, which recomputes the
 * window length, redraws it, disables Add and enables Calculate only when the window fits.
 * Calculate resamples the chosen part to the target range, recalculates the spectrum and shows it
 * in the shared spectrum frame. Add then appends that result to the global spectrum list and
 * refreshes the views.
 */
package com.dorteren.vibran2;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class RegistratorSpectrumCalculateFrame extends JFrame
{
	private JPanel mainPanel = new JPanel();

	private RegistratorSpectrumParametersPanel parametersPanel = new RegistratorSpectrumParametersPanel();
	private JPanel chartPanel0 = new JPanel();
	private SignalChartChoosePartPanel signalChartChoosePartPanel = new SignalChartChoosePartPanel();
	private JPanel controlPanel0 = new JPanel();
	private T0ControlPanel t0ControlPanel = new T0ControlPanel();
	private JPanel durationPanel0 = new JPanel();
	private JPanel durationPanel01 = new JPanel();
	private JLabel durationLabel = new JLabel();
	private JLabel durationValueLabel = new JLabel();
	private JLabel durationUnitsLabel = new JLabel();

	/**
	 * Recording under analysis; when it is null or its item is null, there is nothing to
	 * calculate.
	 */
	private LocalData localData = null;
	/**
	 * Result of the last successful Calculate and the exact object that Add appends; it is null
	 * after a failed Calculate.
	 */
	private Data.SpectrumItem spectrumItem = null;
	
	
	//--------------------------------------------------------------------------
	
	
	public RegistratorSpectrumCalculateFrame()
	{
	    setIconImage(Global.mainFrame.getIconImage());

		this.setContentPane(mainPanel);
		
		createMainPanel();
		
		languageChanged();
		
	    this.pack();
	    
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	    Insets scnMax = Toolkit.getDefaultToolkit().getScreenInsets(getGraphicsConfiguration());
	    int taskBarSize = scnMax.bottom;

	    // This frame takes the lower half of the screen above the task bar, and the main frame
	    // moves to the top-right quarter. For a 1920x1080 screen with a 40-pixel bottom inset,
	    // this frame is 1920x500 at (0, 540) and the main frame is 960x540 at (960, 0).
	    this.setSize((int)screenSize.getWidth(), (int)screenSize.getHeight() / 2 - taskBarSize);
	    this.setLocation((int)(screenSize.getWidth() - this.getWidth()) / 2, (int)(screenSize.getHeight() - taskBarSize - this.getHeight()));
        
	    Global.mainFrame.setSize((int)screenSize.getWidth() / 2, (int)screenSize.getHeight() / 2);
	    Global.mainFrame.setLocation((int)screenSize.getWidth() / 2, 0);
        Global.mainFrame.validate();
        
	    // Add stays off until a Calculate succeeds.
	    parametersPanel.enableAddButton(false);
	}
	
	
	//--------------------------------------------------------------------------
	
	
	private void createMainPanel()
	{
		JPanel panel = mainPanel;
		
		panel.setLayout(new BorderLayout());
		
		panel.add(controlPanel0, BorderLayout.NORTH);
		panel.add(parametersPanel, BorderLayout.EAST);
		panel.add(chartPanel0, BorderLayout.CENTER);
		
		createChartPanel0();
		createControlPanel0();
		createParametersPanel();
	}

	private void createChartPanel0()
	{
		JPanel panel = chartPanel0;
		
		panel.setLayout(new BorderLayout());
		
		panel.add(signalChartChoosePartPanel, BorderLayout.CENTER);
	}
	
	private void createControlPanel0()
	{
		JPanel panel = controlPanel0;
		
		panel.setLayout(new BorderLayout());
		
		panel.add(t0ControlPanel, BorderLayout.CENTER);
		panel.add(durationPanel0, BorderLayout.EAST);
		
		createT0ControlPanel();
		createDurationPanel0();
	}
	
	private void createT0ControlPanel()
	{
		// Every t0 change made in the control runs the full update in t0ControlPanel_stateChanged.
		t0ControlPanel.addTimeChangedListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				t0ControlPanel_stateChanged(e);
			}
		});
	}
	
	private void createDurationPanel0()
	{
		JPanel panel = durationPanel0;
		
		panel.setLayout(new BorderLayout());
		
		panel.add(durationPanel01, BorderLayout.NORTH);
		
		createDurationPanel01();
	}
	
	private void createDurationPanel01()
	{
		JPanel panel = durationPanel01;
		
		panel.setBorder(new EmptyBorder(8, 8, 8, 8));
		panel.setLayout(new GridBagLayout());
		
		GridBagConstraints c = null;
		int row = 0;
		
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = row;
		c.gridwidth = 2;
		c.gridheight = 1;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(0, 0, 4, 0);
		panel.add(durationLabel, c);
		row++;
		
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = row;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(0, 8, 4, 4);
		panel.add(durationValueLabel, c);
		durationValueLabel.setHorizontalAlignment(JLabel.RIGHT);
		
		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = row;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(0, 0, 4, 0);
		panel.add(durationUnitsLabel, c);
	}

	private void createParametersPanel()
	{
		RegistratorSpectrumParametersPanel panel = parametersPanel;
		
		panel.addCalculateListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				parametersPanel_calculatePerformed(e);
			}
		});
		
		panel.addParametersListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				parametersPanel_parametersChanged(e);
			}
		});

		panel.addAddListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				parametersPanel_addPerformed(e);
			}
		});

	}
	
	
	//--------------------------------------------------------------------------
	
	
	public void languageChanged()
	{
		setTitle(Global.getResourceText(4600));
		
		signalChartChoosePartPanel.languageChanged();
		
		durationLabel.setText(Global.getResourceText(4601));
		durationUnitsLabel.setText(Global.getResourceText(4602));
		
		t0ControlPanel.languageChanged();
		
		parametersPanel.languageChanged();
	}
	
	
	//--------------------------------------------------------------------------
	
	
	private void parametersPanel_closePerformed(ActionEvent e)
	{
		setVisible(false);
	}

	private void parametersPanel_calculatePerformed(ActionEvent e)
	{
		// The spectrum frame is created on first use and shared through Global. It is shown and
		// switched to registrator mode before calculating, so the result, or an empty view on
		// failure, appears there.
		if(Global.spectrumFrame == null) Global.spectrumFrame = new SpectrumFrame();
		if(!Global.spectrumFrame.isVisible()) Global.spectrumFrame.setVisible(true);
		Global.spectrumFrame.activateRegistrator();
		
		String errorText = null;
		
		try
		{
			spectrumItem = calculate();
		}
		catch(Exception exception)
		{
			// No result: the last spectrum is neither shown nor offered to Add.
			spectrumItem = null;
			if(exception instanceof RangeException)
			{
				errorText = ((RangeException)exception).getText();
			}
		}
		
		// A null spectrum clears the displayed result, and Add is enabled only when there is a
		// real result.
		Global.spectrumFrame.setCurrentItem((localData == null) ? null : localData.item, spectrumItem);
		parametersPanel.enableAddButton(spectrumItem != null);
		
		
		// A RangeException supplies its own message. Any other exception, or a null result from
		// calculate, falls back to the general error text.
		if((errorText != null) || (spectrumItem == null))
		{
			if(errorText == null) errorText = Global.getResourceText(4314);
			Object[] buttons = { Global.getResourceText(1006) };
			JOptionPane optionPane = new JOptionPane(errorText, JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION, null, buttons, buttons[0]);
			JDialog dialog = optionPane.createDialog(this, Global.getResourceText(4311));
			dialog.setVisible(true);
		}
	}
	
	private void parametersPanel_parametersChanged(ActionEvent e)
	{
		parametersChanged();
	}
	
	private void parametersPanel_addPerformed(ActionEvent e)
	{
		// Add is disabled first so the same result cannot be appended twice; only another
		// successful Calculate enables it again.
		parametersPanel.enableAddButton(false);
		
		Global.data.spectrumList.add(spectrumItem);
		Global.mainFrame.queryData();
		Global.mainFrame.dataChanged();
		Global.spectrumPanel.dataChanged();
		Global.spectrumPanel.gotoFirstRecord();
	}
	
	private void t0ControlPanel_stateChanged(ChangeEvent e)
	{
		// A new t0 moves the window marker and makes the last result stale, so Add is switched off
		// before the Calculate state is checked again.
		double t0 = t0ControlPanel.getTimeValue();
		signalChartChoosePartPanel.setT0Value(t0);
		signalChartChoosePartPanel.updateContents();
		
		parametersPanel.enableAddButton(false);
		
		parametersChanged();
	}
	
	
	//--------------------------------------------------------------------------
	
	
	public void setData(LocalData localData)
	{
		this.localData = localData;
		
		Data.RegistratorItem item = null;
		if(localData != null) item = localData.item;
		
		// Calculate is offered only when there is a recording; parametersChanged below may still
		// switch it off if the window does not fit.
		parametersPanel.enableCalculateButton(item != null);
		parametersPanel.setCurrentItem(item);

		SignalChartChoosePartPanel.LocalData signalPanelLocalData = new SignalChartChoosePartPanel.LocalData();
		// Without a recording, the chart receives an empty LocalData and the t0 maximum becomes 0.
		if((localData != null) && (localData.item != null))
		{
			signalPanelLocalData.signalDuration = Global.calcDuration(localData.signal, localData.item.range);
			signalPanelLocalData.measureK = localData.item.measureK;
			signalPanelLocalData.signal = localData.signal;
			signalPanelLocalData.packedSignal = localData.packedSignal;
			signalPanelLocalData.packedSignalRatio = localData.packedSignalRatio;
			signalPanelLocalData.measureParam = localData.item.measureParam;
		}
		signalChartChoosePartPanel.setData(signalPanelLocalData);
		
		double maxTime = 0;
		if((localData != null) && (localData.item != null)) maxTime = Global.calcDuration(localData.signal, localData.item.range);
		t0ControlPanel.setMaximumTimeValue(maxTime);
		
		// The chart marker is synced from the control's current value after the new maximum has
		// been set.
		signalChartChoosePartPanel.setT0Value(t0ControlPanel.getTimeValue());
		
		parametersChanged();
	}

	
	//--------------------------------------------------------------------------
	
	
	private void parametersChanged()
	{
		// The window length comes from the global spectrum parameters. It sets the chart selection
		// width and is used in the fit check below.
		double duration = Global.scanTimeCalc(Global.registratorSpectrumParameterRange,	Global.registratorSpectrumParameterLinesCount,
				Global.registratorSpectrumParameterDumpsCount, Global.registratorSpectrumParameterOverlapping);
		
		signalChartChoosePartPanel.setDurationValue(duration);
		signalChartChoosePartPanel.updateContents();
		
		// The length is shown with up to three decimals and no forced ones, using the locale's
		// separator: 0.5 prints as 0.5 and 1.23456 as 1.235.
		DecimalFormat df = new DecimalFormat();
		df.setMinimumFractionDigits(0);
		df.setMaximumFractionDigits(3);
		durationValueLabel.setText(df.format(duration));
		
		parametersPanel.enableAddButton(false);

		boolean calculateButtonEnabled = false;
		if((localData != null) && (localData.item != null))
		{
			double signalDuration = Global.calcDuration(localData.signal, localData.item.range);
			
			// Calculate is allowed only if the window starting at t0 ends within the recording.
			// With a signal duration of 10 and a window of 3.2, t0 = 6.8 passes and t0 = 8 does
			// not.
			if(t0ControlPanel.getTimeValue() + duration <= signalDuration) calculateButtonEnabled = true;
		}
		parametersPanel.enableCalculateButton(calculateButtonEnabled);
	}
	
	
	//--------------------------------------------------------------------------
	
	
	private Data.SpectrumItem calculate() throws RangeException
	{
		// A missing recording, item or signal yields null, which the caller reports with the
		// general error text.
		if(localData == null) return null;
		
		if(localData.item == null) return null;
		
		if(localData.signal == null) return null;
		
		Data.SpectrumItem spectrumItem = new Data.SpectrumItem();
		
		// Spectrum settings come from the global parameter fields; object and measurement settings
		// come from the source recording.
		spectrumItem.dumpsCount = Global.registratorSpectrumParameterDumpsCount;
		spectrumItem.linesCount = Global.registratorSpectrumParameterLinesCount;
		spectrumItem.measureParam = Global.registratorSpectrumParameterMeasureParam;
		spectrumItem.overlapping = Global.registratorSpectrumParameterOverlapping;
		spectrumItem.spectrumType = Global.registratorSpectrumParameterSpectrumType;
		spectrumItem.range = Global.registratorSpectrumParameterRange;
		spectrumItem.windowType = Global.registratorSpectrumParameterWindowType;
		
		spectrumItem.objEng = localData.item.objEng;
		spectrumItem.objRus = localData.item.objRus;
		spectrumItem.measureK = localData.item.measureK;
		spectrumItem.lowFrequency = localData.item.lowFrequency;

		double t0 = t0ControlPanel.getTimeValue();
		// The date is cloned so the source item's date is left unchanged. t0 is truncated to whole
		// seconds, so t0 = 12.7 adds 12.
		GregorianCalendar date = (GregorianCalendar)localData.item.date.clone();
		date.add(Calendar.SECOND, (int)t0);
		spectrumItem.date = date;
		spectrumItem.number = -1;
		
		int currRange = localData.item.range;
		// dotsCount is the number of output samples the spectrum needs. The switch below returns
		// null for any target range other than 0, 1 or 2.
		int dotsCount = Global.getDotsCount(spectrumItem.linesCount, spectrumItem.dumpsCount, spectrumItem.overlapping);
		
		double signalDuration = 0;
		switch(spectrumItem.range)
		{
		case 0:
			signalDuration = dotsCount / 256.0;
			break;
		case 1:
			signalDuration = dotsCount / 2560.0;
			break;
		case 2:
			signalDuration = dotsCount / 25600.0;
			break;
		default: return null;
		}
		
		short[] signal = new short[dotsCount];
		for(int i = 0; i < dotsCount; i++)
		{
			signal[i] = 0;
		}

		// number of source samples per resulting sample
		int dotStep = -1;
		// Only downsampling by factors of 10 is handled. A target range above the source range
		// throws RangeException with a message for that case. Source 1 to target 0 gives dotStep
		// 10, and source 2 to target 0 gives 100.
		switch(currRange)
		{
		case 0:
			switch(spectrumItem.range)
			{
			case 0: dotStep = 1; break;
			default: throw new RangeException(Global.getResourceText(4313));
			}
			break;
		case 1:
			switch(spectrumItem.range)
			{
			case 0: dotStep = 10; break;
			case 1: dotStep = 1; break;
			default: throw new RangeException(Global.getResourceText(4312));
			}
			break;
		case 2:
			switch(spectrumItem.range)
			{
			case 0: dotStep = 100; break;
			case 1: dotStep = 10; break;
			case 2: dotStep = 1; break;
			}
			break;
		}
		
		int localDataSignalLength = localData.signal.length();
		// The start index is t0's share of the recording duration: a length of 256000, a duration
		// of 10 and t0 = 2.5 give index 64000.
		int indexFrom = (int)(localDataSignalLength * (t0 / Global.calcDuration(localData.signal, localData.item.range)));
		localData.signal.setPosition(indexFrom);
		
		// dotStep raw samples are read per output sample. Positions past the end of the recording
		// are filled with zeros instead of calling next.
		short[] rawSignal = new short[dotsCount * dotStep];
		for(int i = 0; i < rawSignal.length; i++)
		{
			if(indexFrom + i < localDataSignalLength) rawSignal[i] = localData.signal.next();
			else rawSignal[i] = 0;
		}
		// Before decimation, the raw block goes through the filter for its source/target pair.
		// Source 1 to target 0 uses filter100x2560, and source 2 to target 1 uses
		// filter1000x25600.
		if(dotStep != 1)
		{
			switch(spectrumItem.range)
			{
			case 0:
				switch(currRange)
				{
				case 1: rawSignal = SignalFilter.filter100x2560(rawSignal); break;
				case 2: rawSignal = SignalFilter.filter100x25600(rawSignal); break;
				}
				break;
			case 1:
				switch(currRange)
				{
				case 2: rawSignal = SignalFilter.filter1000x25600(rawSignal); break;
				}
				break;
			}
		}
		
		// Keeps every dotStep-th filtered sample; with dotStep 100, output i takes raw index
		// 100·i.
		for(int i = 0; i < signal.length; i++)
		{
			signal[i] = rawSignal[i * dotStep];
		}
		
		spectrumItem.signal = new MemSignal(signal);
		
		// A failing recalculation turns into a null result rather than an exception, so the caller
		// shows the general error text.
		try
		{
			SpectrumPanel.recalculate(spectrumItem);
		}
		catch(Exception exception)
		{
			spectrumItem = null;
		}

		return spectrumItem;
	}
	
	
	//--------------------------------------------------------------------------

	
	public static class LocalData
	{
		/**
		 * Input passed to setData: the recording item, its full signal, and a packed copy with its
		 * ratio, which in this frame only the chart uses.
		 */
		public Data.RegistratorItem item = null;
		public Signal signal = null;
		public Signal packedSignal = null;
		public int packedSignalRatio = 0;
	}
	
	/**
	 * Checked exception carrying the message that the Calculate handler shows in its error dialog.
	 */
	public static class RangeException extends Exception
	{
		private String text = "";
		
		public RangeException()
		{
		}

		public RangeException(String text)
		{
			this.text = text;
		}
		
		public String getText()
		{
			return text;
		}
		public void setText(String text)
		{
			this.text = text;
		}
	}

}
