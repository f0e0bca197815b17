/*
 * Tests the recorder tab and the two windows it opens, the signal window and the spectrum
 * calculation frame. Before each test a new data file is created and two recordings a day apart,
 * both holding the same 12800-sample signal, are read in; then tab 2 is shown. Charts are checked
 * through the points of their first line and through TimeChart's private tool tip field. Saved
 * files are checked byte by byte, and added spectra through Global.data and the spectrum tab's
 * table.
 */
package com.dorteren.vibran2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.geom.Point2D;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JTable;

import org.junit.Before;
import org.junit.Test;

/** The recorder tab, the signal window and the spectrum calculation, on recordings read from the stand-in. */
public class RecorderTabTest {

    /**
     * The expected values below show that sample i is round(1000·sin(2π·100·i/12800)), so the
     * signal holds 100 whole periods.
     */
    static final String SIGNAL = Gui.samples(12800, 100, 1000); // 5 s at 2560 samples/s: 20 Hz
    File dir;

    @Before
    public void readTwoRecordings() throws Exception {
        dir = Gui.newDataFile("recorder");
        // Both recordings use k1=0.5, and the values shown and saved as text are the raw samples
        // times 0.5, giving a peak of 500.
        Gui.readInstrument("product 1\nversion 0x221\nmodel 2\nobject english 1 Pump\n"
                + "registrator 2026-12-01 10:00:00 range=1 object=1 k1=0.5 param=2\nsignal" + SIGNAL + "\n"
                + "registrator 2026-12-02 10:00:00 range=1 object=1 k1=0.5 param=2\nsignal" + SIGNAL + "\n");
        Gui.selectTab(2);
    }

    /** The x of the first and last point of the first line of each time chart in the window. */
    static String spans(java.awt.Container c) {
        StringBuilder s = new StringBuilder();
        for (TimeChart chart : Gui.all(c, TimeChart.class)) {
            LineChart.Line line = chart.getLines().get(0);
            // Charts whose first line has fewer than two points add nothing to the result.
            if (line.getCount() > 1)
                s.append(String.format("%.2f-%.2f ", line.getPoint(0).getX(), line.getPoint(line.getCount() - 1).getX()));
        }
        return s.toString();
    }

    @Test
    public void recorderTabShowsTheSignalAndDeletesItsFilesWithTheNextSave() {
        JTable records = Gui.all(Global.registratorPanel, JTable.class).get(0);
        assertEquals(2, records.getRowCount());
        // The span runs from 0 to the last sample's time, 12799/2560 = 4.9996 s, which formats as
        // 5.00; 4.9x is also accepted.
        assertTrue(spans(Global.registratorPanel), spans(Global.registratorPanel).matches("0.00-(4.9\\d|5.00) "));
        // The recorder's navigator has no tool tips: first, prior, next, last, delete.
        BzNavigator navigator = Gui.all(Global.registratorPanel, BzNavigator.class).get(0);
        // Child 2 of the navigator moves the selection to the next row, from 0 to 1.
        Gui.edt(() -> ((AbstractButton) navigator.getComponent(2)).doClick());
        assertEquals(1, records.getSelectedRow());

        Data.RegistratorItem item = (Data.RegistratorItem) Global.query.registratorList.getItem(1);
        File bin = new File(Global.getDataFileBinFileName(Global.dataFileName, item.signalId));
        assertTrue(bin.isFile());
        // Delete removes the recording from the data at once, but its bin file stays until the
        // next Save. After that Save, neither the bin file nor its packed form exists.
        Gui.edt(() -> ((AbstractButton) navigator.getComponent(4)).doClick());
        assertEquals(1, Global.data.registratorList.getCount());
        assertTrue(bin.isFile());
        Gui.edt(() -> Gui.item("Save").doClick());
        assertFalse(bin.exists());
        assertFalse(new File(Global.getDataFilePackedBinFileName(Global.dataFileName, item.signalId)).exists());

        // A time axis of more than a day parts the days from the hours.
        Chart.Marks marks = Gui.all(Global.registratorPanel, TimeChart.class).get(0).generateXMarks(null, 0, 30 * 3600, 800);
        StringBuilder labels = new StringBuilder();
        for (int i = 0; i < marks.getCount(); i++)
            labels.append(marks.get(i).getText()).append(' ');
        assertTrue(labels.toString(), labels.toString().contains(" 1:04:00:00 "));
    }

