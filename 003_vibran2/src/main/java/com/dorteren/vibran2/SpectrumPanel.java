/*
 * Builds a Swing panel that lists spectrum measurement records from Global.query.spectrumList in a
 * sortable table and shows the selected record in detail: its comments, a frequency/amplitude
 * table, a spectrum or octave bar chart and a time-signal chart. Row selection, by clicking or
 * through the navigator buttons, flows through multiTableSelectionModel_valueChanged into
 * setCurrentItem. That method saves the old record's comments, rebinds the linked frames and
 * refreshes the detail table and every chart. Editing the measure parameter, spectrum type or
 * window cells writes into the record, reruns the static recalculate that rebuilds the spectra
 * from raw samples, and reloads the view. Display texts, combo choices and column headers are
 * filled only by languageChanged, so it must run before the panel is used. User edits are reported
 * through the Changeable set by setOnChange.
 */
package com.dorteren.vibran2;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.GregorianCalendar;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

class SpectrumPanel extends JPanel {
  
  private static final long serialVersionUID = 3763821671014318915L;

  //Панель. Содержит все остальные панели.
  private JPanel mainPanel = this;
  
  //Панель инструментов
  private JPanel toolbarPanel = new JPanel();
  //Панель со всеми необходимыми кнопками
  private JPanel navigatorPanel = new JPanel();
  //Позиционная панель
  private BzNavigator navigator = new BzNavigator();
  //Сплитпаны
  private JSplitPane splitPane0 = new JSplitPane();
  private JSplitPane chartsSplitPane = new JSplitPane();
  private JSplitPane commentsTablesSplitPane = new JSplitPane();
  //Панель с комментариями
  private JPanel commentsPanel0 = new JPanel();
  //Надпись Комментарий
  private JLabel commentsLabel = new JLabel();
  //Комментарии
  private JScrollPane commentsScrollPane = new JScrollPane();
  private JTextArea commentsTextArea = new JTextArea();
  //Сплитпан с таблицами
  private JSplitPane tablesSplitPane = new JSplitPane();
  /**
   * The left side of tablesSplitPane holds the multi table; the right side holds measureParamLabel
   * above the single table.
   */
  private JScrollPane multiTableScrollPane = new JScrollPane();
  private JPanel singleTablePanel0 = new JPanel();
  private JLabel measureParamLabel = new JLabel();
  private JScrollPane singleTableScrollPane = new JScrollPane();
  private JTable multiTable = new JTable();
  private JTable singleTable = new JTable();
  //Панели с графиками
  private JPanel spectrumChartPanel0 = new JPanel();
  private JPanel spectrumChartPanel01 = new JPanel();
  private JPanel spectrumChartPanel02 = new JPanel();
  /**
   * Switches spectrumChartPanel01 between the line chart and the two bar charts, under the card
   * names "1", "2" and "3".
   */
  private CardLayout spectrumChartCardLayout = new CardLayout();
  private TriChart spectrumChart = new TriChart();
  private TriChart.Line spectrumLine = new TriChart.Line();
  private BarChart octave1Chart = new BarChart();
  private BarChart octave3Chart = new BarChart();
  /**
   * Chooses which of the three spectrum views is shown; its index is also stored in
   * Global.spectrumAnalysisIndex, which the single table model reads.
   */
  private JComboBox spectrumAnalysisComboBox = new JComboBox();
  private JButton spectrumChartFrameButton = new JButton();
  private JPanel signalChartPanel0 = new JPanel();
  private JPanel signalChartHeaderPanel = new JPanel();
  private JLabel signalChartHeaderLabel = new JLabel();
  private JButton signalChartFrameButton = new JButton();
  private TimeChart signalChart = new TimeChart();
  private LineChart.Line signalLine = new LineChart.Line();

  //Модели таблиц
  private MultiTableModel multiTableModel = new MultiTableModel();
  private SingleTableModel singleTableModel = new SingleTableModel();
  /**
   * Cell editors for the multi table. languageChanged fills the choices for spectrum type and
   * window, and MultiTableModel.isCellEditable refills the measure parameter choices for each row
   * it opens.
   */
  private JComboBox spectrumTypeCellEditorComboBox = new JComboBox();
  private JComboBox windowTypeCellEditorComboBox = new JComboBox();
  private JComboBox measureParamCellEditorComboBox = new JComboBox();

  /**
   * Receives change notices from changed(). setCurrentItem nulls it briefly so that writing a
   * record's comments into the text area is not reported as a user edit.
   */
  private Changeable onChange = null;
  /**
   * Set on the first componentShown, so the divider proportions are applied only once and later
   * showings keep the user's divider positions.
   */
  private boolean wasShown = false;
  /**
   * Record shown in the detail views, or null when nothing is selected. Both table models, the
   * charts and the linked frames take their data from it.
   */
  private Data.SpectrumItem currentItem = null;
  
  public SpectrumPanel() {
    createMainPanel();
    
    // Divider locations given as proportions only take effect once the panel has a real size,
    // which it first has when it is shown.
    this.addComponentListener(new ComponentAdapter() {
      @Override
      public void componentShown(ComponentEvent e) {
        panel_componentShown(e);
      }
    });
  }

  /**
   * Row whose measure parameter cell was last opened for editing. MultiTableModel.getValueAt shows
   * the combo's pending choice only for this row. It starts at -1, meaning no row.
   */
  private int m_iEditRow = -1;
  
  public int getMultiTableRowCount() {
    return multiTable.getRowCount();
  }
  
  /**
   * Takes a view row index, which the row sorter may have reordered, and finds the record by the
   * date and time texts shown in that row. If no record matches, it falls back to using the view
   * index directly as a list index.
   */
  public Data.SpectrumItem getMultiTableSpectrumItem(int index) {
    String strDate = (String)multiTable.getValueAt(index, 0);
    String strTime = (String)multiTable.getValueAt(index, 1);
    GregorianCalendar dateTime = Global.calendarFromDateTime(strDate, strTime);
    int iIdx = Global.query.spectrumList.find(dateTime);
    if (iIdx == -1) iIdx = index;
    return (Data.SpectrumItem)Global.query.spectrumList.getItem(iIdx);
  }
  
  /**
   * Gives 70% to the tables side, half to each chart and 75% to the tables above the comments.
   * validate lays out commentsTablesSplitPane first, so tablesSplitPane has a size before its own
   * 75% split is applied. Any exception from these layout calls is ignored.
   */
  private void panel_componentShown(ComponentEvent e) {
    if (!wasShown) {
      wasShown = true;
      try {
        splitPane0.setDividerLocation(0.7);
        chartsSplitPane.setDividerLocation(0.5);
        commentsTablesSplitPane.setDividerLocation(0.75);
        this.validate();
        tablesSplitPane.setDividerLocation(0.75);
      }
      catch (Exception e1) {}
    }
  }
  
