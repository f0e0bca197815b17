/*
 * Runs the main window's data-file jobs through its menus and dialogs: new, save, close, reopen,
 * open, save as, query, delete and summary. The frame starts once for the class. Before each test
 * the date filter is switched off and any open file is closed, so every test starts with no data
 * file and a new temporary folder. Some tests add records or set read counters directly in Global.
 * They then check both the widgets and the Global flags dataFileOpened and dataFileEdited.
 */
package com.dorteren.vibran2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.GregorianCalendar;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The data-file jobs of the main window, used through its menus and dialogs. */
public class MainFrameTest {

    /**
     * A new temporary folder for each test keeps one test's files from clashing with another's
     * names.
     */
    File dir;

    @BeforeClass
    public static void start() {
        Gui.startMainFrame();
    }

    @Before
    public void closeAndMakeFolder() throws Exception {
        dir = Files.createTempDirectory("vibran").toFile();
        // With the date filter off, the query test's first queryData lists both added records,
        // from 2020 and 2024.
        Global.calendarFilterEnabled = false;
        Gui.closeFile();
    }

    static JMenuItem item(String text) {
        return Gui.item(text);
    }

    File newFile(String name) {
        return Gui.newFile(dir, name);
    }

    static JTextArea descriptionArea() {
        return Gui.all(Global.descriptionPanel, JTextArea.class).get(0);
    }

    static void selectTab(int index) {
        Gui.selectTab(index);
    }

    /**
     * Appends a spectrum dated 15 January of the given year at 10:00 (calendar month 0 is January)
     * straight to Global.data, using the same object id for English and Russian. Such records are
     * listed only after queryData rebuilds Global.query.
     */
    static void addSpectrum(int year, int objRus) {
        Data.SpectrumItem item = new Data.SpectrumItem();
        item.date = new GregorianCalendar(year, 0, 15, 10, 0, 0);
        item.objRus = objRus;
        item.objEng = objRus;
        Global.data.spectrumList.add(item);
    }

    @Test
    public void newSaveCloseReopenKeepsTheDescription() throws Exception {
        // A new file writes the .xml and creates a .bin folder beside it. Save stays disabled
        // until something is edited.
        File xml = newFile("survey");
        assertTrue(xml.isFile());
        assertTrue(new File(dir, "survey.bin").isDirectory());
        assertFalse(item("Save").isEnabled());

        Gui.edt(() -> descriptionArea().setText("Pump 3, north bearing"));
        assertTrue(item("Save").isEnabled());
        // The menu Save clears dataFileEdited. A separate Data instance then loads the .xml to
        // prove that the description reached the disk.
        Gui.edt(() -> item("Save").doClick());
        assertFalse(Global.dataFileEdited);
        Data saved = new Data();
        assertTrue(saved.load(xml.getAbsolutePath()));
        assertEquals("Pump 3, north bearing", saved.description.text);

        Gui.edt(() -> item("Close").doClick());
        assertFalse(Global.dataFileOpened);
        assertEquals("", descriptionArea().getText());

        // After closing, a menu item whose text is the file's absolute path reopens the file.
        Gui.edt(() -> item(xml.getAbsolutePath()).doClick());
        assertTrue(Global.dataFileOpened);
        assertEquals("Pump 3, north bearing", descriptionArea().getText());
    }

    @Test
    public void openAndSaveAsCopyTheFileAndItsBinFolder() throws Exception {
        File first = newFile("first");
        // Puts a two-byte file named 7 in the bin folder, so a later step can check that Save as
        // copies the folder's contents.
        Files.write(new File(dir, "first.bin/7").toPath(), new byte[] {1, 2});
        Gui.edt(() -> descriptionArea().setText("copied"));
        // Closing an edited file asks whether to save it. Answering Yes saves before closing,
        // which is why the reopened file shows "copied".
        Gui.clickLater(item("Close"));
        Gui.answer("Yes");
        Gui.waitFor(() -> !Global.dataFileOpened);

        Gui.clickLater(item("Open..."));
        Gui.chooseFile(first);
        Gui.waitFor(() -> Global.dataFileOpened);
        assertEquals("copied", descriptionArea().getText());

        Gui.clickLater(item("Save as..."));
        // The chooser is given the name without an extension, and the result is second.xml.
        Gui.chooseFile(new File(dir, "second"));
        File second = new File(dir, "second.xml");
        // Save as has finished once dataFileName holds the new .xml path and the edit flag is
        // cleared.
        Gui.waitFor(() -> Global.dataFileName.equals(second.getAbsolutePath()) && !Global.dataFileEdited);
        Gui.edt(() -> {}); // the file is saved in the same event
        Data copy = new Data();
        assertTrue(copy.load(second.getAbsolutePath()));
        assertEquals("copied", copy.description.text);
        assertTrue(new File(dir, "second.bin/7").isFile());
        // Saving leaves no handle open on the data file.
        assertFalse(openInThisProcess(second));

        // The current file's name without its .xml is a plain Save, which keeps the bin folder.
        Gui.edt(() -> descriptionArea().setText("saved again"));
        Gui.clickLater(item("Save as..."));
        Gui.chooseFile(new File(dir, "second"));
        Gui.waitFor(() -> !Global.dataFileEdited);
        assertTrue(new File(dir, "second.bin/7").isFile());
    }

