/*
 * Runs a modal progress dialog that downloads spectrum and registrator records from a vibration
 * device over USB and merges the new ones into the shared Global.data lists. The constructor
 * builds the UI, starts a 100 ms Swing timer and opens the device through a UsbDataReader. Opening
 * the window starts that reader thread, and the thread posts a window-closing event when it
 * finishes. Closing sets m_bAbort, joins the thread, closes the connection and stops the timer,
 * after which the caller reads isJobDone, getError and getErrorString. The reader thread writes
 * progress and totalReadBytes, and the timer copies them into the bar and label on the event
 * thread; records whose timestamp is already in the lists are counted as matched and not
 * downloaded again.
 */
package com.dorteren.vibran2;

import ch.ntb.usb.USBException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.text.NumberFormat;
import java.util.GregorianCalendar;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;

/**
 * Класс диалогового окна чтения данных из прибора
 *
 */
class ReadDialog extends JDialog
{
	/**
	 * Индекс ошибки - таймаут на выполнение USB операции
	 */
	public static final int TIMEOUT_ERROR  = 1;
	
	/**
	 * Индекс ошибки - неверное устройство
	 */
	public static final int WRONG_DEVICE = 2;

	/**
	 * Индекс ошибки - неверная версия устройства
	 */
	public static final int WRONG_VERSION = 3;

	/**
	 * Индекс ошибки - неверная модель устройства
	 */
	public static final int WRONG_MODEL = 4;
	
	/**
	 * Индекс ошибки - прерывание операции пользователем
	 */
	public static final int USER_ABORT = 5;
	
	/**
	 * Индекс ошибки - прерывание операции из-за того, что во флэш-памяти произошли изменения 
	 */
	public static final int DATA_CHANGED_ERROR = 6;
	
	/**
	 * Индекс ошибки - операция прервана из-за неизвестной проблемы
	 */
	public static final int ANOTHER_ERROR = 7;
	
	private JPanel mainPanel = new JPanel();
	private JPanel progressPanel0 = new JPanel();
	private BzProgressBar progressBar = new BzProgressBar();
	private JLabel readBytesLabel = new JLabel();
	private JPanel buttonsPanel0 = new JPanel();
	private JButton cancelButton = new JButton();

	/**
	 * Fires every 100 ms on the event thread to copy progress and totalReadBytes into the widgets;
	 * stopped in dialog_windowClosing.
	 */
	private Timer timer = null;
	/**
	 * Percent complete, 0 to 100, written by the reader thread and only displayed by the timer.
	 */
	private int progress = 0;
	/**
	 * Set from performRead's result in ReadThread.run; stays false when the connection was not
	 * open or the read failed.
	 */
	private boolean jobDone = false;
	/**
	 * Created in the constructor as a UsbDataReader; its connection is opened before the dialog is
	 * shown, and the thread is started from windowOpened.
	 */
	private ReadThread readThread = null;
	/**
	 * One of the error index constants above, 0 meaning none; set by the reader before it gives
	 * up, or to USER_ABORT by the cancel button.
	 */
	private int error = 0;
	private boolean abort = false;
	
	/**
	 * Set on the event thread when the window closes and polled by UsbDataReader between
	 * transfers; volatile so the reader thread sees the change.
	 */
	private volatile boolean m_bAbort;

	/**
	 * Identification values from the device; -1 until UsbReadThread.read fills them in from the
	 * product specification.
	 */
	private int productId = -1; 
	private int productVersion = -1;
	private int productModel = -1;

	/**
	 * Object tables filled in UsbReadThread.read from getObjects, indexed by the object number
	 * stored in each cell to reach linked ids.
	 */
	private Data.Obj[] objectsEng = null;
	private Data.Obj[] objectsRus = null;
	
	/**
	 * Running count of bytes fetched from the device, shown in the label under the progress bar;
	 * reset to 0 at the start of each read.
	 */
	private long totalReadBytes = 0;
	
	/**
	 * Order matters: the content is built and packed before centering so getSize reflects the real
	 * size, and the connection is opened here, which lets isConnectionOpened be queried before the
	 * modal dialog is shown. The reader thread itself is not started until windowOpened.
	 */
	public ReadDialog(Frame frame) throws HeadlessException
	{	
		super(frame);
		// Closing is routed through dialog_windowClosing so the reader thread is stopped and
		// joined before the window hides.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		setModal(true);
		setResizable(false);
		setContentPane(mainPanel);
		createMainPanel();
		
		// Enter activates Cancel, the dialog's only button.
		getRootPane().setDefaultButton(cancelButton);

		useLanguage();

		addWindowListener(new WindowAdapter()
		{
			public void windowOpened(WindowEvent event)
			{
				dialog_windowOpened(event);
			}

			public void windowClosing(WindowEvent event)
			{
				dialog_windowClosing(event);
			}
		});

		pack();
		
        // Centers on the screen: a 272x100 window on a 1920x1080 screen goes to (824, 490).
        Dimension windowSize = this.getSize();
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        this.setLocation((int)(screenSize.getWidth() - windowSize.getWidth())/2,
        		         (int)(screenSize.getHeight() - windowSize.getHeight())/2);

		createTimer();
		
		readThread = new UsbDataReader();
		
		// A failed open is only printed inside openConnection, so the result shows up as
		// isConnectionOpened returning false.
		readThread.openConnection();
	}

	/**
	 * Progress widgets fill the center and the cancel button sits in a bevelled strip along the
	 * bottom.
	 */
	private void createMainPanel()
	{
		JPanel panel = mainPanel;
		panel.setLayout(new BorderLayout());
		panel.add(progressPanel0, BorderLayout.CENTER);
		panel.add(buttonsPanel0, BorderLayout.SOUTH);
		
		createProgressPanel0();
		createButtonsPanel0();
	}

	private void createProgressPanel0()
	{
		JPanel panel = progressPanel0;
		panel.setBorder(new EmptyBorder(16, 16, 8, 16));
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.add(progressBar);
		panel.add(Box.createVerticalStrut(4));
		panel.add(readBytesLabel);

		createProgressBar();
		createReadBytesLabel();
	}
	
	private void createProgressBar()
	{
		BzProgressBar progressBar = this.progressBar;
		// Fixed 240x20 size with a 0..100 range, matching the percent values held in progress.
		Dimension progressBarDimension = new Dimension(240, 20);
		progressBar.setPreferredSize(progressBarDimension);
		progressBar.setMinimum(0);
		progressBar.setMaximum(100);
		progressBar.setStringPainted(true);
	}
	
	private void createReadBytesLabel()
	{
		JLabel label = readBytesLabel;
		// An unbounded maximum size lets BoxLayout stretch the label across the panel, so center
		// alignment takes effect.
		label.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
		label.setHorizontalAlignment(JLabel.CENTER);
	}
		
	private void createButtonsPanel0()
	{
		JPanel panel = buttonsPanel0;
		BzBorder bevelBorder = new BzBorder();
		bevelBorder.setOuterBevelType(BzBorder.LOWERED);
		EmptyBorder emptyBorder = new EmptyBorder(8, 8, 8, 8);
		panel.setBorder(BorderFactory.createCompoundBorder(bevelBorder, emptyBorder));
		panel.setLayout(new FlowLayout(FlowLayout.CENTER));
		panel.add(cancelButton);

		createButton(cancelButton);
	}

