/*
 * Builds the application's main window: a menu bar, a tool bar, a file-name strip and a three-tab
 * editor for one data file plus its bin folder, and turns user commands into file, read, query,
 * report and export actions. The menu items and tool bar buttons feed into one dispatcher, which
 * calls a handler per command. Open-file state is kept in static fields of Global (dataFileOpened,
 * dataFileEdited, dataFileName, data, deletedData, query), which newDataFile, openDataFile,
 * closeDataFile and saveDataFile keep in step. setMenuItemsState re-enables commands from those
 * flags, and dataChanged sets the edited flag when a panel reports a change. Closing a file needs
 * closeDataFile to return true first, and the window close, new, open and reopen paths each depend
 * on that.
 */
package com.dorteren.vibran2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.WindowConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Main window. It owns the menus, the tool bar, the three tab panels and the reopen list, and it
 * drives the file lifecycle through Global's shared state.
 */
public class MainFrame extends JFrame
{
   /**
    * Content pane, laid out by createMainPanel with the tool bar at the top and filePanel in the
    * center.
    */
   private JPanel mainPanel = new JPanel();
   
   // menu bar
   private JMenuBar menuBar = new JMenuBar();
   // file menu
   private JMenu fileMenu = new JMenu(); 
   private JMenuItem newMenuItem = new JMenuItem();
   private JMenuItem openMenuItem = new JMenuItem();
   private JMenu reopenMenu = new JMenu();
   private JMenuItem closeMenuItem = new JMenuItem();
   private JMenuItem saveMenuItem = new JMenuItem();
   private JMenuItem saveAsMenuItem = new JMenuItem();
   private JMenuItem exitMenuItem = new JMenuItem();
   // export to Excel menu
   private JMenuItem exportToExcelMenuItem = new JMenuItem();
   // read menu
   private JMenuItem summaryMenuItem = new JMenuItem();
   private JMenuItem readMenuItem = new JMenuItem(); 
   private JMenuItem queryMenuItem = new JMenuItem();
   private JMenuItem deleteMenuItem = new JMenuItem();
   // report menu
   private JMenuItem pageMenuItem = new JMenuItem();
   private JMenuItem reportMenuItem = new JMenuItem();
   // options menu   
   private JMenu optionsMenu = new JMenu();
   // language menu item
   private JMenuItem languageMenuItem = new JMenuItem();
   // help menu
   private JMenu helpMenu = new JMenu(); 
   private JMenuItem userGuideMenuItem = new JMenuItem();
   private JMenuItem aboutMenuItem = new JMenuItem();
   
   // tool bar
   private JToolBar toolBar = new JToolBar();
   private JButton newButton = new JButton(); 
   private JButton openButton = new JButton(); 
   private JButton closeButton = new JButton();
   private JButton saveButton = new JButton();
   private JButton exportToExcelButton = new JButton();
   private JButton readButton = new JButton(); 
   private JButton queryButton = new JButton();
   private JButton deleteButton = new JButton();
   private JButton reportButton = new JButton();
   
   private JPanel  filePanel = new JPanel();
   private JPanel  fileNamePanel = new JPanel();
   private JLabel  fileNameLabel0 = new JLabel();
   private JLabel  fileNameLabel1 = new JLabel();
   private JTabbedPane fileTabbedPane = new JTabbedPane();
   private DescriptionPanel descriptionPanel = new DescriptionPanel();
   private SpectrumPanel spectrumPanel = new SpectrumPanel();
   private RegistratorPanel registratorPanel = new RegistratorPanel();
   
   /**
    * Recently used file names behind the reopen submenu. Item 0 is the most recent because
    * closeDataFile uses addToTop. The list is read from Global.mru at startup and written back on
    * exit.
    */
   private Mru mru = new Mru();
   
   /**
    * Wires the window in a fixed order: it publishes the panels through Global, installs the
    * window listener, builds menus and panels, then sizes, clamps and centers the frame. Menu
    * texts stay empty until windowOpened calls languageChanged.
    */
   public MainFrame()
   {
      Global.descriptionPanel = descriptionPanel;
      Global.spectrumPanel = spectrumPanel;
      Global.registratorPanel = registratorPanel;
   
      setContentPane(mainPanel);
	  setJMenuBar(menuBar);
	  // The frame does not close by itself, so mainFrame_windowClosing decides whether to exit and
	  // can cancel when the user declines to close an edited file.
	  setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
	  addWindowListener(new WindowAdapter() {
		 public void windowClosing(WindowEvent e) {
			 mainFrame_windowClosing(e);
		 }
		 public void windowOpened(WindowEvent e) {
			 mainFrame_windowOpened(e);
		 }
	  });
	  this.createMenuBar();
	  this.createMainPanel();
	  this.setIconImage((new ImageIcon(getClass().getResource("/resources/vibran.jpg"))).getImage());
	  this.setSize(new Dimension(Global.mainFrameWidth, Global.mainFrameHeight));
      
      // Clamps each dimension separately to the screen. For example, on a 1280x800 screen a saved
      // 1024x900 frame becomes 1024x800 and is placed at (128, 0). A negative offset cannot occur
      // after the clamp.
      Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
      if (dim.getWidth() < this.getWidth() || dim.getHeight() < this.getHeight())
      {
         int newWidth = (int)(dim.getWidth() < this.getWidth() ? dim.getWidth() : this.getWidth());
         int newHeight = (int)(dim.getHeight() < this.getHeight() ? dim.getHeight() : this.getHeight());
         this.setSize(new Dimension(newWidth, newHeight));
      }
      this.setLocation((int)(dim.getWidth() - this.getWidth())/2, (int)(dim.getHeight() - this.getHeight())/2);
      
      // Runs before any file is open, so every file-dependent command starts disabled.
      this.setMenuItemsState();
   }
   /**
    * Handles both the window's close box and the Exit command, which dispatches a WINDOW_CLOSING
    * event here. If closeDataFile returns false (the user cancelled or the save failed), the
    * application keeps running and nothing is stored.
    */
   private void mainFrame_windowClosing(WindowEvent e) {
      // close current data file
      if (!closeDataFile()) return;
      // save global parameters and exit application
      Global.mainFrameWidth = this.getWidth();
      Global.mainFrameHeight = this.getHeight();
      // Writes at most 8 reopen entries, the same limit that createMru sets, and pads the rest of
      // Global.mru with empty strings. With 3 entries, slots 0 to 2 receive their texts and slots
      // 3 to 7 become "". createMru then skips the empty slots on the next start.
      int count = 8;
      if (mru.getCount() < count)
         count = mru.getCount();
      int num;
      for (num = 0; num < count; num++)
         Global.mru[num] = mru.getItem(num).getText();
      for ( ; num < 8; num++)
         Global.mru[num] = "";
      // Window size, reopen list and other globals are persisted before the hard exit, because
      // System.exit ends the process without returning to this window.
      Global.save();
      System.exit(0);
   }
   /**
    * Runs once, when the window is first shown. It fills in the localized texts, then may run the
    * startup dialog, whose choice 0 opens a file, 1 reopens the most recent file and 2 creates a
    * new one. Any other choice leaves the window empty.
    */
   private void mainFrame_windowOpened(WindowEvent e) {
      // set language of the main application frame
      this.languageChanged();
      if (Global.startupDialogEnabled)
      {
         StartupDialog dlg = new StartupDialog(this);
         // With an empty reopen list the "open last" choice is disabled, so choice 1 below can
         // rely on mru.getItem(0) existing.
         if (mru.getCount() == 0)
            dlg.disableOpenLastRadioButton();
         dlg.setVisible(true);
         switch(dlg.getChoice())
         {
            case 0:
               this.openMenuItem_actionPerformed(null);
               break;
            case 1:
               // Builds a synthetic action event whose source is the most recent reopen item. 1001
               // is the value of ActionEvent.ACTION_PERFORMED, and mru_actionPerformed reads only
               // the source's text.
               ActionEvent printEvent = new ActionEvent(mru.getItem(0), 1001, "");
               this.mru_actionPerformed(printEvent);
               break; 
            case 2:
               this.newMenuItem_actionPerformed(null);
               break;
         }
      }
   }
   
   // create menu bar and set its border
   private void createMenuBar()
   {
      // Gives the menu bar a border with only the bottom edge drawn, because the left, right and
      // top edges are turned off.
      BzBorder border = new BzBorder();
      border.setOuterBevelType(BzBorder.LOWERED);
      border.setInnerBevelType(BzBorder.RAISED);
      border.setLeftEnabled(false);
      border.setRightEnabled(false);
      border.setTopEnabled(false);
      menuBar.setBorder(border);
         
      menuBar.add(fileMenu);
      menuBar.add(optionsMenu);
      menuBar.add(helpMenu);
       
      // The file menu is built before createReopenMenu, because createFileMenu's createMru already
      // binds the reopen submenu to mru.
      this.createFileMenu();
      this.createOptionsMenu();
      this.createHelpMenu();
      this.createReopenMenu();
   }
   
