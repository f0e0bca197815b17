/*
 * Shows a modal progress dialog that writes one kind of measurement data to an HSSF (.xls)
 * workbook on a background thread. The caller sets the kind with setWhat, the source with
 * setObject or setLocalData, and the target path with setFileName, then shows the dialog. Opening
 * the dialog starts ExportThread and a 100 ms Swing timer. The thread runs Exporter.export, which
 * fills a sheet, writes the file and updates the shared progress field that the timer copies into
 * the bar. Both the cancel button and the closing event the thread posts end in windowClosing,
 * which sets abort, joins the thread, hides the dialog and shows an error when jobDone is false.
 */
package com.dorteren.vibran2;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileOutputStream;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

class ExportToExcelDialog extends JDialog
{
	// types of data to export
	public static final int DESCRIPTION = 0;
	/**
	 * Each code selects one Exporter method in export(). Any value outside 0 to 6, including the
	 * initial -1 of what, makes export return false, so the dialog shows its error message.
	 */
	public static final int SPECTRUM = 1;
	public static final int REGISTRATOR = 2;
	public static final int SIGNAL_ONLY = 3;
	public static final int SPECTRUM_ONLY = 4;
	public static final int OCTAVE1_ONLY = 5;
	public static final int OCTAVE3_ONLY = 6;

	// restriction by EXCEL size
	private static final int MAX_EXCEL_RAW_COUNT = 65500;
	
	private JPanel mainPanel = new JPanel();
	private JPanel progressPanel0 = new JPanel();
	/**
	 * Its range is 0 to 100, matching the percentage in progress. Only the timer on the event
	 * thread sets it; the export thread never touches it.
	 */
	private BzProgressBar progressBar = new BzProgressBar();
	
	private JPanel buttonsPanel0 = new JPanel();
	/**
	 * This is the only button. It is also the root pane's default button, so Enter cancels the
	 * export.
	 */
	private JButton cancelButton = new JButton();
	
	
	
	// таблица 
	private Java2Excel java2Excel = new Java2Excel();
	
	// what type of data to export
	private int what = -1;
	// object (source of data) to export
	private Object obj = null;
	
	// класс, выполняющий основную работу потока
	private Exporter exporter = new Exporter();
	
	// таймер для отображения прогресса
	private Timer timer = null;
	
	// насколько далеко продвинулся процесс
	private int progress = 0;
	
	// выполняет сохранение в файл в отдельном потоке 
	private ExportThread exportThread = new ExportThread(this);
	
	// признак успешности выполнения работы
	private boolean jobDone = true;
	
	// признак прерывания работы
	private volatile boolean abort = false;

	/**
	 * Source for the four *_ONLY kinds. When it is null, or the array or signal a kind needs is
	 * null, that export returns true without writing any file.
	 */
	private LocalData localData = null;
	
	/**
	 * Every export method opens this path with FileOutputStream, so it must be set before the
	 * dialog is shown.
	 */
	private String m_strFileName;
	