	/**
	 * Buttons share one listener that dispatches on the event source.
	 */
	private void createButton(JButton b)
	{
		b.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				button_actionPerformed(event);
			}
		});
	}

	private void button_actionPerformed(ActionEvent event)
	{
		Object obj = event.getSource();
		
		if (obj == cancelButton)
			cancelButton_actionPerformed(event);
	}
	
	/**
	 * Posts a closing event instead of hiding directly, so cancellation takes the same
	 * abort-and-join path as the window's close box.
	 */
	private void cancelButton_actionPerformed(ActionEvent event)
	{
		error = USER_ABORT;
		closeDialog();
	}
	
	/**
	 * Texts come from Global resource ids; the label starts at zero bytes until the first timer
	 * tick replaces it.
	 */
	private void useLanguage()
	{
		setTitle(Global.getResourceText(2100));

		cancelButton.setText(Global.getResourceText(1001));
		
		readBytesLabel.setText(Global.getResourceText(2111) + "   0 " + Global.getResourceText(2112));
	}
	
	private void createTimer()
	{
		timer = new Timer(100, new ActionListener()
		{	
			public void actionPerformed(ActionEvent event)
			{
				timer_actionPerformed(event);
			}
		});
		
		timer.start();
	}

	/**
	 * Updates the bar only when the value changed, but rebuilds the byte label on every tick,
	 * formatted in the default locale with no fraction digits, so 1234567 shows as 1,234,567 in an
	 * English locale.
	 */
	private void timer_actionPerformed(ActionEvent event)
	{
		BzProgressBar pb = progressBar;
		
		if (pb.getValue() != progress)
		{
			pb.setValue(progress);
			pb.setString(Integer.toString(progress) + "%"); 
		}
		
		NumberFormat format = NumberFormat.getInstance();
		format.setMinimumFractionDigits(0);
		format.setMaximumFractionDigits(0);
		
		readBytesLabel.setText(Global.getResourceText(2111) + "    " + format.format(totalReadBytes) + " " + Global.getResourceText(2112));
	}
	
	/**
	 * Starts the reader once the window is visible; the modal dialog holds its caller until the
	 * reader posts the closing event. An exception from start, such as a second start of the same
	 * thread, is ignored.
	 */
	private void dialog_windowOpened(WindowEvent event)
	{
		try
		{
			readThread.start();
		}
		catch (Exception ex) {}
	}
	
	/**
	 * Runs on the event thread for both normal completion and cancellation: it requests abort,
	 * waits for the reader to leave read, closes the connection, and only then stops the timer and
	 * hides, which releases the modal caller. When the reader posted this event itself,
	 * closeDialog is its last step, so join returns once run ends.
	 */
	private void dialog_windowClosing(WindowEvent event)
	{
		m_bAbort = true;
		
		try
		{
			readThread.join();
		}
		catch (Exception ex) {}

		readThread.closeConnection();
		
		timer.stop();
		setVisible(false);
	}

	/**
	 * Posts WINDOW_CLOSING to the system queue so the shutdown runs on the event thread even when
	 * called from the reader thread.
	 */
	private void closeDialog()
	{
	    WindowEvent windowEvent = new WindowEvent(this, WindowEvent.WINDOW_CLOSING);
	    EventQueue eventQueue = Toolkit.getDefaultToolkit().getSystemEventQueue();
	    eventQueue.postEvent(windowEvent);		
	}
	
	/**
	 * Метод определения наличия открытого соединения с прибором
	 *
	 * @return  true, если соединение с прибором открыто
	 */
	public boolean isConnectionOpened()
	{
		if (readThread != null)
			return readThread.isConnectionOpened();
		else
			return false;
	}
	
	/**
	 * Метод определения успешности выполнения операции чтения
	 *
	 * @return  true, если операция чтения завершена успешно
	 */
	public boolean isJobDone()
	{
		return jobDone;
	}

	/**
	 * Получить текстовое сообщение об ошибке
	 *
	 * @return  текстовое сообщение об ошибке
	 */
	public String getErrorString()
	{
		// Delegates to the reader; UsbDataReader keeps the stack trace text of an unexpected
		// exception here and otherwise returns null.
		return readThread.getErrorString();
	}
	
	/**
	 * Получить код ошибки
	 *
	 * @return  код ошибки
	 */
	public int getError()
	{
		return error;
	}
	
	/*********************************************************************************
	 * 
	 * Класс потока, обеспечивающего чтение данных по шине USB
	 *
	 */
	private class ReadThread extends Thread
	{
		public void openConnection() {}
		
		public void closeConnection() {}
		
		public boolean isConnectionOpened() { return false; }
		
		public String getErrorString() { return ""; }

		/**
		 * Turns the two checked failures into a false result and closes the connection whether or
		 * not read succeeded; the error index set before a throw is what tells the caller why.
		 */
		public boolean performRead()
		{
			boolean result = false;
			
			try
			{
				result = read();
			}
			catch (ReadDialog.FailureException ex) {}
			catch (ReadDialog.WrongPlaceException ex) {}
			
			closeConnection();
			
			return result;
		}
		
		protected boolean read() throws ReadDialog.FailureException, ReadDialog.WrongPlaceException
		{
			return false;
		}
		
		/**
		 * Reads only when the subclass reports an open connection, then posts the dialog's closing
		 * event, so the dialog closes after success, failure or no device.
		 */
		public void run()
		{
			if (isConnectionOpened())
				jobDone = performRead();
			
			closeDialog();
		}
	}
	
	/**
	 * Класс потока, обеспечивающего чтение данных по шине USB 
	 * с помощью функций класса Usb
	 *
	 */
	private class UsbReadThread extends ReadThread
	{
		/**
		 * Connection used by the Usb helper calls. This reader addresses flash directly: it walks
		 * spectrum cells as a chain from spectrumFirstCell and registrator cells by index,
		 * fetching each new cell in bulk and stopping if the device reports flash changes during
		 * the run.
		 */
		private UsbDriverCaller.Handle handle = null;

		/**
		 * Read from the device only for model 2 and set to -1 for other models; copied into every
		 * item this reader creates.
		 */
		private Float lowFrequency = null;

		public boolean isConnectionOpened()
		{
			if (handle == null)
				return false;
			else
				return handle.isValid();
		}

		public void openConnection()
		{
			if (isConnectionOpened())
				return;
			
			handle = Usb.open(null);
		}
		
		public void closeConnection()
		{
			if (isConnectionOpened())
				Usb.close(handle);
		}
		
		protected boolean read() throws ReadDialog.FailureException, ReadDialog.WrongPlaceException
		{
			int[] productSpecification = null;
			Boolean flashChanged = null;
			Integer spectrumUsedCells, registratorUsedCells, spectrumFirstCell, spectrumCellSize,
					spectrumCellsAddr, spectrumDatesAddr, spectrumDateSize;
			Integer registratorCellSize, registratorCellsAddress;
			
			// The device must be recovered before any query; a failure here returns false without
			// setting an error index.
			if (!Usb.recover(handle))
				return false;
				
			productSpecification = Usb.getProductSpecification(handle);
			if (productSpecification == null)
				return false;
			
			productId = productSpecification[0];
			productVersion = productSpecification[1];
			productModel = productSpecification[2];
			
			totalReadBytes = 0;
			
			// Only product id 1 is accepted; version 0x220 and models 1 and 2 are then required,
			// each rejection setting its own error index.
			if (productId != 1)
			{
				error = WRONG_DEVICE;
				closeConnection();
				return false;
			}
			
			switch (productVersion)
			{
			case 0x220:
				break;
			
			default:
				error = WRONG_VERSION;
				throw new FailureException();
			}
			
			switch (productModel)
			{
			case 1:
			case 2:
				break;
				
			default:
				error = WRONG_MODEL;
				throw new FailureException();
			}

			// Clears the device's change flag first, so each later isFlashChanged check reports
			// only changes made during this download.
			flashChanged = Usb.clearFlashChanged(handle);
			if (flashChanged == null)		// Ошибка
				throw new FailureException();
			
			switch (productModel)
			{
			case 2:
				lowFrequency = Usb.getLowFrequency(handle);
				break;
				
			default:
				lowFrequency = new Float(-1);
				break;
			}
			
			if (lowFrequency == null)
				throw new FailureException();
			
			spectrumUsedCells = Usb.getSpectrumUsedCells(handle);
			if (spectrumUsedCells == null)			// Ошибка
				throw new FailureException();
			
			registratorUsedCells = Usb.getRegistratorUsedCells(handle);
			if (registratorUsedCells == null)		// Ошибка
				throw new FailureException();
			
			spectrumCellsAddr = Usb.getSpectrumCellsAddress(handle);
			if (spectrumCellsAddr == null)			// Ошибка
				throw new FailureException();
			
			spectrumDatesAddr = Usb.getSpectrumDatesAddress(handle);
			if (spectrumDatesAddr == null)			// Ошибка
				throw new FailureException();
			
			spectrumCellSize = Usb.getSpectrumCellSize(handle);
			if (spectrumCellSize == null)			// Ошибка
				throw new FailureException();
			
			spectrumDateSize = Usb.getSpectrumDateSize(handle);
			if (spectrumDateSize == null)			// Ошибка
				throw new FailureException();
			
			spectrumFirstCell = Usb.getSpectrumFirstCell(handle);
			if (spectrumFirstCell == null)			// Ошибка
				throw new FailureException();
			
			// Object names are resolved before any cell is parsed because the item builders index
			// objectsRus and objectsEng by each cell's object number.
			Data.Obj[][] objects = getObjects();
			if (objects == null)					// Ошибка
				throw new FailureException();
			
			objectsEng = objects[1];
			objectsRus = objects[0];
			
			// Сначала читаем ячейки спектров
			Integer cell = spectrumFirstCell;
			
			// Each spectrum cell stores the number of the next one, so cell is replaced by
			// cellNext at the end of every iteration, matched or not.
			for (int i = 0; i < spectrumUsedCells; i++)
			{
				// Progress counts cells over both loops: with 10 spectrum and 30 registrator
				// cells, i = 5 gives 5*100/40 = 12.5, truncated to 12.
				if (abort)
					throw new ReadDialog.FailureException();
				else
					progress = (int)((float)i*100/((float)spectrumUsedCells + (float)registratorUsedCells));

				int address;
				
				switch (productModel)
				{
				case 1:
				case 2:
					{
						// Номер следующей ячейки
						address = spectrumCellsAddr + cell * spectrumCellSize + Model001.MEM_SPE_CELL_NEXT;
						// Fields sit at fixed offsets from the cell base spectrumCellsAddr + cell
						// * spectrumCellSize; cell 2 with size 28704 starts 57408 bytes past the
						// array start, and its next-cell word is 3 bytes further.
						Integer cellNext = Usb.getFlashWord(handle, address);
						if (cellNext == null)			// Ошибка
							throw new FailureException();
						
						// Чтение времени создания
						address = spectrumCellsAddr + cell * spectrumCellSize + Model001.MEM_SPE_CELL_TIME;
						byte[] time = Usb.getSpectrumCellTime(handle, address);
						if (time == null)
							throw new FailureException();

						// Номер даты, которой принадлежит ячейка
						address = spectrumCellsAddr + cell * spectrumCellSize + Model001.MEM_SPE_CELL_OWNER;
						Integer owner = Usb.getFlashByte(handle, address);
						if (owner == null)
							throw new FailureException();

						// Чтение даты
						address = Model001.MEM_SPE_DATES_ADDR + owner * Model001.MEM_SPE_DATE_SIZE + Model001.MEM_SPE_DATE;
						// The owner byte selects an entry in the date table at
						// Model001.MEM_SPE_DATES_ADDR with 13-byte entries, so owner 4 reads from
						// 10000 + 52 = 10052.
						byte[] dateBytes = Usb.getSpectrumCellDate(handle, address);
						if (dateBytes == null)
							throw new FailureException();

						// Date bytes are day, month and years since 2000, time bytes hour, minute
						// and second; the month is reduced by one because GregorianCalendar months
						// start at zero.
						GregorianCalendar d = new GregorianCalendar(
								2000 + dateBytes[2], dateBytes[1] - 1, dateBytes[0],
								time[0], time[1], time[2]);
					
						// A record with the same timestamp is already held, so it is counted as
						// matched and its bulk data is not fetched.
						if (Global.data.spectrumList.find(d) >= 0)
						{
							Global.spectrumMatched++;
							Global.spectrumRead++;
						}
						else
						{
							// Доступ к ячейке спектра/сигнала
							final int currentCellSize = Model001.MEM_SPE_CELL_SIZE;
							// Fetches the whole fixed-size cell, Model001.MEM_SPE_CELL_SIZE bytes,
							// from its base address into memory.
							byte[] bytes = getBulk(handle, 
												   spectrumCellsAddr + (cell * spectrumCellSize),
										   		   currentCellSize);
							if (abort || bytes == null)	// Ошибка или запрос отмены операции
								throw new FailureException();
							
							flashChanged = Usb.isFlashChanged(handle);
							if (flashChanged == null)		// Ошибка
								throw new FailureException();
							
							if (flashChanged)				// Во флэш-памяти произошли изменения, выходим с ошибкой
							{
								error = DATA_CHANGED_ERROR;
								throw new FailureException();
							}
							
							createSpectrumItem(Global.data, d, bytes);
							Global.spectrumAdded++;
							Global.spectrumRead++;
							
							// After a new cell is stored, progress counts it as done: i + 1 cells
							// over the total.
							progress = (int)((i+1)*100/((float)spectrumUsedCells + (float)registratorUsedCells));
						}
						
						cell = cellNext;
					}
					break;
					
				default:
					throw new WrongPlaceException();
				}
			}
			
			// Затем читаем ячейки регистратора
			registratorCellsAddress = Usb.getRegistratorGetCellsAddress(handle);
			if (registratorCellsAddress == null)	// Ошибка
				throw new FailureException();
			
			registratorCellSize = Usb.getRegistratorCellSize(handle);
			if (registratorCellSize == null)	// Ошибка
				throw new FailureException();

			// Registrator cells form a plain array indexed by i, unlike the spectrum chain.
			for (int i = 0; i < registratorUsedCells; i++)
			{
				if (abort)
					throw new ReadDialog.FailureException();
				else
					progress = (int)((float)(spectrumUsedCells + i)*100/((float)spectrumUsedCells + (float)registratorUsedCells));
				
				int address;
								
				switch (productModel)
				{
				case 1:
				case 2:
					{
						// Доступ к ячейке даты-времени
						address = registratorCellsAddress + i * registratorCellSize + Model001.MEM_REG_CELL_DATE;
						byte[] date = Usb.getRegistratorCellDate(handle, address);
						if (date == null)		// Ошибка
							throw new FailureException();
						
						// Доступ к ячейке даты-времени (только время)
						address = registratorCellsAddress + i * registratorCellSize + Model001.MEM_REG_CELL_TIME;
						byte[] time = Usb.getRegistratorCellTime(handle, address);
						if (time == null)		// Ошибка
							throw new FailureException();

						GregorianCalendar d = new GregorianCalendar(
							2000 + (int)date[2], (int)date[1] - 1, (int)date[0], (int)time[0], (int)time[1], (int)time[2]);

						if (Global.data.registratorList.find(d) >= 0)
						{
							Global.registratorMatched++;
							Global.registratorRead++;
						}
						else
						{
							// Чтение данных выбранной ячейки
							address = registratorCellsAddress + i * registratorCellSize;
							// The file name uses the current signalNextId;
							// createRegistratorItemModel001 later takes the same id with a
							// post-increment, so the file written here is the one it opens. A file
							// of that name is deleted first because the rw open in getBulk would
							// keep old bytes past the new end.
							String fileName = Global.getDataFileBinFileName(Global.dataFileName, Data.RegistratorList.signalNextId);
							if (!deleteFile(fileName))
								throw new FailureException();
							
							// The short cell record comes into memory; the long signal is streamed
							// to the file further down.
							byte[] bytes = getBulk(handle, address, registratorCellSize);
							if (abort || bytes == null)	// Запрос отмены операции или ошибка
								throw new FailureException();

							// Указатель на сигнал аккумулятора
							address = registratorCellsAddress + i * registratorCellSize + Model001.MEM_REG_CELL_SIGNAL_PTR;
							final Integer signalPtr = Usb.getRegistratorCellSignalPtr(handle, address);
							if (signalPtr == null)	// Ошибка чтения
								throw new FailureException();

							// Количество точек сигнала
							address = registratorCellsAddress + i * registratorCellSize + Model001.MEM_REG_CELL_DOTS_COUNT;
							final Integer dotsCount = Usb.getRegistratorCellDotsCount(handle, address);
							if (dotsCount == null)	// Ошибка чтения
								throw new FailureException();
							
							// Чтение сигнала с аккумулятора
							address = Model001.MEM_REG_CELLS_REG_ADDR + signalPtr * 512;
							
							// Signals are addressed in 512-byte units from MEM_REG_CELLS_REG_ADDR
							// with two bytes per dot; signalPtr 3 with 1000 dots reads 2000 bytes
							// from 30720000 + 1536 = 30721536.
							if (!getBulk(handle, address, dotsCount * 2, fileName))
								throw new FailureException();
							
							if (abort)
								throw new ReadDialog.FailureException();
							
							flashChanged = Usb.isFlashChanged(handle);
							if (flashChanged == null)		// Ошибка
								throw new FailureException();
							
							if (flashChanged)				// Во флэш-памяти произошли изменения, выходим с ошибкой
							{
								error = DATA_CHANGED_ERROR;
								throw new FailureException();
							}
							
							createRegistratorItem(Global.data, d, bytes);
							Global.registratorAdded++;
							Global.registratorRead++;
							
							progress = (int)((float)(spectrumUsedCells + i + 1)*100/((float)spectrumUsedCells + (float)registratorUsedCells));
						}
					}
					break;
					
				default:
					throw new WrongPlaceException();
				}
			}
			
			// Reached only when every spectrum and registrator cell was either matched or stored.
			return true;
		}
	
/******************************************************************************************
 * 
 * Функции блочного чтения
 * 
 */
		public byte[] getBulk(UsbDriverCaller.Handle handle, int address, int sizeToRead)
		{
			// Splits the request into transfers of at most packetSize, 16 KB: 28704 bytes become
			// 16384 then 12320. Each transfer sets the bulk size and start address, then reads
			// until the block is full; a negative count with error 4000 is retried, while any
			// other error or the abort flag returns null.
			int maxBlockSize = 256;
			int packetSize = 16*1024;
			
			if (Usb.getUsbVer() == 20)
				maxBlockSize = 16*1024;
			
			byte[] result = new byte[sizeToRead];
			byte[] readBytes = new byte[maxBlockSize];
	
			for (int blockIndex = 0; blockIndex < sizeToRead; )
			{
				int blockSize;
				
				if ((sizeToRead - blockIndex) < packetSize)
					blockSize = (sizeToRead - blockIndex);
				else
					blockSize = packetSize;
	
				if (abort)
					return null;
				
				if (!Usb.setBulkSize(handle, blockSize))
					return null;
				
				if (!Usb.startBulk(handle, address))
					return null;
				
				int byteIndex = 0;
				
				while (byteIndex < blockSize)
				{
					int byteCount = Usb.read(handle, readBytes, blockSize, 4000); 
					
					if (byteCount < 0)
					{
						if (Usb.getError() != 4000)	// Не таймаут
							return null;
					}
					else
					{
						// Copies only up to the end of the block, so surplus bytes in one read are
						// dropped; byteIndex also ends the inner while.
						for (int i = 0; i < byteCount && byteIndex != blockSize; i++)
							result[blockIndex + byteIndex++] = readBytes[i];						
					}
				}
				
				// totalReadBytes advances by whole blocks, once each block is complete.
				address += blockSize;
				blockIndex += blockSize;
				
				totalReadBytes += blockSize;
			}
			
			return result;
		}
		
		public boolean getBulk(UsbDriverCaller.Handle handle, int address, int sizeToRead, String fileName)
		{
			// Wraps the stream variant: opens fileName in rw mode, closes it afterwards whatever
			// the outcome, and deletes the file when the transfer failed so no partial signal is
			// left.
			RandomAccessFile file = null;
			boolean result = false;
			
			try
			{
				file = new RandomAccessFile(fileName, "rw");
			}
			catch (Exception ex)
			{
				return false;
			}
			
			result = getBulk(handle, address, sizeToRead, file);
			
			try
			{
				if (file != null)
					file.close();
			}
			catch (Exception eex) {}
			
			if (result)
				return true;
			else
			{
				deleteFile(fileName);
				return false;
			}
		}
		
		public boolean getBulk(UsbDriverCaller.Handle handle, int address, int sizeToRead, RandomAccessFile dataFile)
		{
			// Same chunking as the array version, but each read is appended straight to dataFile
			// at its current position; a write exception ends the transfer with false.
			int maxBlockSize = 256;
			int packetSize = 16*1024;
			
			if (Usb.getUsbVer() == 20)
				maxBlockSize = 16*1024;
			
			byte[] readBytes = new byte[maxBlockSize];

			for (int blockIndex = 0; blockIndex < sizeToRead; )
			{
				int blockSize;
				
				if ((sizeToRead - blockIndex) < packetSize)
					blockSize = (sizeToRead - blockIndex);
				else
					blockSize = packetSize;

				if (abort)
					return false;
				
				if (!Usb.setBulkSize(handle, blockSize))
					return false;
				
				if (!Usb.startBulk(handle, address))
					return false;
				
				int byteIndex = 0;
				
				while (byteIndex < blockSize)
				{
					int byteCount = Usb.read(handle, readBytes, blockSize, 4000); 
					
					if (byteCount < 0)
					{
						if (Usb.getError() != 4000)	// Не таймаут
							return false;
					}
					else
					{
						try
						{
							dataFile.write(readBytes, 0, byteCount);
							// byteIndex counts bytes written, so the inner loop ends once the
							// device has delivered blockSize bytes.
							byteIndex += byteCount;
						}
						catch (Exception ex)
						{
							return false;
						}
					}
				}
				
				address += blockSize;
				blockIndex += blockSize;
				
				totalReadBytes += blockSize;
			}
			
			return true;
		}

	    /*
	     * Удаление файла
	     */
		private boolean deleteFile(String fileName)
		{
			// A missing file counts as success; otherwise File.delete decides, so a file that
			// cannot be removed makes the caller fail.
			File file = new File(fileName);
			
			if (file.exists())
				return file.delete();
			else
				return true;
		}

	    /*
	     * Чтение текстовых названий объектов
	     */
		private Data.Obj[][] getObjects() throws WrongPlaceException
		{
			switch (productModel)
			{
			case 1:
				return getObjectsModel001();

			case 2:
				return getObjectsModel002();

			default:
				throw new WrongPlaceException();
			}
		}
		
	    private Data.Obj[][] getObjectsModel001()
	    {
	    	// Builds two parallel 20-entry tables, Russian at index 0 and English at index 1:
	    	// defaults come from the resource files under keys 1000 to 1019, then each non-empty
	    	// name read from the device replaces its default. A null from the device returns null
	    	// before objList is touched.
	    	final int languagesCount = 2;
	    	final int constObjectsCount = 0;
	    	final int varObjectsCount = 20;
	    	final int objectsCount = constObjectsCount + varObjectsCount;

			// Все загруженные объекты
			Data.Obj[][] result = new Data.Obj[languagesCount][];
			
			// Русские названия объектов
			TextResource r = new TextResource("resources/objects_russian.txt");
			r.setLocale(new Locale("ru", ""));
			r.load();
			
			// Русские названия объектов по умолчанию
			Data.Obj[] objects = new Data.Obj[objectsCount];
			result[0] = objects;
			
			for (int i = 0; i < objectsCount; i++)
			{
				Data.Obj obj = new Data.Obj();
				obj.name = r.getValue(Integer.toString(1000 + i));
				obj.checked = false;
				obj.language = "russian";
				
				objects[i] = obj;
			}
			
			// Русские названия изменяемых объектов
			for (int i = constObjectsCount; i < objectsCount; i++)
			{
				// Device slots are numbered from 0 and offset by constObjectsCount, which is zero
				// here, so slot i maps to entry i.
				String name = Usb.getObject(handle, 0, i - constObjectsCount);
				if (name == null)
					return null;
				
				if (name.length() != 0)
					objects[i].name = name;
			}

			// Английские названия объектов
			r = new TextResource("resources/objects_english.txt");
			r.setLocale(new Locale("en", ""));
			r.load();
			
			// Английские названия объектов по умолчанию
			objects = new Data.Obj[objectsCount];
			result[1] = objects;
			
			for (int i = 0; i < objectsCount; i++)
			{
				Data.Obj obj = new Data.Obj();
				obj.name = r.getValue(Integer.toString(1000 + i));
				obj.checked = false;
				obj.language = "english";
				
				objects[i] = obj;
			}
			
			// Английские названия изменяемых объектов
			for (int i = constObjectsCount; i < objectsCount; i++)
			{
				String name = Usb.getObject(handle, 1, i - constObjectsCount);
				if (name == null)
					return null;
				
				if (name.length() != 0)
					objects[i].name = name;
			}

			// Связывание объектов
			Data.ObjList objList = Global.data.objList; 
			
			// Each entry is looked up in objList by name and language; a hit reuses that id, a
			// miss gets getLastId() + 1 and is added so later lookups find it.
			for (int iLang = 0; iLang < languagesCount; iLang++)
				for (int i = 0; i < objectsCount; i++)
				{
					Data.Obj obj = result[iLang][i];
					int n = objList.find(obj.name, obj.language);
					
					if (n >= 0)
						obj.id = objList.getItem(n).id;
					else
					{
						obj.id = objList.getLastId() + 1;
						objList.add(obj);
					}
				}

			return result;
	    }
	    
	    private Data.Obj[][] getObjectsModel002()
	    {
	    	// Same steps as getObjectsModel001, except that names come from Usb.getObjectWithDfc.
	    	final int languagesCount = 2;
	    	final int constObjectsCount = 0;
	    	final int varObjectsCount = 20;
	    	final int objectsCount = constObjectsCount + varObjectsCount;

			// Все загруженные объекты
			Data.Obj[][] result = new Data.Obj[languagesCount][];
			
			// Русские названия объектов
			TextResource r = new TextResource("resources/objects_russian.txt");
			r.setLocale(new Locale("ru", ""));
			r.load();
			
			// Русские названия объектов по умолчанию
			Data.Obj[] objects = new Data.Obj[objectsCount];
			result[0] = objects;
			
			for (int i = 0; i < objectsCount; i++)
			{
				Data.Obj obj = new Data.Obj();
				obj.name = r.getValue(Integer.toString(1000 + i));
				obj.checked = false;
				obj.language = "russian";
				
				objects[i] = obj;
			}
			
			// Русские названия изменяемых объектов
			for (int i = constObjectsCount; i < objectsCount; i++)
			{
				String name = Usb.getObjectWithDfc(handle, 0, i - constObjectsCount);
				if (name == null)
					return null;
				
				if (name.length() != 0)
					objects[i].name = name;
			}

			// Английские названия объектов
			r = new TextResource("resources/objects_english.txt");
			r.setLocale(new Locale("en", ""));
			r.load();
			
			// Английские названия объектов по умолчанию
			objects = new Data.Obj[objectsCount];
			result[1] = objects;
			
			for (int i = 0; i < objectsCount; i++)
			{
				Data.Obj obj = new Data.Obj();
				obj.name = r.getValue(Integer.toString(1000 + i));
				obj.checked = false;
				obj.language = "english";
				
				objects[i] = obj;
			}
			
			// Английские названия изменяемых объектов
			for (int i = constObjectsCount; i < objectsCount; i++)
			{
				String name = Usb.getObjectWithDfc(handle, 1, i - constObjectsCount);
				if (name == null)
					return null;
				
				if (name.length() != 0)
					objects[i].name = name;
			}

			// Связывание объектов
			Data.ObjList objList = Global.data.objList; 
			
			for (int iLang = 0; iLang < languagesCount; iLang++)
				for (int i = 0; i < objectsCount; i++)
				{
					Data.Obj obj = result[iLang][i];
					int n = objList.find(obj.name, obj.language);
					
					if (n >= 0)
						obj.id = objList.getItem(n).id;
					else
					{
						obj.id = objList.getLastId() + 1;
						objList.add(obj);
					}
				}

			return result;
	    }
	    
	    /*
	     * Функции создания объектов
	     */
	    private void createSpectrumItem(Data data, GregorianCalendar date, byte[] bytes) throws WrongPlaceException
	    {
	    	switch (productModel)
	    	{
	    	case 1:
	    		createSpectrumItemModel001(data, date, bytes);
	    		break;
	    		
	    	case 2:
	    		createSpectrumItemModel002(data, date, bytes);
	    		break;
	    		
	    	default:
	    		throw new WrongPlaceException();
	    	}
	    }
	    
		private Data.SpectrumItem createSpectrumItemModel001(Data data, GregorianCalendar date, byte[] bytes)
		{
			// Decodes a cell held in memory using Model001 offsets; multi-byte values are
			// little-endian and floats are raw IEEE bits. The object number indexes objectsRus and
			// objectsEng for linked ids, and the finished item is added to data.spectrumList as
			// well as returned.
			final int number = readInt(bytes, Model001.MEM_SPE_CELL_NUMBER, 2);
			final int objNumber = readInt(bytes, Model001.MEM_SPE_CELL_OBJECT, 1);
			final int objRus = objectsRus[objNumber].id;
			final int objEng = objectsEng[objNumber].id;
			final int dumpsCount = readInt(bytes, Model001.MEM_SPE_CELL_DUMPS_COUNT, 1);
			final int linesCount = readInt(bytes, Model001.MEM_SPE_CELL_LINES_COUNT, 1);
			final int measureMode = readInt(bytes, Model001.MEM_SPE_CELL_MEASURE_MODE, 1);
			final int measureParam = readInt(bytes, Model001.MEM_SPE_CELL_MEASURE_PARAM, 1);
			final int overlapping = readInt(bytes, Model001.MEM_SPE_CELL_OVERLAPPING, 1);
			final int range = readInt(bytes, Model001.MEM_SPE_CELL_RANGE, 1);
			final int amplifierValue = readInt(bytes, Model001.MEM_SPE_CELL_AMPLIFIER_VALUE, 1);
			final int spectrumType = readInt(bytes, Model001.MEM_SPE_CELL_SPECTRUM_TYPE, 1);
			final int windowType = readInt(bytes, Model001.MEM_SPE_CELL_WINDOW_TYPE, 1);
			final float measureK = readFloat(bytes, Model001.MEM_SPE_CELL_MEASURE_K);
			final float squareAverageV = readFloat(bytes, Model001.MEM_SPE_CELL_SQUARE_AVERAGE_V);
			final float squareAverageS = readFloat(bytes, Model001.MEM_SPE_CELL_SQUARE_AVERAGE_S);

			// Спектр размера linesCNT
			final int specSize = Global.linesCountToCount(linesCount);
			// specSize comes from the stored line count code through Global.linesCountToCount and
			// sets both the amplitude count and the frequency step.
			final float[] amplitudes = readSpectrum(bytes, Model001.MEM_SPE_CELL_SPECTRUM, specSize);
		
			Spectrum[] spectrum = new Spectrum[specSize];
			for (int i = 0; i < specSize; i++)
			{
				spectrum[i] = new Spectrum(); 
				spectrum[i].amplitude = amplitudes[i];
				spectrum[i].frequency = (float)(i+1)/(specSize/100);
				
				// Пересчет частот исходя из диапазона измерений
				switch (range)
				{
				case 0:		// 100Гц
					break;
					
				case 1:		// 1000Гц
					spectrum[i].frequency *= 10;
					break;
					
				case 2:		// 10000Гц
					spectrum[i].frequency *= 100;
					break;
				
				default:
					break;
				}
			}
			
			// The raw signal length depends on lines, passes and overlap; octave spectra are
			// computed from it only for ranges 0 and 1, otherwise octave1 and octave3 stay null.
			final int signalSize = Global.getDotsCount(linesCount, dumpsCount, overlapping);
			final short[] signal = readSignal(bytes, Model001.MEM_SPE_CELL_SIGNAL, signalSize);
			Spectrum[] octave1 = null;
			Spectrum[] octave3 = null;
			
			switch (range)
			{
			case 0:		// 100Гц
				octave1 = OctaveRange100.calculateOctave1(signal);
				octave3 = OctaveRange100.calculateOctave3(signal);
				break;
				
			case 1:		// 1000Гц
				octave1 = OctaveRange1000.calculateOctave1(signal);
				octave3 = OctaveRange1000.calculateOctave3(signal);
				break;
				
			default:
				break;
			}
			
			// Пересчет октав по коэффициенту
			if (octave1 != null)
				for (int i = 0; i < octave1.length; i++)
					octave1[i].amplitude *= measureK;
			
			// Both octave sets are scaled by the cell's measureK, the same factor stored in the
			// item.
			if (octave3 != null)
				for (int i = 0; i < octave3.length; i++)
					octave3[i].amplitude *= measureK;
			
			// Пересчет октав из V-спектра в S-спектр
			if (measureParam == 3)
			{
				Fft.vSpectrumToSSpectrum(octave1);
				Fft.vSpectrumToSSpectrum(octave3);
			}
			
			Data.SpectrumItem ret = new Data.SpectrumItem();
			ret.date = date;
			ret.number = number;
			ret.objEng = objEng;
			ret.objRus = objRus;
			ret.dumpsCount = dumpsCount;
			ret.linesCount = linesCount;
			ret.measureMode = measureMode;
			ret.measureParam = measureParam;
			ret.overlapping = overlapping;
			ret.range = range;
			ret.amplifierValue = amplifierValue;
			ret.spectrumType = spectrumType;
			ret.windowType = windowType;
			ret.measureK = measureK;
			ret.squareAverageV = squareAverageV;
			ret.squareAverageS = squareAverageS;
			ret.spectrum = spectrum;
			ret.octave1 = octave1;
			ret.octave3 = octave3;
			// Decoded samples stay in memory through MemSignal, while registrator items keep
			// theirs in files.
			ret.signal = new MemSignal(signal);
			
			ret.lowFrequency = lowFrequency;
			
			data.spectrumList.add(ret);
			return ret;
		}

		private Data.SpectrumItem createSpectrumItemModel002(Data data, GregorianCalendar date, byte[] bytes)
		{
			// Model 2 cells share the model 1 layout, so parsing is delegated unchanged.
			Data.SpectrumItem si = createSpectrumItemModel001(data, date, bytes);
			
			return si;
		}
		
		private void createRegistratorItem(Data data, GregorianCalendar date, byte[] bytes) throws WrongPlaceException, FailureException
		{
			switch (productModel)
			{
			case 1:
				createRegistratorItemModel001(data, date, bytes);
				break;

			case 2:
				createRegistratorItemModel002(data, date, bytes);
				break;

			default:
				throw new WrongPlaceException();
			}
		}
		
		private Data.RegistratorItem createRegistratorItemModel001(Data data, GregorianCalendar date, byte[] bytes) throws FailureException
		{
			// Reads the settings from the cell record, then takes the next signal id with a
			// post-increment, matching the file name read() wrote the signal to. A FileSignal over
			// that file supplies the length and is packed with Global.calcPackedSignalRatio and
			// packSignal, then closed before the packed copy is written.
			final int range = readInt(bytes, Model001.MEM_REG_CELL_RANGE, 1);
			final int amplifierValue = readInt(bytes, Model001.MEM_REG_CELL_AMPLIFIER_VALUE, 1);
			final int objNumber = readInt(bytes, Model001.MEM_REG_CELL_OBJECT, 1);
			final int objRus = objectsRus[objNumber].id;
			final int objEng = objectsEng[objNumber].id;
			final float measureK = readFloat(bytes, Model001.MEM_REG_CELL_MEASURE_K);

			int signalId = Data.RegistratorList.signalNextId++;
			final String fileName = Global.getDataFileBinFileName(Global.dataFileName, signalId);
			FileSignal signal = new FileSignal(fileName);

			// Создание элемента данных списка Registrator 
			Data.RegistratorItem ret = new Data.RegistratorItem();
			ret.date = date;
			ret.objEng = objEng;
			ret.objRus = objRus;
			ret.range = range;
			ret.amplifierValue = amplifierValue;
			ret.measureK = measureK;
			ret.signalId = signalId;
			ret.signalLength = signal.length();
			ret.saved = false;
			
			// Входной параметр для расчета спектра
			ret.lowFrequency = lowFrequency;
			
			// Сигнал
			final int signalPackedRatio = Global.calcPackedSignalRatio(signal);
			final short[] signalPacked = Global.packSignal(signal, signalPackedRatio);
			signal.close();
			signal = null;

			FileOutputStream signalPackedData;
			try
			{
				signalPackedData = new FileOutputStream(Global.getDataFilePackedBinFileName(Global.dataFileName, signalId));
			
				byte[] bb = new byte[2];
				for (int i = 0; i < signalPacked.length; i++)
				{
					// Each packed sample is written low byte first: 0x1234 becomes 0x34 then 0x12.
					bb[0] = (byte)(signalPacked[i] & 0x00FF);
					bb[1] = (byte)((signalPacked[i] >> 8) & 0x00FF);
					
					signalPackedData.write(bb);
				}
				
				signalPackedData.close();
			}
			catch (Exception ex) {}
			
			// Exceptions while writing the packed file are caught above, so the item is added
			// either way.
			data.registratorList.add(ret);
			return ret;
		}

		private Data.RegistratorItem createRegistratorItemModel002(Data data, GregorianCalendar date, byte[] bytes) throws FailureException
		{
			Data.RegistratorItem ri = createRegistratorItemModel001(data, date, bytes);
			
			return ri;
		}
	}

	/*********************************************************************************
	 * 
	 * Класс потока, обеспечивающего чтение данных по шине USB 
	 * через USBHandler
	 *
	 */
	private class UsbDataReader extends ReadThread
	{
		/**
		 * MEM_SIZE sizes Global.memory, where readItem assembles one spectrum cell at a time
		 * before createItem parses it. This reader works through the USBHandler singleton by cell
		 * index instead of flash address.
		 */
		final int MEM_SIZE = 97989;
		USBHandler m_usbHandler = USBHandler.getInstance();		
		private String m_strErrorMessage;
		private int m_iDownloadDataSize;
				
		private Float lowFrequency = null;
		
		private static final int RS_FIRST_PART = 0;
		private static final int RS_DATA_SPECTRUM = RS_FIRST_PART + 1;
		private static final int RS_SPECTRUM_SIGNAL1_1 = RS_DATA_SPECTRUM + 1;
		private static final int RS_SIGNAL1_2 = RS_SPECTRUM_SIGNAL1_1 + 1;
		private static final int RS_SIGNAL2_1 = RS_SIGNAL1_2 + 1;
		private static final int RS_SIGNAL2_2 = RS_SIGNAL2_1 + 1;
		private static final int RS_SIGNAL3_1 = RS_SIGNAL2_2 + 1;
		private static final int RS_SIGNAL3_2 = RS_SIGNAL3_1 + 1;
		private static final int RS_SIGNAL4_1 = RS_SIGNAL3_2 + 1;
		private static final int RS_SIGNAL4_2 = RS_SIGNAL4_1 + 1;
		private static final int RS_ALL = RS_SIGNAL4_2 + 1;
		private int m_iReadStage;
		private int m_iCellsReceived;
		private int m_iCellsCount;
		private int m_iDecrementCellsCount;
		private int m_iRegistratorDecrementCellsCount;
		private int m_iBytesRead;
				
		/**
		 * Offsets inside the registrator metadata returned by getDecrementRegistratorCellMetadata;
		 * K2 to K4 follow K1 in 4-byte steps.
		 */
		public static final int MEM_REG_CELL_RANGE = 0;
		public static final int MEM_REG_CELL_OBJECT = 1;
		public static final int MEM_REG_CELL_MEASURE_K1 = 2;
		public static final int MEM_REG_CELL_MEASURE_K2 = 6;
		public static final int MEM_REG_CELL_MEASURE_K3 = 10;
		public static final int MEM_REG_CELL_MEASURE_K4 = 14;
		public static final int MEM_REG_CELL_DECREMENT = 18;
		
		/**
		 * Largest chunk per USB read, used for the two tail reads of a spectrum cell and for each
		 * registrator signal request.
		 */
		private static final int DATA_PART = 10240;
		
		public boolean isConnectionOpened()
		{
			boolean result = false;
			
			if (m_usbHandler != null && m_usbHandler.isOpened())
				result = true;
				
			return result;
		}

		public void openConnection()
		{
			// A failed open is only printed, so callers see it through isConnectionOpened;
			// Global.memory is allocated once and reused by later dialogs.
			if (isConnectionOpened())
				return;
			
			try
			{
				m_usbHandler.open();
			}
			catch (USBException ex)
			{
				ex.printStackTrace();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
			
			if (Global.memory == null)
				Global.memory = new byte[MEM_SIZE];
		}
		
		/**
		 * Sets m_usbHandler to null in every case, so later isConnectionOpened calls return false
		 * and a second close does nothing; performRead and dialog_windowClosing both call it.
		 */
		public void closeConnection()
		{
			try
			{
				if (!isConnectionOpened())
					return;
				
				m_usbHandler.close();
			}
			catch (USBException ex)
			{
				ex.printStackTrace();
			}
			finally
			{
				m_usbHandler = null;
			}			
		}	
		
		public String getErrorString()
		{
			return m_strErrorMessage;
		}
		
		/**
		 * Validates the device, then runs two passes: spectrum cells are fetched whole into
		 * Global.memory and parsed by createItem, then registrator signals are streamed into
		 * RegistratorItemStorage files.
		 */
		public boolean read() throws FailureException
		{
			int productId, productVersion, productModel;

			if (!isConnectionOpened())
				return false;
			
			int[] productSpecification = m_usbHandler.getProductSpecification();
			if (productSpecification == null)
				return false;
			
			productId = productSpecification[0];
			productVersion = productSpecification[1];
			productModel = productSpecification[2];
			
			totalReadBytes = 0;			
			
			// Accepts product id 1, versions 0x220 and 0x221 and model 2 only; each rejection sets
			// its error index and closes the connection.
			if (productId != 1)
			{
				error = WRONG_DEVICE;
				closeConnection();
				return false;
			}
			
			switch (productVersion)
			{
			case 0x220:
			case 0x221:
				break;
			
			default:
				error = WRONG_VERSION;
				closeConnection();
				return false;
			}
			
			switch (productModel)
			{
			case 2:
				break;
			
			default:
				error = WRONG_MODEL;
				closeConnection();
				return false;
			}
			
			lowFrequency = m_usbHandler.getLowFrequency();
			m_iCellsCount = m_usbHandler.getCellsCount();
			
			if (m_iCellsCount == -1)
				return false;
			
			// Для версии 0x220 ячейки регистратора не запрашиваются
			if (productVersion == 0x220)
				m_iRegistratorDecrementCellsCount = 0;
			else
				m_iRegistratorDecrementCellsCount = m_usbHandler.getRegistratorCellsCount();
			
			// -1 from either count call means the query failed.
			if (m_iRegistratorDecrementCellsCount == -1)
				return false;
			
			// No stored records counts as a successful read.
			if (m_iCellsCount == 0 && m_iRegistratorDecrementCellsCount == 0)
			{
				// объектов нет
				return true;
			}
			
			// An estimate of the total used for the percentage: 640 bytes plus 24515 per spectrum
			// cell, plus the handler's registrator data size. With 3 cells and no registrator data
			// it is 640 + 73545 = 74185; 24515 is one readItem transfer of 4035 + 10240 + 10240
			// bytes.
			m_iDownloadDataSize = m_iCellsCount == 0 ? 0 : 640 + 24515 * m_iCellsCount;
			m_iDownloadDataSize += m_iDecrementCellsCount == 0 ? 0 : (m_iCellsCount == 0 ? 640 : 0) + 32416 * m_iDecrementCellsCount;
			m_iDownloadDataSize += m_iRegistratorDecrementCellsCount == 0 ? 0 : m_usbHandler.getRegistratorDecrementDataSize();

			m_iCellsReceived = 0;
			m_iBytesRead = 0;
			
			// Scratch buffer shared by every readItem call; its 30000 bytes cover the largest
			// single read of 10240 bytes.
			byte[] arData = new byte[30000];
			
			// Идентификаторы объектов для английской и русской локализации
			int[] fgeDataObjEng = new int[20];			
			int[] fgeDataObjRus = new int[20];
			byte[] arMetadata = null;
			GregorianCalendar date;

			
			try
			{
				if (m_iCellsCount > 0)
				{
					// Metadata for all cells is fetched once; Analyzer.makeObjArray turns it into
					// objList ids for English (1) and Russian (0), so createItem can map each
					// cell's object number.
					arMetadata = m_usbHandler.getCellsMetadata();
					if (arMetadata == null)
						return false;

					m_iBytesRead += arMetadata.length;
					totalReadBytes = m_iBytesRead;
					
					Analyzer.makeObjArray(Global.data.objList, fgeDataObjEng, 1, "english", arMetadata);
					Analyzer.makeObjArray(Global.data.objList, fgeDataObjRus, 0, "russian", arMetadata);
					progress = (int) ((float)m_iBytesRead * 100 / m_iDownloadDataSize);
				}

				// Statistics counters are reset for the spectrum pass.
				Global.spectrumMatched = 0;
				Global.spectrumRead = 0;
				Global.spectrumAdded = 0;
								
				for (int ia = 0; ia < m_iCellsCount; ia++)
				{
					// Abort is checked before each cell; the handler is told to stop the transfer
					// before returning false.
					if (m_bAbort)
					{
						m_usbHandler.abortDataTransfer();
						return false;
					}
					
					byte[] d = m_usbHandler.getCellDateTime(ia);
					if (d == null)
						return false;
				
					// Bytes run from seconds at index 0 to years since 2000 at index 5; the month
					// is made zero-based for GregorianCalendar.
					date = new GregorianCalendar(2000 + d[5], d[4] - 1, d[3],  d[2], d[1], d[0]);
					
					if (Global.data.spectrumList.find(date) >= 0)
					{
						Global.spectrumMatched++;
						Global.spectrumRead++;
						
						continue;
					}
					
					// readItem leaves the cell's bytes in Global.memory from offset 0, which
					// createItem reads next.
					if (!readItem(arData, ia))
						return false;				
						
					Boolean f = m_usbHandler.isFlashChanged();
					if (f == null)		// Ошибка
						throw new FailureException();
					
					if (f)				// Во флэш-памяти произошли изменения, выходим с ошибкой
					{
						error = DATA_CHANGED_ERROR;
						throw new FailureException();
					}
		
					createItem(Global.data, date, Global.memory, fgeDataObjEng, fgeDataObjRus);
					Global.spectrumAdded++;
					Global.spectrumRead++;
		
				}
								
				// Sorting is done once after the whole pass instead of per insert.
				Global.data.sort();
			}
			catch (FailureException ex)
			{
				// Rethrown so the general handler below does not turn it into ANOTHER_ERROR; the
				// error index set before the throw is kept.
				throw new FailureException();
			}
			catch (Exception ex)
			{				
				// Any other exception is kept as stack trace text for getErrorString and reported
				// as ANOTHER_ERROR.
				StringWriter sw = new StringWriter();
				ex.printStackTrace(new PrintWriter(sw));
				
				m_strErrorMessage = sw.toString();
				error = ANOTHER_ERROR;
				ex.printStackTrace();
				return false;
			}
			
			// Чтение ударов
			try
			{
				Global.registratorMatched = 0;
				Global.registratorRead = 0;
				Global.registratorAdded = 0;
				
				byte[] bf = new byte[30000]; 
	
				for (int ia = 0; ia < m_iRegistratorDecrementCellsCount; ia++)
				{
					if (m_bAbort)
					{
						m_usbHandler.abortDataTransfer();
						return false;					
					}
	
					byte[] d = m_usbHandler.getRegistratorDecrementCellDateTime(ia);
					if (d == null)
						return false;
	
					date = new GregorianCalendar(2000 + d[5], d[4] - 1, d[3], d[2], d[1], d[0]);
					
					if (Global.data.registratorList.find(date) >= 0)
					{
						Global.registratorMatched++;
						Global.registratorRead++;
						
						continue;
					}	
					

					byte[] cellMetadata = m_usbHandler.getDecrementRegistratorCellMetadata(ia);
					
					
					int dotsCount = m_usbHandler.getDecrementRegistratorCellDotsCount(ia);
					if (dotsCount == -1)
						return false;

					// Two bytes per signal dot.
					int dataSize = dotsCount * 2;
					
					// Storage is bound to the current signalNextId, which advances only after the
					// item is created, so a skipped cell does not consume an id.
					RegistratorItemStorage riDataStorage = RegistratorItemStorage.createRegistratorItemStorage(Data.RegistratorList.signalNextId);
					boolean cellRead = false;
					try
					{
						cellRead = readRegItem(riDataStorage, bf, dataSize, ia);
					}
					finally
					{
						// A cell not read to its end leaves no partial signal file behind.
						if (!cellRead)
							riDataStorage.deleteTemporaryFiles();
					}
					if (!cellRead)
						return false;
					
					createRegistratorItem(Global.data, date, cellMetadata, riDataStorage);
					
					Data.RegistratorList.signalNextId++;
					
					Global.registratorAdded++;
					Global.registratorRead++;
				}
								
				Global.data.registratorList.sort();				
				
				return true;
			}
			catch (FailureException ex)
			{
				throw new FailureException();
			}
			catch (Exception ex)
			{				
				StringWriter sw = new StringWriter();
				ex.printStackTrace(new PrintWriter(sw));
				
				m_strErrorMessage = sw.toString();
				error = ANOTHER_ERROR;
				ex.printStackTrace();
				return false;
			}
		}

		private Data.RegistratorItem createRegistratorItem(Data data, GregorianCalendar date, byte[] bytes, RegistratorItemStorage riDataStorage) throws FileNotFoundException, IOException
		{
			// Builds an item from the cell metadata: only the first of the four coefficients is
			// kept, and the byte at MEM_REG_CELL_DECREMENT is stored as measureParam. Object ids
			// are taken from the raw object number, English as is and Russian plus 20, not from
			// the id tables used for spectra.
			int range = Analyzer.readInt(bytes, MEM_REG_CELL_RANGE, 1);
			int objNumber = Analyzer.readInt(bytes, MEM_REG_CELL_OBJECT, 1);
			float measureK = readFloat(bytes, MEM_REG_CELL_MEASURE_K1);
			int measureParam = Analyzer.readInt(bytes, MEM_REG_CELL_DECREMENT, 1);

			// Создание элемента данных списка Registrator
			
			Data.RegistratorItem ret = new Data.RegistratorItem();
			ret.date = date;
			ret.objEng = objNumber;
			ret.objRus = objNumber + 20;
			ret.range = range;			
			ret.measureK = measureK;
			ret.signalId = riDataStorage.getId();
			ret.signalLength = riDataStorage.getSignalLength();
			ret.saved = false;
			ret.measureParam = measureParam;
			
			// Сигнал
			riDataStorage.storePackedSignal();
			
			data.registratorList.add(ret);
			
			return ret;			
		}
		
		/**
		 * Returns false on a handler failure, except error 1, which is raised as TimeoutException.
		 */
		private boolean resetBulk(byte[] arData, int id) throws TimeoutException
		{
					if (!m_usbHandler.resetBulk(id))
					{
						if (m_usbHandler.getError() == 1)
						{
							throw new TimeoutException();
						}
						
						return false;
					}
					
					return true;
		}
		
		/**
		 * Copies iNumber bytes of arData into Global.memory at iCurrIdx; readItem's three reads
		 * total at most 24515 bytes, within MEM_SIZE.
		 */
		private void fillMemory(byte[] arData, int iCurrIdx, int iNumber)
		{
			for (int i = 0; i < iNumber; i++)
				Global.memory[iCurrIdx + i] = arData[i];
		}
		
		private boolean readRegItem(RegistratorItemStorage storage, byte[] arData, int iCnt, int iIdx) throws FileNotFoundException, IOException, FailureException
		{
			// Downloads iCnt bytes of one registrator signal in chunks of at most DATA_PART; 25000
			// bytes go as 10240, 10240 and 4520. Each chunk is requested with a 13-byte command:
			// 0x39, then cell index, total size and current offset as 4-byte fields from
			// UsbDriverCaller.intToBytes.
			int iCurrCnt = 0;
			
			int n;

			// Channel files are closed only after the full signal is stored; on a false return the
			// caller's finally deletes the temporary files.
			storage.openChannelsFiles();
			
			while (iCurrCnt < iCnt)
			{				
				if (iCnt - iCurrCnt < DATA_PART)
					n = iCnt - iCurrCnt;
				else
					n = DATA_PART;
				
				if (m_bAbort)
					return false;
				
				arData[0] = (byte)0x39;
				UsbDriverCaller.intToBytes(iIdx, arData, 1, 4);
				UsbDriverCaller.intToBytes(iCnt, arData, 5, 4);
				UsbDriverCaller.intToBytes(iCurrCnt, arData, 9, 4);
				
				if (m_usbHandler.write(arData, 13, 1000) < 0)
				{
					return false;
				}
				
				// Последний принятый байт - признак изменения данных
				int nBytesRead = m_usbHandler.read(arData, n + 1, 2000) - 1;
				// One extra byte is read after the chunk and excluded from nBytesRead; a nonzero
				// value at index n ends the read with DATA_CHANGED_ERROR.
				if (nBytesRead < 0)
				{
					return false;
				}
				
				if (arData[n] != 0)
				{
					error = DATA_CHANGED_ERROR;
					throw new FailureException();
				}
				
				// Сохранить фрагмент сигнала
				storage.storeBuffer(arData, nBytesRead);					
				
				// The offset advances by the requested chunk size n, which is also what the next
				// request sends as its offset.
				iCurrCnt += n;

				m_iBytesRead += n;					
				
				totalReadBytes = m_iBytesRead;
				progress = (int) ((float)m_iBytesRead * 100 / m_iDownloadDataSize);					
			}
			
			storage.closeChannelsFiles();

			return true;
		}

		private boolean readItem(byte[] arData, int iCellIdx)
		{
			// Fetches one spectrum cell with a 6-byte request, 0x24, the cell index in bytes 1 to
			// 4 and 1 in byte 5, then three reads of up to 4035, 10240 and 10240 bytes, each
			// appended to Global.memory at the running offset. A negative count at any step
			// returns false.
			int iOffset;

			if (m_bAbort)
			{
				m_usbHandler.abortDataTransfer();
				return false;
			}
			
			iOffset = 0; 
			
			arData[0] = (byte)0x24;
			UsbDriverCaller.intToBytes(iCellIdx, arData, 1, 4);
			arData[5] = (byte)1;
			
			int nBytesRead = m_usbHandler.write(arData, 6, 1000);
			if (nBytesRead < 0)
			{
				return false;
			}
			
			nBytesRead = m_usbHandler.read(arData, 4035, 2000);
			if (nBytesRead < 0)
			{
				return false;
			}
			
			fillMemory(arData, iOffset, nBytesRead);				
			iOffset += nBytesRead;					
			
			m_iBytesRead += nBytesRead;
			totalReadBytes = m_iBytesRead;
			
			nBytesRead = m_usbHandler.read(arData, DATA_PART, 2000);
			if (nBytesRead < 0)
			{
				return false;
			}
			
			fillMemory(arData, iOffset, nBytesRead);				
			iOffset += nBytesRead;					
			
			m_iBytesRead += nBytesRead;
			totalReadBytes = m_iBytesRead;
			
			nBytesRead = m_usbHandler.read(arData, DATA_PART, 2000);
			if (nBytesRead < 0)
			{
				return false;
			}
			
			fillMemory(arData, iOffset, nBytesRead);				
			iOffset += nBytesRead;					
			
			m_iBytesRead += nBytesRead;									
			totalReadBytes = m_iBytesRead;
			
			progress = (int) ((float)m_iBytesRead * 100 / m_iDownloadDataSize);
			
			return true;
		}
				
		private void createItem(Data data, GregorianCalendar date, byte[] arData, int[] fgeDataObjEng, int[] fgeDataObjRus)
		{
			// Parses the cell at the start of arData, which is Global.memory, with Analyzer
			// offsets. measureMode and amplifierValue are set to 0; the rest follows the same
			// spectrum, octave and scaling steps as createSpectrumItemModel001.
			int cellAddress = 0;
			
			Data.SpectrumItem spi = new Data.SpectrumItem();
			spi.date = date;
			
			spi.number = Analyzer.readInt(arData, cellAddress + Analyzer.MEM_CELL_NUMBER, 2);
			spi.measureParam = Analyzer.readInt(arData, cellAddress + Analyzer.MEM_CELL_MEASUREPARAM, 1);
			spi.spectrumType = Analyzer.readInt(arData, cellAddress + Analyzer.MEM_CELL_SPECTRUM_TYPE, 1);
			spi.windowType = Analyzer.readInt(arData, cellAddress + Analyzer.MEM_CELL_WINDOW_TYPE, 1);
			spi.range = Analyzer.readInt(arData, cellAddress + Analyzer.MEM_CELL_RANGE, 1);
			spi.dumpsCount = Analyzer.readInt(arData, cellAddress + Analyzer.MEM_DUMPS_COUNT, 1);

			int objNumber = readInt(arData, Analyzer.MEM_CELL_OBJECT, 1);
			// Object numbers of 20 or more fall back to entry 0, keeping the index inside the
			// 20-entry id arrays.
			if (objNumber >= 20)
				objNumber = 0;

			spi.objRus = fgeDataObjRus[objNumber];
			spi.objEng = fgeDataObjEng[objNumber];
			spi.linesCount = Analyzer.readInt(arData, cellAddress + Analyzer.MEM_LINES_COUNT, 1);
			spi.measureMode = 0;
			spi.overlapping = Analyzer.readInt(arData, cellAddress + Analyzer.MEM_CELL_OVERLAPPING, 1);
			spi.amplifierValue = 0;

			spi.measureK = readFloat(arData, cellAddress + Analyzer.MEM_CELL_K0);
			spi.squareAverageV = readFloat(arData, cellAddress + Analyzer.MEM_RMS_DATA);
			spi.squareAverageS = readFloat(arData, cellAddress + Analyzer.MEM_RMS_DATA + 4);
			spi.sensorType = Analyzer.readInt(arData, cellAddress + Analyzer.MEM_SENSOR_TYPE, 1);

			// Спектр размера linesCNT
			final int specSize = Global.linesCountToCount(spi.linesCount);
			final float[] amplitudes = readSpectrum(arData, cellAddress + Analyzer.MEM_CELL_SPECTRUM0, specSize);
		
			Spectrum[] spectrum = new Spectrum[specSize];
			for (int i = 0; i < specSize; i++)
			{
				spectrum[i] = new Spectrum(); 
				spectrum[i].amplitude = amplitudes[i];
				spectrum[i].frequency = (float)(i+1)/(specSize/100);
				
				// Пересчет частот исходя из диапазона измерений
				switch (spi.range)
				{
				case 0:		// 100Гц
					break;
					
				case 1:		// 1000Гц
					spectrum[i].frequency *= 10;
					break;
					
				case 2:		// 10000Гц
					spectrum[i].frequency *= 100;
					break;
				
				default:
					break;
				}
			}
			
			final int signalSize = Global.getDotsCount(spi.linesCount, spi.dumpsCount, spi.overlapping);
			final short[] signal = 	readSignal(arData, cellAddress + Analyzer.MEM_CELL_SIGNAL, signalSize);
			
			Spectrum[] octave1 = null;
			Spectrum[] octave3 = null;

			switch (spi.range)
			{
			case 0:		// 100Гц
				octave1 = OctaveRange100.calculateOctave1(signal);
				octave3 = OctaveRange100.calculateOctave3(signal);
				break;
				
			case 1:		// 1000Гц
				octave1 = OctaveRange1000.calculateOctave1(signal);
				octave3 = OctaveRange1000.calculateOctave3(signal);
				break;
				
			default:
				break;
			}
			
			// Пересчет октав по коэффициенту
			if (octave1 != null)
				for (int i = 0; i < octave1.length; i++)
					octave1[i].amplitude *= spi.measureK;
			
			if (octave3 != null)
				for (int i = 0; i < octave3.length; i++)
					octave3[i].amplitude *= spi.measureK;
			
			// Пересчет октав из V-спектра в S-спектр
			if (spi.measureParam == 3)
			{
				Fft.vSpectrumToSSpectrum(octave1);
				Fft.vSpectrumToSSpectrum(octave3);
			}
			
			spi.spectrum = spectrum;
			spi.octave1 = octave1;
			spi.octave3 = octave3;
			spi.signal = new MemSignal(signal);

			spi.lowFrequency = lowFrequency;
			
			data.spectrumList.add(spi);
		}		
	}

	/**
	 * Checked exceptions used for control flow: FailureException ends a read with the error index
	 * already set, WrongPlaceException marks a model outside the handled cases, and
	 * TimeoutException comes from resetBulk.
	 */
	public static class TimeoutException extends Exception
	{
	}

	public static class FailureException extends Exception
	{
	}

	public static class WrongPlaceException extends Exception
	{
	}

	/*
	 * Чтение числовых значений
	 */
	
	private static int readInt(byte[] arData, int iPos, int size)
	{
		// Assembles size bytes little-endian from iPos: 0x34, 0x12 gives 0x1234 = 4660. Each byte
		// is masked to 0..255 so sign bits do not spread; with size 4 a high top bit makes the
		// result negative.
		int ret = 0;
		
		for (int i = 0; i < size; i++)
			ret |= (arData[iPos + i] & 0xFF) << (i * 8);
		
		return ret;
	}
	
	private static short readShort(byte[] arData, int iPos)
	{
		short ret = 0;
		
		// Little-endian 16-bit value; the narrowing to short makes 0xFF, 0xFF read as -1.
		for (int i = 0; i < 2; i++)
			ret |= (arData[iPos + i] & 0xFF) << (i * 8); 
		
		return ret;		
	}
	
	private static short readShortEx(byte[] arData, int iPos)
	{
		short ret = 0;
		
		// Big-endian variant: the first byte is the high one, so 0x12, 0x34 gives 0x1234.
		ret |= (arData[iPos] & 0xFF) << 8;
		ret |= arData[iPos + 1] & 0xFF;
	
		return ret;		
	}
	
	private static float readFloat(byte[] arData, int iPos)
	{		
		// Reinterprets four little-endian bytes as an IEEE 754 float: 00 00 80 3F gives 1.0.
		return Float.intBitsToFloat(readInt(arData, iPos, 4));
	}

	private static short[] readSignal(byte[] arData, int iPos, int size)
	{
		// Reads size consecutive little-endian shorts, 2 bytes each, so size 10240 consumes 20480
		// bytes.
		short result[] = new short[size];
		
		for (int i = 0; i < size; i++)
		{
			result[i] = readShort(arData, iPos);
			iPos += 2;
		}
		
		return result;
	}
	
	private static float[] readSpectrum(byte[] arData, int iPos, int size)
	{
		// Returns null instead of an empty array for size 0; the callers' loops then run zero
		// times and never index it.
		if (size == 0)
			return null;

		float result[] = new float[size];
		
		for (int i = 0; i < size; i++)
		{
			result[i] = readFloat(arData, iPos);
			iPos += 4;
		}
		
		return result;
	}
	
	/* 
	 * Вспомогательный класс, хранящий смещения конкретной модели Vibran 2
	 */
	
	private static class Model001
	{	
/******************************************************************************************
 * 
 * Общая системная область спектра
 * 
 */
		
		public static final int MEM_SPE_SYS_ADDR = 0x1000;		// Адрес общей системной области спектра
		public static final int MEM_SPE_SYS_SIZE = 9;			// Размер всех системных переменных по спектру: 9 байт
		public static final int MEM_SPE_USED_DATES = 0;			// Количество используемых дат
		public static final int MEM_SPE_DATE_FIRST = 1;			// Первая дата
		public static final int MEM_SPE_DATE_LAST = 2;			// Последняя дата
		public static final int MEM_SPE_USED_CELLS = 3;			// Количество используемых ячеек спектра
		public static final int MEM_SPE_CELL_FIRST = 5;			// Первая ячейка
		public static final int MEM_SPE_CELL_LAST = 7;			// Последняя ячейка

/******************************************************************************************
 * 
 * Системная область дат спектра
 * 
 */
		
		public static final int MEM_SPE_DATE_SYS_ADDR = 5000;	// Адрес системной области дат
		public static final int MEM_SPE_DATE_SYS_SIZE = 200;	// Размер системной области дат
		
/******************************************************************************************
 * 
 * Системная область ячеек спектра
 * 
 */

		public static final int MEM_SPE_CELL_SYS_ADDR = 6000;	// Адрес системной области ячеек спектра
		public static final int MEM_SPE_CELL_SYS_SIZE = 1000;	// Размер системной области ячеек спектра

/******************************************************************************************
 * 
 * Данные по спектру
 * 
 */
		
		public static final int MEM_SPE_DATES_ADDR = 10000;		// Начальный адрес массива дат из блока данных по спектру
		public static final int MEM_SPE_CELLS_ADDR = 20000;		// Начальный адрес массива ячеек из блока данных по спектру
		public static final int MEM_SPE_DATES_SIZE = 200;		// Максимальное количество дат спектров
		public static final int MEM_SPE_CELLS_SIZE = 1000;		// Максимальное количество ячеек спектров

		public static final int MEM_SPE_DATE_SIZE = 13;			// Размер данных по дате в байтах
		
		/**
		 * Equals MEM_SPE_CELL_SIGNAL_LAST: 32 header bytes + 8192 spectrum bytes + 20480 signal
		 * bytes = 28704.
		 */
		public static final int MEM_SPE_CELL_SIZE = 28704;		// Размер данных по ячейке в байтах

/******************************************************************************************
 * 
 * Дата спектра
 * 
 */

		public static final int MEM_SPE_DATE = 0;				// Дата
			
		/* 3 байта даты: день, месяц, год */		
			 
		public static final int MEM_SPE_DATE_PREV = 3;			// Предыдущая дата
		public static final int MEM_SPE_DATE_NEXT = 4;			// Следующая дата
		public static final int MEM_SPE_DATE_CELL_FIRST = 5;	// Первая ячейка
		public static final int MEM_SPE_DATE_CELL_LAST = 7;		// Последняя ячейка
		public static final int MEM_SPE_DATE_CELLS_NUMBER = 9;	// Количество ячеек
		public static final int MEM_SPE_DATE_NUMBER = 11;		// Номер даты
		
/******************************************************************************************
 * 
 * Спектр
 * 
 */
		
		public static final int MEM_SPE_CELL_OWNER = 0;			// Владелец спектра
		public static final int MEM_SPE_CELL_PREV = 1;			// Предыдущая ячейка
		public static final int MEM_SPE_CELL_NEXT = 3;			// Следующая ячейка
		public static final int MEM_SPE_CELL_NUMBER = 5;		// Номер ячейки
		
		public static final int MEM_SPE_CELL_TIME = 7;			// Время 3 байта 0 ч 1 мин 2 с
		
		public static final int MEM_SPE_BASE_CELL_SIZE = 10;		// Базовый размер ячейки
		
			/* общие данные: начало */
		
		public static final int MEM_SPE_CELL_COMMON_FIRST = 10;	// Первый байт общих данных
		
		public static final int MEM_SPE_CELL_OBJECT = 10;		// Объект
		public static final int MEM_SPE_CELL_DUMPS_COUNT = 11;	// Количество проходов
		public static final int MEM_SPE_CELL_LINES_COUNT = 12;	// Количество линий спектра
		public static final int MEM_SPE_CELL_MEASURE_MODE = 13;	// Режим измерения
		public static final int MEM_SPE_CELL_MEASURE_PARAM = 14;	// Измеряемый параметр
		public static final int MEM_SPE_CELL_OVERLAPPING = 15;	// Перекрытие
		public static final int MEM_SPE_CELL_RANGE = 16;		// Диапазон
		public static final int MEM_SPE_CELL_SPECTRUM_TYPE = 17;	// Тип спектра
		public static final int MEM_SPE_CELL_WINDOW_TYPE = 18;	// Тип окна
		/**
		 * Three 4-byte floats at 19, 23 and 27, read with readFloat, ending where the amplifier
		 * byte at 31 starts.
		 */
		public static final int MEM_SPE_CELL_MEASURE_K = 19;
		public static final int MEM_SPE_CELL_SQUARE_AVERAGE_V = 23;
		public static final int MEM_SPE_CELL_SQUARE_AVERAGE_S = 27;
		public static final int MEM_SPE_CELL_AMPLIFIER_VALUE = 31;	// Значение усиления
		
		public static final int MEM_SPE_CELL_COMMON_LAST = 32;	// Конец общих данных
		
			/* общие данные: конец */
			
			/* 8192 байт: данные спектра: начало */
		
		public static final int MEM_SPE_CELL_SPECTRUM_FIRST = 32;	// Первый байт данных спектра
		/**
		 * 8192 bytes hold up to 2048 four-byte amplitudes read by readSpectrum.
		 */
		public static final int MEM_SPE_CELL_SPECTRUM = 32;		// Данные спектра: 8192 байтов
		public static final int MEM_SPE_CELL_SPECTRUM_LAST = 8224;
		
			/* 8192 байт: данные спектра: конец */
			
			/* 20480 байт: данные сигнала: начало */
		
		public static final int MEM_SPE_CELL_SIGNAL_FIRST = 8224;	// Первый байт данных сигнала
		/**
		 * 20480 bytes hold up to 10240 two-byte samples read by readSignal.
		 */
		public static final int MEM_SPE_CELL_SIGNAL = 8224;		// Данные сигнала: 20480 байтов
		public static final int MEM_SPE_CELL_SIGNAL_LAST = 28704;

			/* 20480 байт: данные сигнала: конец */

/******************************************************************************************
 * 
 * Общая системная область регистратора
 * 
 */
		
		public static final int MEM_REG_SYS_ADDR = 30000000;	// Адрес общей системной области регистратора
		public static final int MEM_REG_USED_CELLS = 0;			// Количество используемых ячеек регистратора
		public static final int MEM_REG_FREE_MEM_PTR = 2;		// Адрес свободного блока памяти
		
		public static final int MEM_REG_CELLS_ADDR = 30000100;	// Начальный адрес массива ячеек из блока данных по регистратору

/******************************************************************************************
 * 
 * Параметры ячейки данных по сигналу аккумулятора
 * 
 */

		public static final int MEM_REG_CELL_DATE = 0;				// Дата
		public static final int MEM_REG_CELL_TIME = 3;				// Время удара

		public static final int MEM_REG_CELL_AMPLIFIER_VALUE = 6;	// Значение усиления
		public static final int MEM_REG_CELL_RANGE = 7;				// Диапазон
		public static final int MEM_REG_CELL_OBJECT = 8;			// Объект
		public static final int MEM_REG_CELL_MEASURE_K = 9;		// Коэффициент пересчета
		
		/**
		 * Fields at 13 and 17, four bytes apart, with the cell ending at 21; the pointer counts
		 * 512-byte units from MEM_REG_CELLS_REG_ADDR.
		 */
		public static final int MEM_REG_CELL_SIGNAL_PTR = 13;
		public static final int MEM_REG_CELL_DOTS_COUNT = 17;
		
		public static final int MEM_REG_CELL_SIZE = 21;			// Размер данных по ячейке в байтах
		

		public static final int MEM_REG_CELLS_REG_ADDR = 30720000;
	}
}
