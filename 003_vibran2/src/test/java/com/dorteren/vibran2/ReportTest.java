/*
 * Drives the program's report and print previews through its Swing dialogs and checks each page by
 * painting it into an image and counting the pixels of one exact colour. readRecords gives every
 * test a new data file with two spectrum records and one recorder record. Most tests then pick a
 * tab, press Report..., tick the contents in the contents dialog and take the preview from
 * preview(). pageCount, page and pixels all look inside that dialog, at its first JSpinner or its
 * PrintPreview panel. close hides the dialog so that a later search for a preview does not land on
 * it. The print test adds a proxy print service that keeps the page ranges of each job handed to
 * it.
 */
package com.dorteren.vibran2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.PageRanges;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import org.junit.Before;
import org.junit.Test;

/** Report previews built and painted from the data read from the stand-in, and printing from them. */
public class ReportTest {

    /**
     * Hides any dialog still showing, then fills a new data file with two spectrum records of
     * object 1 and one recorder record.
     */
    @Before
    public void readRecords() throws Exception {
        // A preview left open by a failed test would be taken for the next one.
        for (java.awt.Window w : java.awt.Window.getWindows())
            if (w instanceof JDialog && w.isShowing())
                Gui.edt(() -> w.setVisible(false));
        Gui.newDataFile("report");
        // The newer spectrum (100 Hz), shown first, has octaves; the older one (10 kHz) has none.
        Gui.readInstrument("product 1\nversion 0x221\nmodel 2\nobject english 1 Pump\n" + Gui.spectrumCell(2, 1, 0) + Gui.spectrumCell(1, 1, 2)
                + "registrator 2026-12-03 10:00:00 range=0 object=1 k1=0.5 param=2\nsignal" + Gui.samples(256, 5, 1000) + "\n");
    }

    /** The preview, once it has built its pages (when its window opened). */
    static JDialog preview() {
        JDialog preview = Gui.dialog("Print preview");
        // The first spinner of the dialog is the page number, and its model's maximum is the page
        // count.
        JSpinner spinner = Gui.all(preview, JSpinner.class).get(0);
        // The maximum stays null until the preview sets it, so this wait ends only once the pages
        // exist.
        Gui.waitFor(() -> ((SpinnerNumberModel) spinner.getModel()).getMaximum() != null);
        Gui.edt(() -> {});
        return preview;
    }

    static int pageCount(JDialog preview) {
        // Pages are numbered from 1, so the spinner's maximum is the count: a two-page report
        // gives 2.
        return (Integer) ((SpinnerNumberModel) Gui.all(preview, JSpinner.class).get(0).getModel()).getMaximum();
    }

    static int page(JDialog preview) {
        // The page now shown, counted from 1: Next page from the first page gives 2.
        return (Integer) Gui.all(preview, JSpinner.class).get(0).getValue();
    }

    /** Paints the shown page as the preview does and counts the pixels of a colour. */
    static int pixels(JDialog preview, Color color) {
        // The page view is the first panel in the dialog whose class's simple name is
        // PrintPreview.
        JPanel page = Gui.all(preview, JPanel.class).stream()
                .filter(p -> p.getClass().getSimpleName().equals("PrintPreview")).findFirst().get();
        // A one-element array, because the lambda passed to Gui.edt cannot assign a local of this
        // method.
        int[] count = new int[1];
        Gui.edt(() -> {
            Dimension size = page.getPreferredSize();
            // The image takes the panel's preferred size, which the page-setup test expects to be
            // wider than tall in landscape.
            BufferedImage image = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            page.paint(g);
            g.dispose();
            // Only exact matches count, so an edge pixel blended by antialiasing is left out; the
            // tests therefore compare with loose thresholds such as more than 100.
            for (int x = 0; x < size.width; x++)
                for (int y = 0; y < size.height; y++)
                    if (image.getRGB(x, y) == color.getRGB())
                        count[0]++;
        });
        return count[0];
    }