   // create file menu
   private void createFileMenu()
   {
      fileMenu.add(newMenuItem);
      fileMenu.add(openMenuItem);
      fileMenu.add(reopenMenu);
      fileMenu.add(closeMenuItem);
      fileMenu.addSeparator();
      fileMenu.add(saveMenuItem);
      fileMenu.add(saveAsMenuItem);
      fileMenu.addSeparator();
      fileMenu.add(exportToExcelMenuItem);
      fileMenu.addSeparator();
      fileMenu.add(summaryMenuItem);
      fileMenu.add(readMenuItem);
      fileMenu.addSeparator();
      fileMenu.add(queryMenuItem);
      fileMenu.add(deleteMenuItem);
      fileMenu.addSeparator();
      fileMenu.add(pageMenuItem);
      fileMenu.add(reportMenuItem);
      fileMenu.addSeparator();
      fileMenu.add(exitMenuItem);
      
      // Attaches icons and the shared dispatcher listener. reopenMenu is not passed here, because
      // its entries get their listener from mru in createMru.
      this.createMenuItem(newMenuItem, "new.gif");
      this.createMenuItem(openMenuItem, "open.gif");
      this.createMenuItem(closeMenuItem, "close.gif");
      this.createMenuItem(saveMenuItem, "save.gif");
      this.createMenuItem(saveAsMenuItem, "empty.gif");
      this.createMenuItem(exportToExcelMenuItem, "excel.gif");
      this.createMenuItem(summaryMenuItem, "empty.gif");
      this.createMenuItem(readMenuItem, "read.gif");
      this.createMenuItem(queryMenuItem, "query.gif");
      this.createMenuItem(deleteMenuItem, "delete.gif");
      this.createMenuItem(pageMenuItem, "empty.gif");
      this.createMenuItem(reportMenuItem, "print.gif");
      
      this.createMenuItem(exitMenuItem, "empty.gif");

      this.createMru();
   }
   