  /**
   * Builds the component tree from the top down: each create method adds its children to its panel
   * and then calls the create methods for those children.
   */
  private void createMainPanel() {
    JPanel panel = mainPanel;
    panel.setLayout(new BorderLayout());
    panel.add(toolbarPanel, BorderLayout.NORTH);
    panel.add(navigatorPanel, BorderLayout.SOUTH);
    panel.add(splitPane0, BorderLayout.CENTER);
    createToolbarPanel();
    createNavigatorPanel();
    createSplitPane0();
  }

  private void createToolbarPanel() {
  }

  private void createNavigatorPanel() {
    JPanel panel = navigatorPanel;
    panel.setLayout(new BorderLayout());
    panel.add(navigator, BorderLayout.NORTH);
    createNavigator();
  }

  /**
   * Every navigator button forwards to a handler on this panel. Their tooltips are set later, in
   * languageChanged.
   */
  private void createNavigator() {
    BzNavigator navigator = this.navigator;
    navigator.setFirstButtonIcon(loadIcon("firstrecord.gif"));
    navigator.setPriorButtonIcon(loadIcon("priorrecord.gif"));
    navigator.setNextButtonIcon(loadIcon("nextrecord.gif"));
    navigator.setLastButtonIcon(loadIcon("lastrecord.gif"));
    navigator.setDeleteButtonIcon(loadIcon("deleterecord.gif"));
    navigator.addFirstButtonActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        navigatorFirstButton_actionPerformed(e);
      }
    });
    navigator.addPriorButtonActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        navigatorPriorButton_actionPerformed(e);
      }
    });
    navigator.addNextButtonActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        navigatorNextButton_actionPerformed(e);
      }
    });
    navigator.addLastButtonActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        navigatorLastButton_actionPerformed(e);
      }
    });
    navigator.addDeleteButtonActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        navigatorDeleteButton_actionPerformed(e);
      }
    });
  }

  /**
   * Loads an icon from /resources on the classpath. It returns null when loading fails, because
   * any exception is swallowed.
   */
  private Icon loadIcon(String fileName) {
    ImageIcon icon = null;
    try {
      icon = new ImageIcon(
        this.getClass().getResource("/resources/" + fileName));
    }
    catch(Exception e) {}
    return icon;
  }

  private void createSplitPane0() {
    JSplitPane split = splitPane0;
    split.setOneTouchExpandable(true);
    split.setLeftComponent(commentsTablesSplitPane);
    split.setRightComponent(chartsSplitPane);
    createCommentsTablesSplitPane();
    createChartsSplitPane();
  }

  private void createCommentsTablesSplitPane() {
    JSplitPane split = commentsTablesSplitPane;
    split.setMinimumSize(new Dimension(0, 0));
    split.setOrientation(JSplitPane.VERTICAL_SPLIT);
    split.setOneTouchExpandable(true);
    split.setTopComponent(tablesSplitPane);
    split.setBottomComponent(commentsPanel0);
    createTablesSplitPane();
    createCommentsPanel0();
  }

  private void createTablesSplitPane() {
    JSplitPane split = tablesSplitPane;
    split.setMinimumSize(new Dimension(0, 0));
    split.setOneTouchExpandable(true);
    split.setLeftComponent(multiTableScrollPane);
    split.setRightComponent(singleTablePanel0);
    createMultiTableScrollPane();
    createSingleTablePanel0();
  }

  private void createMultiTableScrollPane() {
    JScrollPane pane = multiTableScrollPane;
    pane.setMinimumSize(new Dimension(0, 0));
    pane.setViewportView(multiTable);
    createMultiTable();
  }

  private void createMultiTable() {
    JTable table = multiTable;
    table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    table.setModel(multiTableModel);

    // Both the alignment array and the width array are indexed by column. Each must have at least
    // as many entries as MultiTableModel has columns, which is 13.
    final TableColumnModel columnModel = table.getColumnModel();
    table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    // Выставить выравнивание
    DefaultTableCellRenderer left_aligned_renderer =
      new DefaultTableCellRenderer();
    left_aligned_renderer.setHorizontalAlignment(DefaultTableCellRenderer.LEFT);
    DefaultTableCellRenderer center_aligned_renderer =
      new DefaultTableCellRenderer();
    center_aligned_renderer.setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
    DefaultTableCellRenderer right_aligned_renderer =
      new DefaultTableCellRenderer();
    right_aligned_renderer.setHorizontalAlignment(DefaultTableCellRenderer.RIGHT);

    // Columns 0–6 are right aligned and columns 7–12 are centered; the three renderers are shared
    // between columns.
    int[] column_align = {
      DefaultTableCellRenderer.RIGHT,
      DefaultTableCellRenderer.RIGHT,
      DefaultTableCellRenderer.RIGHT,
      DefaultTableCellRenderer.RIGHT,
      DefaultTableCellRenderer.RIGHT,
      DefaultTableCellRenderer.RIGHT,
      DefaultTableCellRenderer.RIGHT,
      DefaultTableCellRenderer.CENTER,
      DefaultTableCellRenderer.CENTER,
      DefaultTableCellRenderer.CENTER,
      DefaultTableCellRenderer.CENTER,
      DefaultTableCellRenderer.CENTER,
      DefaultTableCellRenderer.CENTER,
    };
    for (int i = 0; i < columnModel.getColumnCount(); i++) {
      switch (column_align[i]) {
        case DefaultTableCellRenderer.LEFT:
          columnModel.getColumn(i).setCellRenderer(left_aligned_renderer);
          break;
        case DefaultTableCellRenderer.CENTER:
          columnModel.getColumn(i).setCellRenderer(center_aligned_renderer);
          break;
        case DefaultTableCellRenderer.RIGHT:
          columnModel.getColumn(i).setCellRenderer(right_aligned_renderer);
          break;
      }
    }

    int[] column_widths = {60, 60, 60, 120, 100, 120, 120, 160, 100, 100, 100, 100, 160};
    for (int i = 0; i < columnModel.getColumnCount(); i++) {
      columnModel.getColumn(i).setPreferredWidth(column_widths[i]);
    }

    // Columns 7, 8 and 10 get combo editors. MultiTableModel.isCellEditable allows edits in only
    // these three, and in column 7 only for some records.
    columnModel.getColumn(7).setCellEditor(
      new DefaultCellEditor(measureParamCellEditorComboBox));
    
    columnModel.getColumn(8).setCellEditor(
      new DefaultCellEditor(spectrumTypeCellEditorComboBox));
    columnModel.getColumn(10).setCellEditor(
      new DefaultCellEditor(windowTypeCellEditorComboBox));

    // Selection changes drive every detail view; see multiTableSelectionModel_valueChanged.
    table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        multiTableSelectionModel_valueChanged(e);
      }
    });
    
    // The sort key is column 2, which holds numbers formatted as strings. The comparator makes
    // "10" sort after "9" instead of between "1" and "2"; a record without a number ("") sorts first.
    TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>(table.getModel());
    table.setRowSorter(sorter);
    ArrayList<RowSorter.SortKey> sortKeys = new ArrayList<RowSorter.SortKey>();
    int columnIndexToSort = 2;
    sortKeys.add(new RowSorter.SortKey(columnIndexToSort, SortOrder.ASCENDING));
    sorter.setSortKeys(sortKeys);
    sorter.setComparator(columnIndexToSort, new NumValueComparator());

    sorter.sort();
  }
  
  private class NumValueComparator implements Comparator<Object> {
    
    @Override
    public int compare(Object o1, Object o2) {
      String strNum1 = (String)o1;
      String strNum2 = (String)o2;
      
      // An empty string counts as 0, so comparing "" with "3" gives -1 and comparing "12" with "9"
      // gives 1.
      int iNum1 = strNum1.isEmpty() ? 0 : Integer.parseInt(strNum1);
      int iNum2 = strNum2.isEmpty() ? 0 : Integer.parseInt(strNum2);
      if (iNum1 == iNum2) return 0;
      else if (iNum1 < iNum2) return -1;
      return 1;
    }
    
  }

  private void createSingleTablePanel0() {
    JPanel panel = singleTablePanel0;
    panel.setLayout(new BorderLayout());
    panel.add(measureParamLabel, BorderLayout.NORTH);
    panel.add(singleTableScrollPane, BorderLayout.CENTER);
    createSingleTableScrollPane();
  }

  private void createSingleTableScrollPane() {
    JScrollPane pane = singleTableScrollPane;
    pane.setMinimumSize(new Dimension(0, 0));
    pane.setViewportView(singleTable);
    createSingleTable();
  }

  /**
   * Both columns share one right-aligned renderer. setCurrentItem preserves these renderers when
   * it rebuilds the columns.
   */
  private void createSingleTable() {
    JTable table = singleTable;
    table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    table.setModel(singleTableModel);

    final TableColumnModel columnModel =
      table.getColumnModel();
    table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    // Выставить выравнивание
    DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
    renderer.setHorizontalAlignment(DefaultTableCellRenderer.RIGHT);
    columnModel.getColumn(0).setCellRenderer(renderer);
    columnModel.getColumn(1).setCellRenderer(renderer);

    columnModel.getColumn(0).setPreferredWidth(60);
    columnModel.getColumn(1).setPreferredWidth(60);
  }

  private void createCommentsPanel0() {
    JPanel panel = commentsPanel0;
    panel.setMinimumSize(new Dimension(0, 0));
    panel.setLayout(new BorderLayout());
    panel.add(commentsLabel, BorderLayout.NORTH);
    panel.add(commentsScrollPane, BorderLayout.CENTER);
    createCommentsScrollPane();
  }

  private void createCommentsScrollPane() {
    JScrollPane pane = commentsScrollPane;
    pane.setViewportView(commentsTextArea);
    createCommentsTextArea();
  }

  /**
   * Any edit in the comments area, whether typed or made by setText, calls changed().
   * setCurrentItem suppresses this while it loads a record.
   */
  private void createCommentsTextArea() {
    JTextArea area = commentsTextArea;
    area.setLineWrap(false);
    area.getDocument().addDocumentListener(new DocumentListener() {
      public void changedUpdate(DocumentEvent e) {
        changed();
      }
      public void removeUpdate(DocumentEvent e) {
        changed();
      }
      public void insertUpdate(DocumentEvent e) {
        changed();
      }
    });
  }

  private void createChartsSplitPane() {
    JSplitPane split = chartsSplitPane;
    split.setMinimumSize(new Dimension(0, 0));
    split.setOrientation(JSplitPane.VERTICAL_SPLIT);
    split.setOneTouchExpandable(true);
    split.setTopComponent(spectrumChartPanel0);
    split.setBottomComponent(signalChartPanel0);
    createSpectrumChartPanel0();
    createSignalChartPanel0();
  }

  private void createSpectrumChartPanel0() {
    JPanel panel = spectrumChartPanel0;
    panel.setLayout(new BorderLayout());
    panel.add(spectrumChartPanel01, BorderLayout.CENTER);
    panel.add(spectrumChartPanel02, BorderLayout.NORTH);
    createSpectrumChartPanel01();
    createSpectrumChartPanel02();
  }

  /**
   * The card names must match the index + 1 names built in
   * spectrumAnalysisComboBox_actionPerformed.
   */
  private void createSpectrumChartPanel01() {
    JPanel panel = spectrumChartPanel01;
    panel.setLayout(spectrumChartCardLayout);
    panel.add(spectrumChart, "1");
    panel.add(octave1Chart, "2");
    panel.add(octave3Chart, "3");
    createSpectrumChart();
    createOctave1Chart();
    createOctave3Chart();
  }

  private void createSpectrumChart() {
    TriChart chart = spectrumChart;
    chart.setMinOfMaxY(0.001);
    chart.setMinOfMaxYEnabled(true);
    chart.setMarginLeft(52);
    // The chart keeps this line in its list. refreshSpectrumChart refills the line's points
    // instead of replacing the line.
    chart.getLines().add(spectrumLine);
  }

  private void createOctave1Chart() {
    BarChart chart = octave1Chart;
    chart.setMinOfMaxY(0.001);
    chart.setMinOfMaxYEnabled(true);
    chart.setMarginLeft(52);
  }

  private void createOctave3Chart() {
    BarChart chart = octave3Chart;
    chart.setMinOfMaxY(0.001);
    chart.setMinOfMaxYEnabled(true);
    chart.setMarginLeft(52);
  }

  private void createSignalChartPanel0() {
    JPanel panel = signalChartPanel0;
    panel.setMinimumSize(new Dimension(0, 0));
    panel.setLayout(new BorderLayout());
    panel.add(signalChartHeaderPanel, BorderLayout.NORTH);
    panel.add(signalChart, BorderLayout.CENTER);
    createSignalChartHeaderPanel();
    createSignalChart();
  }

  /**
   * The label takes all spare width (weightx 1), and the frame button keeps its own size at the
   * right edge with a 1-pixel inset.
   */
  private void createSignalChartHeaderPanel() {
    JPanel panel = signalChartHeaderPanel;
    panel.setLayout(new GridBagLayout());
    GridBagConstraints c = null;

    c = new GridBagConstraints(); // Надпись "Осциллограмма".
    c.gridx = 0;
    c.gridy = 0;
    c.gridwidth = 1;
    c.gridheight = 1;
    c.weightx = 1.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    panel.add(signalChartHeaderLabel, c);

    c = new GridBagConstraints(); // Кнопка фрейма осциллограммы.
    c.gridx = 1;
    c.gridy = 0;
    c.gridwidth = 1;
    c.gridheight = 1;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.insets = new Insets(1, 1, 1, 1);
    panel.add(signalChartFrameButton, c);
    createSignalChartFrameButton();
  }

  private void createSignalChartFrameButton() {
    JButton button = signalChartFrameButton;
    // The fixed 19×19 size keeps the button square within the header row.
    Dimension size = new Dimension(19, 19);
    button.setMinimumSize(size);
    button.setPreferredSize(size);
    Icon icon = new ImageIcon(
      this.getClass().getResource("/resources/signalframe.gif"));
    button.setIcon(icon);
    button.setMargin(new Insets(0, 0, 0, 0));
    button.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        button_actionPerformed(e);
      }
    });
  }

  private void createSignalChart() {
    TimeChart chart = signalChart;
    chart.setMinOfMaxY(0.001);
    chart.setMinOfMaxYEnabled(true);
    chart.setMarginLeft(48);
    // Only the signal line gets an explicit colour here.
    signalLine.setColor(Color.BLUE);
    chart.getLines().add(signalLine);
  }

  private void createSpectrumChartPanel02() {
    JPanel panel = spectrumChartPanel02;
    panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
    panel.add(spectrumAnalysisComboBox);
    panel.add(Box.createHorizontalStrut(2));
    panel.add(spectrumChartFrameButton);
    createSpectrumAnalysisComboBox();
    createSpectrumChartFrameButton();
  }

  /**
   * Three blank items give the combo indexes 0–2 before languageChanged replaces them with texts.
   * Adding the first item also selects index 0.
   */
  private void createSpectrumAnalysisComboBox() {
    JComboBox combo = spectrumAnalysisComboBox;
    for (int i = 0; i < 3; i++) {
      combo.addItem("");
    }
    combo.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        spectrumAnalysisComboBox_actionPerformed(e);
      }
    });
  }

  /**
   * Index 0, 1 or 2 becomes card "1", "2" or "3"; for example, choosing the second entry shows
   * octave1Chart. The index is stored globally because SingleTableModel reads it to choose which
   * array to list, so the single table is then told that all its rows changed.
   */
  private void spectrumAnalysisComboBox_actionPerformed(ActionEvent e) {
    Global.spectrumAnalysisIndex = spectrumAnalysisComboBox.getSelectedIndex();
    String pageName = Integer.toString(Global.spectrumAnalysisIndex + 1);
    spectrumChartCardLayout.show(spectrumChartPanel01, pageName);
    TableModelEvent tableModelEvent = null;
    tableModelEvent = new TableModelEvent(singleTableModel);
    singleTable.tableChanged(tableModelEvent);
  }

  private void createSpectrumChartFrameButton() {
    JButton button = spectrumChartFrameButton;
    Icon icon = new ImageIcon(
      this.getClass().getResource("/resources/spectrumchartframe.gif"));
    button.setIcon(icon);
    button.setMargin(new Insets(0, 0, 0, 0));
    button.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        button_actionPerformed(e);
      }
    });
  }

  /**
   * Fills every user-visible text from resource numbers. This is also the only place where the
   * window and spectrum type editors receive their choices.
   */
  public void languageChanged() {
    commentsLabel.setText(" " + Global.getResourceText(2500));
    signalChartHeaderLabel.setText(Global.getResourceText(2509));
    signalChartFrameButton.setToolTipText(Global.getResourceText(2510));
    spectrumChartFrameButton.setToolTipText(Global.getResourceText(1236));
    windowTypeCellEditorComboBox.removeAllItems();
    windowTypeCellEditorComboBox.addItem(Global.windowToStr(0));
    windowTypeCellEditorComboBox.addItem(Global.windowToStr(1));
    windowTypeCellEditorComboBox.addItem(Global.windowToStr(2));
    spectrumTypeCellEditorComboBox.removeAllItems();
    spectrumTypeCellEditorComboBox.addItem(Global.spectrumTypeToStr(0));
    spectrumTypeCellEditorComboBox.addItem(Global.spectrumTypeToStr(1));
    navigator.setFirstButtonToolTipText(Global.getResourceText(1215));
    navigator.setPriorButtonToolTipText(Global.getResourceText(1216));
    navigator.setNextButtonToolTipText(Global.getResourceText(1217));
    navigator.setLastButtonToolTipText(Global.getResourceText(1218));
    navigator.setDeleteButtonToolTipText(Global.getResourceText(1219));
    // Refilling the combo resets its selection, so the chosen view is saved first and restored
    // after the three new texts are added.
    int savedSpectrumAnalysisIndex = spectrumAnalysisComboBox.getSelectedIndex();
    spectrumAnalysisComboBox.removeAllItems();
    spectrumAnalysisComboBox.addItem(Global.getResourceText(2511));
    spectrumAnalysisComboBox.addItem(Global.getResourceText(2512));
    spectrumAnalysisComboBox.addItem(Global.getResourceText(2513));
    spectrumAnalysisComboBox.setSelectedIndex(savedSpectrumAnalysisIndex);
    // Заголовки.
    for (int i = multiTable.getColumnCount() - 1; i >= 0; i--) {
      int index = multiTable.getColumnModel().getColumn(i).getModelIndex();
      multiTable.getColumnModel().getColumn(i).setHeaderValue(
        multiTableModel.getColumnName(index)
      );
    }
    for (int i = singleTable.getColumnCount() - 1; i >= 0; i--) {
      int index = singleTable.getColumnModel().getColumn(i).getModelIndex();
      singleTable.getColumnModel().getColumn(i).setHeaderValue(
        singleTableModel.getColumnName(index)
      );
    }
    // All-rows change events make both tables redraw cell texts, which are formatted in the
    // current language.
    TableModelEvent tableModelEvent = null;
    tableModelEvent = new TableModelEvent(multiTableModel);
    multiTable.tableChanged(tableModelEvent);
    tableModelEvent = new TableModelEvent(singleTableModel);
    singleTable.tableChanged(tableModelEvent);
    // Спектр.
    spectrumChart.setXAxisText(Global.getResourceText(1242));
    spectrumChart.setYAxisText(Global.getResourceText(1240));
    // When a record is shown, the Y axis text follows its measure parameter instead of the generic
    // resource text.
    if (currentItem != null)
      spectrumChart.setYAxisText(
        Global.formYAxisText(currentItem.measureParam, false));
    spectrumChart.repaint();
    // Октавы по 1.
    octave1Chart.setXAxisText(spectrumChart.getXAxisText());
    octave1Chart.setYAxisText(spectrumChart.getYAxisText());
    octave1Chart.repaint();
    // Октавы по 3.
    octave3Chart.setXAxisText(spectrumChart.getXAxisText());
    octave3Chart.setYAxisText(spectrumChart.getYAxisText());
    octave3Chart.repaint();
    // Осциллограмма.
    signalChart.setXAxisText(Global.getResourceText(1245));
    signalChart.setYAxisText(Global.getResourceText(1240));
    if (currentItem != null) {
      signalChart.setYAxisText(
        Global.formYAxisText(currentItem.measureParam, true));
    }
    signalChart.repaint();
  }

  /**
   * Both frame buttons share this listener, and the event source decides which frame opens.
   */
  private void button_actionPerformed(ActionEvent e) {
    Object source = e.getSource();
    if (source == signalChartFrameButton)
      signalChartFrameButton_actionPerformed(e);
    if (source == spectrumChartFrameButton)
      spectrumChartFrameButton_actionPerformed(e);
  }

  /**
   * The frame is created once, kept in Global and reused. It is pointed at the current record,
   * which may be null, before it is shown.
   */
  private void signalChartFrameButton_actionPerformed(ActionEvent e) {
    if (Global.signalFrame == null) {
      Global.signalFrame = new SignalFrame();
    }
    SignalFrame frame = Global.signalFrame;
    frame.setCurrentItem(currentItem);
    frame.activateSpectrum();
    frame.setVisible(true);
  }

  private void spectrumChartFrameButton_actionPerformed(ActionEvent e) {
    if (Global.spectrumFrame == null) {
      Global.spectrumFrame = new SpectrumFrame();
    }
    SpectrumFrame frame = Global.spectrumFrame;
    frame.setCurrentItem(currentItem);
    frame.activateSpectrum();
    frame.setVisible(true);
  }

  public void setOnChange(Changeable onChange) {
    this.onChange = onChange;
  }

  /**
   * When the area held text, setting it to empty fires the document listener, so the clearing is
   * reported through changed().
   */
  public void clear() {
    commentsTextArea.setText("");
  }

  /**
   * Removes every record of the shown list from the full list, then empties the shown list. Both
   * lists are walked from the end, and j resumes below the last match, so a record is found only
   * if the query items appear in data in the same relative order. If nothing matched, the shown
   * list and the table are left as they are and no change is reported.
   */
  public void delete() {
    commentsTextArea.setText("");
    boolean f = false;
    for (
      int i = Global.query.spectrumList.getCount() - 1,
        j = Global.data.spectrumList.getCount() - 1;
      i >= 0;
      i--
     ) {
      Object item = Global.query.spectrumList.getItem(i);
      for (; j >= 0; j--) {
        if (Global.data.spectrumList.getItem(j) == item) {
          // The j-- moves past the removed slot, so the search for the next query item starts
          // below it.
          Global.data.spectrumList.remove(j--);
          f = true;
          break;
        }
      }
    }
    if (!f) return;
    Global.query.spectrumList.clear();
    TableModelEvent tableModelEvent = new TableModelEvent(multiTableModel);
    multiTable.tableChanged(tableModelEvent);
    changed();
  }

  /**
   * Copies the edited comments into the current record. setCurrentItem does the same before it
   * switches records.
   */
  public void commitData() {
    if (currentItem != null) {
      currentItem.comments = commentsTextArea.getText();
    }
  }

  /**
   * Tells the multi table that all rows may have changed, after records have been added, removed
   * or edited.
   */
  public void dataChanged() {
    TableModelEvent tableModelEvent = null;
    tableModelEvent = new TableModelEvent(multiTableModel);
    multiTable.tableChanged(tableModelEvent);
  }

  private void changed() {
    if (onChange != null) onChange.changed();
  }

  /**
   * Selecting row 0 goes through the selection listener, which loads the record. An empty table
   * produces no selection event, so the record is cleared directly.
   */
  public void gotoFirstRecord() {
    if (multiTable.getRowCount() > 0) {
      multiTable.getSelectionModel().setSelectionInterval(0, 0);
    }
    else {
      setCurrentItem(null);
    }
  }

  // -------------------------------------------------------------------------

  private void multiTableSelectionModel_valueChanged(ListSelectionEvent e) {
    // Ignores intermediate events while a selection is still being dragged. The index is a view
    // row, or -1 when nothing is selected; it also becomes Global.spectrumItemIndex and the
    // navigator's position.
    if (e.getValueIsAdjusting()) return;
    ListSelectionModel model = (ListSelectionModel)e.getSource();
    int index = model.getMinSelectionIndex();
    Global.spectrumItemIndex = index;
    Data.Item item = null;
    if (index >= 0 && index < Global.query.spectrumList.getCount()) {
      item = getMultiTableSpectrumItem(index);
    }
    setCurrentItem(item);
    navigator.applyPosition(index, Global.query.spectrumList.getCount());
  }

  /**
   * Order matters here. The old record's comments are saved before currentItem changes, and
   * onChange is off while the new comments are written, so loading a record is not reported as an
   * edit.
   */
  private void setCurrentItem(Data.Item item) {
    // Save onChange.
    Changeable on_change = onChange;
    onChange = null;
    // Save currentItem data.
    if (currentItem != null) {
      currentItem.comments = commentsTextArea.getText();
    }
    // Update currentItem.
    currentItem = (Data.SpectrumItem)item;
    // Update linked frames
    if (Global.signalFrame != null) Global.signalFrame.setCurrentItem(currentItem);
    if (Global.spectrumFrame != null) Global.spectrumFrame.setCurrentItem(currentItem);
    // Put data.
    commentsTextArea.setText(currentItem == null ? "" : currentItem.comments);
    commentsTextArea.setCaretPosition(0);
    // Restore onChange.
    onChange = on_change;
    // Update single table
    int n = singleTable.getColumnModel().getColumnCount();
    TableCellRenderer[] saved_renderers = new TableCellRenderer[n];
    for (int i = 0; i < n; i++) {
      saved_renderers[i] =
        singleTable.getColumnModel().getColumn(i).getCellRenderer();
    }
    TableModelEvent tableModelEvent = new TableModelEvent(singleTableModel, -1);
    singleTable.tableChanged(tableModelEvent);
    for (int i = 0; i < n; i++) {
      singleTable.getColumnModel().getColumn(i).setCellRenderer(
        saved_renderers[i]);
    }
    // Обновить графики
    refreshSignalChart();
    refreshSpectrumChart();
    // Обновить текст метки над таблицей спектра.
    if (currentItem == null)
      measureParamLabel.setText("");
    else
      measureParamLabel.setText(" " +
        Global.measureParamToStr(((Data.SpectrumItem)item).measureParam) + ":");
    // With no record, the navigator shows position 0 of 0.
    if (currentItem == null) navigator.applyPosition(0, 0);
  }

  /**
   * Rebuilds the time plot. Sample i goes to x = i·period/n, so the n points span one scan period;
   * for example, n = 1000 and a period of 2 give x steps of 0.002. Y values are scaled by measureK
   * unless Global.useAdcCode is set, in which case the raw values are plotted.
   */
  private void refreshSignalChart() {
    signalLine.removeAllPoints();
    if (currentItem != null) {
      signalChart.setYAxisText(Global.formYAxisText(currentItem.measureParam, true));
      Signal signal = currentItem.signal;
      if (signal != null) {
        int n = signal.length();
        float period = Global.scanTimeCalc(
          currentItem.range,
          currentItem.linesCount,
          currentItem.dumpsCount,
          currentItem.overlapping
        );
        float measureK = 1;
        if (!Global.useAdcCode) measureK = currentItem.measureK;
        // rewind is called before the n calls to next(), so each refresh walks the samples from
        // the start.
        signal.rewind();
        for (int i = 0; i < n; i++) {
          Point2D point = new Point2D.Float(
            i * period / n,
            measureK * signal.next()
          );
          signalLine.addPoint(point);
        }
      }
    }
    signalChart.repaint();
  }

  /**
   * Clears all three charts and resets their axis texts first, so a null record leaves the charts
   * empty with generic labels.
   */
  private void refreshSpectrumChart() {
    spectrumLine.removeAllPoints();
    octave1Chart.getBars().removeAll();
    octave3Chart.getBars().removeAll();
    spectrumChart.setYAxisText(Global.getResourceText(1240));
    octave1Chart.setYAxisText(Global.getResourceText(1240));
    octave3Chart.setYAxisText(Global.getResourceText(1240));
    if (currentItem != null) {
      String strAxisText = Global.formYAxisText(currentItem.measureParam, false);
      // When calculatedParam is 3, recalculate has converted the shown data, so the axis uses the
      // next parameter's text: measure parameter 2 is labelled as 3, and 1 is labelled as 2.
      if (currentItem.calculatedParam == 3) {
        if (currentItem.measureParam == 2)
          strAxisText = Global.formYAxisText(3, false);
        else if (currentItem.measureParam == 1)
          strAxisText = Global.formYAxisText(2, false);
      }
      spectrumChart.setYAxisText(strAxisText);
      octave1Chart.setYAxisText(strAxisText);
      octave3Chart.setYAxisText(strAxisText);

      Spectrum[] spectrum = currentItem.spectrum;
      int n = spectrum == null ? 0 : spectrum.length;
      for (int i = 0; i < n; i++) {
        Point2D point = new Point2D.Float(
          spectrum[i].frequency,
          spectrum[i].amplitude
        );
        spectrumLine.addPoint(point);
      }

      Spectrum[] spectrum1 = currentItem.octave1;
      int n1 = spectrum1 == null ? 0 : spectrum1.length;
      BarChart.Bars bars = octave1Chart.getBars();
      for (int i = 0; i < n1; i++) {
        BarChart.Bar bar = new BarChart.Bar();
        bar.setPoint(new Point2D.Float(
          spectrum1[i].frequency,
          spectrum1[i].amplitude
        ));
        // Only bars 0, 3, 6 and so on get a frequency label, so the labels are spaced three bars
        // apart.
        if (i % 3 == 0) {
          bar.setTextX(Global.frequencyToStr(spectrum1[i].frequency, 1));
        }
        bars.add(bar);
      }

      Spectrum[] spectrum2 = currentItem.octave3;
      int n2 = spectrum2 == null ? 0 : spectrum2.length;
      BarChart.Bars bars1 = octave3Chart.getBars();
      for (int i = 0; i < n2; i++) {
        BarChart.Bar bar = new BarChart.Bar();
        bar.setPoint(new Point2D.Float(
          spectrum2[i].frequency,
          spectrum2[i].amplitude
        ));
        if (i % 3 == 0) {
          bar.setTextX(Global.frequencyToStr(spectrum2[i].frequency, 1));
        }
        bars1.add(bar);
      }
    }
    spectrumChart.repaint();
    octave1Chart.repaint();
    octave3Chart.repaint();
  }

  private void navigatorFirstButton_actionPerformed(ActionEvent e) {
    gotoFirstRecord();
  }

  /**
   * The post-decrement compares row before it drops by one. For example, row 3 selects row 2,
   * while row 0 or no selection (-1) does nothing.
   */
  private void navigatorPriorButton_actionPerformed(ActionEvent e) {
    int row = multiTable.getSelectionModel().getMinSelectionIndex();
    if (row-- > 0) {
      multiTable.getSelectionModel().setSelectionInterval(row, row);
    }
  }

  /**
   * The pre-increment means that with no selection (-1) this selects row 0, and at the last row
   * nothing happens.
   */
  private void navigatorNextButton_actionPerformed(ActionEvent e) {
    int row = multiTable.getSelectionModel().getMinSelectionIndex();
    if (++row < Global.query.spectrumList.getCount()) {
      multiTable.getSelectionModel().setSelectionInterval(row, row);
    }
  }

  /**
   * Uses the size of the shown list to select its last row.
   */
  private void navigatorLastButton_actionPerformed(ActionEvent e) {
    int row = Global.query.spectrumList.getCount() - 1;
    multiTable.getSelectionModel().setSelectionInterval(row, row);
  }

  /**
   * Removes the selected record from both the shown list and the full list, then reselects the
   * same row number, which now holds the following record.
   */
  private void navigatorDeleteButton_actionPerformed(ActionEvent e) {
    int row = multiTable.getSelectionModel().getMinSelectionIndex();
    Data.Item item = getMultiTableSpectrumItem(row);
    Global.query.spectrumList.remove(item);
    Global.data.spectrumList.remove(item);
    dataChanged();
    // When row equals the remaining count of the shown list, it steps back one. A negative row
    // means nothing is left to select, so the current item is cleared.
    if (row == Global.query.spectrumList.getCount()) row--;
    if (row < 0) {
      setCurrentItem(null);
    }
    else {
      multiTable.getSelectionModel().setSelectionInterval(row, row);
    }
    changed();
  }

  /**
   * On activation, each linked frame that is visible gets activateSpectrum called. Deactivation
   * does nothing.
   */
  public void activated(boolean f) {
    if (f) {
      if (Global.signalFrame != null && Global.signalFrame.isVisible()) {
        Global.signalFrame.activateSpectrum();
      }
      if (Global.spectrumFrame != null && Global.spectrumFrame.isVisible()) {
        Global.spectrumFrame.activateSpectrum();
      }
    }
  }

  /**
   * Recomputes the current record's spectra. Any exception is swallowed, so callers such as
   * setValueAt always continue to reload the view.
   */
  public void recalculate() {
    try {
      recalculate(currentItem);
    }
    catch(Exception e) {}
  }

  /**
   * Rebuilds a record's line spectrum, octave spectra and two averages from its raw samples.
   * Blocks of n samples are transformed and combined, scaled by measureK and mapped to display
   * lines. Nothing changes for a null record or a record with no samples.
   */
  public static void recalculate(Data.SpectrumItem item) {
    if (item == null) return;
    int n = Global.linesCountToN(item.linesCount);
    // The cos and sin tables and the window are built once per call and reused for every block.
    float[] cosTable = Fft.buildCosTable(n);
    float[] sinTable = Fft.buildSinTable(n);
    float[] window = Fft.buildWindow(item.windowType, n);
    double[] spectrum = new double[n/2];
    for (int i = 0; i < spectrum.length; i++) {
      spectrum[i] = 0.0;
    }
    float[] signal = new float[n];
    // Перепривязаться к данным
    int dumpsCount = item.dumpsCount;
    // Без сигнала считать нечего
    if (item.signal == null) return;
    short[] dots = item.signal.getData();
    if (dots == null) return;
    // Вычисления
    int offset = 0;
    // Successive blocks start step samples apart. Overlapping 1, 2 and 3 give steps of 3n/4, n/2
    // and n/4, and any other value gives n. For example, n = 1024 with overlapping 2 reads blocks
    // at offsets 0, 512, 1024 and so on, so dots must hold at least (dumpsCount − 1)·step + n
    // samples.
    int step = n;
    switch (item.overlapping) {
      case 1:
        step = 3 * n / 4;
        break;
      case 2:
        step = 2 * n / 4;
        break;
      case 3:
        step = 1 * n / 4;
        break;
    }
    // Each block is copied into signal as floats and transformed with the shared window and
    // tables, and offset advances by step after each block.
    for (int i = 0; i < dumpsCount; i++) {
      for (int j = 0; j < n; j++) {
        signal[j] = (float)dots[offset + j];
      }
      double[] spectrumTemp = Fft.fft(signal, window, cosTable, sinTable);
      // Type 0 sums each bin for a later average, and type 1 keeps each bin's maximum over all
      // blocks. Any other type leaves the spectrum at zero.
      switch (item.spectrumType) {
        case 0:
          for (int j = 0; j < spectrum.length; j++) {
            spectrum[j] += spectrumTemp[j];
          }
          break;
        case 1:
          for (int j = 0; j < spectrum.length; j++) {
            if (spectrum[j] < spectrumTemp[j]) {
              spectrum[j] = spectrumTemp[j];
            }
          }
          break;
      }
      offset += step;
    }
    // Dividing the sums by dumpsCount gives the mean; for example, bin values 2, 4 and 6 over
    // three blocks give 4.
    if (item.spectrumType == 0) {
      for (int i = 0; i < spectrum.length; i++) {
        spectrum[i] /= dumpsCount;
      }
    }
    float measureK = item.measureK;
    // Заполнить спектр для отображения.
    item.spectrum = new Spectrum[Global.linesCountToCount(item.linesCount)];
    for (int i = 0; i < item.spectrum.length; i++) {
      Spectrum line = new Spectrum();
      line.frequency = Global.getFrequency(i, item.range, item.linesCount);
      if (line.frequency < item.lowFrequency) line.amplitude = 0;
      else line.amplitude = (float)(measureK * spectrum[i + 1]);
      item.spectrum[i] = line;
    }
    // Все аналогично для спектров октав.
    Spectrum[] octave1 = null;
    Spectrum[] octave3 = null;
    // Octave spectra are computed from the raw samples only for range 0 or 1. Any other range
    // leaves them null, which the chart and the single table treat as empty.
    switch (item.range) {
      case 0:
        octave1 = OctaveRange100.calculateOctave1(dots);
        octave3 = OctaveRange100.calculateOctave3(dots);
        break;
      case 1:
        octave1 = OctaveRange1000.calculateOctave1(dots);
        octave3 = OctaveRange1000.calculateOctave3(dots);
        break;
    }
    if (octave1 != null) {
      for (int j = 0; j < octave1.length; j++) {
        octave1[j].amplitude *= measureK;
      }
    }
    if (octave3 != null) {
      for (int j = 0; j < octave3.length; j++) {
        octave3[j].amplitude *= measureK;
      }
    }
    item.octave1 = octave1;
    item.octave3 = octave3;
    {
      Spectrum[] tmpSpectrum = new Spectrum[item.spectrum.length];
      for (int i = 0; i < tmpSpectrum.length; i++) {
        tmpSpectrum[i] = new Spectrum();
        tmpSpectrum[i].amplitude = item.spectrum[i].amplitude;
        tmpSpectrum[i].frequency = item.spectrum[i].frequency;
      }
      float[] amplitudes = new float[tmpSpectrum.length];
      for (int i = 0; i < tmpSpectrum.length; i++) {
        amplitudes[i] = tmpSpectrum[i].amplitude;
      }
      item.squareAverageV = SquareAverage.calculate(amplitudes);
      Fft.vSpectrumToSSpectrum(tmpSpectrum);
      for (int i = 0; i < tmpSpectrum.length; i++) {
        amplitudes[i] = tmpSpectrum[i].amplitude;
      }
      item.squareAverageS = SquareAverage.calculate(amplitudes);
    }
    // The record's spectra are converted in place only when no calculated parameter is chosen (-1)
    // and the measure parameter is 3, or when the calculated parameter is 3.
    if (item.calculatedParam == -1) {
      if (item.measureParam == 3) {
        Fft.vSpectrumToSSpectrum(item.spectrum);
        Fft.vSpectrumToSSpectrum(item.octave1);
        Fft.vSpectrumToSSpectrum(item.octave3);
      }
    }
    else if (item.calculatedParam == 3) {
      Fft.vSpectrumToSSpectrum(item.spectrum);
      Fft.vSpectrumToSSpectrum(item.octave1);
      Fft.vSpectrumToSSpectrum(item.octave3);
    }
  }  

  /**
   * Table model over Global.query.spectrumList. Each of the 13 columns takes its header from a
   * resource number in columnIndexes, and cell texts are formatted from the record fields on every
   * call.
   */
  private class MultiTableModel extends AbstractTableModel {
    private static final long serialVersionUID = 4762700364183823277L;
    private int[] columnIndexes = {2501, 2502, 2503, 2504, 2520, 2521, 2533, 2515, 2516, 2514, 2517, 2518, 2519};

    public String getColumnName(int col) {
      return Global.getResourceText(columnIndexes[col]);
    }

    public int getColumnCount() {
      return columnIndexes.length;
    }

    public int getRowCount() {
      if (Global.query == null) return 0;
      return Global.query.spectrumList.getCount();
    }

    /**
     * Column 7 is editable only for measure parameters 1 and 2. As a side effect, the combo is
     * refilled with that record's two choices (2 and 3, or 1 and 2) and the row is remembered in
     * m_iEditRow.
     */
    public boolean isCellEditable(int row, int col) {
      if (col == 7) {
        Data.SpectrumList list = Global.query.spectrumList;
        Data.SpectrumItem item = (Data.SpectrumItem)list.getItem(row);
        if (item.measureParam == 2) {
          measureParamCellEditorComboBox.removeAllItems();
          measureParamCellEditorComboBox.addItem(Global.measureParamToStr(2));
          measureParamCellEditorComboBox.addItem(Global.measureParamToStr(3));
          m_iEditRow = row;
          return true;
        }
        else if (item.measureParam == 1) {
          measureParamCellEditorComboBox.removeAllItems();
          measureParamCellEditorComboBox.addItem(Global.measureParamToStr(1));
          measureParamCellEditorComboBox.addItem(Global.measureParamToStr(2));
          m_iEditRow = row;
          return true;
        }
        return false;
      }
      int[] editable = new int[] {8, 10};
      for (int i = 0; i < editable.length; i++) {
        if (editable[i] == col) {
          return true;
        }
      }
      return false;
    }

    public Object getValueAt(int row, int col) {
      // A null query or a row beyond the list gives an empty string instead of a record value.
      if (Global.query == null) return "";
      Data.SpectrumList list = Global.query.spectrumList;
      int iCount = list.getCount();
      if (iCount <= row) return "";
      Data.SpectrumItem item = (Data.SpectrumItem)list.getItem(row);
      switch (col) {
        case 0: return Global.dateToStr(item.date);
        case 1: return Global.timeToStr(item.date);
        case 2: return Global.numberToStr(item.number);
        case 3: return Global.objToStr(item);
        case 4: return Global.rangeToStr(item.range);
        case 5: return Global.formatSquareAverage1ByParam(
          Global.squareAverageToStr(item.squareAverageV),
          item.measureParam,
          item.sensorType
        );
        case 6: return Global.formatSquareAverage2ByParam(
          Global.squareAverageToStr(item.squareAverageS),
          item.measureParam,
          item.sensorType
        );
        // For the row in m_iEditRow, the cell shows the combo's current pick: index 0 or 1 maps to
        // 2 or 3 for measure parameter 2, and to 1 or 2 for parameter 1. Rendering any other row
        // resets that record's calculatedParam to -1.
        case 7:
          if (row == m_iEditRow) {
            int iIdx = measureParamCellEditorComboBox.getSelectedIndex();
            if (iIdx == -1) return Global.measureParamToStr(item.measureParam);
            if (item.measureParam == 2)
              return Global.measureParamToStr(iIdx == 0 ? 2 : 3);
            else if (item.measureParam == 1)
              return Global.measureParamToStr(iIdx == 0 ? 1 : 2);
          }
          else {
            item.calculatedParam = -1;
          }
          return Global.measureParamToStr(item.measureParam);
        case 8: return Global.spectrumTypeToStr(item.spectrumType);
        case 9: return Global.linesCountToStr(item.linesCount);
        case 10: return Global.windowToStr(item.windowType);
        case 11: return Global.dumpsCountToStr(item.dumpsCount);
        case 12: return Global.overlappingToStr(item.overlapping);
      }
      return "";
    }

    /**
     * Writes the edited setting into the record, then runs recalculate on currentItem, reloads the
     * record with setCurrentItem, reports the change and refreshes the table. A null query or a
     * row beyond the list is ignored.
     */
    public void setValueAt(Object value, int row, int col) {
      if (Global.query == null) return;
      Data.SpectrumList list = Global.query.spectrumList;
      if (list.getCount() <= row) return;
      Data.SpectrumItem item = (Data.SpectrumItem)list.getItem(row);
      String strValue = value.toString();
      switch (col) {
        case 7:
        {
          // The combo's index decides, not its text. Index 0 gives calculatedParam 2 and index 1
          // gives 3, for either measure parameter; no selection gives -1.
          int iIdx = measureParamCellEditorComboBox.getSelectedIndex();
          
          if (iIdx == -1) {
            item.calculatedParam = -1;
          }
          else if (item.measureParam == 2) {
            item.calculatedParam = iIdx == 0 ? 2 : 3;
          }
          else if (item.measureParam == 1) {
            item.calculatedParam = iIdx == 0 ? 2 : 3;
          }
        }
        break;
        case 8:
        {
          // The text is matched against the labels of the current language, and a text that
          // matches none leaves the field unchanged.
          if (strValue.compareTo(Global.spectrumTypeToStr(0)) == 0)
            item.spectrumType = 0;
          if (strValue.compareTo(Global.spectrumTypeToStr(1)) == 0)
            item.spectrumType = 1;
        }
        break;
        case 10:
        {
          if (strValue.compareTo(Global.windowToStr(0)) == 0)
            item.windowType = 0;
          if (strValue.compareTo(Global.windowToStr(1)) == 0)
            item.windowType = 1;
          if (strValue.compareTo(Global.windowToStr(2)) == 0)
            item.windowType = 2;
        }
        break;
      }
      SpectrumPanel.this.recalculate();
      setCurrentItem(item);
      changed();
      dataChanged();
    }
  }

  /**
   * Two-column frequency and amplitude table for the current record. It lists the array picked by
   * Global.spectrumAnalysisIndex: 0 for the line spectrum, 1 for octave1 and 2 for octave3.
   */
  private class SingleTableModel extends AbstractTableModel {
    private static final long serialVersionUID = 4455054136453420997L;
    private int[] columnIndexes = {2505, 2506};
    private int[] vibromotionColumnIndexes = {2505, 2507};
    private int[] vibrovelocityColumnIndexes = {2505, 2508};
    private int[] voltageColumnIndexes = {2505, 2523};
    private int[] vibroaccelerationColumnIndexes = {2505, 2524};

    /**
     * The headers follow the current record's measure parameter: 0, 1, 2 and 3 each pick their own
     * resource pair, and 1 also appends a superscript two to the second header. Other values give
     * a fixed fallback text, and with no record both headers are empty.
     */
    public String getColumnName(int col) {
      if(currentItem == null)
        return "";
      if (currentItem.measureParam == 1) {
        if (col == 0) {
          return Global.getResourceText(vibroaccelerationColumnIndexes[col]);
        } 
        return 
          Global.getResourceText(vibroaccelerationColumnIndexes[col]) + "\u00b2";
      }
      else if (currentItem.measureParam == 0) {
        return Global.getResourceText(voltageColumnIndexes[col]);
      }
      else if (currentItem.measureParam == 3) {
        return Global.getResourceText(vibromotionColumnIndexes[col]);
      }
      else if(currentItem.measureParam == 2) {
        return Global.getResourceText(vibrovelocityColumnIndexes[col]);
      }
      else {
        return "Неизвестный параметр";
      }
    }

    public int getColumnCount() {
      return columnIndexes.length;
    }

    /**
     * An index outside 0–2 or a missing array gives zero rows.
     */
    public int getRowCount() {
      if (currentItem == null) return 0;
      Spectrum[] spectrum = null;
      switch (Global.spectrumAnalysisIndex) {
        case 0: spectrum = currentItem.spectrum; break;
        case 1: spectrum = currentItem.octave1; break;
        case 2: spectrum = currentItem.octave3; break;
      }
      if (spectrum == null) return 0;
      return spectrum.length;
    }

    public Object getValueAt(int row, int col) {
      if (currentItem == null) return "";
      Spectrum[] spectrum = null;
      switch (Global.spectrumAnalysisIndex) {
        case 0: spectrum = currentItem.spectrum; break;
        case 1: spectrum = currentItem.octave1; break;
        case 2: spectrum = currentItem.octave3; break;
      }
      if (spectrum == null) return "";
      // Rows past the end of the array give empty text.
      if (row < spectrum.length) {
        switch (col) {
          case 0: return Global.frequencyToStr(spectrum[row].frequency);
          case 1: return Global.amplitudeToStr(spectrum[row].amplitude);
        }
      }
      return "";
    }
  }
}