    static void close(JDialog preview) {
        // Hiding is enough here; readRecords also hides any preview that a failed test left
        // showing.
        Gui.edt(() -> preview.setVisible(false));
    }

    @Test
    public void descriptionReportShowsItsText() {
        Gui.selectTab(0);
        // The two lines typed into the description tab's first text area are what the one-page
        // report must draw, as more than 200 black pixels.
        Gui.edt(() -> Gui.all(Global.descriptionPanel, JTextArea.class).get(0).setText("Line one\nLine two"));
        Gui.clickLater(Gui.item("Report..."));
        JDialog preview = preview();
        assertEquals(1, pageCount(preview));
        assertTrue(pixels(preview, Color.BLACK) > 200);
        close(preview);
    }

    /**
     * Opens the spectra report with the given contents, requires one page and returns its red
     * pixel count, taken as the octave bars; the preview is closed before it returns.
     */
    static int octaveBars(String... contents) {
        Gui.selectTab(1);
        Gui.clickLater(Gui.item("Report..."));
        Gui.contents("Report: spectra", contents);
        JDialog preview = preview();
        assertEquals(1, pageCount(preview));
        int bars = pixels(preview, Color.RED);
        close(preview);
        return bars;
    }

    @Test
    public void spectrumReportShowsEachRecordsOwnOctaves() {
        // The query keeps only the newer record, which has octaves.
        Global.calendarFilterEnabled = true;
        // GregorianCalendar counts months from 0, so 11 is December: only records from 2 December
        // 2026 on pass.
        Global.dateFrom = new java.util.GregorianCalendar(2026, 11, 2);
        Gui.edt(() -> Gui.frame.queryData());
        int bars = octaveBars("1/1 octave chart", "All records");
        assertTrue(bars > 100);

        // Both records on one page: the one without octaves adds an empty chart, not the bars again.
        Global.calendarFilterEnabled = false;
        Gui.edt(() -> Gui.frame.queryData());
        // The same red count as with the newer record alone shows that the older record's chart
        // added no bars.
        assertEquals(bars, octaveBars("1/1 octave chart", "All records"));
    }

    @Test
    public void spectrumReportPutsEachMeasureOnANewPageAndPagesAndZooms() {
        Gui.selectTab(1);
        Gui.clickLater(Gui.item("Report..."));
        // With each measurement on a new page and all records, the two spectrum records make two
        // pages.
        Gui.contents("Report: spectra", "Spectrum table", "1/1 octave chart", "Each measurement on a new page", "All records");
        JDialog preview = preview();
        assertEquals(2, pageCount(preview));
        assertTrue(Gui.all(preview, JLabel.class).stream().anyMatch(l -> "of".equals(l.getText())));
        assertTrue(pixels(preview, Color.RED) > 100);
        // The velocity record's table row is labelled "Velocity, mm/s" (text 2508).
        int black = pixels(preview, Color.BLACK);
        // Blanking text 2508 must lower the black count, which shows that the table's label is
        // taken from the language resource when the page is painted; the finally puts the text
        // back for later tests.
        String velocity = Global.getResourceText(2508);
        Global.languageResource.setValue("2508", "");
        try {
            assertTrue(pixels(preview, Color.BLACK) < black);
        } finally {
            Global.languageResource.setValue("2508", velocity);
        }
        Gui.edt(() -> Gui.tip(preview, "Next page").doClick());
        assertEquals(2, page(preview));
        // Page 2 holds the older record, which has no octaves, so no red may appear.
        assertEquals(0, pixels(preview, Color.RED));
        Gui.edt(() -> Gui.tip(preview, "First page").doClick());
        assertEquals(1, page(preview));

        JComboBox<?> zoom = Gui.all(preview, JComboBox.class).get(0);
        String before = zoom.getEditor().getItem().toString();
        Gui.edt(() -> Gui.tip(preview, "Zoom in").doClick());
        // Zoom in raises the number in the zoom box by 25, so 100 would become 125.
        assertEquals(Integer.parseInt(before) + 25, Integer.parseInt(zoom.getEditor().getItem().toString()));
        close(preview);

        // Without "All records" only the selected record: the older one, which has no octaves.
        Gui.edt(() -> SpectrumTabTest.table(0).setRowSelectionInterval(1, 1));
        Gui.clickLater(Gui.item("Report..."));
        Gui.contents("Report: spectra", "Spectrum table", "1/1 octave chart", "Each measurement on a new page");
        JDialog selected = preview();
        // One record gives one page, even with each measurement on a new page.
        assertEquals(1, pageCount(selected));
        assertEquals(0, pixels(selected, Color.RED));
        close(selected);
    }

