/*
 * Drives the main window's Help and Options menus from start to finish, starting the frame once
 * for the whole class. The file named by VIBRAN_OPENED records each opened document as a
 * "folder|file" line, and the tests read it to check what was opened. The language test switches
 * to Russian and switches back to English in a finally block, because other tests find menu items
 * by their English captions.
 */
package com.dorteren.vibran2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTabbedPane;

import org.junit.BeforeClass;
import org.junit.Test;

/** Help > User guide and About, and Options > Language. */
public class HelpAndLanguageTest {

    /**
     * System.getenv returns null when the variable is unset, and new File(null) then throws, so
     * the class cannot load without VIBRAN_OPENED.
     */
    static final File OPENED = new File(System.getenv("VIBRAN_OPENED"));

    @BeforeClass
    public static void start() {
        Gui.startMainFrame();
        // Deleting the record first gives it length 0, so the first opened() call waits for a
        // fresh write and never reads an earlier run's lines.
        OPENED.delete();
    }

    /**
     * Blocks until the record has content, then returns every line of it. The second opening in
     * the guide test is looked for among all lines, not only the first.
     */
    static List<String> opened() throws Exception {
        Gui.waitFor(() -> OPENED.length() > 0);
        return Files.readAllLines(OPENED.toPath());
    }

    @Test
    public void userGuideIsOpenedWithTheDesktopsOpener() throws Exception {
        assertTrue(new File("vibran.pdf").isFile());
        Gui.edt(() -> Gui.item("User guide").doClick());
        // The guide is opened by its relative name with the working folder, so the line is
        // "<user.dir>|vibran.pdf".
        assertEquals(System.getProperty("user.dir") + "|vibran.pdf", opened().get(0));

        File dir = Files.createTempDirectory("guide").toFile();
        // Opening a document in a new temporary folder succeeds and should add the line "<temp
        // folder>|notes.pdf".
        assertTrue(CommandCaller.execute("notes.pdf", null, dir.getAbsolutePath()));
        // The lambda catches exceptions because opened() declares Exception and the wait condition
        // cannot throw it; it reports false until the line appears.
        Gui.waitFor(() -> {
            try {
                return opened().contains(dir.getAbsolutePath() + "|notes.pdf");
            } catch (Exception e) {
                return false;
            }
        });
        // execute returns false when the folder does not exist, and also for an unknown program
        // with no folder.
        assertFalse(CommandCaller.execute("notes.pdf", null, new File(dir, "missing").getAbsolutePath()));
        assertFalse(CommandCaller.execute("no-such-program", "x", null));
    }

    @Test
    public void aboutShowsTheProgramsTexts() {
        Gui.clickLater(Gui.item("About..."));
        JDialog about = Gui.dialog("About");
        // All label texts are joined with "|" so the assertion message shows every text when the
        // check fails.
        String texts = Gui.all(about, JLabel.class).stream().map(JLabel::getText).collect(Collectors.joining("|"));
        assertTrue(texts, texts.contains("Vibran-2 data program") && texts.contains("Version 2.2"));
        Gui.answer("Close");
    }

    /**
     * Finds the language item by its position, the first item of the second menu, because its
     * caption changes with the language. Confirms with the button whose caption is resource text
     * 1000, which matches in whatever language is current.
     */
    static void choose(String language) {
        Gui.clickLater(Gui.frame.getJMenuBar().getMenu(1).getItem(0));
        // Recognises the dialog by its list rather than its title, since the title is translated.
        JDialog dialog = Gui.dialog(d -> !Gui.all(d, JList.class).isEmpty());
        JList<?> list = Gui.all(dialog, JList.class).get(0);
        Gui.edt(() -> {
            for (int i = 0; i < list.getModel().getSize(); i++)
                if (list.getModel().getElementAt(i).toString().trim().equals(language))
                    list.setSelectedIndex(i);
        });
        Gui.answer(Global.getResourceText(1000));
        Gui.waitFor(() -> !dialog.isShowing());
        // The empty EDT task runs after any events the language change queued, so the captions are
        // updated before they are asserted.
        Gui.edt(() -> {});
    }

    @Test
    public void languageChangesTheCaptionsAndIsKept() throws Exception {
        try {
            choose("Russian");
            assertEquals("Файл", Gui.frame.getJMenuBar().getMenu(0).getText());
            assertEquals("Вибран", Gui.frame.getTitle());
            // The chosen language is kept as text in the config file under the user's home folder.
            File config = new File(System.getProperty("user.home"), "Vibran2C/VibranCommon.config");
            assertTrue(new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8).contains("language=russian"));

            // Items and dialogs are now found by their Russian captions.
            Gui.clickLater(Gui.item("Итоги чтения"));
            Gui.dialog("Итоги чтения");
            Gui.answer("Закрыть");
        } finally {
            choose("English");
        }
        assertEquals("File", Gui.frame.getJMenuBar().getMenu(0).getText());
    }
}
