/*
 * Runs a modal progress dialog that writes a list of object names to a USB device on a worker
 * thread and shows progress in a read-only text area. The constructor builds the UI and opens the
 * connection through UsbDataWriter. Opening the window starts the thread. Closing the window,
 * whether by Cancel or the window frame, sets the shared abort flag and joins the thread before
 * hiding. The worker touches no components itself: it posts custom AWTEvents to the system queue,
 * and processEvent, on the event thread, appends text or relabels the button. Callers read
 * isConnectionOpened, isJobDone and getError afterwards.
 */
package com.dorteren.VibranObjects2;

import com.dorteren.vibran2.BzBorder;
import com.dorteren.vibran2.USBHandler;

import ch.ntb.usb.USBException;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.UnsupportedEncodingException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

class WriteDialog extends JDialog {
	private JPanel mainPanel = new JPanel();
	private JPanel writePanel = new JPanel();
	private JScrollPane writeScrollPane = new JScrollPane();
	private JTextArea writeTextArea = new JTextArea();
	private JPanel buttonsPanel = new JPanel();
	private JButton cancelButton = new JButton();
	private WriteThread writeThread = null;
	/**
	 * Volatile because the event thread sets it in dialog_windowClosing while the worker polls it
	 * before each device attempt.
	 */
	private volatile boolean abort=false;
	/**
	 * jobDone and error are written by the worker and read by callers after the modal dialog
	 * returns; by then dialog_windowClosing has joined the thread.
	 */
	private boolean jobDone=false;
	private int error=0;
	
	/**
	 * Codes stored in error and returned by getError; 0 means no error was recorded.
	 */
	public static final int TIMEOUT_ERROR=1;
	public static final int WRONG_DEVICE=2;
	public static final int WRONG_VERSION=3;
	public static final int WRONG_MODEL=4;
	public static final int USER_ABORT=5;
	public static final int NOT_SUPPORTED_LANGUAGE=6;
	public static final int NOT_SUPPORTED_MATERIAL=7;

	public WriteDialog(Frame frame) {
		super(frame);
		setModal(true);
		// A close request only runs dialog_windowClosing, so the dialog cannot disappear while the
		// worker is still talking to the device.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		setContentPane(mainPanel);
		createMainPanel();
		getRootPane().setDefaultButton(cancelButton);
		useLanguage();
		setSize(320, 240);
		validate();
		// Centers the dialog: on a 1920x1080 screen the 320x240 dialog is placed at (800, 420).
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		setLocation(((int)((d.getWidth()-this.getWidth())/2)),
			((int)((d.getHeight()-this.getHeight())/2)));
		
		addWindowListener(new WindowAdapter() {
    			public void windowOpened(WindowEvent e) {dialog_windowOpened(e);}
    			public void windowClosing(WindowEvent e) {dialog_windowClosing(e);}
			});
		
		// The connection is opened before the dialog is shown, so a caller can test
		// isConnectionOpened first; a failed open leaves error set to WRONG_DEVICE.
		writeThread = new UsbDataWriter();
		writeThread.openConnection();
		}
	//------------main panel------------//
	private void createMainPanel() {
		JPanel mp = mainPanel;
		mp.setLayout(new BorderLayout());
		
		mp.add(writePanel, BorderLayout.CENTER);
		mp.add(buttonsPanel, BorderLayout.SOUTH);
		
		createWritePanel();
		createButtonsPanel();
		}
	
	private void createWritePanel() {
		JPanel p = writePanel;
		p.setBorder(new EmptyBorder(8, 8, 8, 8));
		p.setLayout(new BorderLayout());
		
		p.add(writeScrollPane, BorderLayout.CENTER);
		
		createWriteScrollPane();
		}
	
	private void createWriteScrollPane() {
		JScrollPane p = writeScrollPane;
		p.setViewportView(writeTextArea);
		createWriteTextArea();
		}
	
	private void createWriteTextArea() {
		JTextArea ta = writeTextArea;
		Font f = ta.getFont();
		f = new Font(f.getName(), f.getStyle(), 11);
		ta.setFont(f);
		ta.setEditable(false);
		}

	private void createButtonsPanel() {
		JPanel p = buttonsPanel;
		BzBorder bz = new BzBorder();
		bz.setOuterBevelType(BzBorder.LOWERED);
		EmptyBorder eb = new EmptyBorder(8, 8, 8, 8);
		p.setBorder(BorderFactory.createCompoundBorder(bz, eb));
		p.setLayout(new FlowLayout(FlowLayout.CENTER));
		p.add(cancelButton);
		createButton(cancelButton);
		}
	