    @Test
    public void recorderReportDrawsTheSignalOfAllOrOfTheSelectedRecord() throws Exception {
        // A second recorder record, of 4 December; together with the one from readRecords, the
        // report of all records has two pages.
        Gui.readInstrument("product 1\nversion 0x221\nmodel 2\nregistrator 2026-12-04 10:00:00 range=0 object=1 k1=0.5 param=2\nsignal"
                + Gui.samples(256, 20, 1000) + "\n");
        Gui.selectTab(2);
        Gui.clickLater(Gui.item("Report..."));
        Gui.contents("Report: recorder", "Signal chart", "Each measurement on a new page", "All records");
        JDialog preview = preview();
        assertEquals(2, pageCount(preview));
        assertTrue(pixels(preview, Color.BLUE) > 100);
        Gui.edt(() -> Gui.tip(preview, "Next page").doClick());
        int second = pixels(preview, Color.BLUE);
        close(preview);

        // Row 1 selected and All records left out, so the report holds that row's record alone.
        Gui.edt(() -> Gui.all(Global.registratorPanel, JTable.class).get(0).setRowSelectionInterval(1, 1));
        Gui.clickLater(Gui.item("Report..."));
        Gui.contents("Report: recorder", "Signal chart", "Each measurement on a new page");
        JDialog selected = preview();
        assertEquals(1, pageCount(selected));
        // Its page must paint as many blue pixels as page 2 of the all-records report did, so row
        // 1 is the record that report put second.
        assertEquals(second, pixels(selected, Color.BLUE));
        close(selected);
    }

    /** Black pixels of the second page of the report of the record of that day, with its signal table only. */
    static int secondTablePage(JTable table, Data.List shown, int day, String title, String contents) {
        // Selects the shown record whose day of month equals day.
        Gui.selectRecord(table, shown, item -> item.date.get(java.util.Calendar.DAY_OF_MONTH) == day);
        Gui.clickLater(Gui.item("Report..."));
        Gui.contents(title, contents);
        JDialog preview = preview();
        // The report's page 2 holds the rest of the signal table, beyond the first page.
        Gui.edt(() -> Gui.tip(preview, "Next page").doClick());
        int black = pixels(preview, Color.BLACK);
        close(preview);
        return black;
    }

