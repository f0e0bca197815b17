/*
 * Drives export to Excel through the menus and windows with Gui and reads each written .xls back
 * with POI. Before every test, a new data file in its own folder receives one spectrum and one
 * registrator record of four samples from the instrument's file. A test then picks a tab or
 * window, chooses a file name, answers any contents dialog and waits in exported until the file
 * exists and the export dialog has gone. Expected cell values follow from the record's settings,
 * such as the spectrum's measureK of 0.01 and the registrator's k1 of 0.5.
 */
package com.dorteren.vibran2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;

import javax.swing.JButton;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.junit.Before;
import org.junit.Test;

/** Export to Excel from the tabs and the windows, read back with POI. */
public class ExcelTest {

    File dir;

    /**
     * Runs before each test, so each test starts on a new data file holding only these two
     * records.
     */
    @Before
    public void readRecords() throws Exception {
        dir = Gui.newDataFile("excel");
        Gui.readInstrument("product 1\nversion 0x221\nmodel 2\nobject english 1 Pump\n"
                + Gui.spectrumCell(1, 1, 0)
                + "registrator 2026-12-03 10:00:00 range=0 object=1 k1=0.5 param=2\nsignal 4 8 -12 16\n");
    }

    static HSSFSheet sheet(File file) throws Exception {
        // Only the first sheet is read; the stream closes here, while the workbook stays in
        // memory.
        try (FileInputStream in = new FileInputStream(file)) {
            return new HSSFWorkbook(in).getSheetAt(0);
        }
    }

    static int labelRow(HSSFSheet sheet, String label) {
        for (Row row : sheet) {
            Cell cell = row.getCell(1);
            // Labels are looked for in column 1 only, and the type check keeps numeric cells from
            // being read as strings.
            if (cell != null && cell.getCellType() == Cell.CELL_TYPE_STRING && label.equals(cell.getStringCellValue()))
                return row.getRowNum();
        }
        throw new AssertionError("no " + label);
    }

    /** Frequency and amplitude in the row under a spectrum's labels. */
    static double[] under(HSSFSheet sheet, String label) {
        Row next = sheet.getRow(labelRow(sheet, label) + 1);
        return new double[] { next.getCell(2).getNumericCellValue(), next.getCell(3).getNumericCellValue() };
    }

    /** The first two samples of a signal: from the label's row on, one a row in column 2. */
    static double[] samples(HSSFSheet sheet) {
        int row = labelRow(sheet, "Signal");
        return new double[] { sheet.getRow(row).getCell(2).getNumericCellValue(),
                sheet.getRow(row + 1).getCell(2).getNumericCellValue() };
    }

    /** Waits until the export has written the file and its dialog has closed. */
    static void exported(File file) {
        // waitFor polls this every 50 ms and fails after 20 s.
        Gui.waitFor(() -> file.isFile() && java.util.Arrays.stream(java.awt.Window.getWindows())
                .noneMatch(w -> w instanceof ExportToExcelDialog && w.isShowing()));
    }

