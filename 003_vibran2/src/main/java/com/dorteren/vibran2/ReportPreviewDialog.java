/*
 * Shows a modal print preview of one of several measurement reports and prints it. The caller
 * picks the report kind with setWhat and may supply LocalData. When the window opens, makeBook
 * asks the chosen Report for its page count by running its layout with no Graphics, and wraps the
 * report in a java.awt.print.Book. The PrintPreview panel draws one page of that book, scaled by
 * the zoom percent; toolbar handlers change currentPage and zoom and send every change through
 * updatePreview. Each Report subclass does all its layout in one print(Graphics, PageFormat, int,
 * boolean) method that walks the report from its first page and either counts pages or draws only
 * the requested one, taking options, records and texts from Global and LocalData.
 */
package com.dorteren.vibran2;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.font.FontRenderContext;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.io.BufferedReader;
import java.io.StringReader;
import java.net.URL;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.standard.PageRanges;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JToolBar;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Modal dialog whose fields (report, book, currentPage, zoom, localData) are read directly by the
 * inner preview and report classes. The caller must call setWhat and setLocalData before making it
 * visible, because the book is built only when the window first opens and nothing rebuilds it when
 * those setters run later.
 */
class ReportPreviewDialog extends JDialog {
  /**
   * Report kinds accepted by setWhat. Each value from DESCRIPTION to OCTAVE3_ONLY selects its own
   * Report subclass. Any other value selects the base Report, which reports zero pages, so the
   * dialog then opens with every toolbar control disabled.
   */
  public static final int DESCRIPTION = 0;
  public static final int SPECTRUM = 1;
  public static final int REGISTRATOR = 2;
  public static final int SIGNAL_ONLY = 3;
  public static final int SPECTRUM_ONLY = 4;
  public static final int OCTAVE1_ONLY = 5;
  public static final int OCTAVE3_ONLY = 6;

  private JPanel mainPanel = new JPanel(); //Основная панель
  private JToolBar toolBar = new JToolBar();

  private JButton printerSetupButton = new JButton();

  private JButton printButton = new JButton();

  private JButton zoomInButton = new JButton();
  private JButton zoomOutButton = new JButton();
  private JLabel zoomLabel1 = new JLabel();
  private JLabel zoomLabel2 = new JLabel();
  private JComboBox zoomComboBox = new JComboBox();

  private JButton firstPageButton = new JButton();
  private JButton lastPageButton = new JButton();
  private JButton prevPageButton = new JButton();
  private JButton nextPageButton = new JButton();
  private JLabel pageLabel1 = new JLabel();
  private JLabel pageLabel2 = new JLabel();
  private JLabel pageLabel3 = new JLabel();
  private JSpinner pageSpinner = new JSpinner();

  private JScrollPane scrollPane = new JScrollPane(); //Основное поле просмотра
  /**
   * Panel inside the scroll pane that paints the current page. It has no state of its own beyond
   * the shadow offset and reads book, currentPage and zoom from the dialog on each repaint.
   */
  private PrintPreview preview = new PrintPreview();

  private int what = -1; //То, что печатается
  /**
   * Starts as the base Report, whose page count is zero, until setWhat replaces it. makeBook
   * always reads whichever report is in this field at that moment.
   */
  private Report report = new Report(); //Генератор страниц отчёта
  /**
   * Stays null until the window opens. getPageCount and PrintPreview both treat null as a book
   * with no pages, so nothing is drawn or enabled before then.
   */
  private Book book = null; //Набор страниц

  /**
   * The navigation handlers keep this between 0 and the page count minus one. Printing and the
   * page spinner turn it into a 1-based page number by adding one.
   */
  private int currentPage = 0; //Текущая страница (начиная с 0)

  /**
   * Percent scale of the preview, kept between ZOOM_MIN and ZOOM_MAX by every handler that changes
   * it. Both setViewport and PrintPreview derive their scale factor from it, so the panel size and
   * the drawn page stay in step.
   */
  private int zoom = 100; //Текущий масштаб
  private static final int ZOOM_MIN = 25;
  private static final int ZOOM_MAX = 200;

  /**
   * All sizes below are in page units of 1/72 inch, the unit PageFormat uses, and every report
   * lays out its content with them.
   */
  private static final int ROW_HEIGHT = 12; //Высота строки описания
  private static final int FONT_SIZE = 10; //Размер шрифта для печатаемых строк
  private static final int TITLE_FONT_SIZE = 12; //Размер шрифта для заголовков
  private static final int TABLE_FONT_SIZE = 10; //Размер шрифта для таблиц
  private static final int HEADER_HEIGHT = 30; //Высота заголовка
  private static final int FOOTER_HEIGHT = 15; //Высота подвала

  private static final int SEPARATOR_HEIGHT = 4; //Высота разделителя между объектами на отчёте

  private static final int SPECTRUM_TITLE_HEIGHT = 18; //Высота заголовка спектра
  private static final int SPECTRUM_CHART_HEIGHT = 160; //Высота гистограммы
  private static final int SIGNAL_TITLE_HEIGHT = 18; //Высота заголовка сигнала
  private static final int SIGNAL_CHART_HEIGHT = 160; //Высота графика
  private static final int SPECTRUM_BAR_CHART_WIDTH = 300; //Ширина столбиковой гистограммы
  private static final int SPECTRUM_TRI_CHART_WIDTH = 400; //Ширина треугольной гистограммы
  private static final int TABLE_HEADER_HEIGHT = 16; //Высота строки заголовка таблицы
  private static final int TABLE_ROW_HEIGHT = 16; //Высота строки с данными
  private static final int SUBTABLE_X_OFFSET = 80; //Отступ подтаблицы

  /**
   * Optional data for the single-chart reports and for the signal axis label in the table reports.
   * Null is allowed: those reports then draw an empty chart or only their header and footer.
   */
  private LocalData localData = null;

  /**
   * Builds the toolbar, scroll pane and texts and sizes the dialog to 600 by 600, but makes no
   * pages yet. The book is made in dialog_windowOpened so that the report and local data set after
   * construction are the ones used.
   */
  public ReportPreviewDialog(Frame parent) {
    super(parent);
    setModal(true);
    setContentPane(mainPanel);
    createMainPanel();
    useLanguage();
    validate();
    Dimension size = new Dimension(600, 600);
    setSize(size);
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    setLocation( (int) (screenSize.getWidth() - getWidth()) / 2, (int) (screenSize.getHeight() - getWidth()) / 2);
    addWindowListener(new WindowAdapter() {
      public void windowOpened(WindowEvent e) {
        dialog_windowOpened(e);
      }
    });
  }

  /**
   * Runs when the window first opens. It builds the book, sizes the preview for the current zoom
   * and page format, then sets the controls. setControlsState must come after makeBook because it
   * reads the page count from the book.
   */
  private void dialog_windowOpened(WindowEvent e) {
    book = makeBook(); //Теперь локальные данные, чтобы расчитать количество страниц, уже определены,
    //поэтому можно сформировать набор страниц
    setViewport();
    setControlsState();
  }


  //----- Создание главной панели -----//

  public void createMainPanel() {
    // The toolbar goes above and the scroll pane fills the rest of the dialog. Both are placed
    // first and filled afterwards by createToolBar and createScrollPane.
    JPanel panel = mainPanel;
    panel.setLayout(new BorderLayout());
    panel.add(toolBar, BorderLayout.NORTH);
    panel.add(scrollPane, BorderLayout.CENTER);
    createToolBar();
    createScrollPane();
  }


  //----- Создание панели инструментов -----//

  private void createToolBar() {
    JToolBar bar = toolBar;
    bar.setFloatable(false);
    bar.add(printerSetupButton);
    bar.add(printButton);
    bar.addSeparator();
    bar.add(zoomInButton);
    bar.add(zoomOutButton);
    bar.addSeparator();
    bar.add(zoomLabel1);
    bar.addSeparator();
    bar.add(zoomComboBox);
    bar.addSeparator(new Dimension(2, 0));
    bar.add(zoomLabel2);
    bar.addSeparator();
    bar.add(firstPageButton);
    bar.add(prevPageButton);
    bar.add(nextPageButton);
    bar.add(lastPageButton);
    bar.addSeparator();
    // The glue takes up spare width, pushing the page-number group to the far end of the toolbar.
    bar.add(Box.createGlue());
    bar.add(pageLabel1);
    bar.addSeparator();
    bar.add(pageSpinner);
    bar.addSeparator();
    bar.add(pageLabel2);
    bar.addSeparator();
    bar.add(pageLabel3);
    bar.addSeparator();
    //Создание кнопок
    createToolBarButton(printerSetupButton, "printersetup.gif");
    createToolBarButton(printButton, "print.gif");
    createToolBarButton(zoomInButton, "zoomin.gif");
    createToolBarButton(zoomOutButton, "zoomout.gif");
    createToolBarButton(firstPageButton, "firstpage.gif");
    createToolBarButton(prevPageButton, "prevpage.gif");
    createToolBarButton(nextPageButton, "nextpage.gif");
    createToolBarButton(lastPageButton, "lastpage.gif");
    //Создание полей ввода масштаба и номера страницы
    createZoomComboBox();
    createPageSpinner();
  }