    @Test
    public void signalTablesGoOnWithTheirOwnSamplesOnTheNextPage() throws Exception {
        // Two records of each kind that differ only in their first ten samples, which the first page shows.
        String rest = " 1000".repeat(1014);
        // Each signal starts with 10 samples, 1000 in the first record and 0 in the second, then
        // 1014 samples of 1000, giving 1024 in all.
        String[] first = { " 1000".repeat(10), " 0".repeat(10) };
        StringBuilder text = new StringBuilder("product 1\nversion 0x221\nmodel 2\n");
        // Record k (days 5 and 6) gets a spectrum cell and a recorder cell, both with the same
        // signal.
        for (int k = 0; k < 2; k++)
            text.append("spectrum 2026-12-0" + (5 + k) + " 10:00:00 number=" + (5 + k) + " object=1 param=2 range=0 window=2 type=0 "
                    + "dumps=1 measureK=0.01 overlapping=0 lines=2 squareAverageV=3.5 squareAverageS=1.2 sensor=1\nsignal"
                    + first[k] + rest + "\nregistrator 2026-12-0" + (5 + k) + " 10:00:00 range=0 object=1 k1=0.5 param=2\nsignal"
                    + first[k] + rest + "\n");
        Gui.readInstrument(text.toString());
        Gui.selectTab(1);
        JTable spectra = SpectrumTabTest.table(0);
        // The pages' headers differ by a digit of the date; a row of other samples differs by hundreds of pixels.
        assertEquals(secondTablePage(spectra, Global.query.spectrumList, 5, "Report: spectra", "Signal table"),
                secondTablePage(spectra, Global.query.spectrumList, 6, "Report: spectra", "Signal table"), 50);
        Gui.selectTab(2);
        JTable recordings = Gui.all(Global.registratorPanel, JTable.class).get(0);
        assertEquals(secondTablePage(recordings, Global.query.registratorList, 5, "Report: recorder", "Signal table"),
                secondTablePage(recordings, Global.query.registratorList, 6, "Report: recorder", "Signal table"), 50);
    }

