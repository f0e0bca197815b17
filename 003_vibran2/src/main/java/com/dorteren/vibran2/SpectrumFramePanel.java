/*
 * Shows one spectrum item three ways on tabs: a zoomable line chart of frequency against amplitude
 * inside a scroll pane, and two bar charts for the octave and third-octave arrays. The constructor
 * builds the component tree, then languageChanged fills every text and dataChanged loads the
 * charts from currentItem; setCurrentItem repeats both steps for a new item. The fit buttons, the
 * two scale sliders and panel resizes all end by setting the line chart's preferred size against
 * the scroll viewport. The output buttons below the tabs export, save or print, and each picks its
 * data from the selected tab index: 0 spectrum, 1 octave, 2 third-octave. Moving the mouse over
 * the line chart shows a tooltip with a frequency found by comparing each point's pixel X with the
 * cursor.
 */
package com.dorteren.vibran2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.io.File;
import java.io.FileOutputStream;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The panel is itself the root container, since mainPanel is this, and all child components are
 * created as fields when the panel is constructed.
 */
class SpectrumFramePanel extends JPanel {
    // vars GUI
    private JPanel mainPanel = this;
    // vars GUI MainTabbedPane
    private JTabbedPane mainTabbedPane = new JTabbedPane();
    // vars GUI MainTabbedPane SpectrumPanel
    private JPanel spectrumPanel0 = new JPanel();
    // vars GUI MainTabbedPane SpectrumPanel ToolBar
    private JToolBar spectrumToolBar = new JToolBar();
    private JButton spectrumToSizeButton = new JButton();
    private JButton spectrumToWidthButton = new JButton();
    private JButton spectrumToHeightButton = new JButton();
    private JLabel spectrumXScaleLabel = new JLabel();
    /**
     * This slider's value divided by 1000 is the horizontal zoom factor for spectrumChart; the Y
     * slider works the same way vertically.
     */
    private JSlider spectrumXScaleSlider = new JSlider();
    private JLabel spectrumYScaleLabel = new JLabel();
    private JSlider spectrumYScaleSlider = new JSlider();
    // vars GUI MainTabbedPane charts
    private JPanel spectrumPanel01 = new JPanel();
    private JScrollPane spectrumTriChartScrollPane = new JScrollPane();
    private JPanel octave1Panel0 = new JPanel();
    private JPanel octave3Panel0 = new JPanel();
    /**
     * The chart is the scroll pane's view, so its preferred size, not the viewport, decides how
     * large it is drawn and how far it can scroll.
     */
    private TriChart spectrumChart = new TriChart();
    private TriChart.Line spectrumLine = new TriChart.Line();
    private BarChart octave1Chart = new BarChart();
    private BarChart octave3Chart = new BarChart();
    // vars GUI Buttons
    private JPanel buttonsPanel0 = new JPanel();
    private JButton exportToExcelButton = new JButton();
    private JButton saveToFileButton = new JButton();
    private JButton printButton = new JButton();
    /** Данные */
    private Data.SpectrumItem currentItem = null;