   /**
    * Loads the reopen list from the persisted Global.mru slots. Each name is trimmed, and blank
    * slots are skipped, so the list can hold fewer than 8 entries.
    */
   private void createMru()
   {
      // Must match the 8 slots written back in mainFrame_windowClosing.
      int maxMruItems = 8;
      mru.setMaxCount(maxMruItems);
      mru.setMenu(reopenMenu);
      for (int i = 0; i < maxMruItems; i++)
      {
         String fileName = Global.mru[i].trim();
         if (fileName.length() > 0)
            mru.add(fileName);
      }
      mru.setActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            mru_actionPerformed(e);
         }
      });
   }
   /**
    * Reopens the file named by the clicked reopen item. The item's text is the full path. The
    * current file is closed first, and a cancelled close leaves everything unchanged.
    */
   private void mru_actionPerformed(ActionEvent e)
   {
      if (!closeDataFile()) return;
      Object source = e.getSource();
      JMenuItem item = (JMenuItem)source;
      openDataFile(item.getText());
   }
   
   // create options menu
   private void createOptionsMenu()
   {
      optionsMenu.add(languageMenuItem); 
      
      // An empty image name skips the icon, so the options and help items get only the listener.
      this.createMenuItem(languageMenuItem, "");
   }
   // create help menu
   private void createHelpMenu()
   {
      helpMenu.add(userGuideMenuItem);
      helpMenu.addSeparator();
      helpMenu.add(aboutMenuItem);
      
      this.createMenuItem(userGuideMenuItem, "");
      this.createMenuItem(aboutMenuItem, "");
   }
   // create reopen menu
   private void createReopenMenu()
   {
      // A blank icon keeps the submenu's text aligned with the icon-bearing items above and below
      // it.
      reopenMenu.setIcon(new ImageIcon(getClass().getResource("/resources/empty.gif")));
   }
   // create menu item
   private void createMenuItem(JMenuItem item, String imageFileName)
   {
      // Gives an item its icon from the /resources folder on the class path, when a name is given,
      // and routes its actions to menuItem_actionPerformed. There, the source object picks the
      // handler.
      if (imageFileName.length() > 0)
      {
         ImageIcon icon = new ImageIcon(getClass().getResource("/resources/"+imageFileName));
         item.setIcon(icon);
      }
      item.addActionListener(new ActionListener(){
         public void actionPerformed(ActionEvent e) {
            menuItem_actionPerformed(e);
         }
      });
   }
   
   // create main panel: tool bar and file panel
   private void createMainPanel()
   {
      // The tool bar takes BorderLayout.NORTH and filePanel takes CENTER. The tabbed pane is added
      // into filePanel only while a file is open.
      mainPanel.setLayout(new BorderLayout());
      mainPanel.add(toolBar, BorderLayout.NORTH);
      mainPanel.add(filePanel, BorderLayout.CENTER);
      
      this.createToolBar();
      this.createFilePanel();
   }
   
   // create tool bar
   private void createToolBar()
   {
      // The tool bar is fixed in place, and its buttons duplicate the menu commands. Summary, page
      // setup, the options items and help have no button.
      toolBar.setFloatable(false);
      // file
      toolBar.add(newButton); 
      toolBar.add(openButton);
      toolBar.add(closeButton);
      toolBar.add(saveButton);
      toolBar.addSeparator();
      // export to Excel
      toolBar.add(exportToExcelButton);
      toolBar.addSeparator();
      // read
      toolBar.add(readButton);
      toolBar.addSeparator();
      // query
      toolBar.add(queryButton);
      toolBar.add(deleteButton);
      toolBar.addSeparator();
      // print
      toolBar.add(reportButton);
      
      this.createToolBarButton(newButton, "new.gif");
      this.createToolBarButton(openButton, "open.gif");
      this.createToolBarButton(closeButton, "close.gif");
      this.createToolBarButton(saveButton, "save.gif");
      this.createToolBarButton(exportToExcelButton, "excel.gif");
      this.createToolBarButton(readButton, "read.gif");
      this.createToolBarButton(queryButton, "query.gif");
      this.createToolBarButton(deleteButton, "delete.gif");
      this.createToolBarButton(reportButton, "print.gif");
   }
   
   // create tool bar button
   private void createToolBarButton(JButton button, String fileName)
   {
      // Tool bar buttons use the same dispatcher as the menu items, so each command has one
      // handler whichever control fires it.
      button.setIcon(new ImageIcon(getClass().getResource("/resources/"+fileName)));
      button.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            menuItem_actionPerformed(e);
         }
      });
   }
   
   /**
    * Central dispatcher. It compares the event source by identity against each menu item and
    * button field and calls the matching handler. Each source equals at most one field, so the
    * independent if statements run a single handler. A new control must be added here, or its
    * clicks do nothing.
    */
   private void menuItem_actionPerformed(ActionEvent e)
   {
      Object source = e.getSource();

      if (source == this.exitMenuItem) this.exitMenuItem_actionPerformed(e);
      if (source == this.languageMenuItem) this.languageMenuItem_actionPerformed(e);
      if (source == this.userGuideMenuItem) this.userGuideMenuItem_actionPerformed(e);
      if (source == this.aboutMenuItem) this.aboutMenuItem_actionPerformed(e);
      if (source == this.pageMenuItem) this.pageMenuItem_actionPerformed(e);
      if (source == this.summaryMenuItem) this.summaryMenuItem_actionPerformed(e);
      if (source == this.readMenuItem) this.readMenuItem_actionPerformed(e);
      if (source == this.queryMenuItem) this.queryMenuItem_actionPerformed(e);
      if (source == this.deleteMenuItem) this.deleteMenuItem_actionPerformed(e);
      if (source == this.newMenuItem) this.newMenuItem_actionPerformed(e);
      if (source == this.openMenuItem) this.openMenuItem_actionPerformed(e);
      if (source == this.closeMenuItem) this.closeMenuItem_actionPerformed(e);
      if (source == this.saveMenuItem) this.saveMenuItem_actionPerformed(e);
      if (source == this.saveAsMenuItem) this.saveAsMenuItem_actionPerformed(e);
      if (source == this.exportToExcelMenuItem) this.exportToExcelMenuItem_actionPerformed(e);
      if (source == this.reportMenuItem) this.reportMenuItem_actionPerformed(e);

      if (source == this.readButton) this.readMenuItem_actionPerformed(e);
      if (source == this.queryButton) this.queryMenuItem_actionPerformed(e);
      if (source == this.deleteButton) this.deleteMenuItem_actionPerformed(e);
      if (source == this.newButton) this.newMenuItem_actionPerformed(e);
      if (source == this.openButton) this.openMenuItem_actionPerformed(e);
      if (source == this.closeButton) this.closeMenuItem_actionPerformed(e);
      if (source == this.saveButton) this.saveMenuItem_actionPerformed(e);
      if (source == this.exportToExcelButton) this.exportToExcelMenuItem_actionPerformed(e);
      if (source == this.reportButton) this.reportMenuItem_actionPerformed(e);
   }
   
   // exit menu item
   private void exitMenuItem_actionPerformed(ActionEvent e)
   {
      // Goes through the window-closing path instead of exiting directly, so Exit also asks about
      // unsaved changes and persists settings.
      WindowEvent we = new WindowEvent(this, WindowEvent.WINDOW_CLOSING); 
      // send WINDOW_CLOSING event to the main application frame  
      this.dispatchEvent(we);
   }

   // language menu item
   private void languageMenuItem_actionPerformed(ActionEvent e)
   {
      // The language dialog is modal. After it closes, the resource texts are reloaded and every
      // visible text is refreshed through languageChanged.
      LanguageDialog dlg = new LanguageDialog(this);
      dlg.setVisible(true);
      Global.languageResource.load();
      this.languageChanged();
   }
   
   // user guide menu item
   private void userGuideMenuItem_actionPerformed(ActionEvent e)
   {
      // Hands the guide document name to CommandCaller, which is not shown here. No result is
      // checked.
      CommandCaller.execute("vibran.pdf", null, null);
   }
   
   // about menu item
   private void aboutMenuItem_actionPerformed(ActionEvent e)
   {
      AboutDialog dlg = new AboutDialog(this);
      dlg.setVisible(true);
   }
   
   // export to Excel menu item
   private void exportToExcelMenuItem_actionPerformed(ActionEvent e)
   {
      // The tab is read before commitData, and it decides the export kind.
      Component selectedComponent = fileTabbedPane.getSelectedComponent();
      
      this.commitData();
      
      // Sets up a save-style chooser that lists only the Excel filter, with its texts localized by
      // setSaveFileChooserText before it is shown.
      JFileChooser fc = new JFileChooser();
      fc.setDialogTitle(Global.getResourceText(1163));
      fc.setApproveButtonText(Global.getResourceText(1168));
      fc.setCurrentDirectory(new File(Global.currentPath));
      fc.setAcceptAllFileFilterUsed(false);
      
      ExcelFileFilter filter = new ExcelFileFilter();
      filter.setDescription(Global.getResourceText(1249));
      fc.addChoosableFileFilter(filter);
      fc.setFileFilter(filter);
      
      this.setSaveFileChooserText(fc);
      
      int result = fc.showDialog(this, null);
      // The last directory is remembered and saved even when the user cancels.
      Global.currentPath = fc.getCurrentDirectory().getAbsolutePath();
      Global.save();
      if (result != JFileChooser.APPROVE_OPTION) return;
      
      File file = fc.getSelectedFile();
      // check and add extension
      String strExtension = Global.getFileExtension(file);
      // Adds .xls only when the name has no extension at all. "report" becomes "report.xls", while
      // "report.csv" is kept as is.
      if (strExtension.length() == 0)
         file = new File(file.getAbsolutePath()+".xls");
         
      // Asks before overwriting an existing file. Closing the dialog (null value) or picking any
      // option other than the first cancels the export.
      if (file.exists())
      {
         String[] options = { Global.getResourceText(1004),
            Global.getResourceText(1005) };
         JOptionPane optionPane = new JOptionPane(Global.getResourceText(1178),
            JOptionPane.QUESTION_MESSAGE, JOptionPane.DEFAULT_OPTION, null, options, options[0]);      
         JDialog dlg = optionPane.createDialog(this, Global.getResourceText(1100));
         dlg.setVisible(true);
         
         Object value = optionPane.getValue();
         if (value == null) return;
         if (!options[0].equals(value)) return;      
      }
      
      // for spectrum tab page open dialog to get spectrum contents parameters
      if (selectedComponent == spectrumPanel)
      {
         SpectrumExcelContentsDialog dlg = new SpectrumExcelContentsDialog(this);
         dlg.setVisible(true);
         if (!dlg.isOk()) return;
      }
      
      // for registrator tab page open dialog to get registrator contents parameters
      if (selectedComponent == registratorPanel)
      {
         RegistratorExcelContentsDialog dlg = new RegistratorExcelContentsDialog(this);
         dlg.setVisible(true);
         if (!dlg.isOk()) return;
      }
      
      // The export kind comes from the tab selected when the command started. Only the spectrum
      // export also receives its panel object.
      ExportToExcelDialog exportDlg = new ExportToExcelDialog(this);
      exportDlg.setFileName(file.getAbsolutePath());
      
      // set export code
      if (selectedComponent == descriptionPanel)
         exportDlg.setWhat(ExportToExcelDialog.DESCRIPTION);
      if (selectedComponent == spectrumPanel)
      {
         exportDlg.setWhat(ExportToExcelDialog.SPECTRUM);
         exportDlg.setObject(spectrumPanel);
      }
      if (selectedComponent == registratorPanel)
         exportDlg.setWhat(ExportToExcelDialog.REGISTRATOR);
      
      // get values and export to Excel
      exportDlg.setVisible(true);
   }
   
   // page menu item
   private void pageMenuItem_actionPerformed(ActionEvent e)
   {
      // pageDialog returns the same PageFormat object when the user cancels and a new one when
      // they confirm. The identity test therefore saves only after a confirmed dialog.
      PrinterJob printJob = PrinterJob.getPrinterJob();
      PageFormat pf = printJob.pageDialog(Global.getPageFormat());
      if (pf != Global.getPageFormat())
      {
         Global.setPageFormat(pf);
         Global.save();
      }
   }
   
   // report menu item
   private void reportMenuItem_actionPerformed(ActionEvent e)
   {
      // The contents dialogs for spectrum and registrator come before commitData here, so a
      // cancelled report leaves panel edits uncommitted. Export, by contrast, commits first.
      Component selectedComponent = fileTabbedPane.getSelectedComponent();
      
      // for spectrum tab page open dialog to get spectrum contents parameters
      if (selectedComponent == spectrumPanel)
      {
         SpectrumReportContentsDialog dlg = new SpectrumReportContentsDialog(this);
         dlg.setVisible(true);
         if (!dlg.isOk()) return;
      }
      
      // for registrator tab page open dialog to get registrator contents parameters
      if (selectedComponent == registratorPanel)
      {
         RegistratorReportContentsDialog dlg = new RegistratorReportContentsDialog(this);
         dlg.setVisible(true);
         if (!dlg.isOk()) return;
      }
      
      this.commitData();
      
      ReportPreviewDialog reportPreviewDlg = new ReportPreviewDialog(this);
      
      // set report code
      if (selectedComponent == descriptionPanel)
         reportPreviewDlg.setWhat(ReportPreviewDialog.DESCRIPTION);
      if (selectedComponent == spectrumPanel)
         reportPreviewDlg.setWhat(ReportPreviewDialog.SPECTRUM);
      if (selectedComponent == registratorPanel)
         reportPreviewDlg.setWhat(ReportPreviewDialog.REGISTRATOR);
      
      // A failure while building or showing the preview is caught and reported in a localized
      // error dialog instead of reaching the event thread.
      try
      {
         // create and show preview and report dialog
         reportPreviewDlg.setVisible(true);
      }
      catch (Exception ex)
      {
         String[] options = { Global.getResourceText(1006) };
         JOptionPane optionPane = new JOptionPane(Global.getResourceText(2923),
            JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION, null, options, options[0]);      
         JDialog dlg = optionPane.createDialog(this, Global.getResourceText(2922));
         dlg.setVisible(true);      
      }
   }
   
   // summary menu item
   private void summaryMenuItem_actionPerformed(ActionEvent e)
   {
      SummaryDialog dlg = new SummaryDialog(this);
      dlg.setVisible(true);
   }
   
   // read menu item
   private void readMenuItem_actionPerformed(ActionEvent e)
   {
      // Pending panel edits are committed and the six read counters are zeroed before a device
      // read, so the summary shown afterwards reflects only this read.
      this.commitData();
      Global.spectrumAdded = 0;
      Global.spectrumMatched  = 0;
      Global.spectrumRead = 0;
      Global.registratorAdded = 0;
      Global.registratorMatched = 0;
      Global.registratorRead = 0;
      
      // The dialog is created first to test the device connection. When no connection is open, an
      // error is shown and the read dialog is never displayed.
      ReadDialog rd = new ReadDialog(this);
      // device connection must be opened
      if (!rd.isConnectionOpened())
      {
         String[] options = { Global.getResourceText(1006) };
         JOptionPane optionPane = new JOptionPane(Global.getResourceText(2102),
            JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION, null, options, options[0]);      
         JDialog dlg = optionPane.createDialog(this, Global.getResourceText(2101));
         dlg.setVisible(true);      
         return;
      }
      rd.setVisible(true);
      // check job state
      if (!rd.isJobDone())
      {
         JOptionPane optionPane = null;
         String[] options = { Global.getResourceText(1006) };
         // A user abort shows no message. A wrong device and a wrong version share one message.
         // Another error shows the text supplied by the dialog, and any code not listed gets a
         // generic message.
         switch (rd.getError())
         {
            case ReadDialog.DATA_CHANGED_ERROR:
               optionPane = new JOptionPane(Global.getResourceText(2106), JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION, null, options, options[0]);      
               optionPane.createDialog(this, Global.getResourceText(2105)).setVisible(true);      
               break;
            case ReadDialog.USER_ABORT:
               break;
            case ReadDialog.WRONG_MODEL:
               optionPane = new JOptionPane(Global.getResourceText(2110), JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION, null, options, options[0]);      
               optionPane.createDialog(this, Global.getResourceText(2109)).setVisible(true);      
               break;
            case ReadDialog.WRONG_DEVICE:
            case ReadDialog.WRONG_VERSION:
               optionPane = new JOptionPane(Global.getResourceText(2108), JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION, null, options, options[0]);      
               optionPane.createDialog(this, Global.getResourceText(2107)).setVisible(true);      
               break;
            // error with its own description
            case ReadDialog.ANOTHER_ERROR:
               {
                  String str = rd.getErrorString();
                  optionPane = new JOptionPane(str, JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION, null, options, options[0]);      
                  optionPane.createDialog(this, Global.getResourceText(2103)).setVisible(true);      
               }
               break;
            default:
               optionPane = new JOptionPane(Global.getResourceText(2104), JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION, null, options, options[0]);      
               optionPane.createDialog(this, Global.getResourceText(2103)).setVisible(true);      
               break;
         }
         return;
      }
      
      // After a successful read the query is rebuilt, every panel goes back to its first record,
      // and dataChanged marks the file as edited. doClick then fires the summary item through the
      // dispatcher to show the read totals.
      this.queryData();
      this.gotoFirstRecord();
      this.dataChanged();
      // display summary dialog
      summaryMenuItem.doClick();
   }
   
   // query menu item
   private void queryMenuItem_actionPerformed(ActionEvent e)
   {
      // The query dialog is modal. Only a confirmed dialog commits panel edits and rebuilds
      // Global.query from the current filter settings.
      QueryDialog qd = new QueryDialog(this);
      qd.setVisible(true);
      
      if (qd.isOk())
      {
         this.commitData();
         this.queryData();
         this.gotoFirstRecord();
         this.dataChanged();
      }
   }
   
   // delete menu item
   private void deleteMenuItem_actionPerformed(ActionEvent e)
   {
      // Confirms the delete with the second option preselected. The delete runs only when the
      // chosen value's text equals the first option, and closing the dialog (null) cancels.
      String[] options = { Global.getResourceText(1004),
         Global.getResourceText(1005) };
      JOptionPane optionPane = new JOptionPane(Global.getResourceText(1182),
         JOptionPane.QUESTION_MESSAGE, JOptionPane.DEFAULT_OPTION, null, options, options[1]);      
      JDialog dlg = optionPane.createDialog(this, Global.getResourceText(1181));
      dlg.setVisible(true);
      
      Object value = optionPane.getValue();
      if (value == null) return;
      if (!value.toString().equals(options[0])) return;      
      
      // Deletes only through the panel on the selected tab. Saving later removes the bin files of
      // deleted registrator items.
      Component selectedComponent = fileTabbedPane.getSelectedComponent();
      
      // delete selected data element
      // description tab page
      if (selectedComponent == descriptionPanel)
         descriptionPanel.delete();
      // spectrum tab page
      if (selectedComponent == spectrumPanel)
         spectrumPanel.delete();
      // registrator tab page
      if (selectedComponent == registratorPanel)
         registratorPanel.delete();
   }
   
   // new menu item
   private void newMenuItem_actionPerformed(ActionEvent e)
   {
      // Chooser for a new data file, with two filters and localized texts. Cancelling still stores
      // the browsed directory.
      JFileChooser fc = new JFileChooser();
      fc.setDialogTitle(Global.getResourceText(1227));
      fc.setApproveButtonText(Global.getResourceText(1228));
      fc.setCurrentDirectory(new File(Global.currentPath));
      fc.setAcceptAllFileFilterUsed(false);
      
      AllFilesFilter filter1 = new AllFilesFilter();
      filter1.setDescription(Global.getResourceText(1160));
      fc.addChoosableFileFilter(filter1);
      
      DataFileFilter filter2 = new DataFileFilter();
      filter2.setDescription(Global.getResourceText(1159));
      fc.addChoosableFileFilter(filter2);
      
      this.setOpenFileChooserText(fc); // set language
      
      int result = fc.showDialog(this, null);

      Global.currentPath = fc.getCurrentDirectory().getAbsolutePath();
      Global.save();
      if (result != JFileChooser.APPROVE_OPTION) return;
      // The current file is closed only after the user picks a target, so cancelling the chooser
      // keeps it open. A cancelled close also aborts the new file.
      if (!this.closeDataFile()) return;
      File file = fc.getSelectedFile();
      
      // Adds .xml unless the chosen path is an existing regular file or already ends in .xml in
      // any case. "C:/data/run1" becomes "C:/data/run1.xml", while "run1.XML" is kept.
      String fileName = file.getAbsolutePath();
      if (!file.isFile())
         if (!fileName.toLowerCase().endsWith(".xml"))
            fileName += ".xml";
            
      this.newDataFile(fileName);
   }
   
   // open menu item
   private void openMenuItem_actionPerformed(ActionEvent e)
   {
      JFileChooser fc = new JFileChooser();
      fc.setDialogTitle(Global.getResourceText(1162));
      fc.setApproveButtonText(Global.getResourceText(1164));
      fc.setCurrentDirectory(new File(Global.currentPath));
      fc.setAcceptAllFileFilterUsed(false);
      
      AllFilesFilter filter1 = new AllFilesFilter();
      filter1.setDescription(Global.getResourceText(1160));
      fc.addChoosableFileFilter(filter1);
      
      DataFileFilter filter2 = new DataFileFilter();
      filter2.setDescription(Global.getResourceText(1159));
      fc.addChoosableFileFilter(filter2);
      
      this.setOpenFileChooserText(fc); // set language
      
      int result = fc.showDialog(this, null);

      Global.currentPath = fc.getCurrentDirectory().getAbsolutePath();
      Global.save();
      if (result != JFileChooser.APPROVE_OPTION) return;
      if (!this.closeDataFile()) return;
      File file = fc.getSelectedFile();
      
      String fileName = file.getAbsolutePath();
      if (!file.isFile())
         if (!fileName.toLowerCase().endsWith(".xml"))
            fileName += ".xml";
      // Follows the same name rule as the new-file path. A chosen name without .xml that is not an
      // existing file gets the suffix before openDataFile tries to load it.
      this.openDataFile(fileName);
   }
   
   // set open file chooser text
   private void setOpenFileChooserText(Component c)
   {
      // Walks the chooser's component tree and swaps the labels and buttons that match built-in
      // English texts for resource texts. Labels are matched on their original text: "File " and
      // "Files" do not overlap, because "Files" has no space at index 4. A match on the "In:"
      // suffix is applied last and overrides the others.
      if (c instanceof JLabel)
      {
         JLabel label = (JLabel)c;
         String text = label.getText();
         if (text != null)
         {
            if (text.startsWith("File "))
               label.setText(Global.getResourceText(1165));
            if (text.startsWith("Files"))
               label.setText(Global.getResourceText(1166));
            if (text.endsWith("In:"))
               label.setText(Global.getResourceText(1167));
         }
         return;
      }
      // JLabel and JButton are Containers too, so they must be handled before the generic
      // Container branch. Otherwise they would be recursed into instead of relabeled. Button
      // tooltips are cleared whatever the text.
      if (c instanceof JButton)
      {
         JButton button = (JButton)c;
         String text = button.getText();
         if (text != null)
         {
            if (text.equalsIgnoreCase("Cancel"))
               button.setText(Global.getResourceText(1001));
         }
         button.setToolTipText(null);
         return;
      }
      if (c instanceof Container)
      {
         Container container = (Container)c;
         int count = container.getComponentCount();
         // Recurses into each child, from last to first.
         for (int i = count - 1; i >= 0; i--)
            setOpenFileChooserText(container.getComponent(i));
         return;
      }
   }
   
   // close menu item
   private void closeMenuItem_actionPerformed(ActionEvent e)
   {
      // The boolean result is ignored, because there is nothing more to do after a cancelled
      // close.
      this.closeDataFile();
   }
   
   // save menu item
   private void saveMenuItem_actionPerformed(ActionEvent e)
   {
      // Save is enabled only when the file is open and edited (see setMenuItemsState).
      // saveDataFile shows its own error.
      this.saveDataFile();
   }
   
   // save as menu item
   private void saveAsMenuItem_actionPerformed(ActionEvent e)
   {
      JFileChooser fc = new JFileChooser();
      fc.setDialogTitle(Global.getResourceText(1163));
      fc.setApproveButtonText(Global.getResourceText(1168));
      fc.setCurrentDirectory(new File(Global.currentPath));
      fc.setAcceptAllFileFilterUsed(false);
      // Preselects the current file name, so confirming without changes leads to the plain-save
      // branch below.
      fc.setSelectedFile(new File(Global.dataFileName));
      
      AllFilesFilter filter1 = new AllFilesFilter();
      filter1.setDescription(Global.getResourceText(1160));
      fc.addChoosableFileFilter(filter1);
      
      DataFileFilter filter2 = new DataFileFilter();
      filter2.setDescription(Global.getResourceText(1159));
      fc.addChoosableFileFilter(filter2);
      
      this.setSaveFileChooserText(fc); // set language
      
      int result = fc.showDialog(this, null);

      Global.currentPath = fc.getCurrentDirectory().getAbsolutePath();
      Global.save();
      if (result != JFileChooser.APPROVE_OPTION) return;
      File file = fc.getSelectedFile();

      // Choosing the current file, compared without case and with or without its .xml, is a plain
      // Save.
      if (file.getAbsolutePath().equalsIgnoreCase(Global.dataFileName)
         || (file.getAbsolutePath() + ".xml").equalsIgnoreCase(Global.dataFileName))
      {
         saveMenuItem_actionPerformed(null);
         return;
      }

      // process data file
      String fileName = file.getAbsolutePath();
      if (!fileName.toLowerCase().endsWith(".xml"))
         fileName += ".xml";
      // Global.getDataFileBinFolder maps a data file path to its companion bin folder, so the file
      // and folder are always checked and replaced as a pair.
      String binFolderName = Global.getDataFileBinFolder(fileName);
      File dataFile = new File(fileName);
      File binFolder = new File(binFolderName);
      boolean dataFileExists = dataFile.exists();
      boolean binFolderExists = binFolder.exists();
      
      // delete exists data file or bin folder
      if (dataFileExists || binFolderExists)
      {
         // The message names both items or just the one that exists, followed by a resource text
         // picked for the plural or singular case.
         String msg;
         if (dataFileExists && binFolderExists)
            msg = "'"+dataFile.getName()+"', '"+binFolder.getName()+"'"+Global.getResourceText(1229);
         else
         {
            if (dataFileExists) msg = dataFile.getName();
            else msg = binFolder.getName();
            msg = "'" + msg + "'" + Global.getResourceText(1230);
         }
         String[] options = { Global.getResourceText(1004),
            Global.getResourceText(1005) };
         JOptionPane optionPane = new JOptionPane(msg,
            JOptionPane.QUESTION_MESSAGE, JOptionPane.DEFAULT_OPTION, null, options, options[0]);      
         JDialog dlg = optionPane.createDialog(this, Global.getResourceText(1158));
         dlg.setVisible(true);
         
         Object value = optionPane.getValue();
         if (value == null) return;
         if (!options[0].equals(value)) return;

         // Deletes the data file first, and the bin folder only if that succeeded. The error
         // message names whichever of the two still exists.
         boolean deleted = true;
         if (dataFileExists)
            deleted = this.deleteFileOrFolder(fileName);
         if (deleted && binFolderExists)
            deleted = this.deleteFileOrFolder(binFolderName);
            
         // show error message
         if (!deleted)
         {
            options = new String[1];
            options[0] = Global.getResourceText(1002);
            msg = Global.getResourceText(1231);
            if (dataFile.exists())
               msg += "'"+dataFile.getName()+"'.";
            else
               msg += "'"+binFolder.getName()+"'.";
            JOptionPane optionPane2 = new JOptionPane(msg, JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION, null, options, options[0]);      
            JDialog dlg2 = optionPane2.createDialog(this, Global.getResourceText(1175));
            dlg2.setVisible(true);
            return;
         }
      }
      
      // create new data file and its bin folder
      boolean created = true;
      // Both creation steps must succeed. mkdir fails if the folder could not be made, and the
      // empty Data save writes the file. The error then names the folder if it is missing,
      // otherwise the data file.
      created = binFolder.mkdir();
      if (created)
      {
         Data tempData = new Data();
         created = tempData.save(fileName);
      }
      
      // show error message
      if (!created)
      {
         String[] options = new String[1];
         options[0] = Global.getResourceText(1002);
         String msg = Global.getResourceText(1232);
         if (!binFolder.exists())
            msg += "'"+binFolder.getName()+"'.";
         else
            msg += "'"+dataFile.getName()+"'.";
         JOptionPane optionPane = new JOptionPane(msg, JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION, null, options, options[0]);      
         JDialog dlg = optionPane.createDialog(this, Global.getResourceText(1175));
         dlg.setVisible(true);
         return;
      }
      // copy bin files
      try
      {
         // Copies every entry of the old bin folder into the new one in chunks of 10240 bytes. Any
         // exception ends the copy with an error message, and nothing is saved.
         File src = new File(Global.getDataFileBinFolder(Global.dataFileName));
         File dst = binFolder;
         String[] contents = src.list();
         // The chunked copy loop stops when read returns -1 at end of stream. The
         // try-with-resources closes both streams for each entry, even when a write throws.
         byte[] buffer = new byte[10240];
         if (contents != null)
            for (int i = 0; i < contents.length; i++)
            {
               try (FileInputStream is = new FileInputStream(src+File.separator+contents[i]);
                  FileOutputStream os = new FileOutputStream(dst+File.separator+contents[i]))
               {
                  int num;
                  while ((num = is.read(buffer)) > 0)
                     os.write(buffer, 0, num);
               }
            }
      }
      catch (Exception ex)
      {
         String[] options = { Global.getResourceText(1002) };
         JOptionPane optionPane = new JOptionPane(Global.getResourceText(1232) + "'" + binFolder.getName() + "'.",
            JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION, null, options, options[0]);
         optionPane.createDialog(this, Global.getResourceText(1175)).setVisible(true);
         return;
      }
      
      // Only after a full copy does the open file become the new name. saveDataFile then writes
      // the current data there and removes the bin files of deleted registrator items from the new
      // folder.
      Global.dataFileName = fileName;
      this.setFileNameLabel();
      saveDataFile();
   }
   
   // set save file chooser text
   private void setSaveFileChooserText(Component c)
   {
      // Same walk as setOpenFileChooserText, applied to the save and export choosers. The
      // instanceof order matters for the same reason.
      if (c instanceof JLabel)
      {
         JLabel label = (JLabel)c;
         String text = label.getText();
         if (text != null)
         {
            if (text.startsWith("File "))
               label.setText(Global.getResourceText(1165));
            if (text.startsWith("Files"))
               label.setText(Global.getResourceText(1166));
            if (text.endsWith("In:"))
               label.setText(Global.getResourceText(1167));
         }
         return;
      }
      if (c instanceof JButton)
      {
         JButton button = (JButton)c;
         String text = button.getText();
         if (text != null)
         {
            if (text.equalsIgnoreCase("Cancel"))
               button.setText(Global.getResourceText(1001));
         }
         button.setToolTipText(null);
         return;
      }
      if (c instanceof Container)
      {
         Container container = (Container)c;
         int count = container.getComponentCount();
         for (int i = count - 1; i >= 0; i--)
            setSaveFileChooserText(container.getComponent(i));
         return;
      }
   }
   
   // set menu items state
   private void setMenuItemsState()
   {
      // Commands that need an open file follow dataFileOpened. Save also needs dataFileEdited.
      // New, Open, Summary, page setup, Exit and the options and help items are never disabled
      // here.
      boolean fileOpened = Global.dataFileOpened;
      boolean fileEdited = Global.dataFileEdited;
      // menu
      this.closeMenuItem.setEnabled(fileOpened);
      this.saveMenuItem.setEnabled(fileOpened && fileEdited);
      this.saveAsMenuItem.setEnabled(fileOpened);
      this.exportToExcelMenuItem.setEnabled(fileOpened);
      this.readMenuItem.setEnabled(fileOpened);
      this.queryMenuItem.setEnabled(fileOpened);
      this.deleteMenuItem.setEnabled(fileOpened);
      this.reportMenuItem.setEnabled(fileOpened);
      // tool bar
      this.closeButton.setEnabled(fileOpened);
      this.saveButton.setEnabled(fileOpened && fileEdited);
      this.exportToExcelButton.setEnabled(fileOpened);
      this.readButton.setEnabled(fileOpened);
      this.queryButton.setEnabled(fileOpened);
      this.deleteButton.setEnabled(fileOpened);
      this.reportButton.setEnabled(fileOpened);
   }
   
   // language changed event
   private void languageChanged()
   {
      // set main frame caption to the current language
      this.setTitle(Global.getResourceText(1158));
   
      // set menu bar captions to the current language
      this.setMenuText(this.fileMenu, 1100);
      // Each menu id is followed by its mnemonic at id+1 (see setMenuText), which is why the item
      // ids below step by two, such as 1116 and 1118.
      this.setMenuText(this.optionsMenu, 1102);
      this.setMenuText(this.helpMenu, 1104);
      
      // set file-Reopen menu text
      this.setMenuText(this.reopenMenu, 1150);
      
      // set menu item texts
      this.setMenuItemText(this.exitMenuItem, 1112);
      this.setMenuItemText(this.languageMenuItem, 1108);
      this.setMenuItemText(this.userGuideMenuItem, 1238);
      this.setMenuItemText(this.aboutMenuItem, 1110);
      this.setMenuItemText(this.newMenuItem, 1116);
      this.setMenuItemText(this.openMenuItem, 1118);
      this.setMenuItemText(this.closeMenuItem, 1120);
      this.setMenuItemText(this.saveMenuItem, 1122);
      this.setMenuItemText(this.saveAsMenuItem, 1148);
      this.setMenuItemText(this.exportToExcelMenuItem, 1124);
      this.setMenuItemText(this.summaryMenuItem, 1126);
      this.setMenuItemText(this.readMenuItem, 1128);
      this.setMenuItemText(this.queryMenuItem, 1130);
      this.setMenuItemText(this.deleteMenuItem, 1132);
      this.setMenuItemText(this.pageMenuItem, 1134);
      this.setMenuItemText(this.reportMenuItem, 1136);
      
      // Tool bar tooltips have no mnemonic, so their ids are consecutive.
      this.newButton.setToolTipText(Global.getResourceText(1147));
      this.openButton.setToolTipText(Global.getResourceText(1146));
      this.closeButton.setToolTipText(Global.getResourceText(1145));
      this.saveButton.setToolTipText(Global.getResourceText(1144));
      this.exportToExcelButton.setToolTipText(Global.getResourceText(1143));
      this.readButton.setToolTipText(Global.getResourceText(1142));
      this.queryButton.setToolTipText(Global.getResourceText(1141));
      this.deleteButton.setToolTipText(Global.getResourceText(1140));
      this.reportButton.setToolTipText(Global.getResourceText(1139));
       
      // set languages for all tab pages
      for (int i = 0; i < fileTabbedPane.getTabCount(); i++)
         fileTabbedPane.setTitleAt(i, Global.getResourceText(1152+i));
      // The tab titles set in the loop just before this come from consecutive ids starting at 1152
      // in tab order, so the description, spectrum and registrator tabs get 1152, 1153 and 1154.
      // Changing the addTab order in createFileTabbedPane changes their titles.
      descriptionPanel.languageChanged();
      spectrumPanel.languageChanged();
      registratorPanel.languageChanged();
      // set language to mru (set text to item <empty> in reopen menu)
      mru.setEmptyMenuItemText(Global.getResourceText(1177));
      
      // set filename label text
      fileNameLabel0.setText(Global.getResourceText(1180));
      
      // update signal frame's language
      if (Global.signalFrame != null) Global.signalFrame.languageChanged();
      // update spectrum frame's language
      if (Global.spectrumFrame != null) Global.spectrumFrame.languageChanged();
   }
   
   /**
    * Shows the full data file path, or an empty label after closeDataFile clears the name.
    */
   private void setFileNameLabel()
   {
      fileNameLabel1.setText(Global.dataFileName);
   }
   
   // HELP FUNCTION: set menu text and mnemonic to the current language
   private void setMenuText(JMenu menu, int resource_id)
   {
      menu.setText(Global.getResourceText(resource_id));
      // Uses the first character of the following resource as the mnemonic. An empty text leaves
      // the mnemonic unchanged.
      String mnemonic = Global.getResourceText(resource_id + 1);
      if (mnemonic.length() > 0)
         menu.setMnemonic(mnemonic.charAt(0));
   }
   
   // HELP FUNCTION: set menu item text and mnemonic to the current language
   private void setMenuItemText(JMenuItem menuItem, int resource_id)
   {
      menuItem.setText(Global.getResourceText(resource_id));
      String mnemonic = Global.getResourceText(resource_id + 1);
      if (mnemonic.length() > 0)
         menuItem.setMnemonic(mnemonic.charAt(0));
   }
   
   // create file panel
   private void createFilePanel()
   {
      // filePanel gets a lowered border and a BorderLayout. The file-name strip sits at the top,
      // while the tabbed pane is only created here and is attached on open.
      BzBorder border = new BzBorder();
      border.setOuterBevelType(BzBorder.LOWERED);
      filePanel.setBorder(BorderFactory.createCompoundBorder
         (border, new EmptyBorder(0, 0, 0, 0)));
      filePanel.setLayout(new BorderLayout());
      filePanel.add(fileNamePanel, BorderLayout.NORTH);
      
      this.createFileNamePanel();
      this.createFileTabbedPane();
   }
   
   // create file name panel
   private void createFileNamePanel()
   {
      // The file-name strip draws only its top and bottom edges, padded by 2 pixels. Its two
      // labels hold the localized caption and the path.
      BzBorder border = new BzBorder();
      border.setOuterBevelType(BzBorder.RAISED);
      border.setLeftEnabled(false);
      border.setRightEnabled(false);
      fileNamePanel.setBorder(new CompoundBorder
         (border, new EmptyBorder(2, 2, 2, 2)));
      fileNamePanel.setLayout(new BorderLayout());
      fileNamePanel.add(this.fileNameLabel0, BorderLayout.WEST);
      fileNamePanel.add(this.fileNameLabel1, BorderLayout.CENTER);
      
      this.createFileNameLabel(this.fileNameLabel0);
      this.createFileNameLabel(this.fileNameLabel1);
   }
   
   // create file name label
   private void createFileNameLabel(JLabel label)
   {
      // Both file-name labels are opaque with white 11-point text on black, so the strip reads as
      // one bar.
      label.setFont(new Font("SansSerif", Font.PLAIN, 11));
      label.setOpaque(true);
      label.setBackground(Color.black);
      label.setForeground(Color.white);
   }
   
   // create file tabbed pane
   private void createFileTabbedPane()
   {
      fileTabbedPane.setTabPlacement(JTabbedPane.TOP);
      
      // The tabs are added with empty titles that languageChanged fills in. Their order defines
      // the 1152+i title ids.
      fileTabbedPane.addTab("", descriptionPanel);
      fileTabbedPane.addTab("", spectrumPanel);
      fileTabbedPane.addTab("", registratorPanel);
      
      // One shared callback lets any panel report an edit, which ends in dataChanged.
      Changeable onChange = new Changeable() {
         public void changed() { 
            MainFrame.this.dataChanged();
         }
      };
      
      descriptionPanel.setOnChange(onChange);
      spectrumPanel.setOnChange(onChange);
      registratorPanel.setOnChange(onChange);
      
      // Each tab switch tells all three panels whether they are now the selected one.
      fileTabbedPane.addChangeListener(new ChangeListener()
      {
         public void stateChanged(ChangeEvent e) {
            fileTabbedPane_stateChanged(e);
         }
      });
   }
   
   /**
    * Acts only on the first edit after a load or save: it sets both flags and refreshes the
    * command states once. Further edits are no-ops until saveDataFile clears dataFileEdited.
    */
   public void dataChanged()
   {
      if (!Global.dataFileEdited)
      {
         Global.dataFileOpened = true;
         Global.dataFileEdited = true;
         this.setMenuItemsState();
      }
   }
   
   private void fileTabbedPane_stateChanged(ChangeEvent e)
   {
      Object selectedComponent = fileTabbedPane.getSelectedComponent();
      descriptionPanel.activated(selectedComponent == descriptionPanel);
      spectrumPanel.activated(selectedComponent == spectrumPanel);
      registratorPanel.activated(selectedComponent == registratorPanel);
   }
   
   /**
    * Creates an empty data file with its bin folder, using the same confirm, delete and create
    * steps as Save As, then resets the Global file state and shows the tabs. The caller has
    * already closed any previous file.
    */
   private void newDataFile(String fileName)
   {
      // process bin folder for this new data file
      String binFolderName = Global.getDataFileBinFolder(fileName);
      File dataFile = new File(fileName);
      File binFolder = new File(binFolderName);
      boolean dataFileExists = dataFile.exists();
      boolean binFolderExists = binFolder.exists();
      
      // delete exists data file or bin folder
      if (dataFileExists || binFolderExists)
      {
         String msg;
         if (dataFileExists && binFolderExists)
            msg = "'"+dataFile.getName()+"', '"+binFolder.getName()+"'"+Global.getResourceText(1229);
         else
         {
            if (dataFileExists) msg = dataFile.getName();
            else msg = binFolder.getName();
            msg = "'" + msg + "'" + Global.getResourceText(1230);
         }
         String[] options = { Global.getResourceText(1004),
            Global.getResourceText(1005) };
         JOptionPane optionPane = new JOptionPane(msg,
            JOptionPane.QUESTION_MESSAGE, JOptionPane.DEFAULT_OPTION, null, options, options[0]);      
         JDialog dlg = optionPane.createDialog(this, Global.getResourceText(1158));
         dlg.setVisible(true);
         
         Object value = optionPane.getValue();
         if (value == null) return;
         if (!options[0].equals(value)) return;

         boolean deleted = true;
         if (dataFileExists)
            deleted = this.deleteFileOrFolder(fileName);
         if (deleted && binFolderExists)
            deleted = this.deleteFileOrFolder(binFolderName);
            
         // show error message
         if (!deleted)
         {
            options = new String[1];
            options[0] = Global.getResourceText(1002);
            msg = Global.getResourceText(1231);
            if (dataFile.exists())
               msg += "'"+dataFile.getName()+"'.";
            else
               msg += "'"+binFolder.getName()+"'.";
            JOptionPane optionPane2 = new JOptionPane(msg, JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION, null, options, options[0]);      
            JDialog dlg2 = optionPane2.createDialog(this, Global.getResourceText(1175));
            dlg2.setVisible(true);
            return;
         }
      }
      
      // create new data file and its bin folder
      boolean created = true;
      // mkdir must succeed before the empty Data is saved, so a failed folder leaves no data file
      // behind.
      created = binFolder.mkdir();
      if (created)
      {
         Data tempData = new Data();
         created = tempData.save(fileName);
      }
      
      // show error message
      if (!created)
      {
         String[] options = new String[1];
         options[0] = Global.getResourceText(1002);
         String msg = Global.getResourceText(1232);
         if (!binFolder.exists())
            msg += "'"+binFolder.getName()+"'.";
         else
            msg += "'"+dataFile.getName()+"'.";
         JOptionPane optionPane = new JOptionPane(msg, JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION, null, options, options[0]);      
         JDialog dlg = optionPane.createDialog(this, Global.getResourceText(1175));
         dlg.setVisible(true);
         return;
      }
      
      // A new file starts opened and unedited, with zeroed read counters, empty data and deleted
      // lists, and a fresh query before the panels move to their first record.
      Global.dataFileOpened = true;
      Global.dataFileEdited = false;
      Global.dataFileName = fileName;
      Global.spectrumAdded = 0;
      Global.spectrumMatched  = 0;
      Global.spectrumRead = 0;
      Global.registratorAdded = 0;
      Global.registratorMatched = 0;
      Global.registratorRead = 0;
      
      Global.data.clear();
      Global.deletedData.clear();
      
      this.queryData();
      this.gotoFirstRecord();
    
      this.setFileNameLabel(); // set filename on the labels
      // add without a constraint puts the tabbed pane in BorderLayout.CENTER under the file-name
      // strip. validate is needed so the newly added component is laid out.
      this.filePanel.add(fileTabbedPane); // add tabbed pane
      this.filePanel.validate();
      this.filePanel.repaint(); // repaint file panel
      
      this.setMenuItemsState(); // repaint menu items
   }
   
   /**
    * Loads the data file into Global.data and shows the tabs, or shows an error and returns false
    * with the state unchanged. On success it drops the path from the reopen list, which
    * closeDataFile later adds back on top.
    */
   private boolean openDataFile(String fileName)
   {
      if (!Global.data.load(fileName))
      {
         String[] options = new String[1];
         options[0] = Global.getResourceText(1002);
         JOptionPane optionPane = new JOptionPane(Global.getResourceText(1176)+fileName+".",
            JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION, null, options, options[0]);      
         JDialog dlg = optionPane.createDialog(this, Global.getResourceText(1175));
         dlg.setVisible(true);
         return false;
      }
      
      this.filePanel.add(fileTabbedPane); // add tabbed pane
      this.filePanel.validate();
      this.filePanel.repaint(); // repaint file panel
      
      // search for the fileName in mru and delete it from mru
      for (int i = mru.getCount() - 1; i >= 0; i--)
      {
         // Walks from the end so that removing an item does not shift entries that are still to be
         // checked.
         JMenuItem item = mru.getItem(i);
         if (item.getText().equals(fileName))
            mru.remove(item);
      }
      // The deleted list and read counters are reset, and the query is rebuilt from the loaded
      // data before the panels go to their first record.
      Global.dataFileOpened = true;
      Global.dataFileEdited = false;
      Global.dataFileName = fileName;
      Global.deletedData.clear();
      
      this.queryData();
      this.gotoFirstRecord();
      Global.spectrumAdded = 0;
      Global.spectrumMatched  = 0;
      Global.spectrumRead = 0;
      Global.registratorAdded = 0;
      Global.registratorMatched = 0;
      Global.registratorRead = 0;
      // set filename on the labels
      this.setFileNameLabel(); 
      
      this.setMenuItemsState(); // repaint menu items
      
      return true;
   }
   
   /**
    * Returns true when no file is open or after the file is closed. It returns false when the user
    * cancels or a requested save fails, and callers such as new, open, reopen and exit then stop.
    */
   private boolean closeDataFile()
   {
      if (!Global.dataFileOpened) return true;

      // Stays -1 when the dialog is dismissed without a choice or the third option is picked, and
      // that falls to the default case, which cancels the close.
      int result = -1;
      
      // show a question-warning dialog box
      if (Global.dataFileEdited) 
      {
         String[] options = { Global.getResourceText(1004),
            Global.getResourceText(1005),
            Global.getResourceText(1001) };
         JOptionPane optionPane = new JOptionPane(Global.getResourceText(1173),
            JOptionPane.QUESTION_MESSAGE, JOptionPane.DEFAULT_OPTION, null, options, options[0]);
         JDialog dlg = optionPane.createDialog(this, Global.getResourceText(1158));
         dlg.setVisible(true);
         
         Object value = optionPane.getValue();
         if (value != null)
         {
            if (options[0].equals(value)) result = 0;
            if (options[1].equals(value)) result = 1;
         }
      
         switch (result)
         {
            // yes
            case 0:
               if (!saveDataFile()) return false;
               break;
            // no
            case 1:
               // undo registrator additions
               for (int i = 0; i < Global.data.registratorList.getCount(); i++)
               {
                  // Discarding changes removes the bin and packed bin files of registrator items
                  // whose saved flag is false, that is, items added since the last successful
                  // save. Items with saved true keep their files.
                  Data.RegistratorItem registratorItem = (Data.RegistratorItem)Global.data.registratorList.getItem(i);
                  // registrator item was added
                  if (!registratorItem.saved)
                  {
                     // delete its bin file
                     File f = new File(Global.getDataFileBinFileName(Global.dataFileName, registratorItem.signalId));
                     if (f.exists()) f.delete();
                     // delete its packed bin file
                     f = new File(Global.getDataFilePackedBinFileName(Global.dataFileName, registratorItem.signalId));
                     if (f.exists()) f.delete();
                  }
               }
               break;
            // cancel
            default:
               return false;
         }
      }
      
      // Reached when the file was unedited, saved or discarded. The panels are cleared and the
      // signal frame hidden before the state flags are reset.
      this.descriptionPanel.clear();
      this.spectrumPanel.clear();
      this.registratorPanel.clear();
      
      // hide signal frame
      if (Global.signalFrame != null) Global.signalFrame.setVisible(false);
      
      // search for the fileName in mru and delete it from mru
      for (int i = mru.getCount() - 1; i >= 0; i--)
      {
         // Removes any earlier copy of the path, so addToTop leaves it listed exactly once, as the
         // most recent entry.
         JMenuItem item = mru.getItem(i);
         if (item.getText().equals(Global.dataFileName))
            mru.remove(item);
      }
      // save name of the file in mru
      mru.addToTop(Global.dataFileName);
      
      // The name is cleared only after it has been pushed into the reopen list.
      Global.dataFileEdited = false;
      Global.dataFileOpened = false;
      Global.dataFileName = "";
      this.setFileNameLabel(); // set filename on the label

      // hide signal frame
      if (Global.signalFrame != null) Global.signalFrame.setVisible(false);

      // Detaching the tabbed pane leaves only the file-name strip until the next new or open.
      this.filePanel.remove(fileTabbedPane); // remove tabbed pane
      this.filePanel.repaint(); // repaint file panel
      
      this.setMenuItemsState(); // repaint menu items
      return true;
   }
   
   /**
    * Commits the panel edits and writes Global.data to Global.dataFileName. On success it marks
    * the file unedited, flags every registrator item as saved, removes the bin and packed bin
    * files of deleted registrator items, and empties deletedData. On failure it shows an error and
    * returns false, and all state is left as it was.
    */
   private boolean saveDataFile()
   {
      this.commitData();
      
      if (Global.data.save(Global.dataFileName))
      {
         Global.dataFileEdited = false;
         this.setMenuItemsState();
         // set "saved" field of all registrator items to "true" (every item is saved, i.e. not added)
         for (int i = 0; i < Global.data.registratorList.getCount(); i++)
         {
            Data.RegistratorItem registratorItem = (Data.RegistratorItem)Global.data.registratorList.getItem(i);
            registratorItem.saved = true;
         }
         // deleted registrator items - delete its bin and packed bin files
         for (int i = 0; i < Global.deletedData.registratorList.getCount(); i++)
         {
            // delete items' bin file
            File f = new File(Global.getDataFileBinFileName(Global.dataFileName,
               ((Data.RegistratorItem)Global.deletedData.registratorList.getItem(i)).signalId));
            // Exceptions from delete are swallowed, so one file that cannot be removed does not
            // stop the save or the later deletions.
            if (f.isFile())
               try { f.delete(); }
               catch (Exception ex) {}
            // delete items' packed bin file
            f = new File(Global.getDataFilePackedBinFileName(Global.dataFileName,
               ((Data.RegistratorItem)Global.deletedData.registratorList.getItem(i)).signalId));
            if (f.isFile())
               try { f.delete(); }
               catch (Exception ex) {}
         }
         // clear deleted data list
         Global.deletedData.clear();
         return true;
      }
      
      String[] options = new String[1];
      options[0] = Global.getResourceText(1002);
      JOptionPane optionPane = new JOptionPane(Global.getResourceText(1174)+Global.dataFileName+".",
         JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION, null, options, options[0]);      
      JDialog dlg = optionPane.createDialog(this, Global.getResourceText(1175));
      dlg.setVisible(true);
      return false;
   }
   
   /**
    * Pushes each panel's pending edits into the shared data. Save, read, query and export call
    * this first so they act on current values.
    */
   private void commitData()
   {
      this.descriptionPanel.commitData();
      this.spectrumPanel.commitData();
      this.registratorPanel.commitData();
   }
   
   /**
    * Every panel first refreshes from the new data through dataChanged, and only then moves to its
    * first record.
    */
   private void gotoFirstRecord()
   {
      this.descriptionPanel.dataChanged();
      this.spectrumPanel.dataChanged();
      this.registratorPanel.dataChanged();
      
      this.descriptionPanel.gotoFirstRecord();
      this.spectrumPanel.gotoFirstRecord();
      this.registratorPanel.gotoFirstRecord();
   }
   
   // make query from current data
   public void queryData()
   {
      // Sorts the shared data, then rebuilds Global.query with queryData_accept as the filter, so
      // the panels show the sorted data that passes the filter.
      Global.data.sort();
      Global.query = Global.data.makeQuery(new Data.Filterable(){
         public boolean accept(Object o) { return queryData_accept(o); }
      });
   }
   
   /**
    * Filter for queryData. The date range is half-open, from dateFrom included to dateTo excluded,
    * and each bound applies only when set. The time-of-day range uses seconds since midnight in
    * the same way. With the object filter on, an item passes only if it passed the dates and its
    * object code for the current language is in objList and checked.
    */
   public boolean queryData_accept(Object o)
   {
      boolean result = true;
      
      Data.Item item = (Data.Item)o;
      
      // apply calendar filter
      if (Global.calendarFilterEnabled)
      {
         GregorianCalendar date = item.date;
         
         // check start date filter
         if (Global.dateFrom != null)
            if (date.getTime().compareTo(Global.dateFrom.getTime()) < 0) result = false;
         if (Global.dateTo != null)
            if (date.getTime().compareTo(Global.dateTo.getTime()) >= 0) result = false;
         
         // For example, 14:30:05 gives 14*3600 + 30*60 + 5 = 52205. It passes timeFrom 08:00:00
         // (28800), but timeTo 14:30:05 also gives 52205 and rejects it, because the test is <=.
         int start = date.get(Calendar.HOUR_OF_DAY)*3600 + date.get(Calendar.MINUTE)*60 + date.get(Calendar.SECOND);
         if (Global.timeFrom != null)
         {
            int timeFilter = Global.timeFrom.get(Calendar.HOUR_OF_DAY)*3600 +
               Global.timeFrom.get(Calendar.MINUTE)*60 + Global.timeFrom.get(Calendar.SECOND);
            if (timeFilter > start) result = false;
         }
         if (Global.timeTo != null)
         {
            int timeFilter = Global.timeTo.get(Calendar.HOUR_OF_DAY)*3600 +
               Global.timeTo.get(Calendar.MINUTE)*60 + Global.timeTo.get(Calendar.SECOND);
            if (timeFilter <= start) result = false;
         }
      }
      // apply objects filter
      if (Global.objFilterEnabled)
         if (result)
         {
            // Starts from false, so an item whose object is missing from objList, or not checked
            // there, is filtered out.
            result = false;
            int filteredObjCode = -1;
            // Only the languages "russian" and "english", compared without case, pick a code
            // field. Any other language leaves the code at -1 for the lookup.
            String language = Global.languageResource.getLanguage();
            if (language.equalsIgnoreCase("russian")) filteredObjCode = item.objRus;
            if (language.equalsIgnoreCase("english")) filteredObjCode = item.objEng;
            // check in-filter (object must be checked)
            Data.ObjList objList = Global.data.objList;
            int index = objList.find(filteredObjCode);
            if (index >= 0)
               if (objList.getItem(index).checked)
                  result = true;
         }
          
      return result;
   }
   
   /**
    * A file that does not exist counts as deleted. Otherwise the result is File.delete's.
    */
   private boolean deleteFile(String fileName)
   {
      File f = new File(fileName);
      if (f.exists()) return f.delete();
      return true;
   }
   /**
    * Deletes a folder that holds only files. If any entry is a directory it returns false before
    * deleting anything. Otherwise it deletes each file, stops at the first failure, then deletes
    * the folder itself. A missing folder counts as success.
    */
   private boolean deleteFolder(String folderName)
   {
      File folder = new File(folderName);
      if (folder.exists())
      {
         String[] contents = folder.list();
         if (contents != null)
         {
            for (int i = 0; i < contents.length; i++)
            {
               File f = new File(folderName+File.separator+contents[i]);
               if (f.isDirectory()) return false;
            }
            for (int i = 0; i < contents.length; i++)
            {
               File f = new File(folderName+File.separator+contents[i]);
               if (f.exists())
               {
                  if (!f.delete()) return false;
               }
            }
         }
         return folder.delete();
      }
      else
         return true;
   }
   /**
    * Chooses the folder or file deletion by what the path is now. newDataFile and Save As use it
    * for both the data file and its bin folder.
    */
   private boolean deleteFileOrFolder(String fName)
   {
      File f = new File(fName);
      if (f.isDirectory()) return deleteFolder(fName);
      else return deleteFile(fName);
   }
}
