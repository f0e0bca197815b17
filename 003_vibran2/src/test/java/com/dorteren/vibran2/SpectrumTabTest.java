/*
 * Checks the spectrum tab on three spectrum records read into a new data file: the record
 * navigator and delete, the side table's analyses, measurement settings edited in the records
 * table, comments saved to the file, and the spectrum window's chart, scale and octave export.
 * Global.query.spectrumList holds the records the current query shows, in model order, while
 * Global.data.spectrumList holds all of them. shown() links the first list to the table by turning
 * the selected view row into a model row. table(0) is the tab's records table and table(1) its
 * side table.
 */
package com.dorteren.vibran2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;

import org.junit.Before;
import org.junit.Test;

/** The spectrum tab and the spectrum window, on records read from the stand-in instrument. */
public class SpectrumTabTest {

    /**
     * The folder returned by Gui.newDataFile; the octave export is written into it.
     */
    File dir;

    @Before
    public void readThreeSpectra() throws Exception {
        dir = Gui.newDataFile("spectra");
        Gui.readInstrument("product 1\nversion 0x220\nmodel 2\nobject english 1 Pump\n"
                + Gui.spectrumCell(1, 1, 0) + Gui.spectrumCell(2, 2, 0) + Gui.spectrumCell(3, 3, 0));
        Gui.selectTab(1);
    }

    static JTable table(int index) {
        return Gui.all(Global.spectrumPanel, JTable.class).get(index);
    }

    static Data.SpectrumItem shown() {
        // The selected row is a view index; converting it to a model index keeps the item right
        // even if the table is sorted.
        return (Data.SpectrumItem) Global.query.spectrumList.getItem(table(0).convertRowIndexToModel(table(0).getSelectedRow()));
    }

    @Test
    public void navigatorMovesThroughTheRecordsAndDeletes() {
        JTable records = table(0);
        assertEquals(0, records.getSelectedRow());
        Gui.edt(() -> Gui.tip(Global.spectrumPanel, "Next record").doClick());
        assertEquals(1, records.getSelectedRow());
        Gui.edt(() -> Gui.tip(Global.spectrumPanel, "Last record").doClick());
        assertEquals(2, records.getSelectedRow());
        Gui.edt(() -> Gui.tip(Global.spectrumPanel, "Previous record").doClick());
        assertEquals(1, records.getSelectedRow());
        Data.SpectrumItem second = shown();

        Gui.edt(() -> Gui.tip(Global.spectrumPanel, "Delete record").doClick());
        // Delete removes the record from the data itself, and looking up its date then gives -1.
        assertEquals(2, Global.data.spectrumList.getCount());
        assertEquals(-1, Global.data.spectrumList.find(second.date));
        // The selection stays at row 1, which now holds the record that was third.
        assertEquals(1, records.getSelectedRow());
        assertTrue(Global.dataFileEdited);
    }

    @Test
    public void deletingTheLastShownRecordSelectsTheNewLastOne() {
        // The query hides the oldest record: two of the three are shown.
        Global.calendarFilterEnabled = true;
        Global.dateFrom = new java.util.GregorianCalendar(2026, 11, 2);
        try {
            // As Query's OK does: the new query, then the tab back at its first record.
            Gui.edt(() -> {
                Gui.frame.queryData();
                Global.spectrumPanel.dataChanged();
                Global.spectrumPanel.gotoFirstRecord();
            });
            JTable records = table(0);
            // Only the two records from 2 December on pass the query.
            assertEquals(2, records.getRowCount());
            Gui.edt(() -> Gui.tip(Global.spectrumPanel, "Last record").doClick());
            Gui.edt(() -> Gui.tip(Global.spectrumPanel, "Delete record").doClick());
            assertEquals(1, records.getRowCount());
            // Deleting the last of two rows leaves one, and the selection moves to row 0, the new
            // last one.
            assertEquals(0, records.getSelectedRow());
        } finally {
            Global.calendarFilterEnabled = false;
        }
    }

    @Test
    public void analysisChoiceFillsTheSideTable() {
        // The analysis chooser is the combo box with exactly three items.
        JComboBox<?> analysis = Gui.all(Global.spectrumPanel, JComboBox.class).stream()
                .filter(c -> c.getItemCount() == 3).findFirst().get();
        // Choice 0 fills the side table with 100 rows; choices 1 and 2 give one row per 1/1 or 1/3
        // octave band of the shown record.
        assertEquals(100, table(1).getRowCount());
        Gui.edt(() -> analysis.setSelectedIndex(1));
        assertEquals(shown().octave1.length, table(1).getRowCount());
        Gui.edt(() -> analysis.setSelectedIndex(2));
        assertEquals(shown().octave3.length, table(1).getRowCount());
        // Set back to the first analysis.
        Gui.edt(() -> analysis.setSelectedIndex(0));
    }

    static void edit(int column, int choice) {
        Gui.edt(() -> {
            JTable records = table(0);
            // Editing a cell of row 0 puts a combo box in as its editor, and the choice is then
            // committed.
            records.editCellAt(0, column);
            ((JComboBox<?>) records.getEditorComponent()).setSelectedIndex(choice);
            // Selecting a choice may already end the edit, so stopCellEditing is called only while
            // the table is still editing.
            if (records.isEditing())
                records.getCellEditor().stopCellEditing();
        });
    }