    // constructors
    /** Конструктор */
    public SpectrumFramePanel() {
        // Order matters: languageChanged calls setTitleAt on tabs 0 to 2, which only exist after
        // createMainPanel has added them; a missing index would throw.
        createMainPanel();
        languageChanged();
        dataChanged();
        // The resize listener is attached last, so every later resize reruns scaleChanged and
        // keeps the chart at the slider factors times the new viewport size.
        this.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                panel_componentResized(e);
            }
        });
    }

    // listeners
    private void panel_componentResized(ComponentEvent e) {
        scaleChanged();
    }

    // create init
    private void createMainPanel() {
        // The tabs fill the center and the row of output buttons takes the south strip.
        final JPanel panel = mainPanel;
        panel.setLayout(new java.awt.BorderLayout());
        panel.add(mainTabbedPane, BorderLayout.CENTER);
        panel.add(buttonsPanel0, java.awt.BorderLayout.SOUTH);
        createMainTabbedPane();
        createButtonsPanel0();
    }

    private void createMainTabbedPane() {
        final JTabbedPane pane = mainTabbedPane;
        // Tabs start with empty titles that languageChanged fills in. Their add order fixes the
        // indices 0, 1 and 2 that printing, export and save read back from getSelectedIndex.
        pane.addTab("", spectrumPanel0);
        pane.addTab("", octave1Panel0);
        pane.addTab("", octave3Panel0);
        createSpectrumPanel0();
        createOctave1Panel0();
        createOctave3Panel0();
    }

    private void createSpectrumPanel0() {
        final JPanel panel = spectrumPanel0;
        panel.setLayout(new java.awt.BorderLayout());
        panel.add(spectrumToolBar, java.awt.BorderLayout.NORTH);
        panel.add(spectrumPanel01, BorderLayout.CENTER);
        createSpectrumToolBar();
        createSpectrumPanel01();
    }

    private void createSpectrumToolBar() {
        final JToolBar toolbar = spectrumToolBar;
        toolbar.setFloatable(false);
        toolbar.add(spectrumToWidthButton);
        toolbar.add(spectrumToHeightButton);
        toolbar.add(spectrumToSizeButton);
        toolbar.addSeparator();
        toolbar.addSeparator();
        toolbar.add(spectrumXScaleLabel);
        toolbar.addSeparator(new java.awt.Dimension(2, 0));
        toolbar.add(spectrumXScaleSlider);
        toolbar.addSeparator();
        toolbar.add(spectrumYScaleLabel);
        toolbar.addSeparator(new java.awt.Dimension(2, 0));
        toolbar.add(spectrumYScaleSlider);
        // This overload gives the three fit buttons an icon and routes their clicks through
        // button_actionPerformed.
        createButton(spectrumToWidthButton, "towidth.gif");
        createButton(spectrumToHeightButton, "toheight.gif");
        createButton(spectrumToSizeButton, "tosize.gif");
        createScaleSlider(spectrumXScaleSlider);
        createScaleSlider(spectrumYScaleSlider);
    }

    private void createButton(JButton button, String filename) {
        button.setIcon(loadIcon(filename));
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                button_actionPerformed(e);
            }
        });
    }

    private Icon loadIcon(String fileName) {
        ImageIcon icon = null;
        try {
            // The name is resolved under /resources/ on the class path. Any exception while
            // building the icon is swallowed and null is returned, so the button shows no image
            // but still works.
            icon = new ImageIcon(getClass().getResource("/resources/" + fileName));
        } catch (Exception exception) {
        }
        return icon;
    }

    /**
     * The range 1000 to 10000 gives scale factors 1.0 to 10.0. A new JSlider model runs 0 to 100
     * with value 50, so raising the minimum to 1000 pulls the value up to 1000 and both sliders
     * start at factor 1. The listener is attached after these calls, so setup triggers no resize.
     */
    private void createScaleSlider(JSlider slider) {
        slider.setPaintTicks(true);
        slider.setMinimum(1000);
        slider.setMaximum(10000);
        slider.setPaintTrack(true);
        slider.setPaintLabels(false);
        // With spacing 1000 over this range, ticks fall on each whole factor from 1 to 10.
        slider.setMajorTickSpacing(1000);
        slider.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                slider_stateChanged(e);
            }
        });
    }

    private void createSpectrumPanel01() {
        final JPanel panel = spectrumPanel01;
        panel.setLayout(new BorderLayout());
        panel.add(spectrumTriChartScrollPane, BorderLayout.CENTER);
        createSpectrumChartScrollPane();
    }

    private void createSpectrumChartScrollPane() {
        final JScrollPane pane = spectrumTriChartScrollPane;
        // Both scroll bars are always shown, so the viewport extent read by scaleChanged and the
        // fit buttons does not change as the chart grows past the viewport or shrinks below it.
        pane.setHorizontalScrollBarPolicy(javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        pane.setVerticalScrollBarPolicy(javax.swing.JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        pane.setViewportView(spectrumChart);
        createSpectrumChart();
    }

    private void createSpectrumChart() {
        final TriChart chart = spectrumChart;
        chart.setMinOfMaxY(0.001);
        chart.setMinOfMaxYEnabled(true);
        // spectrumChartMouseMoved reads this left margin back as the X origin of the plot area.
        chart.setMarginLeft(52);
        // The motion listener drives the tooltip and the separate exit listener clears it once the
        // cursor leaves the chart.
        chart.addMouseMotionListener(new MouseAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                spectrumChartMouseMoved(e);
            }
        });
        chart.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseExited(MouseEvent e) {
                spectrumChartMouseExited(e);
            }
        });
        spectrumLine.setColor(Color.RED);
        chart.getLines().add(spectrumLine);
    }

    private void createOctave1Panel0() {
        final JPanel panel = octave1Panel0;
        panel.setLayout(new BorderLayout());
        panel.add(octave1Chart, BorderLayout.CENTER);
        createOctave1BarChart();
    }

    private void createOctave3Panel0() {
        final JPanel panel = octave3Panel0;
        panel.setLayout(new BorderLayout());
        panel.add(octave3Chart, BorderLayout.CENTER);
        createOctave3BarChart();
    }

    /**
     * Both bar charts get the same Y setting and left margin as the spectrum line chart, so the
     * three plots line up in the same way.
     */
    private void createOctave1BarChart() {
        final BarChart chart = octave1Chart;
        chart.setMinOfMaxY(0.001);
        chart.setMinOfMaxYEnabled(true);
        chart.setMarginLeft(52);
    }

    private void createOctave3BarChart() {
        final BarChart chart = octave3Chart;
        chart.setMinOfMaxY(0.001);
        chart.setMinOfMaxYEnabled(true);
        chart.setMarginLeft(52);
    }

    private void createButtonsPanel0() {
        {   // create compound border
            final JPanel panel = buttonsPanel0;
            // A lowered outer bevel with 8 px of empty padding inside it keeps the buttons 8 px
            // from the bevel on every side.
            BzBorder pc_lowered_border = new BzBorder();
            pc_lowered_border.setOuterBevelType(BzBorder.LOWERED);
            EmptyBorder pc_empty_border = new EmptyBorder(8, 8, 8, 8);
            panel.setBorder(BorderFactory.createCompoundBorder(pc_lowered_border, pc_empty_border));
        }
        {
            final JPanel panel = buttonsPanel0;
            // One row of three equal columns with an 8 px horizontal gap; the add order puts
            // export, save and print from left to right.
            panel.setLayout(new java.awt.GridLayout(1, 3, 8, 0));
            panel.add(exportToExcelButton);
            panel.add(saveToFileButton);
            panel.add(printButton);
            createButton(exportToExcelButton);
            createButton(saveToFileButton);
            createButton(printButton);
        }
    }

    /**
     * This overload has no icon and routes the three output buttons through
     * outputButton_actionPerformed instead of button_actionPerformed.
     */
    private void createButton(JButton button) {
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                outputButton_actionPerformed(e);
            }
        });
    }

    /**
     * Reapplies every localized text from Global resource numbers, then repaints the charts. The Y
     * axes first get the generic text; when an item is loaded, the text Global.formYAxisText
     * builds from its measureParam replaces it, so a language switch keeps the item-specific
     * label.
     */
    public void languageChanged() {
        spectrumToWidthButton.setToolTipText(Global.getResourceText(4101));
        spectrumToHeightButton.setToolTipText(Global.getResourceText(4102));
        spectrumToSizeButton.setToolTipText(Global.getResourceText(4103));
        spectrumXScaleLabel.setText(Global.getResourceText(4105));
        spectrumYScaleLabel.setText(Global.getResourceText(4106));
        mainTabbedPane.setTitleAt(0, Global.getResourceText(2511));
        mainTabbedPane.setTitleAt(1, Global.getResourceText(2512));
        mainTabbedPane.setTitleAt(2, Global.getResourceText(2513));
        exportToExcelButton.setText(Global.getResourceText(4403));
        saveToFileButton.setText(Global.getResourceText(4400));
        printButton.setText(Global.getResourceText(4412));
        spectrumChart.setXAxisText(Global.getResourceText(1242));
        octave1Chart.setXAxisText(Global.getResourceText(1242));
        octave3Chart.setXAxisText(Global.getResourceText(1242));
        spectrumChart.setYAxisText(Global.getResourceText(1240));
        octave1Chart.setYAxisText(Global.getResourceText(1240));
        octave3Chart.setYAxisText(Global.getResourceText(1240));
        if (currentItem != null) {
            String strAxisText = Global.formYAxisText(currentItem.measureParam, false);
            spectrumChart.setYAxisText(strAxisText);
            octave1Chart.setYAxisText(strAxisText);
            octave3Chart.setYAxisText(strAxisText);
        }
        spectrumChart.repaint();
        octave1Chart.repaint();
        octave3Chart.repaint();
    }

    // listeners

    private void button_actionPerformed(ActionEvent e) {
        // The event source is compared by identity; the checks are separate ifs, but a source can
        // match only one of the three buttons.
        Object o = e.getSource();
        if (o == spectrumToWidthButton)
            spectrumToWidthButton_actionPerformed(e);
        if (o == spectrumToHeightButton)
            spectrumToHeightButton_actionPerformed(e);
        if (o == spectrumToSizeButton)
            spectrumToSizeButton_actionPerformed(e);
    }

    private void spectrumToWidthButton_actionPerformed(ActionEvent e) {
        // The X slider is reset to factor 1 first. If its value changes, its listener runs
        // scaleChanged, and the explicit size set next then replaces the width with the full
        // viewport width while keeping the chart's current height. If the slider is already at
        // 1000, no event fires and only the explicit size applies.
        spectrumXScaleSlider.setValue(1000);
        // Unlike scaleChanged, this width is not reduced by the scroll pane insets.
        int w = (int) (spectrumTriChartScrollPane.getViewport().getExtentSize()).getWidth();
        spectrumChart.setPreferredSize(new Dimension(w, spectrumChart.getHeight()));
        // revalidate makes the scroll pane lay out again with the new preferred size.
        spectrumChart.revalidate();
    }

    /**
     * Mirrors the width case: the Y slider is reset, the height comes from the viewport and the
     * current width is kept.
     */
    private void spectrumToHeightButton_actionPerformed(ActionEvent e) {
        spectrumYScaleSlider.setValue(1000);
        int h;
        h = (int) (spectrumTriChartScrollPane.getViewport().getExtentSize()).getHeight();
        spectrumChart.setPreferredSize(new Dimension(spectrumChart.getWidth(), h));
        spectrumChart.revalidate();
    }

    /**
     * Resets both sliders and sizes the chart to exactly the viewport extent.
     */
    private void spectrumToSizeButton_actionPerformed(ActionEvent e) {
        spectrumXScaleSlider.setValue(1000);
        spectrumYScaleSlider.setValue(1000);
        int w, h;
        w = (int) (spectrumTriChartScrollPane.getViewport().getExtentSize()).getWidth();
        h = (int) (spectrumTriChartScrollPane.getViewport().getExtentSize()).getHeight();
        spectrumChart.setPreferredSize(new Dimension(w, h));
        spectrumChart.revalidate();
    }

    /**
     * Both sliders share one handler, and scaleChanged reads both slider values itself, so it does
     * not matter which one fired.
     */
    private void slider_stateChanged(ChangeEvent e) {
        Object o = e.getSource();
        if (o == spectrumXScaleSlider)
            spectrumScaleSlider_stateChanged(e);
        if (o == spectrumYScaleSlider)
            spectrumScaleSlider_stateChanged(e);
    }

    private void spectrumScaleSlider_stateChanged(ChangeEvent e) {
        JSlider slider = (JSlider) e.getSource();
        // Nothing happens while the knob is being dragged; only the final value after release
        // triggers scaleChanged, so the chart is not laid out again at every drag step.
        if (!slider.getValueIsAdjusting()) {
            scaleChanged();
        }
    }

    /**
     * The preferred size is the slider factor times the viewport extent minus the scroll pane
     * insets, clamped at zero. Example: an X slider at 2000 gives a factor of about 2.0; a
     * viewport 800 wide with insets of 2 on the left and 2 on the right leaves 796, so the
     * preferred width becomes 1592.
     */
    private void scaleChanged() {
        float x_scale = 0.001f * spectrumXScaleSlider.getValue();
        float y_scale = 0.001f * spectrumYScaleSlider.getValue();
        Dimension canvas_size = spectrumTriChartScrollPane.getViewport().getExtentSize();
        int canvas_w = (int) canvas_size.getWidth();
        int canvas_h = (int) canvas_size.getHeight();
        Insets insets = spectrumTriChartScrollPane.getInsets();
        if (null != insets) {
            canvas_w -= insets.left + insets.right;
            canvas_h -= insets.top + insets.bottom;
            // The clamp keeps a tiny or not yet shown viewport from producing a negative preferred
            // size.
            if (canvas_w < 0) {
                canvas_w = 0;
            }
            if (canvas_h < 0) {
                canvas_h = 0;
            }
        }
        spectrumChart.setPreferredSize(new Dimension((int) (x_scale * canvas_w), (int) (y_scale * canvas_h)));
        spectrumChart.revalidate();
    }

    /**
     * Loads the data first, then reapplies the texts. A null item is accepted and leaves all
     * charts empty with the generic axis labels.
     */
    public void setCurrentItem(Data.SpectrumItem item) {
        currentItem = item;
        dataChanged();
        languageChanged();
    }

    /**
     * Rebuilds all three charts from currentItem. It clears the line and both bar lists and resets
     * the Y axis texts. When an item exists, it adds one line point for each spectrum entry and
     * one bar for each octave or third-octave entry, each placed at (frequency, amplitude).
     */
    public void dataChanged() {
        int i;
        // clear
        spectrumLine.removeAllPoints();
        octave1Chart.getBars().removeAll();
        octave3Chart.getBars().removeAll();
        spectrumLine.removeAllPoints();
        octave1Chart.getBars().removeAll();
        octave3Chart.getBars().removeAll();
        // The Y axes are reset to the generic text so that a null item does not keep the previous
        // item's label.
        spectrumChart.setYAxisText(Global.getResourceText(1240));
        octave1Chart.setYAxisText(Global.getResourceText(1240));
        octave3Chart.setYAxisText(Global.getResourceText(1240));
        if (currentItem != null) {
            String strAxisText = Global.formYAxisText(currentItem.measureParam, false);
            spectrumChart.setYAxisText(strAxisText);
            octave1Chart.setYAxisText(strAxisText);
            octave3Chart.setYAxisText(strAxisText);
            // fill
            Spectrum[] spectrum = currentItem.spectrum;
            // A null array counts as empty, so n is 0 and the loop adds nothing; the two octave
            // arrays are handled the same way.
            int n = spectrum == null ? 0 : spectrum.length;
            for (i = 0; i < n; i++) {
                Point2D.Float point = new Point2D.Float(spectrum[i].frequency, spectrum[i].amplitude);
                spectrumLine.addPoint(point);
            }
            // fill octave 1
            Spectrum[] spectrum1 = currentItem.octave1;
            int n1 = spectrum1 == null ? 0 : spectrum1.length;
            BarChart.Bars bars = octave1Chart.getBars();
            for (i = 0; i < n1; i++) {
                BarChart.Bar bar = new BarChart.Bar();
                bar.setPoint(new Point2D.Float(spectrum1[i].frequency, spectrum1[i].amplitude));
                // i % 1 is zero for every i, so each octave bar gets a frequency label formatted
                // by Global.frequencyToStr.
                if (i % 1 == 0) {
                    bar.setTextX(Global.frequencyToStr(spectrum1[i].frequency, 1));
                }
                bars.add(bar);
            }
            // fill octave 3
            Spectrum[] spectrum2 = currentItem.octave3;
            int n2 = spectrum2 == null ? 0 : spectrum2.length;
            BarChart.Bars bars1 = octave3Chart.getBars();
            for (i = 0; i < n2; i++) {
                BarChart.Bar bar = new BarChart.Bar();
                bar.setPoint(new Point2D.Float(spectrum2[i].frequency, spectrum2[i].amplitude));
                // Third-octave bars are labelled only at even indices 0, 2, 4 and so on, so every
                // other bar has no X text.
                if (i % 2 == 0) {
                    bar.setTextX(Global.frequencyToStr(spectrum2[i].frequency, 1));
                }
                bars1.add(bar);
            }
        }
        spectrumChart.repaint();
        octave1Chart.repaint();
        octave3Chart.repaint();
    }

    /**
     * Uses the same identity dispatch as button_actionPerformed, here for the row of output
     * buttons.
     */
    private void outputButton_actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source == exportToExcelButton)
            exportToExcelButton_actionPerformed(e);
        if (source == saveToFileButton)
            saveToFileButton_actionPerformed(e);
        if (source == printButton)
            printButton_actionPerformed(e);
    }

    private void exportToExcelButton_actionPerformed(ActionEvent e) {
        exportToExcel();
    }

    /**
     * Opens a save dialog in Global.currentPath with a suggested name made of a resource prefix,
     * Global.registratorExportFileNameIndex and ".txt". After a successful write the index goes up
     * by one, so the next suggested name is different.
     */
    private void saveToFileButton_actionPerformed(ActionEvent e) {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle(Global.getResourceText(1163));
        fileChooser.setApproveButtonText(Global.getResourceText(1168));
        fileChooser.setCurrentDirectory(new File(Global.currentPath));
        // The chooser's built-in all-files filter is switched off and the two custom filters are
        // offered instead.
        fileChooser.setAcceptAllFileFilterUsed(false);
        File file = new File(Global.getResourceText(1161) + Global.registratorExportFileNameIndex + ".txt");
        fileChooser.setSelectedFile(file);
        AllFilesFilter filter0 = new AllFilesFilter();
        filter0.setDescription(Global.getResourceText(1160));
        fileChooser.addChoosableFileFilter(filter0);
        TextFileFilter filter1 = new TextFileFilter();
        filter1.setDescription(Global.getResourceText(1234));
        fileChooser.addChoosableFileFilter(filter1);
        // Replaces texts inside the chooser's own component tree, which must already exist, so
        // this call comes before showDialog.
        setSaveFileChooserText(fileChooser);
        // A null approve text keeps the text set earlier with setApproveButtonText.
        int result = fileChooser.showDialog(this, null);
        // The folder is stored and saved even when the user cancels, so the next chooser opens
        // where this one was left.
        Global.currentPath = fileChooser.getCurrentDirectory().getAbsolutePath();
        Global.save();
        if (result != JFileChooser.APPROVE_OPTION) {
            return;
        }
        file = fileChooser.getSelectedFile();
        String fileName = file.getAbsolutePath();
        // ".txt" is added unless the path already ends with it in exactly that case, so "data.TXT"
        // becomes "data.TXT.txt".
        if (!fileName.endsWith(".txt")) {
            fileName += ".txt";
            file = new File(fileName);
        }
        if (file.exists()) {
            Object[] buttons = {Global.getResourceText(1004), Global.getResourceText(1005)};
            JOptionPane optionPane = new JOptionPane(Global.getResourceText(1178),
                    JOptionPane.QUESTION_MESSAGE, JOptionPane.DEFAULT_OPTION, null, buttons, buttons[0]);
            JDialog optionDialog = optionPane.createDialog(this, Global.getResourceText(1235));
            optionDialog.setVisible(true);
            // The overwrite only goes ahead when the first button is chosen; closing the dialog
            // leaves a different value and the method returns.
            if (!buttons[0].equals(optionPane.getValue()))
                return;
        }
        // On failure, an error dialog shows the path after the resource text; the name index only
        // goes up on success.
        boolean done = saveToFile(fileName);
        if (!done) {
            Object[] buttons = {Global.getResourceText(1006)}; // "OK"
            JOptionPane optionPane = new JOptionPane(Global.getResourceText(1174) + fileName,
                    JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION, null, buttons, buttons[0]);
            JDialog optionDialog = optionPane.createDialog(this, Global.getResourceText(1175));
            optionDialog.setVisible(true);
        } else {
            Global.registratorExportFileNameIndex++;
        }
    }

    /**
     * Walks the component tree depth-first, visiting children from last to first, and rewrites
     * texts. Labels that start with "File " or "Files" or end with "In:" get resource texts, and
     * the checks run in order, so a later match overwrites an earlier one. A button labelled
     * Cancel, in any letter case, is renamed, and every button loses its tooltip.
     */
    private void setSaveFileChooserText(Component parent) {
        // JLabel is also a Container; testing it first and returning means a label's children are
        // never visited.
        if (parent instanceof JLabel) {
            JLabel label = (JLabel) parent;
            String text = label.getText();
            if (text != null) {
                if (text.startsWith("File ")) {
                    label.setText(Global.getResourceText(1165));
                }
                if (text.startsWith("Files")) {
                    label.setText(Global.getResourceText(1166));
                }
                if (text.endsWith("In:")) {
                    label.setText(Global.getResourceText(1167));
                }
            }
            return;
        }
        // Returning here means a button's children are not visited either.
        if (parent instanceof JButton) {
            JButton button = (JButton) parent;
            String text = button.getText();
            if (text != null && text.equalsIgnoreCase("Cancel")) {
                button.setText(Global.getResourceText(1001));
            }
            button.setToolTipText(null);
            return;
        }
        // Any other container, including the chooser itself, is searched recursively.
        if (parent instanceof Container) {
            Container container = (Container) parent;
            for (int i = container.getComponentCount() - 1; i >= 0; i--) {
                setSaveFileChooserText(container.getComponent(i));
            }
        }
    }

    private void printButton_actionPerformed(ActionEvent e) {
        // Copies the item's three arrays and measureParam into a new LocalData; with no item
        // loaded, the LocalData keeps its defaults.
        ReportPreviewDialog.LocalData ld = new ReportPreviewDialog.LocalData();
        if (currentItem != null) {
            ld.spectrum = currentItem.spectrum;
            ld.octave1 = currentItem.octave1;
            ld.octave3 = currentItem.octave3;
            ld.measureParam = currentItem.measureParam;
        }
        // The preview dialog is owned by Global.mainFrame, not by this panel.
        ReportPreviewDialog reportDialog = new ReportPreviewDialog(Global.mainFrame);
        reportDialog.setLocalData(ld);
        // Selected tab 0, 1 or 2 maps to the spectrum, octave or third-octave report. Any other
        // index leaves the dialog's default.
        switch (mainTabbedPane.getSelectedIndex()) {
            case 0:
                reportDialog.setWhat(ReportPreviewDialog.SPECTRUM_ONLY);
                break;
            case 1:
                reportDialog.setWhat(ReportPreviewDialog.OCTAVE1_ONLY);
                break;
            case 2:
                reportDialog.setWhat(ReportPreviewDialog.OCTAVE3_ONLY);
                break;
        }
        // Any exception thrown while the preview is shown becomes an error dialog instead of
        // spreading further.
        try {
            reportDialog.setVisible(true);
        } catch (Exception ex) {
            Object[] buttons = {Global.getResourceText(1006)}; // "OK"
            JOptionPane optionPane = new JOptionPane(Global.getResourceText(2923),
                    JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION, null, buttons, buttons[0]);
            JDialog optionDialog = optionPane.createDialog(this, Global.getResourceText(2922));
            optionDialog.setVisible(true);
        }
    }

    /**
     * Builds the same LocalData as printing. It then asks for a target file with only the Excel
     * filter offered and selected, and confirms any overwrite. Finally it shows
     * ExportToExcelDialog with the path, the data and the choice for the current tab.
     */
    private void exportToExcel() {
        ExportToExcelDialog.LocalData ld = new ExportToExcelDialog.LocalData();
        if (currentItem != null) {
            ld.spectrum = currentItem.spectrum;
            ld.octave1 = currentItem.octave1;
            ld.octave3 = currentItem.octave3;
            ld.measureParam = currentItem.measureParam;
        }
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle(Global.getResourceText(1163));
        fileChooser.setApproveButtonText(Global.getResourceText(1168));
        fileChooser.setCurrentDirectory(new File(Global.currentPath));
        fileChooser.setAcceptAllFileFilterUsed(false);
        ExcelFileFilter filter2 = new ExcelFileFilter();
        filter2.setDescription(Global.getResourceText(1249));
        fileChooser.addChoosableFileFilter(filter2);
        fileChooser.setFileFilter(filter2);
        setSaveFileChooserText(fileChooser);
        int result = fileChooser.showDialog(this, null);
        if (result != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File file = fileChooser.getSelectedFile();
        String strExtension = Global.getFileExtension(file);
        // ".xls" is added only when Global.getFileExtension finds no extension; a name that
        // already has some extension is kept as typed.
        boolean bExcel = strExtension.length() == 0;
        if (bExcel) {
            file = new File(file.getAbsolutePath() + ".xls");
        }
        if (file.exists()) {
            Object[] buttons = {Global.getResourceText(1004), Global.getResourceText(1005)};
            JOptionPane optionPane = new JOptionPane(Global.getResourceText(1178),
                    JOptionPane.QUESTION_MESSAGE, JOptionPane.DEFAULT_OPTION, null, buttons, buttons[0]);
            JDialog optionDialog = optionPane.createDialog(this, Global.getResourceText(1100));
            optionDialog.setVisible(true);
            Object selectedValue = optionPane.getValue();
            // Closing the dialog gives null and cancels; any value other than the first button
            // also cancels.
            if (selectedValue == null) {
                return;
            }
            if (!buttons[0].equals(selectedValue)) {
                return;
            }
        }
        ExportToExcelDialog exporter = new ExportToExcelDialog(Global.mainFrame);
        exporter.setFileName(file.getAbsolutePath());
        exporter.setLocalData(ld);
        switch (mainTabbedPane.getSelectedIndex()) {
            case 0:
                exporter.setWhat(ExportToExcelDialog.SPECTRUM_ONLY);
                break;
            case 1:
                exporter.setWhat(ExportToExcelDialog.OCTAVE1_ONLY);
                break;
            case 2:
                exporter.setWhat(ExportToExcelDialog.OCTAVE3_ONLY);
                break;
        }
        exporter.setVisible(true);
    }

    /**
     * Сохранить данные в файл
     * @param filename имя файла
     * @return true если данные успешно записаны в файл
     */
    private boolean saveToFile(String filename) {
        // Returns false when no item is loaded, when the tab index is outside 0 to 2, or when the
        // chosen array is null. An empty array still writes an empty file and returns true.
        if (currentItem == null) {
            return false;
        }
        Spectrum[] spectrum = null;
        switch (mainTabbedPane.getSelectedIndex()) {
            case 0:
                spectrum = currentItem.spectrum;
                break;
            case 1:
                spectrum = currentItem.octave1;
                break;
            case 2:
                spectrum = currentItem.octave3;
                break;
            default:
                break;
        }
        if (spectrum == null) {
            return false;
        }
        boolean done = false;
        // try-with-resources closes the stream on every path. Any exception while opening or
        // writing is swallowed and leaves done false, so the caller shows its error dialog.
        try (FileOutputStream stream = new FileOutputStream(filename)) {
            int n = spectrum.length;
            for (int i = 0; i < n; i++) {
                // Writes one amplitude per line as Float text, encoded with the platform default
                // charset; frequencies are not written.
                stream.write((spectrum[i].amplitude + "\n").getBytes());
            }
            stream.flush();
            done = true;
        } catch (Exception ex) {
        }
        return done;
    }

    /**
     * Does nothing for an empty line. It clears the tooltip when the cursor is outside the plot
     * area, which is the chart size minus its margins. Otherwise it maps each point's frequency to
     * a pixel X with doubleXtoInt over the line's X range. It keeps the index of the last point,
     * in list order, whose pixel X is at or left of the cursor; if no point qualifies, index 0 is
     * kept.
     */
    private void spectrumChartMouseMoved(MouseEvent e) {
        TriChart chart = spectrumChart;
        TriChart.Line line = chart.getLines().get(0);
        int iSize = line.getCount();
        if (iSize == 0) {
            return;
        }
        int iX = e.getX();
        int iY = e.getY();
        int iOx = chart.getMarginLeft();
        int iWidth = chart.getWidth() - chart.getMarginLeft() - chart.getMarginRight();
        // A cursor exactly on a margin edge counts as outside.
        if (iX <= iOx || iX >= chart.getWidth() - chart.getMarginRight()) {
            chart.clearToolTip();
            return;
        }
        int iOy = chart.getMarginTop();
        int iHeight = chart.getHeight() - chart.getMarginTop() - chart.getMarginBottom();
        if (iY <= iOy || iY >= iOy + iHeight) {
            chart.clearToolTip();
            return;
        }
        // Index 0 is read as the minimum X and index 1 as the maximum X; the same range is used
        // for every point, so the pixel positions can be compared.
        float[] arMaxMinXY = chart.calculateMinMaxXY(line);
        float minX = arMaxMinXY[0];
        float maxX = arMaxMinXY[1];
        int iValue;
        Point2D point = line.getPoint(0);
        iValue = doubleXtoInt((float) point.getX(), iOx, iWidth, minX, maxX);
        int iMinValue = iValue;
        int iMinValueIdx = 0;
        int iMaxValue = iMinValue;
        // find the last point whose screen X is not right of the cursor
        for (int i = 0; i < iSize; i++) {
            point = line.getPoint(i);
            float freq = (float) point.getX();
            iValue = doubleXtoInt(freq, iOx, iWidth, minX, maxX);
            // Example: with the plot starting at x 52, 500 px wide, and an X range of 0 to 1000, a
            // point at 400 maps to 252, which a cursor at 260 keeps; a point at 420 maps to 262
            // and is not taken.
            if (iValue <= iX) {
                iMinValue = iValue;
                iMaxValue = iMinValue + 1;
                iMinValueIdx = i;
            } else if (iMaxValue < iX) {
                iMaxValue++;
            }
        }
        float freq = (float) line.getPoint(iMinValueIdx).getX();
        // The tooltip is drawn at the cursor, with the frequency placed between two resource
        // texts.
        chart.printToolTip(iX, iY, Global.getResourceText(4700) + " " + freq + " " + Global.getResourceText(4701));
    }

    private void spectrumChartMouseExited(MouseEvent e) {
        TriChart chart = spectrumChart;
        // Clearing on exit keeps an old frequency from staying on screen after the cursor leaves.
        chart.clearToolTip();
    }

    /**
     * Вычислить позицию точки на оси X
     */
    private int doubleXtoInt(float dValue, int iOffset, int iWidth, float minX, float maxX) {
        // Linear map offset + width * (value - min) / (max - min), truncated toward zero: the
        // value min gives the offset and the value max gives offset + width.
        return (int) (iOffset + iWidth * (dValue - minX) / (maxX - minX));
    }
}