    @Test
    public void signalWindowShowsTheChosenPartAndSavesTheSignal() throws Exception {
        Gui.edt(() -> Gui.tip(Global.registratorPanel, "Show signal window").doClick());
        SignalFrame window = Global.signalFrame;
        assertEquals("Recorded signal", window.getTitle());
        Gui.edt(() -> {
            // The window holds more than one of each control panel, and the second pair sets the
            // shown part: start 1.0 s, duration 0.5 s, giving the span 1.00-1.50.
            Gui.all(window, T0ControlPanel.class).get(1).setTimeValue(1.0);
            Gui.all(window, DurationControlPanel.class).get(1).setTimeValue(0.5);
        });
        assertTrue(spans(window), spans(window).contains("1.00-1.50 "));

        // Only a "Save to file" button that is showing is taken; the filter skips any other button
        // with that text.
        AbstractButton save = Gui.all(window, JButton.class).stream()
                .filter(b -> "Save to file".equals(b.getText()) && b.isShowing()).findFirst().get();
        Gui.clickLater(save);
        File txt = new File(dir, "signal.txt");
        // A name without an extension is saved as signal.txt, with one value per line for the
        // whole 12800-sample signal, not only the shown half second.
        Gui.chooseFile(new File(dir, "signal"));
        Gui.edt(() -> {}); // the file is written when the chooser has closed
        List<String> lines = Files.readAllLines(txt.toPath());
        assertEquals(12800, lines.size());
        assertEquals(0.5f * Math.round(1000 * Math.sin(2 * Math.PI * 100 * 3 / 12800)), Float.parseFloat(lines.get(3)), 0);

        Gui.clickLater(save);
        File wav = new File(dir, "signal.wav");
        Gui.chooseFile(wav);
        Gui.edt(() -> {});
        // The offsets follow the standard RIFF/WAVE header layout. The sample rate is 2560,
        // samples are 16 bits wide, and the data holds 2·12800 bytes starting at byte 44.
        ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(b.array(), 0, 4));
        assertEquals(1, b.getShort(20)); // PCM
        assertEquals(1, b.getShort(22)); // mono
        assertEquals(2560, b.getInt(24));
        assertEquals(16, b.getShort(34));
        assertEquals(2 * 12800, b.getInt(40));
        // The .wav samples are the raw values without k1: sample 3 is 147.
        assertEquals(Math.round(1000 * Math.sin(2 * Math.PI * 100 * 3 / 12800)), b.getShort(44 + 2 * 3));