    @Test
    public void editingTheMeasurementRecalculatesItsSpectrum() {
        // The item is read once, and every later assert reads this same object, so each edit
        // changes it in place.
        Data.SpectrumItem item = shown();
        // As read, the spectrum is the instrument's; an edit recalculates it from the signal.
        assertEquals(0.5, item.spectrum[0].amplitude, 1e-6);
        edit(10, 0); // Boxcar window
        assertEquals(0, item.windowType);
        assertEquals(0.01 * 1000, item.spectrum[9].amplitude, 0.1);
        assertEquals(0, item.spectrum[0].amplitude, 0.1);
        // For a sine of peak 10 the value is sqrt(10 * 10 / 2), about 7.07.
        assertEquals(Math.sqrt(10 * 10 / 2.0), item.squareAverageV, 0.1);
        float velocityAverage = item.squareAverageV;

        edit(8, 1); // Maximum
        assertEquals(1, item.spectrumType);

        edit(7, 1); // shown as displacement
        assertEquals(3, item.calculatedParam);
        // Displacement is velocity divided by 2πf: at a line of 10 Hz, the peak 10 would become
        // about 0.16.
        assertEquals(10 / (2 * Math.PI * item.spectrum[9].frequency), item.spectrum[9].amplitude, 0.01);
        // Showing displacement must leave the velocity average as it was.
        assertEquals(velocityAverage, item.squareAverageV, 1e-4);
        assertNotEquals(0, item.octave1[3].amplitude, 0);
        assertTrue(Global.dataFileEdited);
    }

    @Test
    public void commentsAreKeptInTheFile() throws Exception {
        JTextArea comments = Gui.all(Global.spectrumPanel, JTextArea.class).get(0);
        Gui.edt(() -> comments.setText("bearing noise"));
        Gui.edt(() -> Gui.item("Save").doClick());
        // A new Data loaded from the saved file, so the comment is checked as written to disk, and
        // the record is found by the shown record's date.
        Data saved = new Data();
        saved.load(Global.dataFileName);
        Data.Item item = saved.spectrumList.getItem(saved.spectrumList.find(shown().date));
        assertEquals("bearing noise", item.comments);
    }

    /** The chart's pixels as it paints itself at that size. */
    static int[] painted(Chart c, int width, int height) {
        // A one-element array, so that the lambda can hand the pixels back.
        int[][] pixels = new int[1][];
        Gui.edt(() -> {
            java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = image.createGraphics();
            c.paint(g, 0, 0, width, height);
            g.dispose();
            pixels[0] = image.getRGB(0, 0, width, height, null, 0, width);
        });
        return pixels[0];
    }

    @Test
    public void spectrumWindowShowsTheThreeAnalysesAndSavesTheChosenOne() throws Exception {
        Gui.clickLater(Gui.tip(Global.spectrumPanel, "Show spectrum window"));
        Gui.waitFor(() -> Global.spectrumFrame != null && Global.spectrumFrame.isShowing());
        JTabbedPane tabs = Gui.all(Global.spectrumFrame, JTabbedPane.class).get(0);
        assertEquals(3, tabs.getTabCount());
        assertEquals("1/1 octave", tabs.getTitleAt(1));

        // The tool tip of the point under the mouse stays in its place however often the chart repaints.
        TriChart chart = Gui.all(Global.spectrumFrame, TriChart.class).stream().filter(TriChart::isShowing).findFirst().get();
        // A mouse move to the chart's centre, with no modifiers and a click count of 0.
        Gui.edt(() -> chart.dispatchEvent(new java.awt.event.MouseEvent(chart, java.awt.event.MouseEvent.MOUSE_MOVED, 0, 0,
                chart.getWidth() / 2, chart.getHeight() / 2, 0, false)));
        int width = chart.getWidth(), height = chart.getHeight();
        org.junit.Assert.assertArrayEquals(painted(chart, width, height), painted(chart, width, height));

        List<JSlider> scales = Gui.all(Global.spectrumFrame, JSlider.class);
        // From 3000, Fit to window must set the first slider to 1000.
        Gui.edt(() -> scales.get(0).setValue(3000));
        Gui.edt(() -> Gui.tip(Global.spectrumFrame, "Fit to window").doClick());
        assertEquals(1000, scales.get(0).getValue());

        Gui.edt(() -> tabs.setSelectedIndex(1));
        Gui.clickLater(Gui.button(Global.spectrumFrame, javax.swing.JButton.class, "Save to file"));
        File txt = new File(dir, "octaves.txt");
        Gui.chooseFile(txt);
        Gui.edt(() -> {}); // the file is written when the chooser has closed
        List<String> lines = Files.readAllLines(txt.toPath());
        Spectrum[] octave1 = shown().octave1;
        assertEquals(octave1.length, lines.size());
        assertEquals(octave1[3].amplitude, Float.parseFloat(lines.get(3)), 0);
        Gui.edt(() -> Global.spectrumFrame.setVisible(false));
    }
}
