/*
 * A modal dialog that reads twenty object names from a USB device into Global.data.objList and
 * logs progress in a read-only text area. The constructor builds the panels and opens the
 * connection, and the worker thread starts only when the window opens. The worker never touches
 * Swing components itself: it posts custom AWTEvents, with the dialog as source, to the system
 * event queue, and processEvent applies them on the event dispatch thread. Shared state is abort,
 * set when the dialog closes, and jobDone and error, set by the worker and exposed through
 * isJobDone and getError. Cancel and the close box both set abort, join the worker, then hide the
 * dialog.
 */
package com.dorteren.VibranObjects2;

import com.dorteren.vibran2.BzBorder;
import com.dorteren.vibran2.Changeable;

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
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

class ReadDialog extends JDialog {
	
	/**
	 * Only the point size is replaced; createReadTextArea keeps the family and style of the area's
	 * default font.
	 */
	public static final int AREA_FONT_SIZE	= 11;
	
	
	private JPanel mainPanel						= new JPanel();
	private JPanel readPanel						= new JPanel();
	private JScrollPane readScrollPane				= new JScrollPane();
	private JTextArea readTextArea					= new JTextArea();
	private JPanel buttonsPanel						= new JPanel();
	private JButton cancelButton					= new JButton();
	
	/**
	 * Built and opened in the constructor, started in dialog_windowOpened, joined in
	 * dialog_windowClosing.
	 */
	private ReadThread readThread					=null;
	
	/**
	 * Volatile because the event dispatch thread writes it while the worker polls it before each
	 * read attempt.
	 */
	private volatile boolean abort					=false;
	/**
	 * Written by the worker; safe to read after readThread.join returns in dialog_windowClosing.
	 */
	private boolean jobDone							=false;
	/**
	 * Zero means no error, otherwise one of the codes below; openConnection may already set
	 * APPLICATION_ERROR during the constructor.
	 */
	private int error								=0;
	
	private Changeable onChange						=null;
	
	public static final int TIMEOUT_ERROR			=1;
	public static final int WRONG_DEVICE			=2;
	public static final int WRONG_VERSION			=3;
	public static final int WRONG_MODEL				=4;
	public static final int USER_ABORT				=5;
	public static final int NOT_SUPPORTED_LANGUAGE	=6;
	public static final int NOT_SUPPORTED_MATERIAL	=7;
	public static final int APPLICATION_ERROR		=8;
	
	
	public ReadDialog(Frame parent) {
		super(parent);
	
		setModal(true);

		// Closing must go through dialog_windowClosing, which stops the worker before hiding; a
		// default hide would leave it running.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		
		setContentPane(mainPanel);
		
		createMainPanel();
		
		getRootPane().setDefaultButton(cancelButton);
		
		useLanguage();

		setSize(320, 240);
		
		validate();
		
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Centers the 320x240 dialog, e.g. a 1920x1080 screen gives (800, 420).
		setLocation((int)(screenSize.getWidth() - getWidth()) / 2, (int)(screenSize.getHeight() - getHeight()) / 2);
		
		addWindowListener(
			new WindowAdapter() {
				@Override
				public void windowOpened(WindowEvent e) {
					dialog_windowOpened(e);
				}
				@Override
				public void windowClosing(WindowEvent e) {
					dialog_windowClosing(e);
				}
			}
		);

		// The connection is opened on the constructing thread, so isConnectionOpened reports the
		// outcome as soon as the constructor returns.
		readThread=new UsbDataReader();
		
		readThread.openConnection();
	}

	
	private void createMainPanel() {
		JPanel panel=mainPanel;
		
		panel.setLayout(new BorderLayout());
		
		panel.add(readPanel, BorderLayout.CENTER);
		panel.add(buttonsPanel, BorderLayout.SOUTH);
		
		createReadPanel();
		createButtonsPanel();
	}
	
	private void createReadPanel() {
		JPanel panel=readPanel;
		
		panel.setBorder(new EmptyBorder(8, 8, 8, 8));
		panel.setLayout(new BorderLayout());
		
		panel.add(readScrollPane, BorderLayout.CENTER);
		
		createReadScrollPane();
	}
	