    /**
     * Lists /proc/self/fd, a Linux view in which each entry is a symbolic link to whatever that
     * descriptor has open, and compares each link's target with the file's path. Entries that
     * close or cannot be read between listing and reading throw IOException and are skipped.
     */
    static boolean openInThisProcess(File file) throws java.io.IOException {
        try (java.nio.file.DirectoryStream<java.nio.file.Path> fds = Files.newDirectoryStream(new File("/proc/self/fd").toPath())) {
            for (java.nio.file.Path fd : fds)
                try {
                    if (Files.readSymbolicLink(fd).equals(file.toPath()))
                        return true;
                } catch (java.io.IOException gone) {
                }
        }
        return false;
    }

    @Test
    public void queryShowsOnlyTheRecordsInTheDateRange() {
        newFile("query");
        addSpectrum(2020, 0);
        addSpectrum(2024, 0);
        // queryData is run on the EDT to rebuild Global.query from the two added records.
        Gui.edt(() -> Gui.frame.queryData());
        assertEquals(2, Global.query.spectrumList.getCount());

        Gui.clickLater(item("Query..."));
        JDialog d = Gui.dialog("Query...");
        Gui.edt(() -> {
            // Switches on the date filter and puts 1 January 2023 in the first date field. The
            // 2020 record falls before that date and the 2024 record after it, so only one record
            // remains.
            Gui.button(d, JCheckBox.class, "Filter by date and time").setSelected(true);
            Gui.all(d, JTextField.class).get(0).setText(Global.dateToStr(new GregorianCalendar(2023, 0, 1)));
        });
        Gui.answer("OK");
        Gui.waitFor(() -> !d.isShowing());
        Gui.edt(() -> {});
        assertEquals(1, Global.query.spectrumList.getCount());
        assertEquals(2024, Global.query.spectrumList.getItem(0).date.get(GregorianCalendar.YEAR));
        // Applying a query counts as an edit of the file.
        assertTrue(Global.dataFileEdited);
    }

    @Test
    public void deleteRemovesTheShownRecordsOfTheTab() {
        newFile("delete");
        addSpectrum(2020, 0);
        addSpectrum(2024, 0);
        Gui.edt(() -> Gui.frame.queryData());
        // Delete acts on the records shown in the selected tab; tab 1 shows both spectra, so the
        // data list empties.
        selectTab(1);
        Gui.clickLater(item("Delete"));
        Gui.answer("Yes");
        Gui.waitFor(() -> Global.data.spectrumList.getCount() == 0);
        Gui.edt(() -> {});
        assertTrue(Global.dataFileEdited);
        // Returns to tab 0, so the following test starts on the first tab.
        selectTab(0);
    }

    @Test
    public void summaryShowsTheCountsOfTheLastRead() {
        // The counters are set directly. The summary's spectrum row shows read, added and matched
        // in that order: "Spectra|5|3|2|".
        Global.spectrumRead = 5;
        Global.spectrumAdded = 3;
        Global.spectrumMatched = 2;
        Gui.clickLater(item("Summary"));
        JDialog d = Gui.dialog("Summary");
        StringBuilder texts = new StringBuilder();
        for (JLabel l : Gui.all(d, JLabel.class))
            texts.append(l.getText()).append('|');
        assertTrue(texts.toString(), texts.toString().contains("Spectra|5|3|2|"));
        Gui.answer("Close");
    }
}