	private void createButton(JButton btn) {
		btn.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {button_action(e);}
				});
		}
	//------------main panel utils------------//
	private void button_action(ActionEvent e) {
		Object source = e.getSource();
		if (source==cancelButton) cancelButton_action(e);
		}
	
	private void cancelButton_action(ActionEvent e) {
		// Posting WINDOW_CLOSING sends Cancel through the same handler as the window frame, so the
		// abort-and-join step always happens.
		WindowEvent we = new WindowEvent(this, WindowEvent.WINDOW_CLOSING);
		EventQueue q = Toolkit.getDefaultToolkit().getSystemEventQueue();
		q.postEvent(we);
		}
	//------------event handlers------------//
	private void dialog_windowOpened(WindowEvent e) {
		cancelButton.requestFocus();
		writeThread.start(); // ensure this line last in function
		}

	private void dialog_windowClosing(WindowEvent e) {
		abort = true;
		try {
			// Blocks the event thread until the worker ends. The worker sees abort only between
			// attempts, so this waits for the current device call. Text events posted meanwhile
			// are dispatched only after this returns.
			writeThread.join();
			}
		catch (InterruptedException ie) {;}
		setVisible(false);
		}
	
	private void useLanguage() {
		cancelButton.setText(Global.getResourceText(1001));
		setTitle(Global.getResourceText(2300));
		}
	//------------win utils------------//
	public boolean isConnectionOpened() {
		return writeThread.isConnectionOpened();
		}
	
	public boolean isJobDone() {
		return jobDone;
		}
	
	public int getError() {
		return error;
		}
	// events
	public void processEvent(AWTEvent e) {
		if (e instanceof CancelButtonTextChangeEvent)
			changeCancelButtonText((CancelButtonTextChangeEvent)e);
		if (e instanceof WriteTextAreaTextAppendEvent)
			appendTextToWriteTextArea((WriteTextAreaTextAppendEvent)e);
		else super.processEvent(e);
		}
	
	private void changeCancelButtonText(CancelButtonTextChangeEvent e) {
		// The event carries no data; the button always takes resource text 1002 once the worker
		// has finished.
		cancelButton.setText(Global.getResourceText(1002));
		}
	
	private void appendTextToWriteTextArea(WriteTextAreaTextAppendEvent e) {
		// An Integer is looked up as a resource id, a String is appended as it is, and any other
		// type appends nothing.
		if (e.resource == null) return;
		String s = null;
		if (e.resource instanceof Integer)
			s = Global.getResourceText(((Integer)e.resource).intValue());
		if (e.resource instanceof String)
			s = (String)e.resource;
		if (s!=null) writeTextArea.append(s);
		}
	
	private class WriteTextAreaTextAppendEvent extends AWTEvent {
		/**
		 * Ids above AWTEvent.RESERVED_ID_MAX cannot clash with AWT's own event ids.
		 */
		public final static int WRITE_TEXT_AREA_TEXT_APPEND_EVENT=AWTEvent.RESERVED_ID_MAX+20;
		/**
		 * Holds an Integer resource id or a literal String.
		 */
		public Object resource=null;
		public WriteTextAreaTextAppendEvent(Object source, Object resource) {
			super(source, WRITE_TEXT_AREA_TEXT_APPEND_EVENT);
			this.resource=resource;
			}
		}
	
	private class CancelButtonTextChangeEvent extends AWTEvent {
		/**
		 * Differs from the append event's id, but processEvent tells the two apart by type.
		 */
		public final static int CANCEL_BUTTON_TEXT_CHANGE_EVENT=AWTEvent.RESERVED_ID_MAX+10;
		public CancelButtonTextChangeEvent(Object source) {
			super(source, CANCEL_BUTTON_TEXT_CHANGE_EVENT);
			}
		}
	//------------wrappers------------//
	private JDialog getDialog() {return this;}
	//------------write thread------------//
	private class WriteThread extends Thread {
		public boolean isConnectionOpened() {return false;}
		public void openConnection() {}
		public void closeConnection() {}
		protected boolean write() {return false;}
	
		/**
		 * Writes only if a connection is open, then closes it. It always relabels the button and
		 * posts either the success text or the failure text plus a detail for error. Events are
		 * queued in order, so the lines appear in the order posted.
		 */
		public void run() {
			if (isConnectionOpened()) {
				jobDone = write();
				closeConnection();
				}
			EventQueue q = Toolkit.getDefaultToolkit().getSystemEventQueue();
			AWTEvent de = new CancelButtonTextChangeEvent(getDialog());
			q.postEvent(de);
			if (jobDone) {
				appendTextToWriteTextArea(2305);
				appendTextToWriteTextArea("\n");
				}
			else {
				appendTextToWriteTextArea(2306);
				appendTextToWriteTextArea("\n");
				// WRONG_DEVICE and WRONG_VERSION share one message; USER_ABORT and 0 add no detail
				// line.
				switch (error) {
					case TIMEOUT_ERROR:
						appendTextToWriteTextArea(2309);
						appendTextToWriteTextArea(2310);
						appendTextToWriteTextArea("\n");
						break;
					case WRONG_DEVICE:
					case WRONG_VERSION:
						appendTextToWriteTextArea(2309);
						appendTextToWriteTextArea(2311);
						appendTextToWriteTextArea("\n");
						break;
					case WRONG_MODEL:
						appendTextToWriteTextArea(2309);
						appendTextToWriteTextArea(2313);
						appendTextToWriteTextArea("\n");
						break;
					case USER_ABORT: break;
					case NOT_SUPPORTED_LANGUAGE:
						appendTextToWriteTextArea(2309);
						appendTextToWriteTextArea(2307);
						appendTextToWriteTextArea("\n");
						break;
					case NOT_SUPPORTED_MATERIAL:
						appendTextToWriteTextArea(2309);
						appendTextToWriteTextArea(2312);
						appendTextToWriteTextArea("\n");
						break;
					default: break;
					}
				appendTextToWriteTextArea(2308);
				appendTextToWriteTextArea("\n");
				}
			}

		/**
		 * An interrupt only cuts the pause short; it does not stop the worker.
		 */
		protected void sleep(int time) {
			try { Thread.sleep(time); }
			catch (InterruptedException ie) {;}
			}

		protected void appendTextToWriteTextArea(int res) {
			WriteTextAreaTextAppendEvent de = new WriteTextAreaTextAppendEvent(getDialog(), new Integer(res));
			EventQueue q = Toolkit.getDefaultToolkit().getSystemEventQueue();
			q.postEvent(de);
			}
		
		protected void appendTextToWriteTextArea(String s) {
			WriteTextAreaTextAppendEvent de = new WriteTextAreaTextAppendEvent(getDialog(), s);
			EventQueue q = Toolkit.getDefaultToolkit().getSystemEventQueue();
			q.postEvent(de);
			}

		/**
		 * Builds a length-prefixed buffer of maxStrLen+1 bytes.
		 */
		protected byte[] objToBytes(String mat, int maxStrLen,
										String lang) {
			byte b[] = new byte[maxStrLen+1];
			b[0]=(byte)0xff; // this is empty string
			// For an empty name the buffer is 0xff followed by zeros, since it returns before the
			// space fill.
			if (mat.length()==0) return b;
			for (int i=1; i<b.length; i++) b[i]=32; // fill with spaces
			byte bytes[] = null;
			try {
				if (lang.equalsIgnoreCase("russian"))
					bytes = mat.getBytes("Cp1251");
				if (lang.equalsIgnoreCase("english"))
					bytes = mat.getBytes("Cp1250");
				}
			catch (UnsupportedEncodingException ue) {;}
			if (bytes!=null) {
				int len=maxStrLen;
				if (len>bytes.length) len=bytes.length;
				// Names longer than maxStrLen are cut. With maxStrLen 8, "abc" in russian gives 3,
				// 'a', 'b', 'c' and five spaces.
				System.arraycopy(bytes, 0, b, 1, len);
				b[0]=(byte)len; // byte count in string
				}
			return b;
			}
		}
	//------------usb write thread------------//
	private class UsbWriteThread extends WriteThread {
		private UsbDriverCaller.Handle handle = null;

		public boolean isConnectionOpened() {
			if (handle==null) return false;
			else return handle.isValid();
			}
		
		public void openConnection() {
			if (!isConnectionOpened()) {handle = Usb.open(null);}
			}
		
		public void closeConnection() {
			if (isConnectionOpened()) {Usb.close(handle);}
			}
			
		protected boolean write() {
			if (!isConnectionOpened()) return false;
			appendTextToWriteTextArea(2302);
			if (!Usb.recover(handle)) return false;
			int spec[]=Usb.getProductSpecification(handle);
			if (spec==null) return false;
			int id=spec[0]; // usb device id / vendor
			int version=spec[1]; // usb device version
			int model=spec[2]; // model number
			// Accepts only id 1 with version 0x220; a wrong id is reported before a wrong version.
			// For example, id 1 with version 0x210 sets WRONG_VERSION.
			if (id!=1 || version!=0x220) {
				if (id!=1) error=WRONG_DEVICE;
				else error=WRONG_VERSION;
				closeConnection();
				return false;
				}
			if (model!=1 && model!=2) {
				error=WRONG_MODEL;
				closeConnection();
				return false;
				}
			appendTextToWriteTextArea(2303);
			appendTextToWriteTextArea("\n");
			int language=-1;
			if (Global.data.language.name.equalsIgnoreCase("russian")) language=0;
			if (Global.data.language.name.equalsIgnoreCase("english")) language=1;
			boolean ok=false;
			int maxStrLen=0;
			for (int i=0; i<10; i++) {
				if (abort) {
					error=USER_ABORT;
					return false;
					}
				int r=Usb.getObjectLength(handle);
				if (r>=0) {
					maxStrLen=r;
					ok=true;
					break;
					}
				}
			if (!ok) {
				error=TIMEOUT_ERROR;
				return false; // function stop if failure object length
				}
			int count=20;
			for (int i=0; i<count; i++) {
				sleep(100);
				ok=false;
				String mat=Global.data.objList.getItem(i).name;
				appendTextToWriteTextArea(2304);
				appendTextToWriteTextArea((i+1)+"... ");
				for (int j=0; j<10; j++) {
					if (abort) {
						error=USER_ABORT;
						return false;
						}
					boolean r=false;
					// Model 1 uses setObject and model 2 uses setObjectWithDfc; other models were
					// rejected above.
					if (model==1) r = Usb.setObject(handle, mat,
										maxStrLen, language, i);
					else r = Usb.setObjectWithDfc(handle, mat,
										maxStrLen, language, i);
					if (r) {
						ok=true;
						break;
						}
					}
				if (!ok) {
					error=TIMEOUT_ERROR;
					return false;
					}
				appendTextToWriteTextArea(2303);
				appendTextToWriteTextArea("\n");
				}
			return true;
			}
		}

	// new wrapper for USB communications with device
	// 	in fact it is only wrapper for writing to device
	private class UsbDataWriter extends WriteThread
	{		
		/**
		 * The shared USBHandler instance the dialog uses; open and close act on it.
		 */
		USBHandler m_usbHandler = USBHandler.getInstance();
		public boolean isConnectionOpened() {
			return m_usbHandler.isOpened();
		}
		
		public void openConnection() {
			// Returns early when already open, so a second call does not reopen the device.
			if (isConnectionOpened()) return;
            		
            		try {
            			m_usbHandler.open(); 
            		}catch (Exception ex) {
            			error = WRONG_DEVICE;
                         ex.printStackTrace();
            		}
        }
		
		public void closeConnection() {
			try {
                // run also calls this after write, and the open check makes that second call do
                // nothing after write has already closed the connection.
                if (isConnectionOpened()) m_usbHandler.close();
            }
            catch (USBException ex) {
                error = WRONG_DEVICE;
                ex.printStackTrace();
            }
        }
			
		/**
		 * Same sequence as UsbWriteThread.write, but without a recover step, and one setObj call
		 * serves both models.
		 */
		public boolean write() {
			if (!isConnectionOpened()) return false;
			appendTextToWriteTextArea(2302);
			int spec[]=m_usbHandler.getProductSpecification();
			if (spec==null) return false;
			int id=spec[0]; // usb device id / vendor
			int version=spec[1]; // usb device version
			int model=spec[2]; // model number
			if (id!=1 || version!=0x220) {
				if (id!=1) error=WRONG_DEVICE;
				else error=WRONG_VERSION;
				closeConnection();
				return false;
				}
			if (model!=1 && model!=2) {
				error=WRONG_MODEL;
				closeConnection();
				return false;
				}
			appendTextToWriteTextArea(2303);
			appendTextToWriteTextArea("\n");
			// Stays -1 when the current language is neither russian nor english, and is passed to
			// the device as it is.
			int language=-1;
			if (Global.data.language.name.equalsIgnoreCase("russian")) language=0;
			if (Global.data.language.name.equalsIgnoreCase("english")) language=1;
			boolean ok=false;
			int maxStrLen=0;
			// Up to 10 tries with no pause between them; a negative length counts as a failed try.
			for (int i=0; i<10; i++) {
				if (abort) {
					error=USER_ABORT;
					return false;
					}
				int r = m_usbHandler.getObjLength();
				if (r>=0) {
					maxStrLen=r;
					ok=true;
					break;
					}
				}
			if (!ok) {
				error=TIMEOUT_ERROR;
				return false; // function stop if failure object length
				}
			int count=20;
			// Writes exactly 20 objects, so objList must provide items 0 through 19. Each object
			// gets a 100 ms pause, then up to 10 tries, and its index i is passed as its position.
			for (int i=0; i<count; i++) {
				sleep(100);
				ok=false;
				String mat=Global.data.objList.getItem(i).name;
				appendTextToWriteTextArea(2304);
				appendTextToWriteTextArea((i+1)+"... ");
				for (int j=0; j<10; j++) {
					if (abort) {
						error=USER_ABORT;
						return false;
						}
					boolean r=m_usbHandler.setObj(mat, maxStrLen, language, i);
					if (r) {
						ok=true;
						break;
						}
					}
				if (!ok) {
					error=TIMEOUT_ERROR;
					return false;
					}
				appendTextToWriteTextArea(2303);
				appendTextToWriteTextArea("\n");
				}
			return true;
			}
		}
	}