	private void createReadScrollPane() {
		JScrollPane pane=readScrollPane;
		
		pane.setViewportView(readTextArea);
		
		createReadTextArea();
	}
	
	private void createReadTextArea() {
		JTextArea area=readTextArea;
		
		Font font=area.getFont();
		font=new Font(font.getName(), font.getStyle(), AREA_FONT_SIZE);
		area.setFont(font);
		area.setEditable(false);
	}
	
	private void createButtonsPanel() {
		JPanel panel=buttonsPanel;
		
		BzBorder bzBorder=new BzBorder();
		bzBorder.setOuterBevelType(BzBorder.LOWERED);
		EmptyBorder emptyBorder=new EmptyBorder(8, 8, 8, 8);
		Border compoundBorder=BorderFactory.createCompoundBorder(bzBorder, emptyBorder);
		panel.setBorder(compoundBorder);
		
		FlowLayout mainPanelLayout=new FlowLayout(FlowLayout.CENTER);
		panel.setLayout(mainPanelLayout);
		
		panel.add(cancelButton);
				
		createButton(cancelButton);
	}
	
	private void createButton(JButton button) {
		button.addActionListener(
			new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					button_actionPerformed(e);
				}
			}
		);
	}

	private void button_actionPerformed(ActionEvent e) {
		Object source=e.getSource();
		
		if (source==cancelButton)
			cancelButton_actionPerformed(e);
	}

	private void cancelButton_actionPerformed(ActionEvent e) {
		// Cancel does not hide directly; posting WINDOW_CLOSING sends it down the same
		// abort-and-join path as the close box.
		WindowEvent windowEvent=new WindowEvent(this, WindowEvent.WINDOW_CLOSING);
		EventQueue evntQueue=Toolkit.getDefaultToolkit().getSystemEventQueue();
		evntQueue.postEvent(windowEvent);
	}

	private void dialog_windowOpened(WindowEvent e) {
		cancelButton.requestFocus();
		// setVisible(true) on a modal dialog blocks its caller, so the read runs while the caller
		// waits.
		readThread.start();
	}
	
	private void dialog_windowClosing(WindowEvent e) {
		abort=true;
		
		try {
			// Blocks the event dispatch thread until the worker ends, either after finishing or at
			// its next abort check; progress events queued meanwhile are handled after this
			// returns.
			readThread.join();
		} catch(InterruptedException ex) {}
		
		setVisible(false);
	}
	
	private void useLanguage() {
		cancelButton.setText(Global.getResourceText(1001));
		setTitle(Global.getResourceText(2301));
	}
	
	
	public boolean isConnectionOpened() {
		return readThread.isConnectionOpened();
	}
	
	public boolean isJobDone() {
		return jobDone;
	}
	
	public int getError() {
		return error;
	}
	
	
	@Override
	public void processEvent(AWTEvent e) {
		if (e instanceof CancelButtonTextChangeEvent)
			changeCancelButtonText((CancelButtonTextChangeEvent)e);
		
		if (e instanceof ReadTextAreaTextAppendEvent)
			appendTextToReadTextArea((ReadTextAreaTextAppendEvent)e);
		else
			super.processEvent(e);
	}
	
	private void changeCancelButtonText(CancelButtonTextChangeEvent e) {
		// The event carries no data; the label is simply swapped to a second resource text once
		// reading ends.
		cancelButton.setText(Global.getResourceText(1002));
	}
	
	private void appendTextToReadTextArea(ReadTextAreaTextAppendEvent e) {
		// An Integer is a resource id resolved through Global.getResourceText, a String is
		// appended literally, and any other type is ignored.
		if (e.resource==null)
			return;
		
		String text=null;
		
		if (e.resource instanceof Integer)
			text=Global.getResourceText(((Integer)e.resource).intValue());
		
		if (e.resource instanceof String)
			text=(String)e.resource;
		
		if (text!=null)
			readTextArea.append(text);
	}
	
	private void changed() {
		if (onChange!=null)
			onChange.changed();
	}
	
	public void setOnChange(Changeable onChange) {
		this.onChange=onChange;
	}
	
	
	private class CancelButtonTextChangeEvent extends AWTEvent {
		/**
		 * Ids above RESERVED_ID_MAX avoid clashing with AWT's own event ids; the offsets 10 and 20
		 * keep the two custom events apart.
		 */
		public static final int CANCEL_BUTTON_TEXT_CHANGE_EVENT	=AWTEvent.RESERVED_ID_MAX+10;
		
		
		public CancelButtonTextChangeEvent(Object source) {
			super(source, CANCEL_BUTTON_TEXT_CHANGE_EVENT);
		}
	}
	
	private class ReadTextAreaTextAppendEvent extends AWTEvent {
		public static final int READ_TEXT_AREA_TEXT_APPEND_EVENT	=AWTEvent.RESERVED_ID_MAX+20;
		
		public Object resource										=null;
		
		
		public ReadTextAreaTextAppendEvent(Object source, Object resource) {
			super(source, READ_TEXT_AREA_TEXT_APPEND_EVENT);
			
			this.resource=resource;
		}
	}
	
	/**
	 * Base worker whose connection methods do nothing; subclasses supply the device access while
	 * run fixes the sequence of read, close and report.
	 */
	private class ReadThread extends Thread {
		
		public boolean isConnectionOpened() {
			return false;
		}
		
		public void openConnection() {
		}
		
		public void closeConnection() {
		}
		
		protected boolean read() {
			return false;
		}
		
		protected void sleep(int mls) {
			try {
				Thread.sleep(mls);
			} catch(InterruptedException ex) {}
		}
		
		/**
		 * 	overrides Thread.run()
		 *
		 */
		@Override
		public void run() {
			// With no open connection nothing is read, jobDone stays false and error keeps
			// whatever openConnection left, possibly zero.
			if ( isConnectionOpened() ) {
				jobDone=read();
				closeConnection();
			}
			
			EventQueue eventQueue=Toolkit.getDefaultToolkit().getSystemEventQueue();
			CancelButtonTextChangeEvent cancelButtonTextChangeEvent=new CancelButtonTextChangeEvent(getDialog());
			// All events share one queue, so the label change is handled before the outcome text
			// below.
			eventQueue.postEvent(cancelButtonTextChangeEvent);
			
			if (jobDone) {
				appendTextToReadTextArea(2315);
				appendTextToReadTextArea("\n");
			}
			else {
				appendTextToReadTextArea(2306);
				appendTextToReadTextArea("\n");
				
				switch (error) {
					case TIMEOUT_ERROR:
						appendTextToReadTextArea(2309);
						appendTextToReadTextArea(2310);
						appendTextToReadTextArea("\n");
						break;
						
					case WRONG_DEVICE:
					case WRONG_VERSION:
						appendTextToReadTextArea(2309);
						appendTextToReadTextArea(2311);
						appendTextToReadTextArea("\n");
						break;
						
					case WRONG_MODEL:
						appendTextToReadTextArea(2309);
						appendTextToReadTextArea(2313);
						appendTextToReadTextArea("\n");
						break;
						
					case NOT_SUPPORTED_LANGUAGE:
						appendTextToReadTextArea(2309);
						appendTextToReadTextArea(2307);
						appendTextToReadTextArea("\n");
						break;
						
					case NOT_SUPPORTED_MATERIAL:
						appendTextToReadTextArea(2309);
						appendTextToReadTextArea(2312);
						appendTextToReadTextArea("\n");
						break;
						
					case APPLICATION_ERROR:
						break;

					case USER_ABORT:
						break;
				}
				
				appendTextToReadTextArea(2316);
				appendTextToReadTextArea("\n");
			}
		}
		
		protected void appendTextToReadTextArea(int resource) {
			// Wrapping the id as Integer lets appendTextToReadTextArea on the dialog tell a
			// resource id from literal text.
			ReadTextAreaTextAppendEvent readTextAreaTextAppendEvent=new ReadTextAreaTextAppendEvent(getDialog(), new Integer(resource));
			EventQueue eventQueue=Toolkit.getDefaultToolkit().getSystemEventQueue();
			eventQueue.postEvent(readTextAreaTextAppendEvent);
		}
		
		protected void appendTextToReadTextArea(String resource) {
			ReadTextAreaTextAppendEvent readTextAreaTextAppendEvent=new ReadTextAreaTextAppendEvent(getDialog(), resource);
			EventQueue eventQueue=Toolkit.getDefaultToolkit().getSystemEventQueue();
			eventQueue.postEvent(readTextAreaTextAppendEvent);
		}
		
		//преобразуем массив байтов (с нулевым уровнем) в строку в кодировке соответствующего языка
		protected String bytesToObj(byte[] buff, String langName) {
			// Byte 0 is a marker: 0xFF yields an empty name, otherwise decoding starts at index 1;
			// an unknown language yields "".
			if (buff[0]==(byte)0xFF) {
				return "";
			}
			String fb=null;
			
			try {
				if (langName.equalsIgnoreCase("russian")) {
					fb=new String(buff, 1, buff.length-1, "Cp1251");
				}
				
				if (langName.equalsIgnoreCase("english")) {
					fb=new String(buff, 1, buff.length-1, "Cp1250");
				}
			} catch(UnsupportedEncodingException ex) {}
			
			if (fb==null)
				fb="";
			
			return fb.trim();
		}
	}
	
	/**
	 * Holds the stack trace text of the last failed open or close.
	 */
	private String m_strErrorMessage = "";
	/**
	 * Worker that goes through the USBHandler returned by getInstance.
	 */
	private class UsbDataReader extends ReadThread {
		com.dorteren.vibran2.USBHandler m_usbHandler = com.dorteren.vibran2.USBHandler.getInstance();
		
		@Override
		public boolean isConnectionOpened() {
			return m_usbHandler.isOpened();
		}

		@Override
		public void openConnection() {
			if( isConnectionOpened() ) return;
			
			try {
				m_usbHandler.open();
			} catch(Exception ex) {
				// Any exception while opening is recorded as APPLICATION_ERROR, keeping the trace
				// both in m_strErrorMessage and on standard error.
				error=APPLICATION_ERROR;
				StringWriter sw=new StringWriter();
				ex.printStackTrace(new PrintWriter(sw));
				
				m_strErrorMessage=sw.toString();
				ex.printStackTrace();
			}
		}
		
		@Override
		public void closeConnection() {
			try {
				if( isConnectionOpened() )
					m_usbHandler.close();
			} catch(USBException ex) {
				error=APPLICATION_ERROR;
				StringWriter sw=new StringWriter();
				ex.printStackTrace(new PrintWriter(sw));
				
				m_strErrorMessage=sw.toString();
				ex.printStackTrace();
			}
		}

		@Override
		public boolean read() {
			// The product spec must report id 1, version 544 or 545 and model 1 or 2; e.g. {1,
			// 545, 2} passes, {1, 546, 1} sets WRONG_VERSION. Each mismatch closes the connection
			// and returns false.
			if( !isConnectionOpened() ) return false;
			
			int pspec[] = m_usbHandler.getProductSpecification();
			if( pspec == null ) return false;
			
			int nId = pspec[0];
			int nVer = pspec[1];
			int nModel = pspec[2];
			
			if( nId != 1 ) {
				error = WRONG_DEVICE;
				closeConnection();
				return false;
			}
			if( (nVer != 544) && (nVer != 545 ) ) {
				error = WRONG_VERSION;
				closeConnection();
				return false;
			}
			if( (nModel != 1) && (nModel!=2) ) {
				error = WRONG_MODEL;
				closeConnection();
				return false;
			}
			
			appendTextToReadTextArea(2303);
			appendTextToReadTextArea("\n");
			
			// Stays -1 when the language is neither and is passed to getObj unchanged.
			int picLang=-1;
			if (Global.data.language.name.equalsIgnoreCase("russian"))
				picLang=0;
			if (Global.data.language.name.equalsIgnoreCase("english"))
				picLang=1;
			
			int objCount=20;
			
			// Each of the 20 slots gets up to 10 back-to-back attempts; abort is checked before
			// every attempt, and ten nulls end the whole read with TIMEOUT_ERROR, leaving slots
			// already read in place.
			for (int j=0; j<objCount; ++j) {
				boolean obj_succes=false;
				String objName = "";
				
				appendTextToReadTextArea(2314);
				appendTextToReadTextArea((j+1)+"... ");
				
				int nAttemptCount = 10, kk;
				for(kk =0; kk<nAttemptCount; ++kk) {
					if( abort ) {
						error=USER_ABORT;
						return false;
					}
					
					objName = m_usbHandler.getObj(picLang, j);
					if( objName != null ) {
						obj_succes=true;
						
						break;
					}
				}
				if( !obj_succes ) {
					error=TIMEOUT_ERROR;
					return false;
				}
				if( objName == null ) objName = "";
				
				objName = objName.trim();
				// a leading 0xFF marks an empty object slot
				if( objName.length() > 0 && (byte)objName.charAt(0) == (byte)0xFF ) objName = "";
				// Slot j is overwritten at once, so a later failure does not undo earlier names.
				Global.data.objList.getItem(j).name = objName;
				changed();
				
				appendTextToReadTextArea(2303);
				appendTextToReadTextArea("\n");
			}
			
			return true;
		}		
	}
	
	/**
	 * Worker using static Usb calls on a handle; unlike UsbDataReader it calls recover before the
	 * spec, accepts only version 544, and picks the fetch call by model.
	 */
	private class UsbReadThread extends ReadThread {
		private UsbDriverCaller.Handle handle=null;
		
		@Override
		public boolean isConnectionOpened() {
			if (handle==null)
				return false;
			else
				return handle.isValid();
		}
		
		@Override
		public void openConnection() {
			if (!isConnectionOpened())
				handle=Usb.open(null);
		}

		@Override
		public void closeConnection() {
			if (isConnectionOpened())
				Usb.close(handle);
				
		}
		
		@Override
		protected boolean read() {
			if (!isConnectionOpened())	// usb-test если не найден usb-модем
				return false;
			
			appendTextToReadTextArea(2302);
			// A failed recovery returns false without setting error.
			if (!Usb.recover(handle))
				return false;
			
			int[] ps=Usb.getProductSpecification(handle);
			if (ps==null) {
				return false;
			}
			int productID=ps[0];
			int productVersion=ps[1];
			int productModel=ps[2];
			
			if (productID!=1) {
				error=WRONG_DEVICE;
				closeConnection();
				return false;
			}
			if (productVersion!=544) {
				error=WRONG_VERSION;
				closeConnection();
				return false;
			}
			
			if ((productModel!=1) && (productModel!=2)) {
				error=WRONG_MODEL;
				closeConnection();
				return false;		
			}
			
			appendTextToReadTextArea(2303);
			appendTextToReadTextArea("\n");
			
			int langID=-1;
			if (Global.data.language.name.equalsIgnoreCase("russian"))
				langID=0;
			if (Global.data.language.name.equalsIgnoreCase("english"))
				langID=1;
			
			int objCount=20;
			for (int j=0; j<objCount; ++j) {
				boolean obj_succes=false;
				String o=null;
				
				appendTextToReadTextArea(2314);
				appendTextToReadTextArea((j+1)+"... ");
				
				int nAttemptCount = 10, kk;
				for(kk =0; kk<nAttemptCount; ++kk) {
					if( abort ) {
						error=USER_ABORT;
						return false;
					}
					
					// Model 1 uses getObject, model 2 getObjectWithDfc.
					if( productModel == 1 ) {
						o=Usb.getObject(handle, langID, j);
					}
					else {
						o=Usb.getObjectWithDfc(handle, langID, j);
					}
					
					if( o != null ) {
						obj_succes=true;
						
						break;
					}
				}
				if( !obj_succes ) {
					error=TIMEOUT_ERROR;
					return false;
				}
				if( o == null ) o = "";
				
				o = o.trim();
				// a leading 0xFF marks an empty object slot
				if( o.length() > 0 && (byte)o.charAt(0) == (byte)0xFF ) o = "";
				Global.data.objList.getItem(j).name=o;
				changed();
				
				appendTextToReadTextArea(2303);
				appendTextToReadTextArea("\n");
			}
			
			return true;
		}
	}
	
	
	/**
	 * Inner classes need the dialog as event source; there, this would be the thread or the event.
	 */
	private JDialog getDialog() {
		return this;
	}
}