    @Test
    public void descriptionIsExportedAndAnExistingFileIsOnlyReplacedWhenConfirmed() throws Exception {
        Gui.selectTab(0);
        Gui.edt(() -> Gui.all(Global.descriptionPanel, JTextArea.class).get(0).setText("first"));
        Gui.clickLater(Gui.item("Export to Excel..."));
        // A name given without an extension is saved as description.xls.
        Gui.chooseFile(new File(dir, "description"));
        File xls = new File(dir, "description.xls");
        exported(xls);
        // The description text is written to the first cell of the first row.
        assertEquals("first", sheet(xls).getRow(0).getCell(0).getStringCellValue());

        Gui.edt(() -> Gui.all(Global.descriptionPanel, JTextArea.class).get(0).setText("second"));
        Gui.clickLater(Gui.item("Export to Excel..."));
        Gui.chooseFile(xls);
        // Declining the overwrite must leave the file from the first export in place.
        Gui.answer("No");
        // An empty call on the event thread lets the events from the answer finish before the file
        // is read again.
        Gui.edt(() -> {});
        assertEquals("first", sheet(xls).getRow(0).getCell(0).getStringCellValue());

        Gui.clickLater(Gui.item("Export to Excel..."));
        Gui.chooseFile(xls);
        Gui.answer("Yes");
        // The file is polled until the new text appears; a read that fails while the file is being
        // written counts as not yet done.
        Gui.waitFor(() -> {
            try {
                return "second".equals(sheet(xls).getRow(0).getCell(0).getStringCellValue());
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void spectrumExportStartsEachAnalysisAtItsFirstLine() throws Exception {
        Gui.selectTab(1);
        Gui.clickLater(Gui.item("Export to Excel..."));
        Gui.chooseFile(new File(dir, "spectra"));
        // Only the four named boxes are checked, so the sheet holds the spectrum, both octave
        // analyses and the signal.
        Gui.contents("Export to Excel: spectra", "Spectrum", "1/1 octave", "1/3 octave", "Signal");
        File xls = new File(dir, "spectra.xls");
        exported(xls);
        HSSFSheet sheet = sheet(xls);
        Data.SpectrumItem item = (Data.SpectrumItem) Global.data.spectrumList.getItem(0);
        double[] first = under(sheet, "Spectrum");
        assertEquals(item.spectrum[0].frequency, first[0], 1e-6);
        // 0.5 is the first value of the cell's amplitudes line.
        assertEquals(0.5, first[1], 1e-6);
        assertEquals(item.octave1[0].amplitude, under(sheet, "1/1 octave")[1], 1e-6);
        assertEquals(item.octave3[0].frequency, under(sheet, "1/3 octave")[0], 1e-6);
        // The second sample is expected scaled by the cell's measureK of 0.01.
        assertEquals(0.01 * item.signal.get(1), samples(sheet)[1], 1e-3);
    }

    @Test
    public void spectrumTableOfManyRecordsIsExported() throws Exception {
        // These 320 records plus the one read before the test make 321. Counting rows from 0, the
        // blank row, the header, the records and the empty row end at index 323.
        for (int i = 0; i < 320; i++)
            MainFrameTest.addSpectrum(2000 + i, 0);
        // The data is queried again and the panel refreshed on the event thread, so that the table
        // lists the added records before the export.
        Gui.edt(() -> {
            Gui.frame.queryData();
            Global.spectrumPanel.dataChanged();
        });
        Gui.selectTab(1);
        Gui.clickLater(Gui.item("Export to Excel..."));
        Gui.chooseFile(new File(dir, "many"));
        // No box is named, so every contents option is unchecked.
        Gui.contents("Export to Excel: spectra");
        File xls = new File(dir, "many.xls");
        exported(xls);
        // A blank first row, the header, the 321 records and the empty row after them.
        assertEquals(323, sheet(xls).getLastRowNum());
    }

    @Test
    public void recorderExportWritesTheSignal() throws Exception {
        Gui.selectTab(2);
        Gui.clickLater(Gui.item("Export to Excel..."));
        Gui.chooseFile(new File(dir, "recorder"));
        Gui.contents("Export to Excel: recorder", "Signal");
        File xls = new File(dir, "recorder.xls");
        exported(xls);
        double[] first = samples(sheet(xls));
        // These are the record's samples 4 and 8, scaled by its k1 of 0.5.
        assertEquals(0.5 * 4, first[0], 1e-6);
        assertEquals(0.5 * 8, first[1], 1e-6);
    }

    @Test
    public void signalWindowExportsTheChosenPart() throws Exception {
        Gui.selectTab(2);
        Gui.edt(() -> Gui.tip(Global.registratorPanel, "Show signal window").doClick());
        // 4 samples at 256 a second: from the second, for two samples (the controls round down).
        Gui.edt(() -> {
            Gui.all(Global.signalFrame, T0ControlPanel.class).stream().filter(T0ControlPanel::isShowing).findFirst().get()
                    .setTimeValue(1.5 / 256);
            Gui.all(Global.signalFrame, DurationControlPanel.class).stream().filter(DurationControlPanel::isShowing).findFirst()
                    .get().setTimeValue(2.5 / 256);
        });
        Gui.clickLater(Gui.all(Global.signalFrame, JButton.class).stream()
                .filter(b -> "Export to Excel".equals(b.getText()) && b.isShowing()).findFirst().get());
        Gui.chooseFile(new File(dir, "part"));
        File xls = new File(dir, "part.xls");
        exported(xls);
        HSSFSheet sheet = sheet(xls);
        // 1.5 samples round down to a start at sample 1, and 2.5 round down to a length of 2. That
        // gives 8 and -12, each times 0.5, in rows 1 and 2 below the first row, and nothing in row
        // 3.
        assertEquals(0.5 * 8, sheet.getRow(1).getCell(1).getNumericCellValue(), 1e-6);
        assertEquals(0.5 * -12, sheet.getRow(2).getCell(1).getNumericCellValue(), 1e-6);
        assertTrue(sheet.getRow(3) == null || sheet.getRow(3).getCell(1) == null);
        Gui.edt(() -> Global.signalFrame.setVisible(false));

        // A part of more samples than a sheet has rows fails with the error message.
        Gui.readInstrument("product 1\nversion 0x221\nmodel 2\nregistrator 2026-12-04 10:00:00 range=0 object=1 k1=0.5 param=2\nsignal"
                + Gui.samples(70000, 10, 1000) + "\n");
        JTable records = Gui.all(Global.registratorPanel, JTable.class).get(0);
        // The table may order its rows differently from the list, so the record is found by its
        // length and its row is converted to view order.
        Gui.selectRecord(records, Global.query.registratorList, item -> ((Data.RegistratorItem) item).signalLength == 70000);
        Gui.edt(() -> Gui.tip(Global.registratorPanel, "Show signal window").doClick());
        Gui.edt(() -> {
            Gui.all(Global.signalFrame, T0ControlPanel.class).stream().filter(T0ControlPanel::isShowing).findFirst().get()
                    .setTimeValue(0);
            Gui.all(Global.signalFrame, DurationControlPanel.class).stream().filter(DurationControlPanel::isShowing).findFirst()
                    .get().setTimeValue(70000 / 256.0);
        });
        Gui.clickLater(Gui.all(Global.signalFrame, JButton.class).stream()
                .filter(b -> "Export to Excel".equals(b.getText()) && b.isShowing()).findFirst().get());
        Gui.chooseFile(new File(dir, "long"));
        Gui.dialog("Export error");
        Gui.answer("OK");
        // The failed export must not leave a file behind.
        assertFalse(new File(dir, "long.xls").exists());
        Gui.edt(() -> Global.signalFrame.setVisible(false));
    }

    @Test
    public void spectrumWindowExportsTheAnalysisOfItsTab() throws Exception {
        Gui.selectTab(1);
        Gui.edt(() -> Gui.tip(Global.spectrumPanel, "Show spectrum window").doClick());
        JTabbedPane tabs = Gui.all(Global.spectrumFrame, JTabbedPane.class).get(0);
        Data.SpectrumItem item = (Data.SpectrumItem) Global.data.spectrumList.getItem(0);
        Spectrum[][] analyses = { item.spectrum, item.octave1, item.octave3 };
        // Tabs 0, 1 and 2 show the spectrum, the 1/1 octave and the 1/3 octave, matched to
        // analyses by index.
        for (int tab = 0; tab < 3; tab++) {
            int index = tab;
            Gui.edt(() -> tabs.setSelectedIndex(index));
            Gui.clickLater(Gui.all(Global.spectrumFrame, JButton.class).stream()
                    .filter(b -> "Export to Excel".equals(b.getText()) && b.isShowing()).findFirst().get());
            File xls = new File(dir, "tab" + tab + ".xls");
            Gui.chooseFile(xls);
            exported(xls);
            HSSFSheet sheet = sheet(xls);
            assertEquals(analyses[tab][0].frequency, sheet.getRow(1).getCell(0).getNumericCellValue(), 1e-6);
            assertEquals(analyses[tab][0].amplitude, sheet.getRow(1).getCell(1).getNumericCellValue(), 1e-6);
            // Lines start at row 1, so a last row index of length + 1 means one row follows the
            // final line.
            assertEquals(analyses[tab].length, sheet.getLastRowNum() - 1);
        }
        Gui.edt(() -> Global.spectrumFrame.setVisible(false));
    }
}