  /**
   * Loads the icon from /resources/ on the class path, found relative to this class, and wires the
   * button to the shared dispatcher. getResource returns null when the image file is not on the
   * class path.
   */
  private void createToolBarButton(JButton button, String fileName) {
    String strResName = "/resources/" + fileName;
    URL url = this.getClass().getResource(strResName);
    ImageIcon icon = new ImageIcon(url);
    button.setIcon(icon);
    button.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        button_actionPerformed(e);
      }
    });
  }

  /**
   * One listener serves every toolbar button. It compares the event source by identity with each
   * button field, so a new button needs both a field and its own branch here.
   */
  private void button_actionPerformed(ActionEvent e) {
    Object source = e.getSource();

    if (source == firstPageButton) {
      firstPageButton_actionPerformed(e);
    }
    if (source == prevPageButton) {
      prevPageButton_actionPerformed(e);
    }
    if (source == nextPageButton) {
      nextPageButton_actionPerformed(e);
    }
    if (source == lastPageButton) {
      lastPageButton_actionPerformed(e);
    }

    if (source == zoomInButton) {
      zoomInButton_actionPerformed(e);
    }
    if (source == zoomOutButton) {
      zoomOutButton_actionPerformed(e);
    }

    if (source == printButton) {
      printButton_actionPerformed(e);
    }
    if (source == printerSetupButton) {
      printerSetupButton_actionPerformed(e);
    }
  }

  /**
   * Jumps to page 0. setControlsState enables this button only when the current page is above 0.
   */
  private void firstPageButton_actionPerformed(ActionEvent e) {
    currentPage = 0;
    updatePreview();
  }

  /**
   * Steps back one page. The guard leaves page 0 as it is, so currentPage never goes below zero
   * from here.
   */
  private void prevPageButton_actionPerformed(ActionEvent e) {
    if (currentPage > 0) {
      currentPage = currentPage - 1;
      updatePreview();
    }
  }

  /**
   * Steps forward unless already on the last page; with 3 pages, index 2 stays 2.
   */
  private void nextPageButton_actionPerformed(ActionEvent e) {
    if (currentPage < getPageCount() - 1) {
      currentPage = currentPage + 1;
      updatePreview();
    }
  }

  /**
   * Uses the book's own count, so with 5 pages currentPage becomes 4. setControlsState enables
   * this button only when currentPage is below the last index, which needs at least two pages.
   */
  private void lastPageButton_actionPerformed(ActionEvent e) {
    currentPage = getPageCount() - 1;
    updatePreview();
  }

  /**
   * Adds 25 and clamps at ZOOM_MAX, so 190 typed earlier becomes 200 rather than 215. setViewport
   * runs before the repaint so the scroll area already matches the larger page.
   */
  private void zoomInButton_actionPerformed(ActionEvent e) {
    zoom = zoom + 25;
    if (zoom > ZOOM_MAX) {
      zoom = ZOOM_MAX;
    }
    setViewport();
    updatePreview();
  }

  /**
   * Mirror of zoom in: 40 becomes 25 rather than 15. The viewport is resized before the repaint
   * for the same reason.
   */
  private void zoomOutButton_actionPerformed(ActionEvent e) {
    zoom = zoom - 25;
    if (zoom < ZOOM_MIN) {
      zoom = ZOOM_MIN;
    }
    setViewport();
    updatePreview();
  }

  /**
   * Asks for a range in a modal dialog and turns the answer into a PageRanges attribute of 1-based
   * page numbers. It then prints the book through the default PrinterJob. When isOk is false
   * nothing is printed.
   */
  private void printButton_actionPerformed(ActionEvent e) {
    PagesRangeDialog dlg = new PagesRangeDialog(this);
    dlg.setVisible(true);
    if (dlg.isOk() == true) {
      // Starting value for every case: all pages from 1 on. Range types other than 1 and 2, and
      // range input that fails the checks below, keep it.
      PageRanges pageRanges = new PageRanges(1, Integer.MAX_VALUE); //Вся работа
      switch (dlg.getPagesRangeType()) {
        case 1: //Текущая страница
          // currentPage is 0-based, so the page held as index 2 is sent as the range text "3".
          pageRanges = new PageRanges(Integer.toString(currentPage + 1));
          break;
        case 2: //Диапазон страниц
          Integer range[] = dlg.getPagesRange();
          // Range rules: with both ends empty the whole job is kept. Only an end gives pages up to
          // it; only a start gives pages from it on. With both, each must be at least 1 and the
          // end not less than the start. Anything else keeps the whole job.
          if (range[0] != null || range[1] != null) {
            if (range[0] == null) {
              if (range[1].intValue() >= 1) {
                // Example: no start and an end of 5 give the range text "1:5"; an end of 0 or
                // below keeps the whole job.
                pageRanges = new PageRanges("1:" + range[1].toString());
              }
            }
            else {
              if (range[1] == null) {
                if (range[0].intValue() >= 1) {
                  // Example: a start of 3 and no end prints page 3 and every page after it.
                  pageRanges = new PageRanges(range[0].intValue(), Integer.MAX_VALUE);
                }
              }
              else {
                if (range[0].intValue() >= 1 &&
                    range[1].intValue() >= 1 &&
                    range[1].intValue() >= range[0].intValue()) {
                  // Example: 3 and 7 give "3:7"; 7 and 3 fail the check, so the whole job is
                  // printed.
                  pageRanges = new PageRanges(range[0].toString() + ":" + range[1].toString());
                }
              }
            }
          }
          break;
      }
      //Завершаем установку параметров и печатаем
      PrinterJob job = PrinterJob.getPrinterJob();
      job.getPrintService();
      // The only print attribute is the page range. The job takes page formats and drawing from
      // the book itself.
      HashPrintRequestAttributeSet aset = new HashPrintRequestAttributeSet();
      aset.add(pageRanges);
      try {
        // setPageable hands the job every page of the book, and the PageRanges attribute then
        // limits which are printed. Any exception from printing is caught and dropped, and the
        // dialog stays open.
        job.setPageable(book);
        job.print(aset);
      }
      catch (Exception ex) {
      }
    }
  }

  /**
   * PrinterJob.pageDialog returns the object it was given when the user cancels and a new one
   * otherwise, so the identity test below detects an accepted dialog. Only then is the format
   * stored, saved and used to rebuild the book.
   */
  private void printerSetupButton_actionPerformed(ActionEvent e) {
    PrinterJob job = PrinterJob.getPrinterJob();
    PageFormat pf = job.pageDialog(getPageFormat());
    if (pf != getPageFormat()) {
      // The format lives in Global, so storing and saving it there keeps it for the rest of the
      // program beyond this dialog.
      Global.setPageFormat(pf);
      Global.save();
      book = makeBook(); //Перестраиваем набор страниц
      // The new format may give fewer pages than the one shown.
      currentPage = Math.min(currentPage, Math.max(getPageCount() - 1, 0));
      // The paper size may have changed, so the preview area is resized before the repaint.
      setViewport();
      updatePreview();
    }
  }

  /**
   * Every change of page, zoom or book ends here. Controls are refreshed from the new state first,
   * then the page is repainted with it.
   */
  private void updatePreview() {
    setControlsState();
    preview.repaint();
  }


  //----- Создание компонента со списком масштаба -----//

  private void createZoomComboBox() {
    // Editable, so any whole or decimal percent can be typed. The fixed 80-unit width keeps the
    // toolbar from stretching the box.
    JComboBox comboBox = zoomComboBox;
    comboBox.setEditable(true);
    Dimension size = comboBox.getPreferredSize();
    size.width = 80;
    comboBox.setPreferredSize(size);
    comboBox.setMinimumSize(size);
    comboBox.setMaximumSize(size);
    comboBox.addItem("25");
    comboBox.addItem("50");
    comboBox.addItem("75");
    comboBox.addItem("100");
    comboBox.addItem("125");
    comboBox.addItem("150");
    comboBox.addItem("175");
    comboBox.addItem("200");
    comboBox.setSelectedIndex(3); //Соответствует масштабу 100
    comboBox.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        zoomComboBox_actionPerformed(e);
      }
    });
  }

  /**
   * Handles both list picks and typed text. Text equal to the current zoom returns at once.
   * Otherwise the text is parsed as a float, truncated and clamped: "87.9" gives 87, "10" gives 25
   * and "500" gives 200.
   */
  private void zoomComboBox_actionPerformed(ActionEvent e) {
    JComboBox comboBox = zoomComboBox;
    String text = comboBox.getEditor().getItem().toString();
    if (text.trim().equals(new StringBuilder(String.valueOf(zoom)).toString())) {
      return;
    }
    try {
      // Unparseable text throws here, is caught below and leaves zoom unchanged; the editor is
      // then reset to the old value.
      int temp = (int) Float.parseFloat(text);
      if (temp < ZOOM_MIN) {
        temp = ZOOM_MIN;
      }
      if (temp > ZOOM_MAX) {
        temp = ZOOM_MAX;
      }
      zoom = temp;
    }
    catch (Exception ex) {
    }
    // Writes back the clamped value, so the editor never keeps a number outside the allowed range.
    comboBox.getEditor().setItem(new StringBuilder(String.valueOf(zoom)).toString());
    setViewport();
    updatePreview();
  }


  //----- Создание компонента для ввода номера страницы -----//

  private void createPageSpinner() {
    // The fixed 48-unit width keeps the spinner from filling the toolbar. Its number model is set
    // later by setControlsState, once the page count is known.
    JSpinner spinner = pageSpinner;
    Dimension size = spinner.getPreferredSize();
    size.width = 48;
    spinner.setPreferredSize(size);
    spinner.setMinimumSize(size);
    spinner.setMaximumSize(size);
    spinner.setBorder(null);
    spinner.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        pageSpinner_stateChanged(e);
      }
    });
  }

  /**
   * Spinner values are 1-based, so a value of 3 selects currentPage 2. A value that cannot be
   * parsed leaves the page as it was before the refresh.
   */
  public void pageSpinner_stateChanged(ChangeEvent e) {
    JSpinner spinner = pageSpinner;
    try {
      currentPage = Integer.parseInt(spinner.getValue().toString()) - 1;
    }
    catch (Exception ex) {
    }
    updatePreview();
  }


  //----- Создание скроллируемого окна для области просмотра -----//

  private void createScrollPane() {
    // Each click on a vertical scroll arrow moves the view by 5 pixels.
    JScrollPane pane = scrollPane;
    pane.getVerticalScrollBar().setUnitIncrement(5);
    pane.setViewportView(preview);
    createPreview();
  }


  //----- Создание области просмотра -----//

  private void createPreview() {
    // Starting size only. setViewport replaces it with the page size at the current zoom once the
    // window opens.
    PrintPreview preview = this.preview;
    Dimension size = new Dimension(400, 400);
    preview.setPreferredSize(size);
  }


  //----- Установка печатаемого объекта -----//

  public void setLocalData(LocalData localData) {
    // Must be set before the dialog is shown. The reports read this field every time they lay out
    // pages.
    this.localData = localData;
  }

  /**
   * Creates a new report object for the chosen kind. Report takes the current date in its
   * constructor, so every footer shows the time of this call. The book is not rebuilt here, so
   * this call must come before the window opens.
   */
  public void setWhat(int what) {
    this.what = what;
    switch (what) {
      case DESCRIPTION:
        report = new DescriptionReport();
        break;
      case SPECTRUM:
        report = new SpectrumReport();
        break;
      case REGISTRATOR:
        report = new RegistratorReport();
        break;
      case SIGNAL_ONLY:
        report = new SignalOnlyReport();
        break;
      case SPECTRUM_ONLY:
        report = new SpectrumOnlyReport();
        break;
      case OCTAVE1_ONLY:
        report = new Octave1OnlyReport();
        break;
      case OCTAVE3_ONLY:
        report = new Octave3OnlyReport();
        break;
      default:
        report = new Report();
        break;
    }
  }


  //----- Установка текстов, соответствующих языку -----//

  private void useLanguage() {
    // Each text comes from Global.getResourceText by its number. They are set once, during
    // construction.
    setTitle(Global.getResourceText(2900));
    lastPageButton.setToolTipText(Global.getResourceText(2901));
    prevPageButton.setToolTipText(Global.getResourceText(2902));
    nextPageButton.setToolTipText(Global.getResourceText(2903));
    firstPageButton.setToolTipText(Global.getResourceText(2904));
    zoomInButton.setToolTipText(Global.getResourceText(2905));
    zoomOutButton.setToolTipText(Global.getResourceText(2906));
    pageLabel1.setText(Global.getResourceText(2907));
    pageLabel2.setText(Global.getResourceText(2909));
    zoomLabel1.setText(Global.getResourceText(2908));
    zoomLabel2.setText(Global.getResourceText(2912));
    printButton.setToolTipText(Global.getResourceText(2910));
    printerSetupButton.setToolTipText(Global.getResourceText(2911));
  }


  //----- Создание набора страниц -----//

  public Book makeBook() {
    // Runs the report's layout once without drawing to count its pages. It then appends that many
    // pages, all sharing one page format and the report as their Printable. A count of 0 gives an
    // empty book.
    Book book = new Book();
    PageFormat pf = getPageFormat();
    int pageCount = report.getPageCount(pf);
    book.append(report, pf, pageCount);
    return book;
  }

  /**
   * A null book counts as zero pages, so navigation and controls act as if there were nothing to
   * show.
   */
  private int getPageCount() {
    if (book == null) { //В принципе этого не должно произойти
      //Но на всякий случай...
      return 0;
    }
    return book.getNumberOfPages();
  }

  /**
   * With no pages, every control is disabled and the method returns early. Otherwise navigation
   * follows the position: on page 0 of 3 only next and last are enabled. The spinner gets a fresh
   * model bounded by the page count, and each zoom button turns off at its limit.
   */
  private void setControlsState() {
    int pageCount = getPageCount();
    pageLabel3.setText(new StringBuilder(String.valueOf(pageCount)).toString());
    if (pageCount == 0) {
      printButton.setEnabled(false);
      printerSetupButton.setEnabled(false);

      lastPageButton.setEnabled(false);
      prevPageButton.setEnabled(false);
      nextPageButton.setEnabled(false);
      firstPageButton.setEnabled(false);

      zoomInButton.setEnabled(false);
      zoomOutButton.setEnabled(false);

      pageSpinner.setEnabled(false);
      zoomComboBox.setEnabled(false);
      return;
    }
    printButton.setEnabled(true);
    printerSetupButton.setEnabled(true);

    // Next and last share one condition, as do first and previous. With a single page all four are
    // disabled.
    lastPageButton.setEnabled(currentPage < pageCount - 1);
    nextPageButton.setEnabled(lastPageButton.isEnabled());
    firstPageButton.setEnabled(currentPage > 0);
    prevPageButton.setEnabled(firstPageButton.isEnabled());

    pageSpinner.setEnabled(true);
    // A new model on each refresh keeps the spinner's maximum equal to the current page count,
    // which can change after printer setup.
    SpinnerNumberModel spinnerModel =
        new SpinnerNumberModel(currentPage + 1, 1, pageCount, 1);
    pageSpinner.setModel(spinnerModel);

    zoomInButton.setEnabled(zoom < ZOOM_MAX);
    zoomOutButton.setEnabled(zoom > ZOOM_MIN);

    // The editor is rewritten only when its text differs from the zoom, so matching text is left
    // as typed.
    String text = zoomComboBox.getEditor().getItem().toString();
    if (!text.equals(new StringBuilder(String.valueOf(zoom)).toString())) {
      zoomComboBox.getEditor().setItem(new StringBuilder(String.valueOf(zoom)).toString());
    }
  }

  /**
   * Sizes the preview panel to the page at the current zoom. Screen dots per inch over 72 turns
   * page units into pixels, then the zoom percent scales that. Example: 96 dpi, zoom 100 and a
   * page 595 units wide give 595 × 1.333 + 20 = 813 pixels.
   */
  private void setViewport() {
    PageFormat pf = getPageFormat();
    // The factor must match the one PrintPreview uses, or the drawn page and the scroll area would
    // differ in size.
    double k = (Toolkit.getDefaultToolkit().getScreenResolution() / 72.0) * (zoom / 100.0);
    double w = (k * pf.getWidth()) + 20; //Поля вокруг страницы
    double h = (k * pf.getHeight()) + 20;
    Dimension previewSize = new Dimension( (int) w, (int) h);
    preview.setPreferredSize(previewSize);
    // Removing and re-adding the panel makes the scroll pane lay out again around the new
    // preferred size.
    scrollPane.setViewportView(null);
    scrollPane.setViewportView(preview);
  }

  /**
   * The page format is held in Global and shared with the rest of the program; printer setup
   * replaces it there.
   */
  private PageFormat getPageFormat() {
    return Global.getPageFormat();
  }


  //----- Класс, выполняющий визуализацию набора страниц -----//

  private class PrintPreview extends JPanel {
    /**
     * drawPageShadow divides this by the zoom factor, so after scaling it comes out near the same
     * pixel size at every zoom.
     */
    private int shadow = 4; //Величина скоса тени

    /**
     * Draws only the current page. It shifts 10 pixels in, matching the 20 extra pixels in
     * setViewport, and scales page units to pixels. It then paints shadow, white sheet and border,
     * clips to the imageable area and has the book's Printable draw the page as on paper.
     */
    public void paintComponent(Graphics g) {
      super.paintComponent(g);
      if (book == null) {
        return;
      }
      Graphics2D g2 = (Graphics2D) g;
      int pageCount = book.getNumberOfPages();
      if (pageCount < 1) {
        return;
      }
      // Relies on currentPage lying inside the book; the navigation handlers and printer setup
      // keep it there.
      PageFormat pf = book.getPageFormat(currentPage);
      double x = 0;
      double y = 0;
      double w = pf.getWidth();
      double h = pf.getHeight();
      //Сдвиг относительно левого-верхнего угла окна скроллирования
      g2.translate(10, 10);
      //Все размеры заданы в точках
      int screenResolution = Toolkit.getDefaultToolkit().getScreenResolution();
      double k = (screenResolution / 72.0) * (zoom / 100.0);
      g2.scale(k, k);
      //Рисуем изображение
      drawPageShadow(g2, x, y, w, h);
      // Order matters: the white sheet covers the shadow except its offset strip, and the border
      // is drawn over both.
      drawPage(g2, x, y, w, h);
      drawPageBorder(g2, x, y, w, h);
      //Ограничиваем вывод печатаемой областью страницы
      Rectangle2D clip = new Rectangle2D.Double(pf.getImageableX(),
                                                pf.getImageableY(),
                                                pf.getImageableWidth(),
                                                pf.getImageableHeight());
      // The clip keeps report drawing inside the printable part of the sheet, as a printer would.
      g2.clip(clip);
      Printable printable = book.getPrintable(currentPage);
      try {
        // The report re-runs its layout from the first page to draw this one, so every repaint
        // costs a full pass over the report. An exception only leaves the page partly drawn.
        printable.print(g2, pf, currentPage);
      }
      catch (Exception e) {
      }
    }

    /**
     * Offset example: zoom 100 gives 4 page units, zoom 200 gives 2 and zoom 25 gives 16. After
     * scaling by the zoom, all of these come out close to the same number of pixels.
     */
    private void drawPageShadow(Graphics2D g2, double x, double y, double w, double h) {
      if (w < 1) {
        return;
      }
      if (h < 1) {
        return;
      }
      Rectangle2D rect = new Rectangle2D.Double(x + (int) (shadow / (zoom / 100.0)),
                                                y + (int) (shadow / (zoom / 100.0)),
                                                w,
                                                h);
      g2.setPaint(Color.DARK_GRAY);
      g2.fill(rect);
    }

    private void drawPage(Graphics2D g2, double x, double y, double w, double h) {
      if (w < 1) {
        return;
      }
      if (h < 1) {
        return;
      }
      Rectangle2D rect = new Rectangle2D.Double(x, y, w, h);
      g2.setPaint(Color.WHITE);
      g2.fill(rect);
    }

    private void drawPageBorder(Graphics2D g2, double x, double y, double w, double h) {
      if (w < 1) {
        return;
      }
      if (h < 1) {
        return;
      }
      Rectangle2D rect = new Rectangle2D.Double(x, y, w, h);
      // The stroke width is divided by the zoom factor so the border keeps a steady thickness on
      // screen: 0.5 page units at zoom 200, 4 at zoom 25.
      g2.setStroke(new BasicStroke(1 / (zoom / 100.0f)));
      g2.setPaint(Color.BLACK);
      g2.draw(rect);
    }
  }


  //----- Класс, формирующий страницы печати -----//

  private class Report implements Printable {
    /**
     * Captured once when the report object is created, so every page and every reprint shows the
     * same moment.
     */
    private GregorianCalendar date; //Дата печати

    private Report() {
      date = new GregorianCalendar();
    }

    public GregorianCalendar getDate() {
      return date;
    }

    /**
     * Uses the default locale's medium style for both the date and the time.
     */
    public String getDateText() {
      DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
      return df.format(date.getTime());
    }

    public String getManufacturer() {
      return Global.getResourceText(2913);
    }

    public String getPageText(int page) {
      return new StringBuilder().append(Global.getResourceText(2914)).append(" ").append(page).toString();
    }

    public String getDevice() {
      return Global.getResourceText(2915);
    }

    /**
     * Dry run: a null Graphics and skipped set to true make subclasses walk the whole layout
     * without drawing and return the number of pages it takes. The base method returns 0.
     */
    public int getPageCount(PageFormat pf) {
      return print(null, pf, 0, true);
    }

    /**
     * Contract for subclasses: lay out every page from the start, draw only the page numbered page
     * when skipped is false, and return the total page count. The base class draws nothing and has
     * no pages.
     */
    protected int print(Graphics g, PageFormat pf, int page, boolean skipped) {
      return 0;
    }

    /**
     * Printable entry point for the book and the preview. One call both draws the page and gives
     * the existence answer: a 3-page report draws page 2 and reports it as existing, while page 3
     * gets NO_SUCH_PAGE.
     */
    public int print(Graphics g, PageFormat pf, int page) {
      if (page < print(g, pf, page, false)) {
        return Printable.PAGE_EXISTS;
      }
      return Printable.NO_SUCH_PAGE;
    }

    protected void printHeader(Graphics g,
                               int x,
                               int y,
                               int w,
                               int h,
                               String leftString) {
      Graphics2D g2 = (Graphics2D) g;
      g2.setPaint(Color.BLACK);
      // The caller's stroke is saved and put back afterwards; the paint stays black.
      Stroke savedStroke = g2.getStroke();
      g2.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL));
      Line2D line = new Line2D.Double(x, y + h - 1, x + w, y + h - 1);
      g2.draw(line);
      g2.setStroke(new BasicStroke(2.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL));
      line = new Line2D.Double(x, y + h - 4, x + w, y + h - 4);
      g2.draw(line);
      g2.setStroke(savedStroke);
      //Размер шрифта выбирался соответственно высоте области, для
      //печати заголовка и получения достаточно красивого результата
      Font font = new Font("Times New Roman", Font.BOLD, 18);
      //Печатаем заголовок
      g2.setFont(font);
      FontRenderContext context = g2.getFontRenderContext();
      // getY of the bounds is minus the ascent, so this is y + h - 6 minus the descent. The lowest
      // point of the glyphs sits 6 units above the band's bottom, just over the double line; with
      // h at 30 the baseline is y + 24 - descent.
      int textY = y + h - 6 - //Чуть выше двойной линии
          (int) font.getStringBounds("Wg", context).getHeight() -
          (int) font.getStringBounds("Wg", context).getY();
      String text = leftString;
      g2.drawString(text, x, textY);
      text = getDevice();
      // Right alignment: the text's width is taken off the right edge, x + w.
      g2.drawString(text, x + w - (int) font.getStringBounds(text, context).getWidth(), textY);
    }

    protected void printFooter(Graphics g,
                               int x,
                               int y,
                               int w,
                               int h,
                               int page) {
      Graphics2D g2 = (Graphics2D) g;
      g2.setPaint(Color.BLACK);
      Stroke savedStroke = g2.getStroke();
      g2.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL));
      Line2D line = new Line2D.Double(x, y + 1, x + w, y + 1);
      g2.draw(line);
      g2.setStroke(new BasicStroke(2.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL));
      line = new Line2D.Double(x, y + 4, x + w, y + 4);
      g2.draw(line);
      g2.setStroke(savedStroke);
      //Размер шрифта выбирался соответственно высоте области, для
      //печати подвала и получения достаточно красивого результата
      Font font = new Font("Serif", Font.PLAIN, 8);
      //Печатаем подвал
      g2.setFont(font);
      FontRenderContext context = g2.getFontRenderContext();
      int ascent = -(int) font.getStringBounds("Wg", context).getY();
      // The ascent is minus getY, so the tops of the glyphs start 6 units below the band's top,
      // under the double line.
      int textY = y + 6 + ascent; //Чуть ниже двойной линии
      String text = getDateText();
      g2.drawString(text, x, textY);
      text = getManufacturer();
      // Centred on x + w/2: with w at 500 and a text 80 wide, the text starts at x + 210.
      g2.drawString(text, x + w / 2 - (int) font.getStringBounds(text, context).getWidth() / 2, textY);
      text = getPageText(page);
      g2.drawString(text, x + w - (int) font.getStringBounds(text, context).getWidth(), textY);
    }

    /**
     * Outlines a rectangle in the given colour and line width, then restores the caller's paint
     * and stroke so drawing tables does not disturb later text.
     */
    protected void printCell(Graphics2D g,
                             double x,
                             double y,
                             double w,
                             double h,
                             float lineWidth,
                             Color color) {
      Paint savedPaint = g.getPaint();
      Stroke savedStroke = g.getStroke();
      g.setPaint(color);
      g.setStroke(new BasicStroke(lineWidth));
      Rectangle2D rectangle = new Rectangle2D.Double(x, y, w, h);
      g.draw(rectangle);
      g.setStroke(savedStroke);
      g.setPaint(savedPaint);
    }

    //Выравнивание: 0 - по центру, больше 0 - по правому краю, меньше 0 - по левому краю
    protected void printAlignedText(Graphics2D g2,
                                    double x,
                                    double y,
                                    double w,
                                    double h,
                                    String text,
                                    Font font,
                                    int alignment,
                                    Color color) {
      // Font and paint are saved here and restored at the end, so callers can switch fonts freely
      // between cells.
      Font savedFont = g2.getFont();
      Paint savedPaint = g2.getPaint();
      g2.setFont(font);
      g2.setPaint(color);
      FontRenderContext context = g2.getFontRenderContext();
      Rectangle2D stringBounds = font.getStringBounds(text, context);
      double textWidth = stringBounds.getWidth();
      double textHeight = stringBounds.getHeight();
      double ascent = -stringBounds.getY();
      // textHeight minus ascent is the descent, so the descenders end exactly at the cell bottom y
      // + h. Example: y 100, h 16 and a descent of 3 give a baseline of 113.
      double baseLine = y + h - (textHeight - ascent);
      // Example with w at 50 and a text 20 wide: centring starts it at x + 15, right alignment at
      // x + 30, left alignment at x.
      if (alignment == 0) {
        g2.drawString(text, (float) (x + (w - textWidth) / 2.0), (float) baseLine);
      }
      if (alignment > 0) {
        g2.drawString(text, (float) (x + w - textWidth), (float) baseLine);
      }
      if (alignment < 0) {
        g2.drawString(text, (float) x, (float) baseLine);
      }
      g2.setFont(savedFont);
      g2.setPaint(savedPaint);
    }
  }


  //----- Класс, формирующий конкретные страницы печати для вывода -----//
  //описания

  private class DescriptionReport extends Report {
    /**
     * One entry per text line, in order. It is filled once in the constructor, so description
     * edits made after the report is created are not shown.
     */
    private ArrayList list;

    /**
     * Splits Global.query.description.text at line breaks. An empty text gives no rows and so no
     * pages. A reading error ends the split and keeps the lines already read.
     */
    public DescriptionReport() {
      list = new ArrayList();
      BufferedReader reader = new BufferedReader(new StringReader(Global.query.description.text) );
      try {
        String text;
        while ( (text = reader.readLine()) != null) {
          add(text);
        }
      }
      catch (Exception e) {
      }
    }

    private void add(String text) {
      list.add(text);
    }

    private String get(int index) {
      return (String) list.get(index);
    }

    private int getCount() {
      return list.size();
    }

    /**
     * Same logic as Report.print: the page exists when its index is below the count returned by a
     * full layout pass.
     */
    public int print(Graphics g, PageFormat pf, int page) {
      if (page < print(g, pf, page, false)) {
        return Printable.PAGE_EXISTS;
      }
      return Printable.NO_SUCH_PAGE;
    }

    /**
     * Lays rows out top to bottom. Each page starts below the header and separator and takes rows
     * while a whole row still fits above the footer separator. Returns the number of pages
     * started; when skipped is false, only the page matching page gets decoration and text.
     */
    protected int print(Graphics g, PageFormat pf, int page, boolean skipped) {
      double w = pf.getImageableWidth();
      double h = pf.getImageableHeight();
      // With an imageable height of 65 or less this returns 0 pages. Below 65 not even one row
      // would fit, i would never advance and the outer loop would never end.
      if (h - HEADER_HEIGHT - FOOTER_HEIGHT - 2 * SEPARATOR_HEIGHT - ROW_HEIGHT <= 0) {
        return 0;
      }
      Graphics2D g2 = (Graphics2D) g;
      int rowCount = getCount();
      int currentPage = 0;
      Font font = new Font("Serif", Font.PLAIN, FONT_SIZE);
      double ascent = 0; //Подъём шрифта над базовой линией
      if (g2 != null) { //g2 равен null, когда функция вызывается для расчёта числа страниц
        FontRenderContext context = g2.getFontRenderContext();
        ascent = -font.getStringBounds("Wg", context).getY();
      }
      int i = 0;
      while (i < rowCount) {
        double y = pf.getImageableY() + HEADER_HEIGHT + SEPARATOR_HEIGHT;
        if (currentPage == page && !skipped) {
          printDecoration(g2, pf, page);
        }
        // Worked example with imageable y at 0 and height 700: rows start at 34 and must end by
        // 681, so y runs 34, 46 … 658, giving 53 rows per page. 120 lines then fill pages of 53,
        // 53 and 14.
        while (i < rowCount && !(y + ROW_HEIGHT > pf.getImageableY() + h - FOOTER_HEIGHT - SEPARATOR_HEIGHT)) {
          if (currentPage == page && !skipped) {
            String text = get(i);
            g2.setFont(font);
            g2.setPaint(Color.BLACK);
            // The baseline is the row top plus the ascent, so the text hangs from y. The ascent is
            // 0 only in the counting pass, which never draws.
            g2.drawString(text, (float) pf.getImageableX(), (float) (y + ascent));
          }
          y = y + ROW_HEIGHT;
          i++;
        }
        currentPage++;
      }
      return currentPage;
    }

    /**
     * Header with this report's title text, and footer with the page number shifted to count from
     * 1.
     */
    private void printDecoration(Graphics2D g, PageFormat pf, int page) {
      int x = (int) pf.getImageableX();
      int y = (int) pf.getImageableY();
      int w = (int) pf.getImageableWidth();
      int h = (int) pf.getImageableHeight();
      printHeader(g, x, y, w, HEADER_HEIGHT, Global.getResourceText(2916));
      printFooter(g, x, y + h - FOOTER_HEIGHT, w, FOOTER_HEIGHT, page + 1);
    }
  }

  /**
   * Report over spectrum records. Each record gets a row of a main table, then the optional
   * spectrum, octave and signal sections switched on by Global flags. A section moves to a new
   * page when it does not fit.
   */
  private class SpectrumReport extends Report {
    /**
     * Base value is the room for header, footer, two separators, a table header and one row: 85
     * units. The constructor raises it for each chosen section.
     */
    private int minimalHeight = HEADER_HEIGHT + FOOTER_HEIGHT + 2 * SEPARATOR_HEIGHT + TABLE_HEADER_HEIGHT +
        TABLE_ROW_HEIGHT; //Минимально допустимая высота
    //печатаемой области страницы чтобы всё сумело поместиться

    public SpectrumReport() {
      // Each bound is the smallest imageable height in which that section fits on a fresh page, so
      // the page-break checks in print always leave room after a break. Any chart needs 231, a
      // spectrum or octave table 119, a signal table 103.
      super();
      //Расчёт минимально допустимой высоты печатаемой области страницы, чтобы
      //всё сумело поместиться
      if (Global.spectrumReportChartSpectrumChoosed ||
          Global.spectrumReportChartOctave1Choosed ||
          Global.spectrumReportChartOctave3Choosed) {
        minimalHeight = Math.max(minimalHeight, HEADER_HEIGHT + FOOTER_HEIGHT + 2 * SEPARATOR_HEIGHT +
                                 SPECTRUM_TITLE_HEIGHT + SPECTRUM_CHART_HEIGHT); //Для графика спектра,
        //или октавы
      }
      if (Global.spectrumReportTableSpectrumChoosed ||
          Global.spectrumReportTableOctave1Choosed ||
          Global.spectrumReportTableOctave3Choosed) {
        minimalHeight = Math.max(minimalHeight, HEADER_HEIGHT + FOOTER_HEIGHT + 2 * SEPARATOR_HEIGHT +
                                 SPECTRUM_TITLE_HEIGHT + TABLE_HEADER_HEIGHT + 2 * TABLE_ROW_HEIGHT); //Для таблицы спектра,
        //или октавы, минимальное количество строк
      }
      if (Global.spectrumReportChartSignalChoosed) {
        minimalHeight = Math.max(minimalHeight, HEADER_HEIGHT + FOOTER_HEIGHT + 2 * SEPARATOR_HEIGHT +
                                 SIGNAL_TITLE_HEIGHT + SIGNAL_CHART_HEIGHT); //Для графика сигнала
      }
      if (Global.spectrumReportTableSignalChoosed) {
        minimalHeight = Math.max(minimalHeight, HEADER_HEIGHT + FOOTER_HEIGHT + 2 * SEPARATOR_HEIGHT +
                                 SIGNAL_TITLE_HEIGHT + TABLE_HEADER_HEIGHT + TABLE_ROW_HEIGHT); //Для таблицы сигнала
      }
    }

    /**
     * Walks the records in order, moving y down in page units and bumping currentPage whenever the
     * next block would pass the footer line at imageable y + h - 19. Drawing happens only for
     * blocks that land on the requested page while skipped is false. The result is the last page
     * index plus one.
     */
    protected int print(Graphics g, PageFormat pf, int page, boolean skipped) {
      // A null Graphics forces counting mode, whatever the caller passed as skipped.
      if (g == null) { //Вызов для расчёта числа страниц, без вывода
        skipped = true;
      }
      double w = pf.getImageableWidth();
      double h = pf.getImageableHeight();
      // Pages shorter than minimalHeight give 0 pages, so the preview and print controls stay
      // disabled.
      if (h < minimalHeight) { //Проверка на допустимую минимальность размеров страницы
        return 0;
      }
      Data.SpectrumList data = Global.query.spectrumList;
      // When only the selected record is wanted, the list holds that one item from the spectrum
      // panel. An index below 0 leaves it empty, which gives no pages.
      if (!Global.spectrumReportAllChoosed) { //Только выбранная запись
        data = new Data.SpectrumList();
        if (Global.spectrumItemIndex >= 0) {
          data.add(Global.spectrumPanel.getMultiTableSpectrumItem(Global.spectrumItemIndex));
        }
      }
      if (data.getCount() == 0) { //Нет ни одной записи — не нужно формировать отчёт
        return 0;
      }
      Data.SpectrumItem item = null;
      Graphics2D g2 = (Graphics2D) g;
      FontRenderContext context = null;
      if (g2 != null) { //g2 равен null, когда функция вызывается для расчёта числа страниц
        context = g2.getFontRenderContext();
      }
      Font titleFont = new Font("Serif", Font.BOLD, TITLE_FONT_SIZE);
      Font tableFont = new Font("Serif", Font.PLAIN, TABLE_FONT_SIZE);
      // Column widths are multiples of the width of one letter X, measured only when drawing. In
      // counting mode widths stay 0, which moves only x positions and never affects page breaks.
      double tableFontLetterWidth = 0; //Ширина символа, по которой рассчитываются ширины столбцов
      if (g2 != null) {
        tableFontLetterWidth = titleFont.getStringBounds("X", context).getWidth();
      }
      String text = null;
      //Структура основной таблицы
      int mainTableColumnWidth[] = {
          5, 5, 5, 10, //Дата + Время + Номер + Объект
          8, 6, 5, 12, //Диапазон + СКЗ + СКЗ + Параметр
          8, 9, 10, 5, 9 //Тип спектра + Количество линий + Окно + Число усреднений + Перекрытие
      };
      // Widths are in those letters, and the 13 columns add up to 97 letters. Header numbers,
      // widths and alignments pair by index, so all three arrays must keep the same length.
      int mainTableColumnHeader[] = { //Порядковые номера в массиве текстов
          2501, 2502, 2503, 2504,
          2520, 2521, 2522, 2927,
          2516, 2514, 2517, 2925, 2926
      };
      // 1 right-aligns and 0 centres, as printAlignedText reads it.
      int mainTableColumnAlignment[] = { //Выравнивание значений в столбцах
          1, 1, 1, 0,
          1, 1, 1, 0,
          0, 0, 0, 0, 0
      };
      //
      double mainTableXOffset = 10; //Отступ основной таблицы вправо от левого края

      //Диаграмма спектра
      TriChart spectrumTriChart = new TriChart();
      // The charts are set up once per call and only refilled with each record's data inside the
      // loop.
      spectrumTriChart.setMinOfMaxY(0.001);
      spectrumTriChart.setMinOfMaxYEnabled(true);
      spectrumTriChart.setMargins(40, 1, 1, 30);
      spectrumTriChart.setBackground(Color.WHITE);
      spectrumTriChart.setCanvasColor(Color.WHITE);
      spectrumTriChart.setFont(new Font("Serif", Font.PLAIN, 9));
      spectrumTriChart.setGridEnabled(false); //Независимо от состояния принятых установок
      //Установка правильного набора меток
      spectrumTriChart.setXAxisText(Global.getResourceText(1242));
      TriChart.Line spectrumLine = new TriChart.Line();
      spectrumLine.setColor(Color.RED);
      spectrumTriChart.getLines().add(spectrumLine);
      //
      //Диаграмма октав
      BarChart spectrumBarChart = new BarChart();
      spectrumBarChart.setMinOfMaxY(0.001);
      spectrumBarChart.setMinOfMaxYEnabled(true);
      spectrumBarChart.setMargins(40, 1, 1, 30);
      spectrumBarChart.setBackground(Color.WHITE);
      spectrumBarChart.setCanvasColor(Color.WHITE);
      spectrumBarChart.setFont(new Font("Serif", Font.PLAIN, 9));
      spectrumBarChart.setGridEnabled(false); //Независимо от состояния принятых установок
      //Установка правильного набора меток
      spectrumBarChart.setXAxisText(Global.getResourceText(1242));
      //
      //Диаграмма сигнала
      TimeChart signalChart = new TimeChart();
      signalChart.setMinOfMaxY(0.001);
      signalChart.setMinOfMaxYEnabled(true);
      signalChart.setMargins(40, 1, 1, 30);
      //Фон, цвет канвы и шрифт копируются с диаграммы спектра
      signalChart.setBackground(spectrumTriChart.getBackground());
      signalChart.setCanvasColor(spectrumTriChart.getCanvasColor());
      signalChart.setFont(spectrumTriChart.getFont());
      //Установка правильного набора меток
      signalChart.setXAxisText(Global.getResourceText(1245));
      signalChart.setYAxisText(Global.getResourceText(1240));
      if (localData != null) {
        // With local data present, its measure parameter replaces the default y-axis label of the
        // signal chart.
        signalChart.setYAxisText(Global.formYAxisText(localData.measureParam, true));
      }
      LineChart.Line signalLine = new LineChart.Line();
      signalLine.setColor(Color.BLUE);
      signalChart.getLines().add(signalLine);
      //

      int currentPage = 0;
      // The first content line of every page sits below the header band and one separator.
      double y = pf.getImageableY() + HEADER_HEIGHT + SEPARATOR_HEIGHT;
      for (int i = 0; i < data.getCount(); i++) {
        item = (Data.SpectrumItem) data.getItem(i);
        //
        spectrumTriChart.setYAxisText(Global.formYAxisText(item.measureParam, false));
        spectrumBarChart.setYAxisText(Global.formYAxisText(item.measureParam, false));
        //
        if (i == 0 &&
            page == 0 &&
            currentPage == page &&
            !skipped) { //Только если текущая страница — первая
          // No page break comes before the first record, so the first page's header and footer are
          // drawn here.
          printDecoration(g, pf, page);
        }
        // With no section chosen and no new-page rule, records after the first stack directly
        // under the first header; five such records take one 16-unit header and 80 units of rows.
        boolean drawTableHeader = false;
        if (i == 0 ||
            Global.spectrumReportChartSpectrumChoosed ||
            Global.spectrumReportTableSpectrumChoosed ||
            Global.spectrumReportChartOctave1Choosed ||
            Global.spectrumReportTableOctave1Choosed ||
            Global.spectrumReportChartOctave3Choosed ||
            Global.spectrumReportTableOctave3Choosed ||
            Global.spectrumReportChartSignalChoosed ||
            Global.spectrumReportTableSignalChoosed ||
            Global.spectrumReportMeasureOnNewPage) { //При включении в отчёт чего-то кроме строки записи,
          drawTableHeader = true; //заголовок таблицы выводится для каждой записи
        }
        // A break happens when the header, if wanted, plus one row would pass the footer line, or
        // for every record after the first when each record must start a page. After a break the
        // header is always drawn again.
        if (y +
            (drawTableHeader ? TABLE_HEADER_HEIGHT : 0) + //Требуемый сдвиг
            TABLE_ROW_HEIGHT >
            pf.getImageableY() + h - FOOTER_HEIGHT - SEPARATOR_HEIGHT || //Можно напечатать следующую строку?
            (Global.spectrumReportMeasureOnNewPage && i != 0) //Замер всегда с новой страницы
            ) {
          currentPage++;
          drawTableHeader = true;
          y = pf.getImageableY() + HEADER_HEIGHT + SEPARATOR_HEIGHT;
          if (currentPage == page && !skipped) {
            printDecoration(g, pf, page);
          }
        }
        if (drawTableHeader) {
          if (currentPage == page && !skipped) {
            double x = pf.getImageableX() + mainTableXOffset;
            double cellHeight = 1.0 * TABLE_ROW_HEIGHT;
            for (int j = 0; j < mainTableColumnHeader.length; j++) {
              double cellWidth = tableFontLetterWidth * mainTableColumnWidth[j];
              printCell(g2, x, y, cellWidth, cellHeight, 1.0f, Color.BLACK);
              // Header text is raised 1 unit within its cell.
              printAlignedText(g2, x, y - 1, cellWidth, cellHeight,
                               Global.getResourceText(mainTableColumnHeader[j]),
                               tableFont, 0, Color.BLACK);
              x = x + cellWidth;
            }
          }
          y = y + TABLE_HEADER_HEIGHT;
        }
        // Row cells: the switch picks each column's text by index, and the text is padded 2 units
        // on each side inside its cell.
        if (currentPage == page && !skipped) {
          double x = pf.getImageableX() + mainTableXOffset;
          double cellHeight = 1.0 * TABLE_ROW_HEIGHT;
          for (int j = 0; j < mainTableColumnHeader.length; j++) {
            double cellWidth = tableFontLetterWidth * mainTableColumnWidth[j];
            printCell(g2, x, y, cellWidth, cellHeight, 1.0f, Color.BLACK);
            text = "";
            switch (j) {
              case 0:
                text = Global.dateToStr(item.date);
                break;
              case 1:
                text = Global.timeToStr(item.date);
                break;
              case 2:
                text = Global.numberToStr(item.number);
                break;
              case 3:
                text = Global.objToStr(item);
                break;
              case 4:
                text = Global.rangeToStr(item.range);
                break;
              case 5:
                text = Global.squareAverageToStr(item.squareAverageV);
                break;
              case 6:
                text = Global.amplitudeToStr(item.squareAverageS);
                break;
              case 7:
                text = Global.measureParamToStr(item.measureParam);
                break;
              case 8:
                text = Global.spectrumTypeToStr(item.spectrumType);
                break;
              case 9:
                text = Global.linesCountToStr(item.linesCount);
                break;
              case 10:
                text = Global.windowToStr(item.windowType);
                break;
              case 11:
                text = Global.dumpsCountToStr(item.dumpsCount);
                break;
              case 12:
                text = Global.overlappingToStr(item.overlapping);
                break;
            }
            printAlignedText(g2, x + 2, y - 1, cellWidth - 4, cellHeight,
                             text, tableFont, mainTableColumnAlignment[j], Color.BLACK);
            x = x + cellWidth;
          }
        }
        y = y + TABLE_ROW_HEIGHT;
        if (Global.spectrumReportChartSpectrumChoosed ||
            Global.spectrumReportTableSpectrumChoosed ||
            Global.spectrumReportChartOctave1Choosed ||
            Global.spectrumReportTableOctave1Choosed ||
            Global.spectrumReportChartOctave3Choosed ||
            Global.spectrumReportTableOctave3Choosed ||
            Global.spectrumReportChartSignalChoosed ||
            Global.spectrumReportTableSignalChoosed) {
          // Adds one separator between the row and the first section, only when some section
          // follows.
          y = y + SEPARATOR_HEIGHT;
        }
        // Title placement: with the chart chosen, the title needs room for title and chart, 178
        // units. With only the table it needs title, header and two rows, 66 units. Otherwise the
        // section starts a new page.
        if (Global.spectrumReportChartSpectrumChoosed || Global.spectrumReportTableSpectrumChoosed) {
          boolean newPage = false;
          if (Global.spectrumReportChartSpectrumChoosed) {
            if (y + SPECTRUM_TITLE_HEIGHT + SPECTRUM_CHART_HEIGHT >
                pf.getImageableY() + h - FOOTER_HEIGHT - SEPARATOR_HEIGHT) {
              newPage = true;
            }
          }
          else {
            if (y +
                SPECTRUM_TITLE_HEIGHT +
                TABLE_HEADER_HEIGHT +
                2 * TABLE_ROW_HEIGHT > //Хотя бы одна строка таблицы
                pf.getImageableY() + h - FOOTER_HEIGHT - SEPARATOR_HEIGHT) {
              newPage = true;
            }
          }
          if (newPage) {
            currentPage++;
            y = pf.getImageableY() + HEADER_HEIGHT + SEPARATOR_HEIGHT;
            if (currentPage == page && !skipped) {
              printDecoration(g, pf, page);
            }
          }
          if (currentPage == page && !skipped) {
            g2.setFont(titleFont);
            g2.setColor(Color.BLACK);
            text = Global.getResourceText(2924);
            // Centred on the imageable width; subtracting getY puts the top of the title at y.
            g2.drawString(text, (int) pf.getImageableX() + (int) w / 2 -
                          (int) titleFont.getStringBounds(text, context).getWidth() / 2,
                          (int) y - (int) titleFont.getStringBounds("Wg", context).getY());
          }
          y = y + SPECTRUM_TITLE_HEIGHT;
        }
        // The line is cleared and refilled for each record, with frequency on x and amplitude on
        // y.
        if (Global.spectrumReportChartSpectrumChoosed) {
          if (currentPage == page && !skipped) {
            spectrumLine.removeAllPoints();
            int n = 0;
            // A record without spectrum data still gets a chart frame with no points.
            if (item.spectrum != null) {
              n = item.spectrum.length;
            }
            for (int j = 0; j < n; j++) {
              Point2D point = new Point2D.Float(item.spectrum[j].frequency, item.spectrum[j].amplitude);
              spectrumLine.addPoint(point);
            }
            // The chart is 400 units wide, centred on the page and moved left by half of its left
            // margin.
            spectrumTriChart.paint(g2, (int) pf.getImageableX() + (int) w / 2 -
                                   SPECTRUM_TRI_CHART_WIDTH / 2 -
                                   spectrumTriChart.getMarginLeft() / 2, (int) y,
                                   SPECTRUM_TRI_CHART_WIDTH, SPECTRUM_CHART_HEIGHT);
          }
          y = y + SPECTRUM_CHART_HEIGHT + SEPARATOR_HEIGHT;
        }
        // Spectrum table: bands of 10 values, each band two rows (frequency above, amplitude
        // below) after a 6-letter label cell. A band moves to a new page when its two rows do not
        // fit. Example: 25 lines give bands of 10, 10 and 5, taking 3 × 32 = 96 units plus a
        // separator.
        if (item.spectrum != null && Global.spectrumReportTableSpectrumChoosed && item.spectrum.length > 0) {
          int columnCount = 10;
          int columnWidth = 5; //Ширина ячейки в символах
          double cellWidth = columnWidth * tableFontLetterWidth;
          int headerColumnWidth = 6; //Ширина ячейки в символах
          double headerCellWidth = headerColumnWidth * tableFontLetterWidth;
          double tableWidth = headerCellWidth + columnCount * cellWidth;
          double x = 0;
          for (int j = 0; j < item.spectrum.length; j++) {
            if (j % columnCount == 0) {
              boolean newPage = false;
              if (y + TABLE_ROW_HEIGHT + TABLE_ROW_HEIGHT >
                  pf.getImageableY() + h - FOOTER_HEIGHT - SEPARATOR_HEIGHT) {
                newPage = true;
                currentPage++;
                y = pf.getImageableY() + HEADER_HEIGHT + SEPARATOR_HEIGHT;
                if (currentPage == page && !skipped) {
                  printDecoration(g, pf, page);
                }
              }
              // Centred on a width of 6 + 10 × 5 = 56 letters. That width is for a full band, even
              // when the last band is shorter.
              x = pf.getImageableX() + (pf.getImageableWidth() - tableWidth) / 2.0;
              if (currentPage == page && !skipped) {
                printCell(g2, x, y, headerCellWidth, TABLE_ROW_HEIGHT, 1.0f, Color.BLACK);
                printCell(g2, x, y + TABLE_ROW_HEIGHT, headerCellWidth, TABLE_ROW_HEIGHT, 1.0f, Color.BLACK);
                printAlignedText(g2, x, y, headerCellWidth, TABLE_ROW_HEIGHT - 1,
                                 Global.getResourceText(2505), tableFont, 0,
                                 Color.BLACK);
                // The lower label cell is chosen by the record's measure parameter; for values
                // other than 2 and 3 it stays empty.
                switch (item.measureParam) {
                  case 2:
                    printAlignedText(g2, x, y + TABLE_ROW_HEIGHT, headerCellWidth, TABLE_ROW_HEIGHT - 1,
                                     Global.getResourceText(2508), tableFont, 0,
                                     Color.BLACK);
                    break;
                  case 3:
                    printAlignedText(g2, x, y + TABLE_ROW_HEIGHT, headerCellWidth, TABLE_ROW_HEIGHT - 1,
                                     Global.getResourceText(2507), tableFont, 0,
                                     Color.BLACK);
                    break;
                }
              }
              x = x + headerCellWidth;
            }
            if (currentPage == page && !skipped) {
              printCell(g2, x, y, cellWidth, TABLE_ROW_HEIGHT, 1.0f, Color.BLACK);
              printCell(g2, x, y + TABLE_ROW_HEIGHT, cellWidth, TABLE_ROW_HEIGHT, 1.0f, Color.BLACK);
              printAlignedText(g2, x, y, cellWidth - 1, TABLE_ROW_HEIGHT - 1,
                               Global.frequencyToStr(item.spectrum[j].frequency, 1), tableFont,
                               1, Color.BLACK);
              printAlignedText(g2, x, y + TABLE_ROW_HEIGHT, cellWidth - 1, TABLE_ROW_HEIGHT - 1,
                               Global.amplitudeToStr(item.spectrum[j].amplitude), tableFont,
                               1, Color.BLACK);
            }
            x = x + cellWidth;
            if (j % columnCount == columnCount - 1) {
              y = y + TABLE_ROW_HEIGHT + TABLE_ROW_HEIGHT;
            }
          }
          // A part band is closed only by this step, because the advance inside the loop runs only
          // after the tenth value of a band.
          if (item.spectrum.length % columnCount != 0) {
            y = y + TABLE_ROW_HEIGHT + TABLE_ROW_HEIGHT;
          }
          y = y + SEPARATOR_HEIGHT;
        }
        // Same placement rule as the spectrum title: 178 units with the chart chosen, else 66, or
        // a new page.
        if (Global.spectrumReportChartOctave1Choosed || Global.spectrumReportTableOctave1Choosed) {
          boolean newPage = false;
          if (Global.spectrumReportChartOctave1Choosed) {
            if (y + SPECTRUM_TITLE_HEIGHT + SPECTRUM_CHART_HEIGHT >
                pf.getImageableY() + h - FOOTER_HEIGHT - SEPARATOR_HEIGHT) {
              newPage = true;
            }
          }
          else {
            if (y +
                SPECTRUM_TITLE_HEIGHT +
                TABLE_HEADER_HEIGHT +
                2 * TABLE_ROW_HEIGHT > //Хотя бы одна строка таблицы
                pf.getImageableY() + h - FOOTER_HEIGHT - SEPARATOR_HEIGHT) {
              newPage = true;
            }
          }
          if (newPage) {
            currentPage++;
            y = pf.getImageableY() + HEADER_HEIGHT + SEPARATOR_HEIGHT;
            if (currentPage == page && !skipped) {
              printDecoration(g, pf, page);
            }
          }
          if (currentPage == page && !skipped) {
            g2.setFont(titleFont);
            g2.setColor(Color.BLACK);
            text = Global.getResourceText(2929);
            g2.drawString(text, (int) pf.getImageableX() + (int) w / 2 -
                          (int) titleFont.getStringBounds(text, context).getWidth() / 2,
                          (int) y - (int) titleFont.getStringBounds("Wg", context).getY());
          }
          y = y + SPECTRUM_TITLE_HEIGHT;
        }
        Spectrum octave1[] = null;
        // Octave values are read per record. A record without them gets an empty bar chart and no
        // table.
        if (item != null) {
          octave1 = item.octave1;
        }
        if (Global.spectrumReportChartOctave1Choosed) {
          if (currentPage == page && !skipped) {
            BarChart.Bars bars = spectrumBarChart.getBars();
            bars.removeAll();
            if (octave1 != null) {
              for (int j = 0; j < octave1.length; j++) {
                BarChart.Bar bar = new BarChart.Bar();
                bar.setPoint(new Point2D.Float(octave1[j].frequency, octave1[j].amplitude));
                // Only bars at odd indexes get a frequency label, for example 1, 3 and 5, so half
                // of the bars carry one.
                if (j % 2 == 1) {
                  bar.setTextX(Global.frequencyToStr(octave1[j].frequency, 1));
                }
                bars.add(bar);
              }
            }
            spectrumBarChart.paint(g2, (int) pf.getImageableX() + (int) w / 2 -
                                   SPECTRUM_BAR_CHART_WIDTH / 2 -
                                   spectrumTriChart.getMarginLeft() / 2, (int) y,
                                   SPECTRUM_BAR_CHART_WIDTH, SPECTRUM_CHART_HEIGHT);
          }
          y = y + SPECTRUM_CHART_HEIGHT + SEPARATOR_HEIGHT;
        }
        // Same band layout as the spectrum table, but the single band holds every octave value, so
        // its width grows with their count: 6 + 5 × n letters.
        if (octave1 != null && Global.spectrumReportTableOctave1Choosed && octave1.length > 0) {
          int columnCount = octave1.length; //Вся октава в одной строке
          int columnWidth = 5; //Ширина ячейки в символах
          double cellWidth = columnWidth * tableFontLetterWidth;
          int headerColumnWidth = 6; //Ширина ячейки в символах
          double headerCellWidth = headerColumnWidth * tableFontLetterWidth;
          double tableWidth = headerCellWidth + columnCount * cellWidth;
          double x = 0;
          for (int j = 0; j < octave1.length; j++) {
            if (j % columnCount == 0) {
              boolean newPage = false;
              if (y + TABLE_ROW_HEIGHT + TABLE_ROW_HEIGHT > pf.getImageableY() + h - FOOTER_HEIGHT - SEPARATOR_HEIGHT) {
                newPage = true;
                currentPage++;
                y = pf.getImageableY() + HEADER_HEIGHT + SEPARATOR_HEIGHT;
                if (currentPage == page && !skipped) {
                  printDecoration(g, pf, page);
                }
              }
              x = pf.getImageableX() + (pf.getImageableWidth() - tableWidth) / 2.0;
              if (currentPage == page && !skipped) {
                printCell(g2, x, y, headerCellWidth, TABLE_ROW_HEIGHT, 1.0f, Color.BLACK);
                printCell(g2, x, y + TABLE_ROW_HEIGHT, headerCellWidth, TABLE_ROW_HEIGHT, 1.0f, Color.BLACK);
                printAlignedText(g2, x, y, headerCellWidth, TABLE_ROW_HEIGHT - 1,
                                 Global.getResourceText(2505), tableFont, 0,
                                 Color.BLACK);
                switch (item.measureParam) {
                  case 2:
                    printAlignedText(g2, x, y + TABLE_ROW_HEIGHT, headerCellWidth, TABLE_ROW_HEIGHT - 1,
                                     Global.getResourceText(2508), tableFont, 0,
                                     Color.BLACK);
                    break;
                  case 3:
                    printAlignedText(g2, x, y + TABLE_ROW_HEIGHT, headerCellWidth, TABLE_ROW_HEIGHT - 1,
                                     Global.getResourceText(2507), tableFont, 0,
                                     Color.BLACK);
                    break;
                }
              }
              x = x + headerCellWidth;
            }
            if (currentPage == page && !skipped) {
              printCell(g2, x, y, cellWidth, TABLE_ROW_HEIGHT, 1.0f, Color.BLACK);
              printCell(g2, x, y + TABLE_ROW_HEIGHT, cellWidth, TABLE_ROW_HEIGHT, 1.0f, Color.BLACK);
              printAlignedText(g2, x, y, cellWidth - 1, TABLE_ROW_HEIGHT - 1,
                               Global.frequencyToStr(octave1[j].frequency, 1), tableFont,
                               1, Color.BLACK);
              printAlignedText(g2, x, y + TABLE_ROW_HEIGHT, cellWidth - 1, TABLE_ROW_HEIGHT - 1,
                               Global.amplitudeToStr(octave1[j].amplitude), tableFont,
                               1, Color.BLACK);
            }
            x = x + cellWidth;
            if (j % columnCount == columnCount - 1) {
              y = y + TABLE_ROW_HEIGHT + TABLE_ROW_HEIGHT;
            }
          }
          if (octave1.length % columnCount != 0) {
            y = y + TABLE_ROW_HEIGHT + TABLE_ROW_HEIGHT;
          }
          y = y + SEPARATOR_HEIGHT;
        }
        if (Global.spectrumReportChartOctave3Choosed || Global.spectrumReportTableOctave3Choosed) {
          boolean newPage = false;
          if (Global.spectrumReportChartOctave3Choosed) {
            if (y + SPECTRUM_TITLE_HEIGHT + SPECTRUM_CHART_HEIGHT >
                pf.getImageableY() + h - FOOTER_HEIGHT - SEPARATOR_HEIGHT) {
              newPage = true;
            }
          }
          else {
            if (y +
                SPECTRUM_TITLE_HEIGHT +
                TABLE_HEADER_HEIGHT +
                2 * TABLE_ROW_HEIGHT > //Хотя бы одна строка таблицы
                pf.getImageableY() + h - FOOTER_HEIGHT - SEPARATOR_HEIGHT) {
              newPage = true;
            }
          }
          if (newPage) {
            currentPage++;
            y = pf.getImageableY() + HEADER_HEIGHT + SEPARATOR_HEIGHT;
            if (currentPage == page && !skipped) {
              printDecoration(g, pf, page);
            }
          }
          if (currentPage == page && !skipped) {
            g2.setFont(titleFont);
            g2.setColor(Color.BLACK);
            text = Global.getResourceText(2930);
            g2.drawString(text, (int) pf.getImageableX() + (int) w / 2 -
                          (int) titleFont.getStringBounds(text, context).getWidth() / 2,
                          (int) y - (int) titleFont.getStringBounds("Wg", context).getY());
          }
          y = y + SPECTRUM_TITLE_HEIGHT;
        }
        Spectrum octave3[] = null;
        if (item != null) {
          octave3 = item.octave3;
        }
        if (Global.spectrumReportChartOctave3Choosed) {
          if (currentPage == page && !skipped) {
            BarChart.Bars bars = spectrumBarChart.getBars();
            bars.removeAll();
            if (octave3 != null) {
              for (int j = 0; j < octave3.length; j++) {
                BarChart.Bar bar = new BarChart.Bar();
                bar.setPoint(new Point2D.Float(octave3[j].frequency, octave3[j].amplitude));
                if (j % 2 == 1) {
                  bar.setTextX(Global.frequencyToStr(octave3[j].frequency, 1));
                }
                bars.add(bar);
              }
            }
            spectrumBarChart.paint(g2, (int) pf.getImageableX() + (int) w / 2 -
                                   SPECTRUM_BAR_CHART_WIDTH / 2 -
                                   spectrumTriChart.getMarginLeft() / 2, (int) y,
                                   SPECTRUM_BAR_CHART_WIDTH, SPECTRUM_CHART_HEIGHT);
          }
          y = y + SPECTRUM_CHART_HEIGHT + SEPARATOR_HEIGHT;
        }
        // The third-octave table uses bands of 10, exactly as the spectrum table does.
        if (octave3 != null && Global.spectrumReportTableOctave3Choosed && octave3.length > 0) {
          int columnCount = 10;
          int columnWidth = 5; //Ширина ячейки в символах
          double cellWidth = columnWidth * tableFontLetterWidth;
          int headerColumnWidth = 6; //Ширина ячейки в символах
          double headerCellWidth = headerColumnWidth * tableFontLetterWidth;
          double tableWidth = headerCellWidth + columnCount * cellWidth;
          double x = 0;
          for (int j = 0; j < octave3.length; j++) {
            if (j % columnCount == 0) {
              boolean newPage = false;
              if (y + TABLE_ROW_HEIGHT + TABLE_ROW_HEIGHT > pf.getImageableY() + h - FOOTER_HEIGHT - SEPARATOR_HEIGHT) {
                newPage = true;
                currentPage++;
                y = pf.getImageableY() + HEADER_HEIGHT + SEPARATOR_HEIGHT;
                if (currentPage == page && !skipped) {
                  printDecoration(g, pf, page);
                }
              }
              x = pf.getImageableX() + (pf.getImageableWidth() - tableWidth) / 2.0;
              if (currentPage == page && !skipped) {
                printCell(g2, x, y, headerCellWidth, TABLE_ROW_HEIGHT, 1.0f, Color.BLACK);
                printCell(g2, x, y + TABLE_ROW_HEIGHT, headerCellWidth, TABLE_ROW_HEIGHT, 1.0f, Color.BLACK);
                printAlignedText(g2, x, y, headerCellWidth, TABLE_ROW_HEIGHT - 1,
                                 Global.getResourceText(2505), tableFont, 0,
                                 Color.BLACK);
                switch (item.measureParam) {
                  case 2:
                    printAlignedText(g2, x, y + TABLE_ROW_HEIGHT, headerCellWidth, TABLE_ROW_HEIGHT - 1,
                                     Global.getResourceText(2508), tableFont, 0,
                                     Color.BLACK);
                    break;
                  case 3:
                    printAlignedText(g2, x, y + TABLE_ROW_HEIGHT, headerCellWidth, TABLE_ROW_HEIGHT - 1,
                                     Global.getResourceText(2507), tableFont, 0,
                                     Color.BLACK);
                    break;
                }
              }
              x = x + headerCellWidth;
            }
            if (currentPage == page && !skipped) {
              printCell(g2, x, y, cellWidth, TABLE_ROW_HEIGHT, 1.0f, Color.BLACK);
              printCell(g2, x, y + TABLE_ROW_HEIGHT, cellWidth, TABLE_ROW_HEIGHT, 1.0f, Color.BLACK);
              printAlignedText(g2, x, y, cellWidth - 1, TABLE_ROW_HEIGHT - 1,
                               Global.frequencyToStr(octave3[j].frequency, 1), tableFont, 1,
                               Color.BLACK);
              printAlignedText(g2, x, y + TABLE_ROW_HEIGHT, cellWidth - 1, TABLE_ROW_HEIGHT - 1,
                               Global.amplitudeToStr(octave3[j].amplitude), tableFont, 1,
                               Color.BLACK);
            }
            x = x + cellWidth;
            if (j % columnCount == columnCount - 1) {
              y = y + TABLE_ROW_HEIGHT + TABLE_ROW_HEIGHT;
            }
          }
          if (octave3.length % columnCount != 0) {
            y = y + TABLE_ROW_HEIGHT + TABLE_ROW_HEIGHT;
          }
          y = y + SEPARATOR_HEIGHT;
        }
        // The signal title needs room for title and chart, 178 units, when the chart is chosen.
        // Otherwise it needs title, header and one row, 50 units.
        if (Global.spectrumReportChartSignalChoosed || Global.spectrumReportTableSignalChoosed) {
          boolean newPage = false;
          if (Global.spectrumReportChartSignalChoosed) {
            if (y + SIGNAL_TITLE_HEIGHT + SIGNAL_CHART_HEIGHT >
                pf.getImageableY() + h - FOOTER_HEIGHT - SEPARATOR_HEIGHT) {
              newPage = true;
            }
          }
          else {
            if (y +
                SIGNAL_TITLE_HEIGHT +
                TABLE_HEADER_HEIGHT +
                TABLE_ROW_HEIGHT > //Хотя бы одна строка таблицы
                pf.getImageableY() + h - FOOTER_HEIGHT - SEPARATOR_HEIGHT) {
              newPage = true;
            }
          }
          if (newPage) {
            currentPage++;
            y = pf.getImageableY() + HEADER_HEIGHT + SEPARATOR_HEIGHT;
            if (currentPage == page && !skipped) {
              printDecoration(g, pf, page);
            }
          }
          if (currentPage == page && !skipped) {
            g2.setFont(titleFont);
            g2.setColor(Color.BLACK);
            text = Global.getResourceText(2928);
            g2.drawString(text, (int) pf.getImageableX() + (int) w / 2 -
                          (int) titleFont.getStringBounds(text, context).getWidth() / 2,
                          (int) y - (int) titleFont.getStringBounds("Wg", context).getY());
          }
          y = y + SIGNAL_TITLE_HEIGHT;
        }
        if (Global.spectrumReportChartSignalChoosed) {
          if (currentPage == page && !skipped) {
            signalLine.removeAllPoints();
            MemSignal signal = item.signal;
            if (signal != null) {
              int n = signal.length();
              // Points spread over the scan time from Global.scanTimeCalc, with x = j × period /
              // n: 1000 samples over 2.0 put sample 500 at 1.0. Raw codes are plotted when
              // Global.useAdcCode is set; otherwise each sample is scaled by the record's
              // measureK.
              float period = Global.scanTimeCalc(item.range, item.linesCount, item.dumpsCount, item.overlapping);
              float measureK = 1;
              if (!Global.useAdcCode) {
                measureK = item.measureK;
              }
              signal.rewind();
              for (int j = 0; j < n; j++) {
                Point2D point = new Point2D.Float(j * period / n, measureK * signal.next());
                signalLine.addPoint(point);
              }
            }
            // The signal chart uses the full imageable width, unlike the centred spectrum and
            // octave charts.
            signalChart.paint(g2, (int) pf.getImageableX(), (int) y, (int) w, SIGNAL_CHART_HEIGHT);
          }
          y = y + SIGNAL_CHART_HEIGHT + SEPARATOR_HEIGHT;
        }
        // Signal table: 10 samples per row after a 4-letter index cell. A column-number row (a
        // mark cell, then 1 to 10) comes at the top and again after each page break.
        if (item.signal != null && Global.spectrumReportTableSignalChoosed && item.signal.length() > 0) {
          MemSignal signal = item.signal;
          int signalLength = signal.length();
          int columnCount = 10;
          int columnWidth = 5; //Ширина ячейки в символах
          double cellWidth = columnWidth * tableFontLetterWidth;
          int headerColumnWidth = 4; //Ширина ячейки в символах
          double headerCellWidth = headerColumnWidth * tableFontLetterWidth;
          double tableWidth = headerCellWidth + columnCount * cellWidth;
          double x = 0;
          signal.rewind();
          for (int j = 0; j < signalLength; j++) {
            if (j % columnCount == 0) {
              boolean newPage = false;
              // The first band needs room for the column-number row as well; later bands need room
              // only for their own row.
              if (y + TABLE_ROW_HEIGHT + ( (j == 0) ? TABLE_ROW_HEIGHT : 0) >
                  pf.getImageableY() + h - FOOTER_HEIGHT - SEPARATOR_HEIGHT) {
                newPage = true;
                currentPage++;
                y = pf.getImageableY() + HEADER_HEIGHT + SEPARATOR_HEIGHT;
                if (currentPage == page && !skipped) {
                  printDecoration(g, pf, page);
                }
              }
              x = pf.getImageableX() + (pf.getImageableWidth() - tableWidth) / 2.0;
              // The column-number row is repeated only at the start and after a break, so a
              // continuing page is never left without one.
              if (newPage || j == 0) {
                if (currentPage == page && !skipped) {
                  double tempX = x;
                  printCell(g2, tempX, y, headerCellWidth, TABLE_ROW_HEIGHT, 1.0f, Color.BLACK);
                  printAlignedText(g2, tempX, y, headerCellWidth, TABLE_ROW_HEIGHT - 1, "\u2116", tableFont,
                                   0, Color.BLACK);
                  tempX = tempX + headerCellWidth;
                  for (int k = 0; k < columnCount; k++) {
                    printCell(g2, tempX, y, cellWidth, TABLE_ROW_HEIGHT, 1.0f, Color.BLACK);
                    printAlignedText(g2, tempX, y, cellWidth, TABLE_ROW_HEIGHT - 1, k + 1 + "", tableFont,
                                     0, Color.BLACK);
                    tempX = tempX + cellWidth;
                  }
                }
                y = y + TABLE_ROW_HEIGHT;
              }
              if (currentPage == page && !skipped) {
                printCell(g2, x, y, headerCellWidth, TABLE_ROW_HEIGHT, 1.0f, Color.BLACK);
                // The row label is the index of the row's first sample: 0, 10, 20 and so on.
                printAlignedText(g2, x, y, headerCellWidth, TABLE_ROW_HEIGHT - 1,
                                 columnCount * (j / columnCount) + "", tableFont, 0,
                                 Color.BLACK);
              }
              x = x + headerCellWidth;
            }
            if (currentPage == page && !skipped) {
              float measureK = 1;
              if (!Global.useAdcCode) {
                measureK = item.measureK;
              }
              printCell(g2, x, y, cellWidth, TABLE_ROW_HEIGHT, 1.0f, Color.BLACK);
              // Only the shown page's samples are read, so each is read at its own index.
              signal.setPosition(j);
              printAlignedText(g2, x, y, cellWidth - 1, TABLE_ROW_HEIGHT - 1,
                               Global.amplitudeToStr(measureK * signal.next()),
                               tableFont, 1, Color.BLACK);
            }
            x = x + cellWidth;
            if (j % columnCount == columnCount - 1) {
              y = y + TABLE_ROW_HEIGHT;
            }
          }
          // Closes a last part row; 25 samples end with a row of 5.
          if (signalLength % columnCount != 0) {
            y = y + TABLE_ROW_HEIGHT;
          }
          y = y + SEPARATOR_HEIGHT;
        }
        if (Global.spectrumReportChartSignalChoosed ||
            Global.spectrumReportTableSignalChoosed ||
            Global.spectrumReportChartOctave1Choosed ||
            Global.spectrumReportTableOctave1Choosed ||
            Global.spectrumReportChartOctave3Choosed ||
            Global.spectrumReportTableOctave3Choosed ||
            Global.spectrumReportChartSpectrumChoosed ||
            Global.spectrumReportTableSpectrumChoosed) {
          // A gap of five separators, 20 units, splits records that carry sections.
          y = y + 5 * SEPARATOR_HEIGHT;
        }
      }
      // Page indexes start at 0, so the last index plus one is the count.
      return currentPage + 1;
    }

    /**
     * Header with this report's title text, and footer with the page number shifted to count from
     * 1.
     */
    private void printDecoration(Graphics g, PageFormat pf, int page) {
      int x = (int) pf.getImageableX();
      int y = (int) pf.getImageableY();
      int w = (int) pf.getImageableWidth();
      int h = (int) pf.getImageableHeight();
      printHeader(g, x, y, w, HEADER_HEIGHT, Global.getResourceText(2920));
      printFooter(g, x, y + h - FOOTER_HEIGHT, w, FOOTER_HEIGHT, page + 1);
    }
  }

  /**
   * Same layout scheme as SpectrumReport, for recorder records. It has a 5-column main table and
   * an optional signal chart and table read from a separate file per record.
   */
  private class RegistratorReport extends Report {
    /**
     * Base value 85 units. The constructor raises it to 231 for the signal chart and to 103 for
     * the signal table.
     */
    private int minimalHeight = HEADER_HEIGHT + FOOTER_HEIGHT + 2 * SEPARATOR_HEIGHT + TABLE_HEADER_HEIGHT +
        TABLE_ROW_HEIGHT; //Минимально допустимая высота
    //печатаемой области страницы чтобы всё сумело поместиться

    public RegistratorReport() {
      super();
      //Расчёт минимально допустимой высоты печатаемой области страницы, чтобы
      //всё сумело поместиться
      if (Global.registratorReportChartSignalChoosed) {
        minimalHeight = Math.max(minimalHeight, HEADER_HEIGHT + FOOTER_HEIGHT + 2 * SEPARATOR_HEIGHT +
                                 SIGNAL_TITLE_HEIGHT + SIGNAL_CHART_HEIGHT); //Для графика сигнала
      }
      if (Global.registratorReportTableSignalChoosed) {
        minimalHeight = Math.max(minimalHeight, HEADER_HEIGHT + FOOTER_HEIGHT + 2 * SEPARATOR_HEIGHT +
                                 SIGNAL_TITLE_HEIGHT + TABLE_HEADER_HEIGHT + TABLE_ROW_HEIGHT); //Для таблицы сигнала
      }
    }

    protected int print(Graphics g, PageFormat pf, int page, boolean skipped) {
      if (g == null) { //Вызов для расчёта числа страниц, без вывода
        skipped = true;
      }
      double w = pf.getImageableWidth();
      double h = pf.getImageableHeight();
      if (h < minimalHeight) { //Проверка на допустимую минимальность размеров страницы
        return 0;
      }
      // Takes all records from the query, or only the one at the selected index. An index below 0
      // gives an empty list and so no pages.
      Data.RegistratorList data = Global.query.registratorList;
      if (!Global.registratorReportAllChoosed) { //Только выбранная запись
        data = new Data.RegistratorList();
        if (Global.registratorItemIndex >= 0) {
          data.add(Global.query.registratorList.getItem(Global.registratorItemIndex));
        }
      }
      if (data.getCount() == 0) { //Нет ни одной записи — не нужно формировать отчёт
        return 0;
      }
      Data.RegistratorItem item = null;
      Graphics2D g2 = (Graphics2D) g;
      FontRenderContext context = null;
      if (g2 != null) { //g2 равен null, когда функция вызывается для расчёта числа страниц
        context = g2.getFontRenderContext();
      }
      Font titleFont = new Font("Serif", Font.BOLD, TITLE_FONT_SIZE);
      Font tableFont = new Font("Serif", Font.PLAIN, TABLE_FONT_SIZE);
      double tableFontLetterWidth = 0; //Ширина символа, по которой рассчитываются ширины столбцов
      if (g2 != null) {
        tableFontLetterWidth = titleFont.getStringBounds("X", context).getWidth();
      }
      String text = null;
      //Структура основной таблицы
      int mainTableColumnWidth[] = {
          5, 5, 10, 10, 8
      };
      // Five columns of 5, 5, 10, 10 and 8 letters, 38 in all; header numbers and alignments pair
      // with the widths by index.
      int mainTableColumnHeader[] = { //Порядковые номера в массиве текстов
          2601, 2602, 2603, 2604, 2605
      };
      int mainTableColumnAlignment[] = { //Выравнивание значений в столбцах
          1, 1, 1, 0, 1
      };
      //
      double mainTableXOffset = 10; //Отступ основной таблицы вправо от левого края

      //Диаграмма сигнала
      TimeChart signalChart = new TimeChart();
      signalChart.setMinOfMaxY(0.001);
      signalChart.setMinOfMaxYEnabled(true);
      signalChart.setMargins(40, 1, 1, 30);
      signalChart.setBackground(Color.WHITE);
      signalChart.setCanvasColor(Color.WHITE);
      signalChart.setFont(new Font("Serif", Font.PLAIN, 9));
      //Установка правильного набора меток
      signalChart.setXAxisText(Global.getResourceText(1245));
      signalChart.setYAxisText(Global.getResourceText(1240));
      if (localData != null) {
        signalChart.setYAxisText(Global.formYAxisText(localData.measureParam, true));
      }
      LineChart.Line signalLine = new LineChart.Line();
      signalLine.setColor(Color.BLUE);
      signalChart.getLines().add(signalLine);
      //

      int currentPage = 0;
      double y = pf.getImageableY() + HEADER_HEIGHT + SEPARATOR_HEIGHT;
      for (int i = 0; i < data.getCount(); i++) {
        item = (Data.RegistratorItem) data.getItem(i);
        //
        if (i == 0 &&
            page == 0 &&
            currentPage == page &&
            !skipped) { //Только если текущая страница — первая
          printDecoration(g, pf, page);
        }
        boolean drawTableHeader = false;
        if (i == 0 ||
            Global.registratorReportChartSignalChoosed ||
            Global.registratorReportTableSignalChoosed ||
            Global.registratorReportMeasureOnNewPage) { //При включении в отчёт чего-то кроме строки записи,
          drawTableHeader = true; //заголовок таблицы выводится для каждой записи
        }
        if (y +
            (drawTableHeader ? TABLE_HEADER_HEIGHT : 0) + //Требуемый сдвиг
            TABLE_ROW_HEIGHT >
            pf.getImageableY() + h - FOOTER_HEIGHT - SEPARATOR_HEIGHT || //Можно напечатать следующую строку?
            (Global.registratorReportMeasureOnNewPage && i != 0) //Замер всегда с новой страницы
            ) {
          currentPage++;
          drawTableHeader = true;
          y = pf.getImageableY() + HEADER_HEIGHT + SEPARATOR_HEIGHT;
          if (currentPage == page && !skipped) {
            printDecoration(g, pf, page);
          }
        }
        if (drawTableHeader) {
          if (currentPage == page && !skipped) {
            double x = pf.getImageableX() + mainTableXOffset;
            double cellHeight = 1.0 * TABLE_ROW_HEIGHT;
            for (int j = 0; j < mainTableColumnHeader.length; j++) {
              double cellWidth = tableFontLetterWidth * mainTableColumnWidth[j];
              printCell(g2, x, y, cellWidth, cellHeight, 1.0f, Color.BLACK);
              printAlignedText(g2, x, y - 1, cellWidth, cellHeight,
                               Global.getResourceText(mainTableColumnHeader[j]),
                               tableFont, 0, Color.BLACK);
              x = x + cellWidth;
            }
          }
          y = y + TABLE_HEADER_HEIGHT;
        }
        if (currentPage == page && !skipped) {
          double x = pf.getImageableX() + mainTableXOffset;
          double cellHeight = 1.0 * TABLE_ROW_HEIGHT;
          for (int j = 0; j < mainTableColumnHeader.length; j++) {
            double cellWidth = tableFontLetterWidth * mainTableColumnWidth[j];
            printCell(g2, x, y, cellWidth, cellHeight, 1.0f, Color.BLACK);
            text = "";
            switch (j) {
              case 0:
                text = Global.dateToStr(item.date);
                break;
              case 1:
                text = Global.timeToStr(item.date);
                break;
              case 2:
                // The duration column is computed from the record's sample count and range rather
                // than read from a field.
                text = Global.durationToStr(Global.calcDuration(item.signalLength, item.range));
                break;
              case 3:
                text = Global.objToStr(item);
                break;
              case 4:
                text = Global.rangeToStr(item.range);
                break;
            }
            printAlignedText(g2, x + 2, y - 1, cellWidth - 4, cellHeight,
                             text, tableFont, mainTableColumnAlignment[j], Color.BLACK);
            x = x + cellWidth;
          }
        }
        y = y + TABLE_ROW_HEIGHT;
        // One separator between the row and the signal section, only when that section is chosen.
        if (Global.registratorReportChartSignalChoosed || Global.registratorReportTableSignalChoosed) {
          y = y + SEPARATOR_HEIGHT;
        }
        if (Global.registratorReportChartSignalChoosed || Global.registratorReportTableSignalChoosed) {
          boolean newPage = false;
          if (Global.registratorReportChartSignalChoosed) {
            if (y + SIGNAL_TITLE_HEIGHT + SIGNAL_CHART_HEIGHT >
                pf.getImageableY() + h - FOOTER_HEIGHT - SEPARATOR_HEIGHT) {
              newPage = true;
            }
          }
          else {
            if (y +
                SIGNAL_TITLE_HEIGHT +
                TABLE_HEADER_HEIGHT +
                TABLE_ROW_HEIGHT > //Хотя бы одна строка таблицы
                pf.getImageableY() + h - FOOTER_HEIGHT - SEPARATOR_HEIGHT) {
              newPage = true;
            }
          }
          if (newPage) {
            currentPage++;
            y = pf.getImageableY() + HEADER_HEIGHT + SEPARATOR_HEIGHT;
            if (currentPage == page && !skipped) {
              printDecoration(g, pf, page);
            }
          }
          if (currentPage == page && !skipped) {
            g2.setFont(titleFont);
            g2.setColor(Color.BLACK);
            text = Global.getResourceText(2928);
            g2.drawString(text, (int) pf.getImageableX() + (int) w / 2 -
                          (int) titleFont.getStringBounds(text, context).getWidth() / 2,
                          (int) y - (int) titleFont.getStringBounds("Wg", context).getY());

          }
          y = y + SIGNAL_TITLE_HEIGHT;
        }
        // A signal file is opened for a record only when a signal section is chosen, also in
        // counting mode, and it is closed at the end of that record.
        FileSignal signal = null;
        if (Global.registratorReportChartSignalChoosed || Global.registratorReportTableSignalChoosed) {
          // The file name is built from the data file name and the record's signal id.
          signal = new FileSignal(Global.getDataFileBinFileName(Global.dataFileName, item.signalId));
        }
        if (Global.registratorReportChartSignalChoosed) {
          if (currentPage == page && !skipped) {
            signalLine.removeAllPoints();
            // The signal is reduced by a ratio derived from its length before plotting. Points sit
            // at j * duration / n, with duration computed for the signal's samples. A duration of
            // 0 or less leaves the line empty.
            int ratio = Global.calcPackedSignalRatio(signal == null ? 0 : signal.length());
            short packedSignal[] = Global.packSignal(signal, ratio);
            if (packedSignal != null) {
              int n = packedSignal.length;
              double duration = Global.calcDuration(signal, item.range);
              if (duration > 0) {
                float measureK = 1;
                if (!Global.useAdcCode) {
                  measureK = item.measureK;
                }
                for (int j = 0; j < n; j++) {
                  Point2D point = new Point2D.Double(j * duration / n, measureK * packedSignal[j]);
                  signalLine.addPoint(point);
                }
              }
            }
            signalChart.paint(g2, (int) pf.getImageableX(), (int) y, (int) w, SIGNAL_CHART_HEIGHT);
          }
          y = y + SIGNAL_CHART_HEIGHT + SEPARATOR_HEIGHT;
        }
        // Same table scheme as the spectrum report's signal table, with values read straight from
        // the file.
        if (signal != null && Global.registratorReportTableSignalChoosed && signal.length() > 0) {
          int signalLength = signal.length();
          int columnCount = 10;
          int columnWidth = 5; //Ширина ячейки в символах
          double cellWidth = columnWidth * tableFontLetterWidth;
          int headerColumnWidth = 4; //Ширина ячейки в символах
          double headerCellWidth = headerColumnWidth * tableFontLetterWidth;
          double tableWidth = headerCellWidth + columnCount * cellWidth;
          double x = 0;
          signal.rewind();
          for (int j = 0; j < signalLength; j++) {
            if (j % columnCount == 0) {
              boolean newPage = false;
              if (y + TABLE_ROW_HEIGHT + ( (j == 0) ? TABLE_ROW_HEIGHT : 0) >
                  pf.getImageableY() + h - FOOTER_HEIGHT - SEPARATOR_HEIGHT) {
                newPage = true;
                currentPage++;
                y = pf.getImageableY() + HEADER_HEIGHT + SEPARATOR_HEIGHT;
                if (currentPage == page && !skipped) {
                  printDecoration(g, pf, page);
                }
              }
              x = pf.getImageableX() + (pf.getImageableWidth() - tableWidth) / 2.0;
              if (newPage || j == 0) {
                if (currentPage == page && !skipped) {
                  double tempX = x;
                  printCell(g2, tempX, y, headerCellWidth, TABLE_ROW_HEIGHT, 1.0f, Color.BLACK);
                  printAlignedText(g2, tempX, y, headerCellWidth, TABLE_ROW_HEIGHT - 1, "\u2116",
                                   tableFont, 0, Color.BLACK);
                  tempX = tempX + headerCellWidth;
                  for (int k = 0; k < columnCount; k++) {
                    printCell(g2, tempX, y, cellWidth, TABLE_ROW_HEIGHT, 1.0f, Color.BLACK);
                    printAlignedText(g2, tempX, y, cellWidth, TABLE_ROW_HEIGHT - 1,
                                     k + 1 + "",
                                     tableFont, 0, Color.BLACK);
                    tempX = tempX + cellWidth;
                  }
                }
                y = y + TABLE_ROW_HEIGHT;
              }
              if (currentPage == page && !skipped) {
                printCell(g2, x, y, headerCellWidth, TABLE_ROW_HEIGHT, 1.0f, Color.BLACK);
                printAlignedText(g2, x, y, headerCellWidth, TABLE_ROW_HEIGHT - 1,
                                 columnCount * (j / columnCount) + "", tableFont, 0,
                                 Color.BLACK);
              }
              x = x + headerCellWidth;
            }
            if (currentPage == page && !skipped) {
              float measureK = 1;
              if (!Global.useAdcCode) {
                measureK = item.measureK;
              }
              printCell(g2, x, y, cellWidth, TABLE_ROW_HEIGHT, 1.0f, Color.BLACK);
              // Only the shown page's samples are read, so each is read at its own index.
              signal.setPosition(j);
              printAlignedText(g2, x, y, cellWidth - 1, TABLE_ROW_HEIGHT - 1,
                               Global.amplitudeToStr(measureK * signal.next()),
                               tableFont, 1, Color.BLACK);
            }
            x = x + cellWidth;
            if (j % columnCount == columnCount - 1) {
              y = y + TABLE_ROW_HEIGHT;
            }
          }
          if (signalLength % columnCount != 0) {
            y = y + TABLE_ROW_HEIGHT;
          }
          y = y + SEPARATOR_HEIGHT;
        }
        // Closing per record keeps at most one signal file open during a layout pass.
        if (signal != null) {
          signal.close();
        }
      }
      return currentPage + 1;
    }

    private void printDecoration(Graphics g, PageFormat pf, int page) {
      int x = (int) pf.getImageableX();
      int y = (int) pf.getImageableY();
      int w = (int) pf.getImageableWidth();
      int h = (int) pf.getImageableHeight();
      printHeader(g, x, y, w, HEADER_HEIGHT, Global.getResourceText(2921));
      printFooter(g, x, y + h - FOOTER_HEIGHT, w, FOOTER_HEIGHT, page + 1);
    }
  }

  /**
   * One-page report that plots the chosen time window of the local signal across the page below
   * the header.
   */
  private class SignalOnlyReport extends Report {
    /**
     * Only this small height is required, since the chart takes whatever space is left on the
     * page.
     */
    private int minimalHeight = 55; //Минимально допустимая высота печатаемой области страницы

    private SignalOnlyReport() {
      super();
    }

    protected int print(Graphics g, PageFormat pf, int page, boolean skipped) {
      if (g == null) { //Вызов для расчёта числа страниц, без вывода
        skipped = true;
      }
      double w = pf.getImageableWidth();
      double h = pf.getImageableHeight();
      if (h < minimalHeight) { //Проверка на допустимую минимальность размеров страницы
        return 0;
      }
      // The count is always 1 once the height test passes, so counting mode reads no data.
      if (skipped) {
        return 1; //Всегда одна страница
      }

      //Диаграмма сигнала
      TimeChart signalChart = new TimeChart();
      signalChart.setMargins(40, 1, 1, 30);
      signalChart.setBackground(Color.WHITE);
      signalChart.setCanvasColor(Color.WHITE);
      signalChart.setFont(new Font("Serif", Font.PLAIN, 9));
      //Установка правильного набора меток
      signalChart.setXAxisText(Global.getResourceText(1245));
      signalChart.setYAxisText(Global.getResourceText(1240));
      if (localData != null) {
        signalChart.setYAxisText(Global.formYAxisText(localData.measureParam, true));
      }
      LineChart.Line signalLine = new LineChart.Line();
      signalLine.setColor(Color.BLUE);
      signalChart.getLines().add(signalLine);
      //
      if (localData != null) {
        Signal signal = localData.signal;
        if (signal != null) {
          signal = signal.createClone(); //На время
          int n = signal.length();
          // A duration of 0 or less skips plotting, since the index math below divides by it.
          if (localData.signalDuration > 0) {
            // Window indexes are samples per time unit multiplied by t0 and by duration. Example:
            // 10000 samples over 10 with t0 at 2 and duration at 3 give indexes 2000 to 5000; an
            // end beyond n is cut back to n.
            int t0Index = (int) (n / localData.signalDuration * localData.t0);
            int durationIndex = t0Index + (int) (n / localData.signalDuration * localData.duration);
            if (durationIndex > n) {
              durationIndex = n;
            }
            signal.setPosition(t0Index);
            float measureK = 1;
            if (!Global.useAdcCode) {
              measureK = localData.measureK;
            }
            for (int i = t0Index; i < durationIndex; i++) {
              // x is the sample's time in the units of signalDuration: index 2000 of 10000 over 10
              // plots at 2.0.
              Point2D point = new Point2D.Double(i * localData.signalDuration / n, measureK * signal.next());
              signalLine.addPoint(point);
            }
          }
          signal.close();
        }
      }
      // Decoration is drawn before the chart here. The chart's top sits one separator below the
      // header band.
      printDecoration(g, pf, page);
      signalChart.paint(g, (int) pf.getImageableX(), (int) pf.getImageableY() + HEADER_HEIGHT + SEPARATOR_HEIGHT,
                        (int) w, (int) (h - pf.getImageableY() - HEADER_HEIGHT - FOOTER_HEIGHT - 2 * SEPARATOR_HEIGHT));
      return 1;
    }

    private void printDecoration(Graphics g, PageFormat pf, int page) {
      int x = (int) pf.getImageableX();
      int y = (int) pf.getImageableY();
      int w = (int) pf.getImageableWidth();
      int h = (int) pf.getImageableHeight();
      printHeader(g, x, y, w, HEADER_HEIGHT, Global.getResourceText(2928));
      printFooter(g, x, y + h - FOOTER_HEIGHT, w, FOOTER_HEIGHT, page + 1);
    }
  }

  /**
   * One-page spectrum chart of the local data. With no local spectrum, only the header and footer
   * are drawn.
   */
  private class SpectrumOnlyReport extends Report {
    private int minimalHeight = 55; //Минимально допустимая высота печатаемой области страницы

    private SpectrumOnlyReport() {
      super();
    }

    protected int print(Graphics g, PageFormat pf, int page, boolean skipped) {
      if (g == null) { //Вызов для расчёта числа страниц, без вывода
        skipped = true;
      }
      double w = pf.getImageableWidth();
      double h = pf.getImageableHeight();
      if (h < minimalHeight) { //Проверка на допустимую минимальность размеров страницы
        return 0;
      }
      if (skipped) {
        return 1; //Всегда одна страница
      }

      //Диаграмма спектра
      TriChart spectrumTriChart = new TriChart();
      spectrumTriChart.setMargins(40, 1, 1, 30);
      spectrumTriChart.setBackground(Color.WHITE);
      spectrumTriChart.setCanvasColor(Color.WHITE);
      spectrumTriChart.setFont(new Font("Serif", Font.PLAIN, 9));
      spectrumTriChart.setGridEnabled(false); //Независимо от состояния принятых установок
      //Установка правильного набора меток
      spectrumTriChart.setXAxisText(Global.getResourceText(1242));
      spectrumTriChart.setYAxisText(Global.getResourceText(1240));
      if (localData != null) {
        spectrumTriChart.setYAxisText(Global.formYAxisText(localData.measureParam, false));
      }
      TriChart.Line spectrumLine = new TriChart.Line();
      spectrumLine.setColor(Color.RED);
      spectrumTriChart.getLines().add(spectrumLine);
      //
      if (localData != null) {
        Spectrum spectrum[] = localData.spectrum;
        // The chart is painted only when a spectrum exists, so a missing one leaves the page body
        // blank.
        if (spectrum != null) {
          int n = spectrum.length;
          for (int j = 0; j < n; j++) {
            Point2D point = new Point2D.Float(spectrum[j].frequency, spectrum[j].amplitude);
            spectrumLine.addPoint(point);
          }
          // Placed at the left of the imageable area, one separator below the header band, across
          // the full imageable width.
          spectrumTriChart.paint(g, (int) pf.getImageableX(), (int) pf.getImageableY() + HEADER_HEIGHT + SEPARATOR_HEIGHT,
                                 (int) w,
                                 (int) (h - pf.getImageableY() - HEADER_HEIGHT - FOOTER_HEIGHT - 2 * SEPARATOR_HEIGHT));
        }
      }
      // Here the decoration is drawn after the chart, so the header and footer lines go on top
      // wherever the two overlap.
      printDecoration(g, pf, page);
      return 1;
    }

    private void printDecoration(Graphics g, PageFormat pf, int page) {
      int x = (int) pf.getImageableX();
      int y = (int) pf.getImageableY();
      int w = (int) pf.getImageableWidth();
      int h = (int) pf.getImageableHeight();
      printHeader(g, x, y, w, HEADER_HEIGHT, Global.getResourceText(2924));
      printFooter(g, x, y + h - FOOTER_HEIGHT, w, FOOTER_HEIGHT, page + 1);
    }
  }

  /**
   * One-page bar chart of the local octave values. Unlike the spectrum-only report, the chart
   * frame is painted even with no data.
   */
  private class Octave1OnlyReport extends Report {
    private int minimalHeight = 55; //Минимально допустимая высота печатаемой области страницы

    private Octave1OnlyReport() {
      super();
    }

    protected int print(Graphics g, PageFormat pf, int page, boolean skipped) {
      if (g == null) { //Вызов для расчёта числа страниц, без вывода
        skipped = true;
      }
      double w = pf.getImageableWidth();
      double h = pf.getImageableHeight();
      if (h < minimalHeight) { //Проверка на допустимую минимальность размеров страницы
        return 0;
      }
      if (skipped) {
        return 1; //Всегда одна страница
      }

      //Диаграмма октав
      BarChart spectrumBarChart = new BarChart();
      spectrumBarChart.setMargins(40, 1, 1, 30);
      spectrumBarChart.setBackground(Color.WHITE);
      spectrumBarChart.setCanvasColor(Color.WHITE);
      spectrumBarChart.setFont(new Font("Serif", Font.PLAIN, 9));
      spectrumBarChart.setGridEnabled(false); //Независимо от состояния принятых установок
      //Установка правильного набора меток
      spectrumBarChart.setXAxisText(Global.getResourceText(1242));
      spectrumBarChart.setYAxisText(Global.getResourceText(1240));
      if (localData != null) {
        spectrumBarChart.setYAxisText(Global.formYAxisText(localData.measureParam, false));
      }
      //
      if (localData != null) {
        Spectrum spectrum[] = localData.octave1;
        if (spectrum != null) {
          int n = spectrum.length;
          for (int j = 0; j < n; j++) {
            BarChart.Bar bar = new BarChart.Bar();
            bar.setPoint(new Point2D.Float(spectrum[j].frequency, spectrum[j].amplitude));
            if (j % 1 == 0) {
              bar.setTextX(Global.frequencyToStr(spectrum[j].frequency, 1));
            }
            spectrumBarChart.getBars().add(bar);
          }
        }
      }
      // Same placement as the spectrum-only chart: left of the imageable area, one separator below
      // the header, full width.
      spectrumBarChart.paint(g, (int) pf.getImageableX(), (int) pf.getImageableY() + HEADER_HEIGHT + SEPARATOR_HEIGHT,
                             (int) w,
                             (int) (h - pf.getImageableY() - HEADER_HEIGHT - FOOTER_HEIGHT - 2 * SEPARATOR_HEIGHT));
      printDecoration(g, pf, page);
      return 1;
    }

    private void printDecoration(Graphics g, PageFormat pf, int page) {
      int x = (int) pf.getImageableX();
      int y = (int) pf.getImageableY();
      int w = (int) pf.getImageableWidth();
      int h = (int) pf.getImageableHeight();
      printHeader(g, x, y, w, HEADER_HEIGHT, Global.getResourceText(2929));
      printFooter(g, x, y + h - FOOTER_HEIGHT, w, FOOTER_HEIGHT, page + 1);
    }
  }

  /**
   * Same as Octave1OnlyReport, but it plots the local third-octave values under its own title
   * text.
   */
  private class Octave3OnlyReport extends Report {
    private int minimalHeight = 55; //Минимально допустимая высота печатаемой области страницы

    private Octave3OnlyReport() {
      super();
    }

    protected int print(Graphics g, PageFormat pf, int page, boolean skipped) {
      if (g == null) { //Вызов для расчёта числа страниц, без вывода
        skipped = true;
      }
      double w = pf.getImageableWidth();
      double h = pf.getImageableHeight();
      if (h < minimalHeight) { //Проверка на допустимую минимальность размеров страницы
        return 0;
      }
      if (skipped) {
        return 1; //Всегда одна страница
      }

      //Диаграмма октав
      BarChart spectrumBarChart = new BarChart();
      spectrumBarChart.setMargins(40, 1, 1, 30);
      spectrumBarChart.setBackground(Color.WHITE);
      spectrumBarChart.setCanvasColor(Color.WHITE);
      spectrumBarChart.setFont(new Font("Serif", Font.PLAIN, 9));
      spectrumBarChart.setGridEnabled(false); //Независимо от состояния принятых установок
      //Установка правильного набора меток
      spectrumBarChart.setXAxisText(Global.getResourceText(1242));
      spectrumBarChart.setYAxisText(Global.getResourceText(1240));
      if (localData != null) {
        spectrumBarChart.setYAxisText(Global.formYAxisText(localData.measureParam, false));
      }
      //
      if (localData != null) {
        Spectrum spectrum[] = localData.octave3;
        if (spectrum != null) {
          int n = spectrum.length;
          for (int j = 0; j < n; j++) {
            BarChart.Bar bar = new BarChart.Bar();
            bar.setPoint(new Point2D.Float(spectrum[j].frequency, spectrum[j].amplitude));
            if (j % 1 == 0) {
              bar.setTextX(Global.frequencyToStr(spectrum[j].frequency, 1));
            }
            spectrumBarChart.getBars().add(bar);
          }
        }
      }
      spectrumBarChart.paint(g, (int) pf.getImageableX(), (int) pf.getImageableY() + HEADER_HEIGHT + SEPARATOR_HEIGHT,
                             (int) w,
                             (int) (h - pf.getImageableY() - HEADER_HEIGHT - FOOTER_HEIGHT - 2 * SEPARATOR_HEIGHT));
      printDecoration(g, pf, page);
      return 1;
    }

    private void printDecoration(Graphics g, PageFormat pf, int page) {
      int x = (int) pf.getImageableX();
      int y = (int) pf.getImageableY();
      int w = (int) pf.getImageableWidth();
      int h = (int) pf.getImageableHeight();
      printHeader(g, x, y, w, HEADER_HEIGHT, Global.getResourceText(2930));
      printFooter(g, x, y + h - FOOTER_HEIGHT, w, FOOTER_HEIGHT, page + 1);
    }
  }

  /**
   * Plain holder the caller fills before showing the dialog. The single-chart reports read its
   * signal window and spectra; the table reports use only measureParam, for the signal axis label.
   */
  public static class LocalData {
    public int measureParam = -1;
    public Signal signal = null;
    /**
     * t0 and duration select the plotted window, in the same time units as signalDuration.
     */
    public double t0 = 0;
    public double duration = 0;
    public double signalDuration = 0; //Полная длительность сигнала
    /**
     * Scale applied to raw samples unless Global.useAdcCode is set.
     */
    public float measureK = 0;
    public Spectrum spectrum[] = null;
    public Spectrum octave1[] = null;
    public Spectrum octave3[] = null;
  }
}