    /** A print service that keeps the page ranges of the jobs handed to it; found where no printer is set up. */
    static List<PageRanges> printService() {
        // The test is skipped where a default print service exists, so a job never reaches a real
        // printer.
        org.junit.Assume.assumeTrue("a printer is set up", PrintServiceLookup.lookupDefaultPrintService() == null);
        List<PageRanges> ranges = new ArrayList<>();
        // One handler serves both the service proxy and every job proxy it creates.
        InvocationHandler handler = new InvocationHandler() {
            public Object invoke(Object proxy, Method m, Object[] args) {
                switch (m.getName()) {
                case "getName":
                    return "test";
                case "createPrintJob":
                    // The job is a proxy with this same handler, so its print call comes back to
                    // the print case below.
                    return Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { DocPrintJob.class }, this);
                case "print":
                    // DocPrintJob.print takes the document and the attribute set; the set's
                    // PageRanges, or null if it has none, is kept.
                    ranges.add((PageRanges) ((PrintRequestAttributeSet) args[1]).get(PageRanges.class));
                    return null;
                // Identity equality and a fixed hash code let the lookup store and compare the
                // proxy.
                case "equals":
                    return proxy == args[0];
                case "hashCode":
                    return 0;
                default:
                    // Every query whose name starts with is answers true, such as whether a
                    // flavour or attribute is supported; every other call gives null.
                    return m.getName().startsWith("is") ? Boolean.TRUE : null;
                }
            }
        };
        // Registered with PrintServiceLookup, so the program can find it when it looks up print
        // services.
        PrintServiceLookup.registerService((PrintService) Proxy.newProxyInstance(ReportTest.class.getClassLoader(),
                new Class<?>[] { PrintService.class }, handler));
        return ranges;
    }

    @Test
    public void printAsksForThePagesWithoutFailingOnAnOpenRange() {
        List<Throwable> uncaught = new ArrayList<>();
        // Exceptions that no handler catches, on any thread including the event thread, are
        // collected, and the list must stay empty.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> uncaught.add(e));
        List<PageRanges> printed = printService();
        Gui.selectTab(1);
        Gui.clickLater(Gui.item("Report..."));
        Gui.contents("Report: spectra", "1/1 octave chart", "Each measurement on a new page", "All records");
        JDialog preview = preview();
        // Pages from and to as the user types them: an empty start, an empty end, then both set to
        // 2.
        for (String[] range : new String[][] { { "", "2" }, { "2", "" }, { "2", "2" } }) {
            Gui.clickLater(Gui.tip(preview, "Print"));
            JDialog pages = Gui.dialog("Print");
            Gui.edt(() -> {
                Gui.button(pages, JRadioButton.class, "Pages from").setSelected(true);
                Gui.all(pages, JTextField.class).get(0).setText(range[0]);
                Gui.all(pages, JTextField.class).get(1).setText(range[1]);
            });
            Gui.answer("OK");
            Gui.waitFor(() -> !pages.isShowing());
            Gui.edt(() -> {});
        }
        // Printing can finish after the Print dialog has closed, so the test waits for all three
        // jobs.
        Gui.waitFor(() -> printed.size() == 3);
        assertEquals(new ArrayList<>(), uncaught);
        // An empty start becomes 1, giving 1-2; an empty end runs open to Integer.MAX_VALUE; 2 to
        // 2 is page 2 alone.
        assertEquals(java.util.Arrays.asList(new PageRanges("1-2"), new PageRanges(2, Integer.MAX_VALUE), new PageRanges(2)), printed);
        close(preview);
    }

    @Test
    public void pageSetupIsKeptAndUsedByTheNextPreview() {
        PageFormat portrait = Global.getPageFormat();
        // A copy, so that portrait still holds the format to restore.
        PageFormat landscape = (PageFormat) portrait.clone();
        landscape.setOrientation(PageFormat.LANDSCAPE);
        try {
            Global.setPageFormat(landscape);
            Global.save();
            // Cleared before load, so the asserts below read the format that load set.
            Global.pageFormat = null;
            Global.load();
            assertEquals(PageFormat.LANDSCAPE, Global.getPageFormat().getOrientation());
            // Landscape swaps the imageable area: its width equals portrait's height, within 0.01.
            assertEquals(portrait.getImageableHeight(), Global.getPageFormat().getImageableWidth(), 0.01);

            Gui.selectTab(0);
            Gui.edt(() -> Gui.all(Global.descriptionPanel, JTextArea.class).get(0).setText("Landscape"));
            Gui.clickLater(Gui.item("Report..."));
            JDialog preview = preview();
            JPanel page = Gui.all(preview, JPanel.class).stream()
                    .filter(p -> p.getClass().getSimpleName().equals("PrintPreview")).findFirst().get();
            assertTrue(page.getPreferredSize().width > page.getPreferredSize().height);
            close(preview);
        } finally {
            // Portrait is set and saved again even when an assert fails, so later tests and the
            // saved settings get it back.
            Global.setPageFormat(portrait);
            Global.save();
        }
    }

    @Test
    public void signalAndSpectrumWindowsPrintTheirChart() {
        Gui.selectTab(1);
        Gui.edt(() -> Gui.tip(Global.spectrumPanel, "Show spectrum window").doClick());
        Gui.edt(() -> Gui.all(Global.spectrumFrame, javax.swing.JTabbedPane.class).get(0).setSelectedIndex(1));
        // Of the window's Print buttons, the first one showing is pressed, which is the one on the
        // selected tab.
        Gui.clickLater(Gui.all(Global.spectrumFrame, JButton.class).stream()
                .filter(b -> "Print".equals(b.getText()) && b.isShowing()).findFirst().get());
        JDialog preview = preview();
        assertEquals(1, pageCount(preview));
        assertTrue(pixels(preview, Color.RED) > 100);
        close(preview);
        Gui.edt(() -> Global.spectrumFrame.setVisible(false));

        Gui.edt(() -> Gui.tip(Global.spectrumPanel, "Show signal window").doClick());
        Gui.edt(() -> Gui.all(Global.signalFrame, DurationControlPanel.class).stream()
                .filter(DurationControlPanel::isShowing).findFirst().get().setTimeValue(0.5));
        Gui.clickLater(Gui.all(Global.signalFrame, JButton.class).stream()
                .filter(b -> "Print".equals(b.getText()) && b.isShowing()).findFirst().get());
        preview = preview();
        assertEquals(1, pageCount(preview));
        assertTrue(pixels(preview, Color.BLUE) > 100);
        close(preview);
        Gui.edt(() -> Global.signalFrame.setVisible(false));
    }
}
