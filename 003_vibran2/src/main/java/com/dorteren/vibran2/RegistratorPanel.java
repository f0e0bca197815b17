/*
 * Shows registrator records from Global.query.registratorList in a single-selection table, with a
 * chart of the selected record's signal and an editable comments area above a record navigator. A
 * table selection change goes to setCurrentItem. That method saves the comments of the previous
 * item, opens the new item's signal files, refills the chart line and passes the same data to the
 * shared signal frame and to the spectrum dialog when they exist. Deletions take items out of
 * Global.data and the query list and add them to Global.deletedData. The onChange callback reports
 * comment edits and deletions, and it is detached while setCurrentItem loads text.
 */
package com.dorteren.vibran2;

import java.awt.BorderLayout;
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

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;

class RegistratorPanel extends JPanel
{
  /**
   * Aliases this panel so the create methods can all work on a local variable the same way.
   */
  private JPanel mainPanel = this;
  private JPanel workPanel0 = new JPanel();
  private JSplitPane tableChartCommentsSplitPane = new JSplitPane();
  private JSplitPane tableChartSplitPane = new JSplitPane();
  private JScrollPane multiTableScrollPane = new JScrollPane();
  private JTable multiTable = new JTable();
  private MultiTableModel multiTableModel = new MultiTableModel();
  private JPanel signalChartPanel0 = new JPanel();
  private JPanel signalChartHeaderPanel = new JPanel();
  private JLabel signalChartHeaderLabel = new JLabel();
  private JButton spectrumCalculateButton = new JButton();
  private JButton signalChartFrameButton = new JButton();
  private LineChart.Line signalLine = new LineChart.Line();
  private TimeChart signalChart = new TimeChart();
  private JPanel commentsPanel0 = new JPanel();
  private JLabel commentsLabel = new JLabel();
  private JScrollPane commentsScrollPane = new JScrollPane();
  private JTextArea commentsTextArea = new JTextArea();
  private JPanel navigatorPanel = new JPanel();
  private BzNavigator navigator = new BzNavigator();
  private Changeable onChange = null;
  /**
   * Makes sure the divider proportions are set on the first show only, so later shows keep the
   * positions the user chose.
   */
  private boolean wasShown = false;
  private Data.RegistratorItem currentItem = null;
  /**
   * Reduced signal used for drawing the chart, read from its own packed file or packed in memory
   * with currentPackedSignalRatio.
   */
  private Signal currentPackedSignal = null;
  private Signal currentSignal = null;
  private int currentPackedSignalRatio = 0;
  /**
   * Created on the first press of the spectrum button; until then updateSpectrumCalculateFrame
   * does nothing.
   */
  private RegistratorSpectrumCalculateFrame spectrumCalculateFrame = null;

public RegistratorPanel()
{
  super();
  createMainPanel();
  addComponentListener(new ComponentAdapter()
  {
    public void componentShown(ComponentEvent e)
    { panel_componentShown(e); }
  });
}

/**
 * Proportional divider locations depend on the split pane's current size, so they are set once the
 * panel is shown and has a size. validate() lays out the outer split first so the inner split has
 * its real height before its own proportion is applied. Exceptions are swallowed so a layout
 * problem cannot stop the panel from showing.
 */
private void panel_componentShown(ComponentEvent e)
{
  if (!wasShown)
  {
    wasShown = true;
    try
    {
      // Gives 85% of the height to the table and chart and 15% to the comments, then splits the
      // upper part 35% table and 65% chart.
      tableChartCommentsSplitPane.setDividerLocation(0.85);
      validate();
      tableChartSplitPane.setDividerLocation(0.35);
    } catch (Exception ignored) {}
  }
}

private void createMainPanel()
{
  JPanel panel = mainPanel;
  panel.setLayout(new BorderLayout());
  // Add components
  panel.add(navigatorPanel, BorderLayout.SOUTH);
  panel.add(workPanel0, BorderLayout.CENTER);
  createWorkPanel0();
  createNavigatorPanel();
}

private void createWorkPanel0()
{
  JPanel panel = workPanel0;
  panel.setLayout(new BorderLayout());
  // Add components
  panel.add(tableChartCommentsSplitPane, BorderLayout.CENTER);
  createTableChartCommentsSplitPane();
}

private void createTableChartCommentsSplitPane()
{
  JSplitPane split = tableChartCommentsSplitPane;
  split.setOneTouchExpandable(true);
  split.setOrientation(JSplitPane.VERTICAL_SPLIT);
  // Set components
  split.setTopComponent(tableChartSplitPane);
  split.setBottomComponent(commentsPanel0);
  // Add internal components
  createTableChartSplitPane();
  createCommentsPanel0();
}

private void createCommentsPanel0()
{
  JPanel panel = commentsPanel0;
  // A zero minimum size lets the divider collapse this panel fully, including through the
  // one-touch arrows.
  panel.setMinimumSize(new Dimension(0, 0));
  panel.setLayout(new BorderLayout());
  // Add components
  panel.add(commentsLabel, BorderLayout.NORTH);
  panel.add(commentsScrollPane, BorderLayout.CENTER);
  createCommentsScrollPane();
}

private void createCommentsScrollPane()
{
  JScrollPane pane = commentsScrollPane;
  pane.setViewportView(commentsTextArea);
  createCommentsTextArea();
}

private void createCommentsTextArea()
{
  JTextArea area = commentsTextArea;
  area.setLineWrap(false);
  // Every document change, including setText, reports a change. setText fires a remove and then an
  // insert, so setCurrentItem detaches onChange while it loads text.
  area.getDocument().addDocumentListener(new DocumentListener()
  {
    public void changedUpdate(DocumentEvent e)
    { changed(); }
    public void removeUpdate(DocumentEvent e)
    { changed(); }
    public void insertUpdate(DocumentEvent e)
    { changed(); }
  });
}

private void createTableChartSplitPane()
{
  JSplitPane split = tableChartSplitPane;
  split.setOneTouchExpandable(true);
  split.setOrientation(JSplitPane.VERTICAL_SPLIT);
  // Set components
  split.setTopComponent(multiTableScrollPane);
  split.setBottomComponent(signalChartPanel0);
  // Add internal components
  createMultiTableScrollPane();
  createSignalChartPanel0();
}

private void createMultiTableScrollPane()
{
  JScrollPane pane = multiTableScrollPane;
  pane.setMinimumSize(new Dimension(0, 0));
  pane.setViewportView(multiTable);
  createMultiTable();
}

private void createMultiTable()
{
  JTable table = multiTable;
  // Keeps each column at its preferred width and lets the scroll pane scroll sideways instead of
  // squeezing columns.
  table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
  table.setModel(multiTableModel);
  TableColumnModel columnModel = table.getColumnModel();
  table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
  // Determine alignments
  DefaultTableCellRenderer
    left_aligned_renderer = new DefaultTableCellRenderer();
  left_aligned_renderer.setHorizontalAlignment(SwingConstants.LEFT);
  DefaultTableCellRenderer
    center_aligned_renderer = new DefaultTableCellRenderer();
  center_aligned_renderer.setHorizontalAlignment(SwingConstants.CENTER);
  DefaultTableCellRenderer
    right_aligned_renderer = new DefaultTableCellRenderer();
  right_aligned_renderer.setHorizontalAlignment(SwingConstants.RIGHT);
  // Codes are -1 left, 0 center and 1 right; all six columns are right-aligned. Both arrays are
  // indexed by view column, so they must stay as long as the model's column count.
  int[] column_align = { 1, 1, 1, 1, 1, 1 };
  for (int i = 0; i < columnModel.getColumnCount(); i++)
  {
    switch (column_align[i])
    {
      case -1:
        columnModel.getColumn(i).setCellRenderer(left_aligned_renderer);
        break;
      case 0:
        columnModel.getColumn(i).setCellRenderer(center_aligned_renderer);
        break;
      case 1:
        columnModel.getColumn(i).setCellRenderer(right_aligned_renderer);
        break;
    }
  }
  // Adjust column widths
  int[] column_widths = { 60, 60, 100, 120, 100, 150 };
  for (int i = 0; i < columnModel.getColumnCount(); i++)
    columnModel.getColumn(i).setPreferredWidth(column_widths[i]);
  // Register handler
  table.getSelectionModel().addListSelectionListener(new ListSelectionListener()
  {
    public void valueChanged(ListSelectionEvent e)
    { multiTableSelectionModel_valueChanged(e); }
  });
}

private void createSignalChartPanel0()
{
  JPanel panel = signalChartPanel0;
  panel.setMinimumSize(new Dimension(0, 0));
  panel.setLayout(new BorderLayout());
  // Add components
  panel.add(signalChartHeaderPanel, BorderLayout.NORTH);
  panel.add(signalChart, BorderLayout.CENTER);
  createSignalChartHeaderPanel();
  createSignalChart();
}

private void createSignalChartHeaderPanel()
{
  JPanel panel = signalChartHeaderPanel;
  panel.setLayout(new GridBagLayout());
  // Add components
  GridBagConstraints gridBagConstraints = null; // reused
  {
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.gridwidth = 1;
    gridBagConstraints.gridheight = 1;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 0.0;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    panel.add(signalChartHeaderLabel, gridBagConstraints);
  }
  {
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.gridwidth = 1;
    gridBagConstraints.gridheight = 1;
    gridBagConstraints.weightx = 0.0;
    gridBagConstraints.weighty = 0.0;
    gridBagConstraints.fill = GridBagConstraints.NONE;
    gridBagConstraints.insets = new Insets(1, 0, 1, 0);
    panel.add(spectrumCalculateButton, gridBagConstraints);
  }
  {
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.gridwidth = 1;
    gridBagConstraints.gridheight = 1;
    gridBagConstraints.weightx = 0.0;
    gridBagConstraints.weighty = 0.0;
    gridBagConstraints.fill = GridBagConstraints.NONE;
    gridBagConstraints.insets = new Insets(1, 0, 1, 1);
    panel.add(signalChartFrameButton, gridBagConstraints);
  }
  createSignalChartButton(spectrumCalculateButton, "spectrum.gif");
  createSignalChartButton(signalChartFrameButton, "signalframe.gif");
}

private void createSignalChartButton(JButton button, String iconName)
{
  // The buttons are fixed at 19 by 19 pixels with zero margin so the icon fills the button. Both
  // buttons share button_actionPerformed, which dispatches on the event source.
  Dimension size = new Dimension(19, 19);
  button.setMinimumSize(size);
  button.setPreferredSize(size);
  if (iconName != null)
  {
    Icon icon = new ImageIcon(getClass().getResource("/resources/" + iconName));
    button.setIcon(icon);
  }
  button.setMargin(new Insets(0, 0, 0, 0));
  button.addActionListener(new ActionListener()
  {
    public void actionPerformed(ActionEvent e)
    { RegistratorPanel.this.button_actionPerformed(e); }
  });
}

private void createSignalChart()
{
  TimeChart chart = signalChart;
  chart.setMinOfMaxY(0.001);
  chart.setMinOfMaxYEnabled(true);
  chart.setMarginLeft(52);
  signalLine.setColor(Color.BLUE);
  // The one line object stays in the chart's line list for the panel's lifetime; makeSignalChart
  // empties and refills it instead of replacing it.
  chart.getLines().add(signalLine);
}

private void createNavigatorPanel()
{
  JPanel panel = navigatorPanel;
  panel.setLayout(new BorderLayout());
  // Add components
  panel.add(navigator, BorderLayout.NORTH);
  createNavigator();
}

private void createNavigator()
{
  BzNavigator navigator = this.navigator;
  navigator.setFirstButtonIcon(loadIcon("firstrecord.gif"));
  navigator.setPriorButtonIcon(loadIcon("priorrecord.gif"));
  navigator.setNextButtonIcon(loadIcon("nextrecord.gif"));
  navigator.setLastButtonIcon(loadIcon("lastrecord.gif"));
  navigator.setDeleteButtonIcon(loadIcon("deleterecord.gif"));
  navigator.addFirstButtonActionListener(new ActionListener()
  {
    public void actionPerformed(ActionEvent e)
    { navigatorFirstButton_actionPerformed(e); }
  });
  navigator.addPriorButtonActionListener(new ActionListener()
  {
    public void actionPerformed(ActionEvent e)
    { navigatorPriorButton_actionPerformed(e); }
  });
  navigator.addNextButtonActionListener(new ActionListener()
  {
    public void actionPerformed(ActionEvent e)
    { navigatorNextButton_actionPerformed(e); }
  });
  navigator.addLastButtonActionListener(new ActionListener()
  {
    public void actionPerformed(ActionEvent e)
    { navigatorLastButton_actionPerformed(e); }
  });
  navigator.addDeleteButtonActionListener(new ActionListener()
  {
    public void actionPerformed(ActionEvent e)
    { navigatorDeleteButton_actionPerformed(e); }
  });
}

/**
 * Catches any failure and returns null, so a navigator icon that cannot be loaded does not stop
 * the panel from being built.
 */
private Icon loadIcon(String fileName)
{
  ImageIcon icon = null;
  try
  {
    icon = new ImageIcon(getClass().getResource("/resources/" + fileName));
  }
  catch (Exception ignored) {}
  return icon;
}

/**
 * Reloads every visible text from the resource table. The Y axis first gets the generic text,
 * which is replaced by the measure-parameter text when an item is current. Headers are looked up
 * through getModelIndex so columns the user has dragged into a new order keep the right names.
 */
public void languageChanged()
{
  commentsLabel.setText(' ' + Global.getResourceText(2600));
  signalChartHeaderLabel.setText(Global.getResourceText(2607));
  signalChartFrameButton.setToolTipText(Global.getResourceText(1233));
  spectrumCalculateButton.setToolTipText(Global.getResourceText(1237));
  if (spectrumCalculateFrame != null)
    spectrumCalculateFrame.languageChanged();
  signalChart.setYAxisText(Global.getResourceText(1240));
  if (currentItem != null)
    signalChart.setYAxisText(Global.formYAxisText(currentItem.measureParam,
      true));
  signalChart.setXAxisText(Global.getResourceText(1245));
  signalChart.repaint();
  for (int i = multiTable.getColumnCount() - 1; i >= 0; i--)
  {
    int index = multiTable.getColumnModel().getColumn(i).getModelIndex();
    multiTable.getColumnModel().getColumn(i).setHeaderValue(
      multiTableModel.getColumnName(index));
  }
}

public void setOnChange(Changeable onChange)
{
  this.onChange = onChange;
}

/**
 * The comments listener is active here, so clearing the text also calls onChange.
 */
public void clear()
{
  commentsTextArea.setText("");
}

/**
 * Walks the query list and the data list backwards with one shared cursor j and matches items by
 * identity. This finds every item only if the query items appear in the data list in the same
 * relative order. Example: data [A,B,C,D], query [B,D]: D matches at j=3 and j becomes 2; for B, C
 * at j=2 does not match and B matches at j=1. Each query item is added to deletedData whether or
 * not it matched.
 */
public void delete()
{
  commentsTextArea.setText("");
  boolean f = false;
  int j = Global.data.registratorList.getCount() - 1;
  for (int i = Global.query.registratorList.getCount() - 1; i >= 0; i--)
  {
    Data.Item item = Global.query.registratorList.getItem(i);
    Global.deletedData.registratorList.add(item);
    while (j >= 0)
    {
      if (Global.data.registratorList.getItem(j) == item)
      {
        Global.data.registratorList.remove(j--);
        f = true;
        break;
      }
      j--;
    }
  }
  // The query list is cleared and the table and listener are notified only if at least one item
  // was found in the data list.
  if (!f)
    return;
  Global.query.registratorList.clear();
  TableModelEvent tableModelEvent = new TableModelEvent(multiTableModel);
  // An event built from the model alone means everything changed, so the table rereads its row
  // count and all cells.
  multiTable.tableChanged(tableModelEvent);
  changed();
}

/**
 * Comments stay only in the text area until this call or a selection change copies them into the
 * item.
 */
public void commitData()
{
  if (currentItem != null)
    currentItem.comments = commentsTextArea.getText();
}

public void dataChanged()
{
  // The model reads Global.query directly, so this event is the only step needed to refresh the
  // table after the lists change.
  TableModelEvent tableModelEvent = null;
  tableModelEvent = new TableModelEvent(multiTableModel);
  multiTable.tableChanged(tableModelEvent);
}

private void changed()
{
  if (onChange != null)
    onChange.changed();
}

public void gotoFirstRecord()
{
  if (multiTable.getRowCount() > 0)
    multiTable.getSelectionModel().setSelectionInterval(0, 0);
  else
    setCurrentItem(null);
}

/**
 * Skips intermediate drag events. When nothing is selected the index is -1, which gives a null
 * item and clears the panel.
 */
private void multiTableSelectionModel_valueChanged(ListSelectionEvent e)
{
  if (e.getValueIsAdjusting())
    return;
  ListSelectionModel model = (ListSelectionModel)e.getSource();
  int index = model.getMinSelectionIndex();
  // The index is stored globally before the item is loaded, so other code sees the row being
  // shown.
  Global.registratorItemIndex = index;
  Data.Item item = null;
  if (index >= 0 && index < Global.query.registratorList.getCount())
    item = Global.query.registratorList.getItem(index);
  setCurrentItem(item);
  navigator.applyPosition(index, Global.query.registratorList.getCount());
}

private void setCurrentItem(Data.Item item)
{
  // onChange is detached around setText so that loading another item's comments is not reported as
  // an edit. The old item's text is saved before currentItem is replaced, so edits survive a
  // change of selection.
  Changeable onChange = this.onChange;
  this.onChange = null;
  if (currentItem != null)
    currentItem.comments = commentsTextArea.getText();
  currentItem = (Data.RegistratorItem)item;
  if (currentItem != null)
    signalChart.setYAxisText(
      Global.formYAxisText(currentItem.measureParam, true));
  commentsTextArea.setText(
    currentItem == null ? "" : currentItem.comments);
  commentsTextArea.setCaretPosition(0);
  this.onChange = onChange;
  // The signal comes from the bin file for the current data file and the item's signalId. With no
  // item, currentSignal stays null and the ratio is still computed from it.
  currentSignal = null;
  if (currentItem != null)
    currentSignal = new FileSignal(
      Global.getDataFileBinFileName(Global.dataFileName, currentItem.signalId));
  currentPackedSignalRatio = Global.calcPackedSignalRatio(currentSignal);
  currentPackedSignal = null;
  // With an item present, the packed signal always comes from its file. The in-memory branch below
  // runs only when there is no item, and it packs the null currentSignal.
  if (currentItem != null)
    currentPackedSignal = new FileSignal(Global.getDataFilePackedBinFileName(
      Global.dataFileName, currentItem.signalId));
  if (currentPackedSignal == null)
    currentPackedSignal = new MemSignal(
      Global.packSignal(currentSignal, currentPackedSignalRatio));
  makeSignalChart();
  signalChart.repaint();
  updateSpectrumCalculateFrame();
  // An open signal frame is given the new item so it follows the table selection.
  if (Global.signalFrame != null)
    Global.signalFrame.setCurrentItem(currentItem, currentSignal,
      currentPackedSignal, currentPackedSignalRatio);
  // With no item, the navigator shows position 0 of 0. With a selection, the selection listener
  // updates the navigator right after this call.
  if (currentItem == null)
    navigator.applyPosition(0, 0);
}

/**
 * Spreads the packed samples evenly over the full signal's duration, with the duration worked out
 * from the item's range. Example: 1000 packed samples over a 2.0 duration puts points 0.002 apart
 * on the time axis. Y values are scaled by the item's measureK unless useAdcCode is set, in which
 * case raw values are drawn. A zero duration leaves the line empty.
 */
private void makeSignalChart()
{
  signalLine.removeAllPoints();
  if (currentItem == null || currentSignal == null || currentPackedSignal == null)
    return;
  int n = currentPackedSignal.length();
  float duration = (float)Global.calcDuration(currentSignal,
    currentItem.range);
  if (duration == 0)
    return;
  float measureK = 1;
  if (!Global.useAdcCode)
    measureK = currentItem.measureK;
  // The signal is read one value at a time with next(), so it must be rewound before each fill.
  currentPackedSignal.rewind();
  for (int i = 0; i < n; i++)
  {
    Point2D point = new Point2D.Float(i * duration / n,
      measureK * currentPackedSignal.next());
    signalLine.addPoint(point);
  }
}

private void navigatorFirstButton_actionPerformed(ActionEvent e)
{
  gotoFirstRecord();
}

private void navigatorPriorButton_actionPerformed(ActionEvent e)
{
  int row = multiTable.getSelectionModel().getMinSelectionIndex();
  // The post-decrement tests the original row and then selects the row above it. On row 0, or with
  // no selection (-1), nothing happens.
  if (row-- > 0)
    multiTable.getSelectionModel().setSelectionInterval(row, row);
}

private void navigatorNextButton_actionPerformed(ActionEvent e)
{
  // With no selection, the index -1 becomes 0, so Next selects the first row.
  int row = multiTable.getSelectionModel().getMinSelectionIndex();
  row++;
  if (row < Global.query.registratorList.getCount())
    multiTable.getSelectionModel().setSelectionInterval(row, row);
}

private void navigatorLastButton_actionPerformed(ActionEvent e)
{
  int row = Global.query.registratorList.getCount() - 1;
  multiTable.getSelectionModel().setSelectionInterval(row, row);
}

/**
 * Moves the selected item to deletedData and removes it from both lists, then selects the same row
 * index, which now holds the following item. Example: with three rows, deleting row 2 leaves a
 * count of 2, so row 1 is selected. If the list becomes empty, the row drops to -1 and the panel
 * is cleared.
 */
private void navigatorDeleteButton_actionPerformed(ActionEvent e)
{
  int row = multiTable.getSelectionModel().getMinSelectionIndex();
  Data.Item item = Global.query.registratorList.getItem(row);
  Global.deletedData.registratorList.add(item);
  Global.query.registratorList.remove(row);
  Global.data.registratorList.remove(item);
  // The table is refreshed before the new selection is made so that its row count already reflects
  // the removal.
  dataChanged();
  if (row == Global.query.registratorList.getCount())
    row--;
  if (row < 0)
    setCurrentItem(null);
  else
    multiTable.getSelectionModel().setSelectionInterval(row, row);
  changed();
}

private void button_actionPerformed(ActionEvent e)
{
  // Each source is tested separately; an event from any other source is ignored.
  Object source = e.getSource();
  if (source == signalChartFrameButton)
    signalChartFrameButton_actionPerformed(e);
  if (source == spectrumCalculateButton)
    spectrumCalculateButton_actionPerformed(e);
}

/**
 * The signal frame is kept in Global and created once, then reused. It is loaded with the current
 * data before it becomes visible.
 */
private void signalChartFrameButton_actionPerformed(ActionEvent e)
{
  if (Global.signalFrame == null)
    Global.signalFrame = new SignalFrame();
  SignalFrame frame = Global.signalFrame;
  frame.setCurrentItem(currentItem, currentSignal, currentPackedSignal,
    currentPackedSignalRatio);
  frame.activateRegistrator();
  frame.setVisible(true);
}

/**
 * The shared spectrum frame is created once and kept in Global, while the calculate dialog belongs
 * to this panel. The dialog is filled with the current item after it is shown.
 */
private void spectrumCalculateButton_actionPerformed(ActionEvent e)
{
  if (Global.spectrumFrame == null)
    Global.spectrumFrame = new SpectrumFrame();
  Global.spectrumFrame.setVisible(true);
  Global.spectrumFrame.activateRegistrator();
  if (spectrumCalculateFrame == null)
    spectrumCalculateFrame = new RegistratorSpectrumCalculateFrame();
  RegistratorSpectrumCalculateFrame dialog = spectrumCalculateFrame;
  dialog.setVisible(true);
  updateSpectrumCalculateFrame();
}

/**
 * Acts only when f is true, and only on shared frames that exist and are visible.
 */
public void activated(boolean f)
{
  if (f)
  {
    if (Global.signalFrame != null && Global.signalFrame.isVisible())
      Global.signalFrame.activateRegistrator();
    if (Global.spectrumFrame != null && Global.spectrumFrame.isVisible())
      Global.spectrumFrame.activateRegistrator();
  }
}

/**
 * Builds a new LocalData holding the current item, both signals and the ratio on each call, and
 * passes it to the dialog.
 */
public void updateSpectrumCalculateFrame()
{
  if (spectrumCalculateFrame == null)
    return;
  RegistratorSpectrumCalculateFrame.LocalData ld
    = new RegistratorSpectrumCalculateFrame.LocalData();
  ld.item = currentItem;
  ld.signal = currentSignal;
  ld.packedSignal = currentPackedSignal;
  ld.packedSignalRatio = currentPackedSignalRatio;
  spectrumCalculateFrame.setData(ld);
}

/**
 * Reads Global.query on every call and caches nothing, so after the lists change the table needs a
 * tableChanged event. columnIndexes holds the resource-text ids for the headers, and its length
 * sets the column count.
 */
private class MultiTableModel extends AbstractTableModel
{
  private int[] columnIndexes =
    { 2601, 2602, 2603, 2604, 2605, 2515};

  public String getColumnName(int col)
  {
    return Global.getResourceText(columnIndexes[col]);
  }

  public int getColumnCount()
  {
    return columnIndexes.length;
  }

  public int getRowCount()
  {
    // A null query gives an empty table instead of failing.
    if (Global.query == null)
      return 0;
    return Global.query.registratorList.getCount();
  }

  public Object getValueAt(int row, int col)
  {
    if (Global.query == null)
      return "";
    Data.RegistratorList list = Global.query.registratorList;
    // A row past the end of the list gives an empty cell, so a repaint that comes in after a
    // deletion still works.
    if (list.getCount() <= row)
      return "";
    Data.RegistratorItem item = (Data.RegistratorItem)list.getItem(row);
    switch (col)
    {
      case 0:
        return Global.dateToStr(item.date);
      case 1:
        return Global.timeToStr(item.date);
      // Duration here comes from the stored signal length and range, so the table does not need to
      // open the signal file.
      case 2:
        return Global.durationToStr(Global.calcDuration(item.signalLength,
          item.range));
      case 3:
        return Global.objToStr(item);
      case 4:
        return Global.rangeToStr(item.range);
      case 5:
        return Global.measureParamToStr(item.measureParam);
    }
    return "";
  }
}
}