        // A .wav that cannot be written shows the save error.
        Gui.clickLater(save);
        // The folder "missing" does not exist, so the write fails and the Error dialog appears.
        Gui.chooseFile(new File(dir, "missing/signal.wav"));
        Gui.dialog("Error");
        Gui.answer("OK");
        // Hides the window so it does not stay on screen for the following tests.
        Gui.edt(() -> window.setVisible(false));
    }

    @Test
    public void calculationParametersKeepTheStoredSettingsAndStoreTheShownMeasure() {
        // The six parameters are static Globals that outlive the test, so they are saved here and
        // restored in the finally block.
        int[] defaults = { Global.registratorSpectrumParameterWindowType, Global.registratorSpectrumParameterSpectrumType,
                Global.registratorSpectrumParameterMeasureParam, Global.registratorSpectrumParameterLinesCount,
                Global.registratorSpectrumParameterRange, Global.registratorSpectrumParameterDumpsCount };
        try {
            Global.registratorSpectrumParameterWindowType = 2;
            Global.registratorSpectrumParameterSpectrumType = 1;
            Global.registratorSpectrumParameterMeasureParam = 3;
            Global.registratorSpectrumParameterLinesCount = 3;
            Global.registratorSpectrumParameterRange = 1;
            Global.registratorSpectrumParameterDumpsCount = 4;
            RegistratorSpectrumParametersPanel[] panel = new RegistratorSpectrumParametersPanel[1];
            // Building the panel on the EDT must leave the six stored values as they were: "2 1 3
            // 3 1 4".
            Gui.edt(() -> panel[0] = new RegistratorSpectrumParametersPanel());
            assertEquals("2 1 3 3 1 4", Global.registratorSpectrumParameterWindowType + " " + Global.registratorSpectrumParameterSpectrumType
                    + " " + Global.registratorSpectrumParameterMeasureParam + " " + Global.registratorSpectrumParameterLinesCount
                    + " " + Global.registratorSpectrumParameterRange + " " + Global.registratorSpectrumParameterDumpsCount);

            // The measure box keeps its second entry, displacement; for a recording of acceleration
            // that entry is velocity, and velocity is what is stored.
            Data.RegistratorItem acceleration = new Data.RegistratorItem();
            acceleration.measureParam = 1;
            acceleration.range = 2;
            Gui.edt(() -> panel[0].setCurrentItem(acceleration));
            assertEquals(2, Global.registratorSpectrumParameterMeasureParam);
        } finally {
            Global.registratorSpectrumParameterWindowType = defaults[0];
            Global.registratorSpectrumParameterSpectrumType = defaults[1];
            Global.registratorSpectrumParameterMeasureParam = defaults[2];
            Global.registratorSpectrumParameterLinesCount = defaults[3];
            Global.registratorSpectrumParameterRange = defaults[4];
            Global.registratorSpectrumParameterDumpsCount = defaults[5];
        }
    }

    @Test
    public void calculationShowsTheSpectrumOfThePartAndAddsIt() throws Exception {
        // The click is queued because the frame is not held in a Global. The test then waits for
        // it and finds it among all windows.
        Gui.clickLater(Gui.tip(Global.registratorPanel, "Calculate spectrum of the signal"));
        Gui.waitFor(() -> java.util.Arrays.stream(java.awt.Window.getWindows())
                .anyMatch(w -> w instanceof RegistratorSpectrumCalculateFrame && w.isShowing()));
        RegistratorSpectrumCalculateFrame frame = (RegistratorSpectrumCalculateFrame) java.util.Arrays
                .stream(java.awt.Window.getWindows()).filter(w -> w instanceof RegistratorSpectrumCalculateFrame).findFirst().get();
        // Defaults: range 100 Hz, 200 lines, one dump: 2 s of the 5 s recording.
        JButton calculate = Gui.button(frame, JButton.class, "Calculate");
        JButton add = Gui.button(frame, JButton.class, "Add");
        T0ControlPanel t0 = Gui.all(frame, T0ControlPanel.class).get(0);
        // The default part lasts 2 s, so starting at 3.5 s it would end at 5.5 s, past the
        // signal's 5 s end, and Calculate is disabled.
        Gui.edt(() -> t0.setTimeValue(3.5));
        assertFalse(calculate.isEnabled());
        // The part runs past the signal's end: at three quarters of the axis (5 s) the tool tip
        // gives the last sample.
        TimeChart part = Gui.all(frame, TimeChart.class).stream().filter(c -> c.getClass() == TimeChart.class).findFirst().get();
        // A mouse move three quarters of the way along the plotted width, between the margins,
        // falls at 3.5 + 0.75·2 = 5 s on the axis.
        Gui.edt(() -> part.dispatchEvent(new java.awt.event.MouseEvent(part, java.awt.event.MouseEvent.MOUSE_MOVED, 0, 0,
                part.getMarginLeft() + 3 * (part.getWidth() - part.getMarginLeft() - part.getMarginRight()) / 4, part.getHeight() / 2, 0, false)));
        java.lang.reflect.Field toolTip = TimeChart.class.getDeclaredField("m_strToolTip");
        toolTip.setAccessible(true);
        // The value is the last sample times k1: round(1000·sin(−2π·100/12800)) = −49, and −49·0.5
        // = −24.5.
        assertEquals("Y: -24.500", toolTip.get(part));
        // A start of 1.5 s ends the part at 3.5 s, inside the signal, so Calculate is enabled. Add
        // stays disabled until a spectrum has been calculated.
        Gui.edt(() -> t0.setTimeValue(1.5));
        assertTrue(calculate.isEnabled());
        assertFalse(add.isEnabled());

        Gui.edt(calculate::doClick);
        assertTrue(Global.spectrumFrame.isShowing());
        TriChart chart = Gui.all(Global.spectrumFrame, TriChart.class).stream().filter(TriChart::isShowing).findFirst().get();
        assertEquals(200, chart.getLines().get(0).getCount());
        Point2D peak = chart.getLines().get(0).getPoint(0);
        for (int i = 0; i < 200; i++)
            if (chart.getLines().get(0).getPoint(i).getY() > peak.getY())
                peak = chart.getLines().get(0).getPoint(i);
        // The largest line sits at the 20 Hz of the signal, within 0.5 Hz, and its height is about
        // k1 times the raw amplitude, 0.5·1000.
        assertEquals(20, peak.getX(), 0.5);
        // The decimation filter's ripple is about 10 % at 20 Hz.
        assertEquals(0.5 * 1000, peak.getY(), 60);

        Gui.edt(add::doClick);
        assertEquals(1, Global.data.spectrumList.getCount());
        Data.SpectrumItem added = (Data.SpectrumItem) Global.data.spectrumList.getItem(0);
        assertEquals(200, added.spectrum.length);
        assertEquals(1, SpectrumTabTest.table(0).getRowCount());
        // Second 1 matches the 10:00:00 recording moved by the part's 1.5 s start, with the
        // fraction dropped.
        assertEquals(1, added.date.get(java.util.Calendar.SECOND));
        // Add is disabled again until the next calculation.
        assertFalse(add.isEnabled());
        assertTrue(Global.dataFileEdited);

        // A second part: both spectra, which have no number, are listed.
        Gui.edt(() -> t0.setTimeValue(2.5));
        Gui.edt(calculate::doClick);
        Gui.edt(add::doClick);
        assertEquals(2, SpectrumTabTest.table(0).getRowCount());
    }
}