	// ###########################################################################
	public ExportToExcelDialog(Frame parent)
	{
		super(parent);
		
		// Closing the window does nothing by default, so every close goes through windowClosing,
		// which waits for the export thread before hiding.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		// Because the dialog is modal, the caller's setVisible(true) blocks until windowClosing
		// hides the dialog, after the export has finished.
		setModal(true);
		setResizable(false);
		
		setContentPane(mainPanel);
		
		createMainPanel();
		
		useLanguage();
		
		getRootPane().setDefaultButton(cancelButton);
		
		// windowOpened starts the export, and windowClosing ends it. Both run on the event
		// dispatch thread.
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				exportToExcelDialog_windowClosing(e);
			}
			public void windowOpened(WindowEvent e)
			{
				exportToExcelDialog_windowOpened(e);
			}
		});
		
		// Size comes from pack, then the dialog is centred on the screen. For example, a 1920x1080
		// screen and a 272x100 dialog give (1648/2, 980/2) = (824, 490).
		pack();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		setLocation(
				(int)(screenSize.getWidth() - getWidth()) / 2,
				(int)(screenSize.getHeight() - getHeight()) / 2);
		
		// The timer must exist before windowOpened calls timer.start().
		createTimer();
	}
	/**
	 * Must be called before the dialog is shown, because the export thread reads this field.
	 */
	public void setFileName(String strFileName)
	{
		m_strFileName = strFileName;
	}
	// ###########################################################################
	private void createMainPanel()
	{
		// The progress panel fills the centre and the button strip sits at the bottom.
		JPanel panel = mainPanel;
		panel.setLayout(new BorderLayout());
		
		panel.add(progressPanel0, BorderLayout.CENTER);
		panel.add(buttonsPanel0, BorderLayout.SOUTH);
		
		createProgressPanel0();
		
		createButtonsPanel0();
	}
	
	// ###########################################################################
	private void createProgressPanel0()
	{
		JPanel panel = progressPanel0;
		// A 16 pixel empty margin on every side of the bar.
		panel.setBorder(new EmptyBorder(16, 16, 16, 16));
		panel.setLayout(new BzCenterLayout());
		
		panel.add(progressBar);
		
		createProgressBar();
	}
	// ###########################################################################
	private void createProgressBar()
	{
		BzProgressBar bar = progressBar;
		// The painted string is replaced by the timer with text such as "42%".
		bar.setPreferredSize(new Dimension(240, 20));
		bar.setMinimum(0);
		bar.setMaximum(100);
		bar.setStringPainted(true);
	}
	
	// ###########################################################################
	private void createButtonsPanel0()
	{
		JPanel panel = buttonsPanel0;
		BzBorder border1 = new BzBorder();
		border1.setOuterBevelType(BzBorder.LOWERED);
		// A lowered bevel wrapped around an 8 pixel inner margin.
		panel.setBorder(BorderFactory.createCompoundBorder(
				border1, 
				new EmptyBorder(8, 8, 8, 8)));
		panel.setLayout(new FlowLayout());
		
		panel.add(cancelButton);
		
		createButton(cancelButton);
	}
	
	// ###########################################################################
	private void createButton(JButton button)
	{
		// The listener forwards to button_actionPerformed, which dispatches on the event source.
		button.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				button_actionPerformed(e);
			}
		});
	}
	
	// ###########################################################################
	private void button_actionPerformed(ActionEvent e)
	{
		Object source = e.getSource();
		
		if(source == cancelButton)
		{
			cancelButton_actionPerformed(e);
		}
	}
	
	// ###########################################################################
	private void cancelButton_actionPerformed(ActionEvent e)
	{
		// Processes a WINDOW_CLOSING event directly, so cancelling takes the same path as closing
		// the window: set abort, wait for the thread, hide the dialog.
		WindowEvent windowEvent = new WindowEvent(this, WindowEvent.WINDOW_CLOSING);
		processWindowEvent(windowEvent);
	}
	
	// ###########################################################################
	private void useLanguage()
	{
		// The title and button text come from the Global resource table, so they follow the
		// current language.
		setTitle(Global.getResourceText(2800));
		cancelButton.setText(Global.getResourceText(1001));
	}
	
	// ###########################################################################
	private void exportToExcelDialog_windowClosing(WindowEvent e)
	{
		// abort is volatile, so the export loops see it at their next check and stop. join then
		// blocks the event thread until run() returns, and it also makes the thread's write to
		// jobDone visible here. An interrupt while waiting is ignored.
		abort = true;
		try
		{
			// ожидаем завершения работы потока сохранения
			exportThread.join();
		}
		catch(InterruptedException exception) {}
		
		// Hiding the modal dialog lets the caller's setVisible(true) return.
		timer.stop();
		setVisible(false);
		
		// After a cancel, every export method still writes the rows it built so far and returns
		// true unless writing fails, so in that case no message appears.
		if(jobDone) return;
		
		// An error dialog with a single button. It is shown modally over this dialog after the
		// dialog has been hidden.
		Object[] buttons = 
			{
				Global.getResourceText(1006)
			};
		
		JOptionPane optionPane = 
			new JOptionPane(
					Global.getResourceText(2801), 
					JOptionPane.ERROR_MESSAGE, 
					JOptionPane.DEFAULT_OPTION,
					null,
					buttons,
					buttons[0]);
		
		JDialog dialog = optionPane.createDialog(this, Global.getResourceText(2802));
		
		dialog.setVisible(true);
	}
	// ###########################################################################
	private void exportToExcelDialog_windowOpened(WindowEvent e)
	{
		// The thread is created together with the dialog, and a Thread can be started only once,
		// so each dialog instance runs exactly one export.
		exportThread.start();
		timer.start();
	}
	// ###########################################################################
	private void createTimer()
	{
		// A Swing Timer fires on the event thread every 100 ms. This is the only place where the
		// bar is updated.
		timer = new Timer(100, new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					timer_actionPerformed(e);
				}
			});
	}
	
	// ###########################################################################
	private void timer_actionPerformed(ActionEvent e)
	{
		// Copies the shared progress into the bar only when it differs. For example, progress 37
		// gives value 37 and text "37%".
		BzProgressBar bar = progressBar;
		if(bar.getValue() != progress)
		{
			bar.setValue(progress);
			bar.setString(progress + "%");
		}
	}
	
	// ###########################################################################
	public void setWhat(int what)
	{
		// Read by the export thread through Exporter.export, so it must be set before the dialog
		// is shown.
		this.what = what;
	}
	
	// ###########################################################################
	public void setObject(Object obj)
	{
		// For SPECTRUM this must be a SpectrumPanel, because exportSpectrum casts it. The other
		// kinds do not read it.
		this.obj = obj;
	}
	/**
	 * Supplies the data for SIGNAL_ONLY, SPECTRUM_ONLY, OCTAVE1_ONLY and OCTAVE3_ONLY.
	 */
	public void setLocalData(LocalData localData)
	{
		this.localData = localData;
	}
	
	// ###########################################################################
	// ###########################################################################
	// ###########################################################################
	// ###########################################################################
	// класс, выполнябющий собственно сохранение данных в Excel файл
	private class Exporter
	{
		// ###########################################################################
		public boolean export(int what)
		{
			// Each method builds the whole workbook in memory and then writes it to m_strFileName.
			// It returns false only when writing throws.
			switch(what)
			{
				case DESCRIPTION:
					return exportDescription();
				case SPECTRUM:
					return exportSpectrum();
				case REGISTRATOR:
					return exportRegistrator();
				case SIGNAL_ONLY:
					return exportSignalOnly();
				case SPECTRUM_ONLY:
					return exportSpectrumOnly();
				case OCTAVE1_ONLY:
					return exportOctave1Only();
				case OCTAVE3_ONLY:
					return exportOctave3Only();
			}
			return false;
		}
		// ###########################################################################
		private boolean exportDescription()
		{
			// Puts the query description text into cell A1 of a single sheet. There is no abort
			// check, because there is just one cell.
			HSSFWorkbook wb = new HSSFWorkbook();
			HSSFSheet sheet = wb.createSheet();
			HSSFRow row = sheet.createRow(0);
			HSSFCell cell = row.createCell(0);
			cell.setCellValue(new HSSFRichTextString(Global.query.description.text));

			// try-with-resources closes the stream even when write fails. Any exception, including
			// a bad path, returns false.
			try(FileOutputStream fout = new FileOutputStream(m_strFileName))
			{
				wb.write(fout);
				
				progress = 100;
				
				fout.flush();
			}
			catch(Exception exception)
			{
				return false;
			}
			
			progress = 100;
			
			return true;
		}
		// ###########################################################################
		private boolean exportSpectrum()
		{
			HSSFWorkbook wb = new HSSFWorkbook();
			
			HSSFSheet sheet = wb.createSheet();
			
			HSSFRow row;
			HSSFCell cell;
			
			// заголовки первичной таблицы (краткое описание спектров)
			int [] primaryColumnNames = 
				{
					2501, 2502, 2503, 2504,	// дата, время, номер, объект
					2520, 2521, 2522,		// максимальный диапазон, СКЗv, СКЗs
					2515, 2516, 2514, 		// параметр измерения, тип спектра, количество линий
					2517, 2518, 			// оконная функция, количество дампов
					2519					// перекрытие
				};
			
			// выравнивание первичной таблицы
			short[] primaryColumnAlignments = 
				{
					HSSFCellStyle.ALIGN_RIGHT,
					HSSFCellStyle.ALIGN_RIGHT,
					HSSFCellStyle.ALIGN_RIGHT,
					HSSFCellStyle.ALIGN_LEFT,
						
					HSSFCellStyle.ALIGN_RIGHT,
					HSSFCellStyle.ALIGN_RIGHT,
					HSSFCellStyle.ALIGN_RIGHT,
					
					HSSFCellStyle.ALIGN_CENTER,
					HSSFCellStyle.ALIGN_CENTER,
					HSSFCellStyle.ALIGN_RIGHT,
					
					HSSFCellStyle.ALIGN_CENTER,
					HSSFCellStyle.ALIGN_CENTER,
					HSSFCellStyle.ALIGN_RIGHT
				};
			// One style per column, shared by all item rows.
			HSSFCellStyle[] columnStyles = createColumnStyles(wb, primaryColumnAlignments);
				
			// count is the number of item rows in the panel's multi-table. Each item becomes a
			// summary row followed by optional data blocks.
			SpectrumPanel parent = (SpectrumPanel)obj;
			int count = parent.getMultiTableRowCount();
			int num = 0;
			int col = 0;
			
			// Row 0 stays empty and column 0 is never used, so the table starts at B2.
			row = sheet.createRow(0);
			
			++num;
			
			row = sheet.createRow(num);
			
			// сначала только первичная таблица
			for(int i = 0; i < count && !abort; ++i)
			{
				// при каждой разбивке, а также если это нулевой спектр, вывести заголовок,
				// чтобы не пришлось каждый раз скроллить страницу вверх
				if(i == 0 || Global.spectrumExcelSpectrumChoosed 
						|| Global.spectrumExcelOctave1Choosed 
						|| Global.spectrumExcelOctave3Choosed
						|| Global.spectrumExcelSignalChoosed)
				{
					for(int j = 0; j < primaryColumnNames.length; ++j)
					{
						cell = row.createCell(j + 1);
						cell.setCellValue(new HSSFRichTextString(Global.getResourceText(primaryColumnNames[j])));
					}
					
					++num;
					
					row = sheet.createRow(num);
				}
				
				// text[j] fills column j + 1 under header j, so the text array, the names array
				// and the alignments array must stay the same length and in the same order.
				Data.SpectrumItem item = parent.getMultiTableSpectrumItem(i);
				
				String[] text = new String[primaryColumnNames.length];
				
				text[0] = Global.dateToStr(item.date);
				text[1] = Global.timeToStr(item.date);
				text[2] = Global.numberToStr(item.number);
				// The object name is looked up by objEng or objRus according to the current
				// language. Any other language leaves the cell empty.
				text[3] = "";
				if(Global.languageResource.getLanguage().compareToIgnoreCase("english")== 0)
					text[3] = Global.query.objList.getNameById(item.objEng);
				if(Global.languageResource.getLanguage().compareToIgnoreCase("russian") == 0)
					text[3] = Global.query.objList.getNameById(item.objRus);
				text[4] = Global.rangeToStr(item.range);
				text[5] = Global.squareAverageToStr(item.squareAverageV);
				text[6] = Global.squareAverageToStr(item.squareAverageS);
				text[7] = Global.measureParamToStr(item.measureParam);
				text[8] = Global.spectrumTypeToStr(item.spectrumType);
				text[9] = Global.linesCountToStr(item.linesCount);
				text[10] = Global.windowToStr(item.windowType);
				text[11] = Global.dumpsCountToStr(item.dumpsCount);
				text[12] = Global.overlappingToStr(item.overlapping);
				
				for(int j = 0; j < primaryColumnNames.length; ++j)
				{
					cell = row.createCell(j + 1);
					cell.setCellValue(new HSSFRichTextString(text[j]));
					cell.setCellStyle(columnStyles[j]);
				}
				
				// num always points at a freshly created empty row, ready for the next write.
				++num;
				row = sheet.createRow(num); 
				
				// теперь спектр
				if(Global.spectrumExcelSpectrumChoosed && item.spectrum != null)
				{
					// The row just created stays blank as a gap, and the new row takes the labels.
					// Tracing item 0: header at row 1, summary at row 2, gap at row 3, labels at
					// row 4, and then for n lines the data fills rows 5 to 4 + n with frequency in
					// column C and amplitude in column D.
					++num;
					
					row = sheet.createRow(num); //  отступ
					
					// заголовок начинается с колонки 1, данные - с колонки 2
					col = 1;
					
					Spectrum[] spectrum = item.spectrum;
					int n = spectrum.length;
					for(int j = 0; j < n && !abort; ++j)
					{
						// The first pass also writes labels in columns 1 to 3. Every pass puts
						// frequency and amplitude in columns 2 and 3, under the frequency and
						// unit labels.
						if(j == 0)
						{
							row.createCell(col++).setCellValue(new HSSFRichTextString(Global.getResourceText(2803))); // Спектр
							row.createCell(col++).setCellValue(new HSSFRichTextString(Global.getResourceText(2505))); // частота, Гц
							// measureParam 0 to 3 picks the amplitude label. Any other value
							// leaves column D unlabelled.
							switch(item.measureParam)
							{
								case 0:
									row.createCell(col++).setCellValue(new HSSFRichTextString(Global.getResourceText(2523))); // перемещение, мкм
									break;
								case 1:
									row.createCell(col++).setCellValue(new HSSFRichTextString(Global.getResourceText(2524) + "\u00b2" + ")")); // скорость, (мм/с)² 
									break;
								case 2:
									row.createCell(col++).setCellValue(new HSSFRichTextString(Global.getResourceText(2508))); // ускорение
									break;
								case 3:
									row.createCell(col++).setCellValue(new HSSFRichTextString(Global.getResourceText(2507))); // мВ
									break;
							}
							++num;
							row = sheet.createRow(num);
							col = 2;
						}
						row.createCell(col++, HSSFCell.CELL_TYPE_NUMERIC).setCellValue(spectrum[j].frequency);
						row.createCell(col++, HSSFCell.CELL_TYPE_NUMERIC).setCellValue(spectrum[j].amplitude);
						++num;
						row = sheet.createRow(num);
						col = 2;
					}
					
					// Leaves the loop over items, so the remaining items are skipped and the rows
					// built so far are written.
					if(abort) break;
				}
				
				// теперь октава 1
				if(Global.spectrumExcelOctave1Choosed && item.octave1 != null)
				{
					// Same layout as the spectrum block, using the octave1 bands and its own
					// label.
					++num;
					
					row = sheet.createRow(num); //  отступ
					
					// заголовок начинается с колонки 1, данные - с колонки 2
					col = 1;
					
					Spectrum[] spectrum = item.octave1;
					int n = spectrum.length;
					for(int j = 0; j < n && !abort; ++j)
					{
						if(j == 0)
						{
							row.createCell(col++).setCellValue(new HSSFRichTextString(Global.getResourceText(2804))); // Октава 1
							row.createCell(col++).setCellValue(new HSSFRichTextString(Global.getResourceText(2505))); // частота, Гц
							switch(item.measureParam)
							{
								case 0:
									row.createCell(col++).setCellValue(new HSSFRichTextString(Global.getResourceText(2523))); // перемещение, мкм
									break;
								case 1:
									row.createCell(col++).setCellValue(new HSSFRichTextString(Global.getResourceText(2524) + "\u00b2")); // скорость, (мм/с)² 
									break;
								case 2:
									row.createCell(col++).setCellValue(new HSSFRichTextString(Global.getResourceText(2508))); // ускорение
									break;
								case 3:
									row.createCell(col++).setCellValue(new HSSFRichTextString(Global.getResourceText(2507))); // мВ
									break;
							}
							++num;
							row = sheet.createRow(num);
							col = 2;
						}
						row.createCell(col++, HSSFCell.CELL_TYPE_NUMERIC).setCellValue(spectrum[j].frequency);
						row.createCell(col++, HSSFCell.CELL_TYPE_NUMERIC).setCellValue(spectrum[j].amplitude);
						++num;
						row = sheet.createRow(num);
						col = 2;
					}
					
					if(abort) break;
				}
				
				// теперь октава 3
				if(Global.spectrumExcelOctave3Choosed && item.octave3 != null)
				{
					// Same layout again, using the octave3 bands.
					++num;
					
					row = sheet.createRow(num); //  отступ
					
					// заголовок начинается с колонки 1, данные - с колонки 2
					col = 1;
					
					Spectrum[] spectrum = item.octave3;
					int n = spectrum.length;
					for(int j = 0; j < n && !abort; ++j)
					{
						if(j == 0)
						{
							row.createCell(col++).setCellValue(new HSSFRichTextString(Global.getResourceText(2805))); // Октава 3
							row.createCell(col++).setCellValue(new HSSFRichTextString(Global.getResourceText(2505))); // частота, Гц
							switch(item.measureParam)
							{
								case 0:
									row.createCell(col++).setCellValue(new HSSFRichTextString(Global.getResourceText(2523))); // перемещение, мкм
									break;
								case 1:
									row.createCell(col++).setCellValue(new HSSFRichTextString(Global.getResourceText(2524) + "\u00b2")); // скорость, (мм/с)² 
									break;
								case 2:
									row.createCell(col++).setCellValue(new HSSFRichTextString(Global.getResourceText(2508))); // ускорение
									break;
								case 3:
									row.createCell(col++).setCellValue(new HSSFRichTextString(Global.getResourceText(2507))); // мВ
									break;
							}
							++num;
							row = sheet.createRow(num);
							col = 2;
						}
						row.createCell(col++, HSSFCell.CELL_TYPE_NUMERIC).setCellValue(spectrum[j].frequency);
						row.createCell(col++, HSSFCell.CELL_TYPE_NUMERIC).setCellValue(spectrum[j].amplitude);
						++num;
						row = sheet.createRow(num);
						col = 2;
					}
					
					if(abort) break;
				}
				
				// теперь сигнал
				if(Global.spectrumExcelSignalChoosed && item.signal != null)
				{
					MemSignal signal = item.signal;
					int signalLength = signal.length();
					// rewind makes next() start at the first sample.
					signal.rewind();
					
					++num;
					row = sheet.createRow(num); //  отступ
					
					// col stays 2 after the label goes into column B, so the first sample shares
					// the label's row. Each following sample is one row further down, always in
					// column C.
					col = 2;
					
					row.createCell(1).setCellValue(new HSSFRichTextString(Global.getResourceText(2806))); // Сигнал
					
					float measureK = 1.0f;
					
					// With Global.useAdcCode the raw codes are written unchanged. Otherwise each
					// one is scaled, so for example a raw 200 with measureK 0.05 becomes 10.0.
					if(!Global.useAdcCode) measureK = item.measureK;
					
					for(int n = 0; n < signalLength && !abort; ++n)
					{
						row.createCell(col++, HSSFCell.CELL_TYPE_NUMERIC).setCellValue(signal.next() * measureK);
						
						++num;
						row = sheet.createRow(num);
						col = 2;
					}
					
					if(abort) break;
				}
				
				// When any block is chosen, one extra blank row separates this item from the next
				// header.
				if(Global.spectrumExcelSpectrumChoosed 
					|| Global.spectrumExcelOctave1Choosed 
					|| Global.spectrumExcelOctave3Choosed 
					|| Global.spectrumExcelSignalChoosed
				) ++num;
				
				// выводим прогресс
				progress = (i + 1) * 100 / count;
			}
			
			
			try(FileOutputStream fout = new FileOutputStream(m_strFileName))
			{
				wb.write(fout);
				
				// progress reaches 100 only after the workbook has been written to the stream.
				progress = 100;
				
				fout.flush();
			}
			catch(Exception exception)
			{
				return false;
			}
			
			return true;
		}
		// ###########################################################################
		private boolean exportRegistrator()
		{
			HSSFWorkbook wb = new HSSFWorkbook();
			
			HSSFSheet sheet = wb.createSheet();
			
			HSSFRow row;
			
			HSSFCell cell;
			
			// заголовки первичной таблицы (краткое описание сигналов)
			int [] primaryColumnNames = 
				{
					2601, 2602, 2603, 2604,	// дата, время, продолжительность, объект
					2605					// максимальный диапазон
				};
			
			// выравнивание первичной таблицы
			short[] primaryColumnAlignments = 
				{
					HSSFCellStyle.ALIGN_RIGHT,
					HSSFCellStyle.ALIGN_RIGHT,
					HSSFCellStyle.ALIGN_RIGHT,
					HSSFCellStyle.ALIGN_LEFT,
					HSSFCellStyle.ALIGN_RIGHT		
				};
			HSSFCellStyle[] columnStyles = createColumnStyles(wb, primaryColumnAlignments);
			
			row = sheet.createRow(0);
			
			// Items come from Global.query.registratorList, not from obj.
			Data.RegistratorList list = Global.query.registratorList;
			int count = list.getCount();
			
			Data.RegistratorItem item;
			// определяем общее количество значений сигнала
			int iAllSignalLength = 0;
			// Total sample count over all items, used as the progress denominator. For example,
			// lengths 40000 and 40000 give 80000, which is capped to 65500.
			for(int i = 0; i < count; ++i)
			{
				item = (Data.RegistratorItem)list.getItem(i);
				int iLength = item.signalLength; 
				iAllSignalLength += iLength;
			}
			// Если оно привышает 65500, то ограничиваем его
			if(iAllSignalLength > MAX_EXCEL_RAW_COUNT) iAllSignalLength = MAX_EXCEL_RAW_COUNT; 
			
			// Row 0 stays empty; the first header goes to row 1.
			int row_num = 1; 
			// Labelled block: break no jumps from the sample loop straight to writing the file.
			no:
			{
				row = sheet.createRow(row_num);

				int iSignalLengthLoaded = 0;
				for(int i = 0; i < count && !abort; ++i)
				{
					// при каждой разбивке, а также если это нулевой сигнал, вывести заголовок,
					// чтобы не пришлось каждый раз скроллить страницу вверх
					if(i == 0 || Global.registratorExcelSignalChoosed)
					{
						for(int j = 0; j < primaryColumnNames.length; ++j)
						{
							cell = row.createCell(j + 1);
							cell.setCellValue(new HSSFRichTextString(Global.getResourceText(primaryColumnNames[j])));
						}
						
						++row_num;
						
						row = sheet.createRow(row_num);
					}
					
					item = (Data.RegistratorItem)list.getItem(i);
					
					String[] text = new String[primaryColumnNames.length];
					
					text[0] = Global.dateToStr(item.date);
					text[1] = Global.timeToStr(item.date);
					// The duration is computed from the sample count and the item's range, not
					// stored.
					text[2] = Global.durationToStr(Global.calcDuration(item.signalLength, item.range));
					text[3] = "";
					if(Global.languageResource.getLanguage().compareToIgnoreCase("english")== 0)
						text[3] = Global.query.objList.getNameById(item.objEng);
					if(Global.languageResource.getLanguage().compareToIgnoreCase("russian") == 0)
						text[3] = Global.query.objList.getNameById(item.objRus);
					text[4] = Global.rangeToStr(item.range);
					
					for(int j = 0; j < primaryColumnNames.length; ++j)
					{
						cell = row.createCell(j + 1);
						cell.setCellValue(new HSSFRichTextString(text[j]));
						cell.setCellStyle(columnStyles[j]);
					}
					
					++row_num;
					row = sheet.createRow(row_num); 
					
					// теперь сигнал
					FileSignal signal = new FileSignal(Global.getDataFileBinFileName(Global.dataFileName, item.signalId));
					if(Global.registratorExcelSignalChoosed && !signal.isEmpty())
					{
						int signalLength = signal.length();
					
						
						++row_num;
						row = sheet.createRow(row_num); //  отступ
						
						// Samples go in column C, one per row, with the first one on the same row
						// as the label in column B.
						int col = 2;
						
						row.createCell(1).setCellValue(new HSSFRichTextString(Global.getResourceText(2806))); // Сигнал
						
						float measureK = 1.0f;
						
						if(!Global.useAdcCode) measureK = item.measureK;
						
						for(int n = 0; n < signalLength && !abort; ++n)
						{
							row.createCell(col++, HSSFCell.CELL_TYPE_NUMERIC).setCellValue(measureK * signal.next());
							
							// выводим прогресс
							progress = ++iSignalLengthLoaded * 100 / iAllSignalLength;
							
							++row_num;
							
							// Stops once row_num passes 65500, keeping the sheet below the 65536
							// rows an HSSF sheet holds. The check after close() then ends the loop
							// over items as well.
							if(row_num > MAX_EXCEL_RAW_COUNT)
								break;
							
							row = sheet.createRow(row_num);
							
							col = 2;
							if(abort) break;
						}
						signal.close();
						if(row_num > MAX_EXCEL_RAW_COUNT)
							break;
						// On abort, skips the remaining items and goes straight to writing the
						// rows already built.
						if(abort) break no;
						
						++row_num;
						row = sheet.createRow(row_num); // отступ
					}
					else signal.close();
					
					if(Global.registratorExcelSignalChoosed) ++row_num;
				}
			}
			
			try(FileOutputStream fout = new FileOutputStream(m_strFileName))
			{
				wb.write(fout);
				
				progress = 100;
				
				fout.flush();
			}
			catch(Exception exception)
			{
				return false;
			}
			
			return true;
		}
		// ###########################################################################
		// One style a column, shared by every row: a workbook holds at most 4000 styles.
		private HSSFCellStyle[] createColumnStyles(HSSFWorkbook wb, short[] alignments)
		{
			HSSFCellStyle[] styles = new HSSFCellStyle[alignments.length];
			for(int j = 0; j < styles.length; ++j)
			{
				styles[j] = wb.createCellStyle();
				styles[j].setAlignment(alignments[j]);
			}
			return styles;
		}
		// ###########################################################################
		private boolean exportSignalOnly()
		{
			// Returning true means the dialog closes without an error and no file is written.
			if(localData == null) return true;
			if(localData.signal == null) return true;
			
			HSSFWorkbook wb = new HSSFWorkbook();
			
			HSSFSheet sheet = wb.createSheet();
			
			HSSFRow row;
			
			row = sheet.createRow(0);
			
			// The label goes in B1 and the samples go below it in column B.
			switch(localData.measureParam)
			{
				case 0:
					row.createCell(1).setCellValue(new HSSFRichTextString(Global.getResourceText(2523))); // перемещение, мкм
					break;
				case 1:
					row.createCell(1).setCellValue(new HSSFRichTextString(Global.getResourceText(2524) + "\u00b2" + ")")); // скорость, (мм/с)² 
					break;
				case 2:
					row.createCell(1).setCellValue(new HSSFRichTextString(Global.getResourceText(2508))); // ускорение
					break;
				case 3:
					row.createCell(1).setCellValue(new HSSFRichTextString(Global.getResourceText(2507))); // мВ
					break;
			}
			
			Signal signal = localData.signal;
			
			int signalLength = signal.length();
			
			// Converts the time window into sample indices using samples per unit time. For
			// example, length 10000, signalDuration 2.0, t0 0.5 and duration 1.0 give start 2500
			// and end 7500.
			int startIndex = (int)((double)signalLength / localData.signalDuration * localData.t0);
			int endIndex = startIndex + (int)((double)signalLength / localData.signalDuration * localData.duration);

			// Clamps the end so a window running past the signal stops at its last sample.
			if(endIndex > signalLength)
				endIndex = signalLength;
			
			// Positions the signal so next() returns samples from startIndex on.
			signal.setPosition(startIndex);
			int progressSlotCount = (endIndex - startIndex);
			int row_num = 1;
			row = sheet.createRow(row_num);
				float measureK = 1.0f;
				if(!Global.useAdcCode) measureK = localData.measureK;
			// Each pass writes one sample before checking abort, so a cancel keeps every sample
			// written so far.
			for(int i = startIndex; i < endIndex; ++i)
			{
				row.createCell(1, HSSFCell.CELL_TYPE_NUMERIC).setCellValue(measureK * signal.next());
				
				// выводим прогресс
				progress = (i - startIndex + 1) * 100 / progressSlotCount;
				++row_num;
				row = sheet.createRow(row_num);
				
				if(abort) break;
			}
			
			try(FileOutputStream fout = new FileOutputStream(m_strFileName))
			{
				wb.write(fout);
				
				progress = 100;
				
				fout.flush();
			}
			catch(Exception e)
			{
				// The stack trace goes to standard error, and the dialog shows its generic error.
				e.printStackTrace();
				
				return false;
			}
			
			return true;
		}
		// ###########################################################################
		private boolean exportSpectrumOnly()
		{
			if(localData == null) return true;
			if(localData.spectrum == null) return true;
			
			HSSFWorkbook wb = new HSSFWorkbook();
			
			HSSFSheet sheet = wb.createSheet();
			
			HSSFRow row;
			
			row = sheet.createRow(0);
			
			// A1 holds the frequency label and B1 the amplitude label. Each band then fills one
			// row from row 2, with frequency in column A and amplitude in column B.
			row.createCell(0).setCellValue(
				new HSSFRichTextString(Global.getResourceText(2505))); // частота, Гц
			
			switch(localData.measureParam)
			{
				case 0:
					row.createCell(1).setCellValue(new HSSFRichTextString(Global.getResourceText(2523))); // перемещение, мкм
					break;
				case 1:
					row.createCell(1).setCellValue(new HSSFRichTextString(Global.getResourceText(2524) + "\u00b2" + ")")); // скорость, (мм/с)² 
					break;
				case 2:
					row.createCell(1).setCellValue(new HSSFRichTextString(Global.getResourceText(2508))); // ускорение
					break;
				case 3:
					row.createCell(1).setCellValue(new HSSFRichTextString(Global.getResourceText(2507))); // мВ
					break;
			}
			
			int spectrumLength = localData.spectrum.length;
			
			int row_num = 1;
			row = sheet.createRow(row_num);
			for(int i = 0; i < spectrumLength; ++i)
			{
				row.createCell(0, HSSFCell.CELL_TYPE_NUMERIC).setCellValue(localData.spectrum[i].frequency);
				row.createCell(1, HSSFCell.CELL_TYPE_NUMERIC).setCellValue(localData.spectrum[i].amplitude);
				
				// выводим прогресс
				progress = (i + 1) * 100 / spectrumLength;
				++row_num;
				row = sheet.createRow(row_num);
				
				if(abort) break;
			}
			
			try(FileOutputStream fout = new FileOutputStream(m_strFileName))
			{
				wb.write(fout);
				
				progress = 100;
				
				fout.flush();
			}
			catch(Exception e)
			{
				e.printStackTrace();
				
				return false;
			}
			return true;
		}
		// ###########################################################################
		private boolean exportOctave1Only()
		{
			if(localData == null) return true;
			if(localData.octave1 == null) return true;
			
			HSSFWorkbook wb = new HSSFWorkbook();
			
			HSSFSheet sheet = wb.createSheet();
			
			HSSFRow row;
			
			row = sheet.createRow(0);
			
			// Same two-column layout as exportSpectrumOnly, using the octave1 bands.
			row.createCell(0).setCellValue(
				new HSSFRichTextString(Global.getResourceText(2505))); // частота, Гц
			
			switch(localData.measureParam)
			{
				case 0:
					row.createCell(1).setCellValue(new HSSFRichTextString(Global.getResourceText(2523))); // перемещение, мкм
					break;
				case 1:
					row.createCell(1).setCellValue(new HSSFRichTextString(Global.getResourceText(2524) + "\u00b2" + ")")); // скорость, (мм/с)² 
					break;
				case 2:
					row.createCell(1).setCellValue(new HSSFRichTextString(Global.getResourceText(2508))); // ускорение
					break;
				case 3:
					row.createCell(1).setCellValue(new HSSFRichTextString(Global.getResourceText(2507))); // мВ
					break;
			}
			
			int octave1Length = localData.octave1.length;
			
			int row_num = 1;
			row = sheet.createRow(row_num);
			for(int i = 0; i < octave1Length; ++i)
			{
				row.createCell(0, HSSFCell.CELL_TYPE_NUMERIC).setCellValue(localData.octave1[i].frequency);
				row.createCell(1, HSSFCell.CELL_TYPE_NUMERIC).setCellValue(localData.octave1[i].amplitude);
				
				// выводим прогресс
				progress = (i + 1) * 100 / octave1Length;
				++row_num;
				row = sheet.createRow(row_num);
				
				if(abort) break;
			}
			
			try(FileOutputStream fout = new FileOutputStream(m_strFileName))
			{
				wb.write(fout);
				
				progress = 100;
				
				fout.flush();
			}
			catch(Exception e)
			{
				e.printStackTrace();
				
				return false;
			}
			return true;
		}
		// ###########################################################################
		private boolean exportOctave3Only()
		{
			if(localData == null) return true;
			if(localData.octave3 == null) return true;
			
			HSSFWorkbook wb = new HSSFWorkbook();
			
			HSSFSheet sheet = wb.createSheet();
			
			HSSFRow row;
			
			row = sheet.createRow(0);
			
			// Same two-column layout again, using the octave3 bands.
			row.createCell(0).setCellValue(
				new HSSFRichTextString(Global.getResourceText(2505))); // частота, Гц
			
			switch(localData.measureParam)
			{
				case 0:
					row.createCell(1).setCellValue(new HSSFRichTextString(Global.getResourceText(2523))); // перемещение, мкм
					break;
				case 1:
					row.createCell(1).setCellValue(new HSSFRichTextString(Global.getResourceText(2524) + "\u00b2" + ")")); // скорость, (мм/с)² 
					break;
				case 2:
					row.createCell(1).setCellValue(new HSSFRichTextString(Global.getResourceText(2508))); // ускорение
					break;
				case 3:
					row.createCell(1).setCellValue(new HSSFRichTextString(Global.getResourceText(2507))); // мВ
					break;
			}
			
			int octave3Length = localData.octave3.length;
			
			int row_num = 1;
			row = sheet.createRow(row_num);
			for(int i = 0; i < octave3Length; ++i)
			{
				row.createCell(0, HSSFCell.CELL_TYPE_NUMERIC).setCellValue(localData.octave3[i].frequency);
				row.createCell(1, HSSFCell.CELL_TYPE_NUMERIC).setCellValue(localData.octave3[i].amplitude);
				
				// выводим прогресс
				progress = (i + 1) * 100 / octave3Length;
				++row_num;
				row = sheet.createRow(row_num);
				
				if(abort) break;
			}
			
			try(FileOutputStream fout = new FileOutputStream(m_strFileName))
			{
				wb.write(fout);
				
				progress = 100;
				
				fout.flush();
			}
			catch(Exception e)
			{
				e.printStackTrace();
				
				return false;
			}
			return true;
		}
	}
	
	
	// ###########################################################################
	// ###########################################################################
	// ###########################################################################
	// ###########################################################################
	
	// класс, в отдельном потоке выполняющий сохранение данных в файл
	private class ExportThread extends Thread
	{
		/**
		 * The dialog that receives the closing event when the export finishes. The constructor
		 * passes this.
		 */
		private JDialog dialog = null;

		// ###########################################################################
		public ExportThread(JDialog dialog)
		{
			this.dialog = dialog;
		}
		
		// ###########################################################################
		public void run()
		{
			try
			{
				// jobDone holds export's result. It is read in windowClosing after join returns.
				jobDone = exporter.export(what);
			}
			catch(RuntimeException exception)
			{
				// Such as a row past the last one a sheet holds (65535): the export fails and
				// the dialog still closes with the error message.
				jobDone = false;
			}
			
			// On abort, windowClosing is already running and waiting in join, so no second closing
			// event is posted.
			if(abort) return;
			
			if(dialog != null)
			{
				// Posting to the system event queue makes windowClosing run on the event dispatch
				// thread instead of this thread.
				WindowEvent event = new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING);
				EventQueue queue = Toolkit.getDefaultToolkit().getSystemEventQueue();
				queue.postEvent(event);
			}
		}
	}
	/**
	 * Filled by the caller for the *_ONLY kinds and read only by the export thread.
	 */
	public static class LocalData
	{
		public Signal signal = null;
		/**
		 * signalDuration, t0 and duration are used only in ratios, so they just need to share one
		 * time unit.
		 */
		public double signalDuration = 0.0;
		
		public double t0 = 0.0;
		public double duration = 0.0;
		
		/**
		 * Scales each sample only when Global.useAdcCode is false.
		 */
		public float measureK = 0.0f;
		
		/**
		 * 0 to 3 picks the amplitude header. The default of -1 leaves that header cell empty.
		 */
		public int measureParam = -1;
		public Spectrum[] spectrum = null;
		public Spectrum[] octave1 = null;
		public Spectrum[] octave3 = null;
	}
}
