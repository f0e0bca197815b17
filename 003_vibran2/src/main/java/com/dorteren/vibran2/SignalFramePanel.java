/*
 * Shows a signal chart with start-time and duration controls above it and a row of three output
 * buttons below it, and lets the user export, save or print the chosen part of the signal. setData
 * stores the caller's LocalData and copies it into the chart, whose time window is then driven by
 * the two time controls through timeControlPanel_stateChanged. The output handlers read the same
 * stored LocalData together with the controls' current values. Saving writes either a text file of
 * scaled samples or a WAV file, picked by the file name's extension; export and print hand the
 * data to separate dialogs.
 */
package com.dorteren.vibran2;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class SignalFramePanel
extends
	JPanel
{
	/**
	 * Signal data supplied by the caller through setData; the defaults (-1, 0 and null) stand for
	 * no data set yet.
	 */
	public static class LocalData {
		/**
		 * Read only by saveToWavFile: 0, 1 and 2 set the WAV sample rate to 256, 2560 and 25600,
		 * and any other value leaves the WavFile default.
		 */
		public int range = -1;

		// calibration constant to multiply short data value
		public float measureK = (float)0.0;

		public Signal signal = null;
		/**
		 * Passed on to the chart together with packedSignalRatio; the save, export and print paths
		 * use only the plain signal.
		 */
		public Signal packedSignal = null;
		public double signalDuration = 0.0;
		public int packedSignalRatio = 0;

		public int measureParam = -1;
	}

	/**
	 * The panel itself, so the create methods can build it in the same way as the nested panels.
	 */
	private JPanel mainPanel = this;
	private JPanel workPanel0 = new JPanel();
		private JPanel workPanel01 = new JPanel();
			private T0ControlPanel t0ControlPanel = new T0ControlPanel();
			private DurationControlPanel durationControlPanel = new DurationControlPanel();
		private SignalChartChoosePartPanel signalChartChoosePartPanel = new SignalChartChoosePartPanel();
	private JPanel buttonsPanel0 = new JPanel();
		private JButton exportToExcelButton = new JButton();
		private JButton saveToFileButton = new JButton();
		private JButton printButton = new JButton();

	/**
	 * Stays null until setData is called; the save, export and chart update paths check for null
	 * before reading it.
	 */
	private LocalData localData = null;

	public SignalFramePanel() {
		createMainPanel();

		// Sets the button and control texts once at construction; languageChanged can be called
		// again later to reload them.
		languageChanged();
	}

	private void createMainPanel() {
		JPanel panel = mainPanel;

		panel.setLayout(new BorderLayout());

		panel.add(workPanel0, BorderLayout.CENTER);
		panel.add(buttonsPanel0, BorderLayout.SOUTH);

		createButtonsPanel0();
		createWorkPanel0();
	}

	private void createButtonsPanel0() {
		JPanel panel = buttonsPanel0;

		BzBorder panelBorder = new BzBorder();
		panelBorder.setOuterBevelType(BzBorder.LOWERED);
		EmptyBorder panelInsetsBorder = new EmptyBorder(8, 8, 8, 8);
		panel.setBorder(BorderFactory.createCompoundBorder(panelBorder, panelInsetsBorder));

		// One row of three equal cells with an 8-pixel horizontal gap, so the buttons share the
		// width evenly.
		panel.setLayout(new GridLayout(1, 3, 8, 0));

		panel.add(exportToExcelButton);
		panel.add(saveToFileButton);
		panel.add(printButton);

		createButton(exportToExcelButton);
		createButton(saveToFileButton);
		createButton(printButton);
	}	

	/**
	 * All three buttons share one listener, and outputButton_actionPerformed routes each event by
	 * its source.
	 */
	private void createButton(JButton button) {
		button.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				outputButton_actionPerformed(e);
			}		
		});
	}

	private void createWorkPanel0() {
		JPanel panel = workPanel0;

		panel.setLayout(new BorderLayout());

		panel.add(workPanel01, BorderLayout.NORTH);
		panel.add(signalChartChoosePartPanel, BorderLayout.CENTER);

		createSignalChartChoosePartPanel();
		createWorkPanel01();
	}

	private void createSignalChartChoosePartPanel() {
		SignalChartChoosePartPanel panel = signalChartChoosePartPanel;
	}

	private void createWorkPanel01() {
		JPanel panel = workPanel01;

		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

		panel.add(t0ControlPanel);
		panel.add(durationControlPanel);

		createTimeControlPanel(t0ControlPanel);
		createTimeControlPanel(durationControlPanel);
	}

	/**
	 * Both time controls report through timeControlPanel_stateChanged, which routes each event by
	 * its source.
	 */
	private void createTimeControlPanel(final TimeControlPanel panel) {
		panel.addTimeChangedListener(new ChangeListener(){
			public void stateChanged(ChangeEvent e) {
				timeControlPanel_stateChanged(e);
			}		
		});
	}

	/**
	 * Reloads every visible text from the resource table and passes the call on to the chart and
	 * both time controls.
	 */
	public void languageChanged() {
		exportToExcelButton.setText(Global.getResourceText(4403));
		saveToFileButton.setText(Global.getResourceText(4400));
		printButton.setText(Global.getResourceText(4412));

		signalChartChoosePartPanel.languageChanged();

		t0ControlPanel.languageChanged();
		durationControlPanel.languageChanged();
	}	

	private void outputButton_actionPerformed(ActionEvent e) {
		Object object = e.getSource();
		if(object==exportToExcelButton) {
			exportToExcelButton_actionPerformed(e);
		}
		// Each check compares by identity against one button, so an event runs exactly one
		// handler.
		if(object==saveToFileButton) {
			saveToFileButton_actionPerformed(e);
		}
		if(object==printButton) {
			printButton_actionPerformed(e);
		}
	}

	private void exportToExcelButton_actionPerformed(ActionEvent e) {
		exportToExcel();
	}

	/**
	 * Asks for a target file with text, WAV and all-files filters, adds a missing extension,
	 * confirms overwriting, and then saves through saveToFile.
	 */
	private void saveToFileButton_actionPerformed(ActionEvent e) {
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setDialogTitle(Global.getResourceText(1163));
		fileChooser.setApproveButtonText(Global.getResourceText(1168));
		fileChooser.setCurrentDirectory(new File(Global.currentPath));
		fileChooser.setAcceptAllFileFilterUsed(false);
		//Add a custom file filters
		AllFilesFilter allFilesFilter = new AllFilesFilter();
		allFilesFilter.setDescription(Global.getResourceText(1160));
		fileChooser.addChoosableFileFilter(allFilesFilter);
		TextFileFilter textFileFilter = new TextFileFilter();
		textFileFilter.setDescription(Global.getResourceText(1234));
		fileChooser.addChoosableFileFilter(textFileFilter);
		WavFileFilter wavFileFilter = new WavFileFilter();
		wavFileFilter.setDescription(Global.getResourceText(1246));
		fileChooser.addChoosableFileFilter(wavFileFilter);

		fileChooser.setFileFilter(textFileFilter);

		setSaveFileChooserText(fileChooser);
		
		int value = fileChooser.showDialog(this, null);
		// The browsed directory is stored and persisted before the approve check, so it is
		// remembered even when the user cancels.
		Global.currentPath = fileChooser.getCurrentDirectory().getAbsolutePath();		
		Global.save();
		if(value!=JFileChooser.APPROVE_OPTION) {
			return;
		}
		File file = fileChooser.getSelectedFile();
		String strfileName = file.getAbsolutePath();
		if (!strfileName.toLowerCase().endsWith(".wav") && !strfileName.toLowerCase().endsWith(".txt"))
		{
			// The extension comes from the selected filter, tested with probe names: if it accepts
			// a name ending in .wav, .wav is appended, otherwise .txt if it accepts that. For
			// "data" with a filter that accepts only .txt, the file becomes "data.txt"; if neither
			// probe is accepted, the name stays as it is and saveToFile returns false, so the
			// error dialog appears.
			if (fileChooser.getFileFilter().accept(new File("a.wav")))
				file = new File(strfileName + ".wav");
			else 
				if (fileChooser.getFileFilter().accept(new File("a.txt")))
					file = new File(strfileName + ".txt");
		}
		
		strfileName = file.getAbsolutePath();
		if(file.exists()) {
			Object[] buttons = new Object[2];
			buttons[0] = Global.getResourceText(1004);
			buttons[1] = Global.getResourceText(1005);
			JOptionPane optionPane = new JOptionPane(
					Global.getResourceText(1178),
					JOptionPane.QUESTION_MESSAGE,
					JOptionPane.DEFAULT_OPTION,
					null,
					buttons,
					buttons[0]
				);
				JDialog dialog = optionPane.createDialog(this, Global.getResourceText(1235));
				dialog.setVisible(true);

				// Any answer other than the first button, including closing the dialog, leaves the
				// existing file untouched.
				if(!buttons[0].equals(optionPane.getValue())) {
					return;
				}
		}

		boolean result = saveToFile(strfileName);
		if(!result) {
			Object[] buttons = new Object[1];
			buttons[0] = Global.getResourceText(1006);
			JOptionPane optionPane = new JOptionPane(
					Global.getResourceText(1174)+strfileName,
					JOptionPane.ERROR_MESSAGE,
					JOptionPane.DEFAULT_OPTION,
					null,
					buttons,
					buttons[0]
				);
				JDialog dialog = optionPane.createDialog(this, Global.getResourceText(1175));
				dialog.setVisible(true);
		}
		else {
			// Advanced only after a successful save.
			Global.registratorExportFileNameIndex++;
		}
	}
	
	/**
	 * Walks a component tree and replaces default English texts in the file chooser with resource
	 * texts. A label starting with "File " or "Files", or ending with "In:", gets its matching
	 * resource text, so a label reading "File Name:" gets the text for resource 1165. A "Cancel"
	 * button is relabelled and every button loses its tooltip.
	 */
	private void setSaveFileChooserText(Component component) {
		if(component instanceof JLabel) {
			JLabel label = (JLabel)component;
			String text = label.getText();
			if(text!=null) {
				if(text.startsWith("File ")) {
					label.setText(Global.getResourceText(1165));
				}
				if(text.startsWith("Files")) {
					label.setText(Global.getResourceText(1166));
				}
				if(text.endsWith("In:")) {
					label.setText(Global.getResourceText(1167));
				}
			}
		}
		else if(component instanceof JButton) {
			JButton button = (JButton)component;
			String text = button.getText();
			if(text!=null) {
				if(text.equalsIgnoreCase("Cancel")) {
					button.setText(Global.getResourceText(1001));
				}
			}
			button.setToolTipText(null);
		}
		else if(component instanceof Container) {
			Container container = (Container)component;
			for(int n=container.getComponentCount()-1; n>=0; n--) {
				Component childComponent = container.getComponent(n);
				setSaveFileChooserText(childComponent);
			}
		}	
	}	

	private void printButton_actionPerformed(ActionEvent e) {
		// Report data takes the stored signal and the window currently set in the two time
		// controls.
		ReportPreviewDialog.LocalData localData2 = new ReportPreviewDialog.LocalData();
		localData2.signal = localData.signal;
		localData2.signalDuration = localData.signalDuration;
		localData2.t0 = t0ControlPanel.getTimeValue();
		localData2.duration = durationControlPanel.getTimeValue();

		localData2.measureK = localData.measureK;
		localData2.measureParam = localData.measureParam;

		ReportPreviewDialog dialog = new ReportPreviewDialog(Global.mainFrame);
		dialog.setWhat(ReportPreviewDialog.SIGNAL_ONLY);
		dialog.setLocalData(localData2);
		try {
			dialog.setVisible(true);
		}
		catch(Exception exception) {
			Object[] buttons = new Object[1];
			buttons[0] = Global.getResourceText(1006);
			JOptionPane optionPane = new JOptionPane(
					Global.getResourceText(2923),
					JOptionPane.ERROR_MESSAGE,
					JOptionPane.DEFAULT_OPTION,
					null,
					buttons,
					buttons[0]
				);
				JDialog errorDialog = optionPane.createDialog(this, Global.getResourceText(2922));
				errorDialog.setVisible(true);
		}
	}

	/**
	 * Routes a time change by its source, so each control updates only its own value in the chart.
	 */
	private void timeControlPanel_stateChanged(ChangeEvent e) {
		Object object = e.getSource();
		if(object==t0ControlPanel) {
			t0ControlPanel_timeChanged(e);
		}
		if(object==durationControlPanel) {
			durationControlPanel_timeChanged(e);
		}
	}

	private void t0ControlPanel_timeChanged(ChangeEvent e) {
		double value = t0ControlPanel.getTimeValue();

		signalChartChoosePartPanel.setT0Value(value);
		// The new value alone does not redraw the chart; updateContents makes it take effect.
		signalChartChoosePartPanel.updateContents();
	}

	private void durationControlPanel_timeChanged(ChangeEvent e) {
		double value = durationControlPanel.getTimeValue();

		signalChartChoosePartPanel.setDurationValue(value);
		signalChartChoosePartPanel.updateContents();
	}

	public void setData(LocalData localData) {
		this.localData = localData;
		updateContents();
	}

	/**
	 * Copies the stored data into the chart's own LocalData; when nothing is stored, the chart
	 * gets the defaults and the maximum time is 0. Both time controls get the signal duration as
	 * their maximum, and their current values are then pushed into the chart before it is redrawn.
	 */
	private void updateContents() {
		SignalChartChoosePartPanel.LocalData localData2 = new SignalChartChoosePartPanel.LocalData();
		if(localData!=null) {
			localData2.signalDuration = localData.signalDuration;
			localData2.measureK = localData.measureK;
			localData2.signal = localData.signal;
			localData2.packedSignal = localData.packedSignal;
			localData2.packedSignalRatio = localData.packedSignalRatio;

			localData2.measureParam = localData.measureParam;
		}
		signalChartChoosePartPanel.setData(localData2);

		double t0MaximumValue = 0.0;
		if(localData!=null) {
			t0MaximumValue = localData.signalDuration;
		}
		t0ControlPanel.setMaximumTimeValue(t0MaximumValue);
		durationControlPanel.setMaximumTimeValue(t0MaximumValue);

		double t0 = t0ControlPanel.getTimeValue();
		double duration = durationControlPanel.getTimeValue();

		signalChartChoosePartPanel.setT0Value(t0);
		signalChartChoosePartPanel.setDurationValue(duration);
		signalChartChoosePartPanel.updateContents();
	}
	
	/**
	 * Collects the signal and the current time window, asks for an Excel file name, adds ".xls"
	 * when the name has no extension, confirms overwriting, and leaves the writing to
	 * ExportToExcelDialog.
	 */
	private void exportToExcel() {
		ExportToExcelDialog.LocalData localData2 = new ExportToExcelDialog.LocalData();
		if(localData!=null) {
			localData2.signal = localData.signal;
			localData2.signalDuration = localData.signalDuration;

			localData2.measureK = localData.measureK;
			localData2.measureParam = localData.measureParam;
		}
		localData2.t0 = t0ControlPanel.getTimeValue();
		localData2.duration = durationControlPanel.getTimeValue();

		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setDialogTitle(Global.getResourceText(1163));
		fileChooser.setApproveButtonText(Global.getResourceText(1168));
		fileChooser.setCurrentDirectory(new File(Global.currentPath));
		fileChooser.setAcceptAllFileFilterUsed(false);
		//Add a custom file filters
		ExcelFileFilter excelFileFilter = new ExcelFileFilter();
		excelFileFilter.setDescription(Global.getResourceText(1249));
		fileChooser.addChoosableFileFilter(excelFileFilter);

		fileChooser.setFileFilter(excelFileFilter);

		setSaveFileChooserText(fileChooser);
		
		int value = fileChooser.showDialog(this, null);
		if(value!=JFileChooser.APPROVE_OPTION) {
			return;
		}


		File file = fileChooser.getSelectedFile();
		String extension = Global.getFileExtension(file);
		if (extension.length() == 0) {
			file = new File(file.getAbsolutePath() + ".xls");
		}
		
		if(file.exists()) {
			Object[] buttons = new Object[2];
			buttons[0] = Global.getResourceText(1004);
			buttons[1] = Global.getResourceText(1005);
			JOptionPane optionPane = new JOptionPane(
					Global.getResourceText(1178),
					JOptionPane.QUESTION_MESSAGE,
					JOptionPane.DEFAULT_OPTION,
					null,
					buttons,
					buttons[0]
				);
			JDialog dialog = optionPane.createDialog(this, Global.getResourceText(1100));
			dialog.setVisible(true);

			Object selection = optionPane.getValue();
			// A dialog closed without a choice returns null, which cancels the export just as the
			// second button does.
			if(selection==null) {
				return;
			}
			if(!buttons[0].equals(selection)) {
				return;
			}
		}

		ExportToExcelDialog dialog = new ExportToExcelDialog(Global.mainFrame);
		dialog.setFileName(file.getAbsolutePath());
		dialog.setWhat(ExportToExcelDialog.SIGNAL_ONLY);
		dialog.setLocalData(localData2);
		dialog.setVisible(true);
	}

	/**
	 * Only the extension, in any letter case, picks the format; any other name fails without
	 * writing anything.
	 */
	private boolean saveToFile(String filename) {
		if(filename.toLowerCase().endsWith(".txt")) {
			return saveToTextFile(filename);
		}
		if(filename.toLowerCase().endsWith(".wav")) {
			return saveToWavFile(filename);
		}
		return false;
	}

	/**
	 * Writes one decimal number per line. With Global.useAdcCode set, the raw sample is written,
	 * otherwise sample times measureK; for a sample of 100 and measureK 0.5 the line is "50.0".
	 * With a null signal an empty file is still created and true is returned; any exception leaves
	 * done false.
	 */
	private boolean saveToTextFile(String filename) {
		if(localData==null) {
			return false;
		}
		Signal signal = localData.signal;
		
		boolean done = false;

		try (FileOutputStream fos = new FileOutputStream(filename)) {
			if (signal != null) {
				int size = signal.length();
				
				// Reads from the start, since earlier reads may have moved the signal's position.
				signal.rewind();
				float factor = 1.0f;
				if (!Global.useAdcCode)
					factor = localData.measureK ;
				
				for(int i=0; i<size; i++) {
					float value = signal.next()*factor;
					StringBuilder line = new StringBuilder("" + value + "\n");
					fos.write(line.toString().getBytes());
				}
			}
			fos.flush();			
			done = true;
		}
		catch(Exception exception) {
		}

		return done;
	}

	private boolean saveToWavFile(String filename) {
		WavFile wavFile = new WavFile();
		switch ((localData==null) ? -1 : localData.range) {
		case 0:
			wavFile.setFrequency(256);
			break;
		case 1:
			wavFile.setFrequency(2560);
			break;
		case 2:
			wavFile.setFrequency(25600);
			break;
		default:
			break;
		}
			
		// With no stored data, a null signal is passed to WavFile.save.
		return wavFile.save(filename, (localData==null) ? null :  localData.signal);
	}

	/**
	 * Calls the handler directly, so the chart gets the new value without relying on a listener
	 * event.
	 */
	public void resetT0() {
		t0ControlPanel.setTimeValue(0.0);
		ChangeEvent changeEvent = new ChangeEvent(t0ControlPanel);
		t0ControlPanel_timeChanged(changeEvent);
	}

	public void resetDuration() {
		double duration = 0.0;
		if(localData!=null) {
			// Resets the window to the whole signal: duration equals the stored signal duration,
			// or 0 without data.
			duration = 1.000*localData.signalDuration;
		}
		durationControlPanel.setTimeValue(duration);
		ChangeEvent changeEvent = new ChangeEvent(durationControlPanel);
		durationControlPanel_timeChanged(changeEvent);
	}
}
