/*
 * Drives ReadDialog and WriteDialog end to end against an instrument file named by the
 * VIBRAN_INSTRUMENT environment variable. Each test writes that file with instrument(), sets
 * Global.data, runs a dialog through run() until its job has finished, and then checks the
 * dialog's log text, the data or the file's new content. The tests share Global.data and the file,
 * so each one sets what it reads.
 */
package com.dorteren.VibranObjects2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/** Reading and writing the object names through the dialogs' threads and the stand-in instrument. */
public class ObjectsDialogsTest {

    /**
     * System.getenv gives null when the variable is unset and new File(null) throws, so the class
     * cannot load without it.
     */
    static final File INSTRUMENT = new File(System.getenv("VIBRAN_INSTRUMENT"));
    static JFrame frame = new JFrame();

    @BeforeClass
    public static void load() {
        Global.load();
    }

    /**
     * Replaces the whole file with three header lines followed by the given object lines, so each
     * object line must end in a newline.
     */
    static void instrument(String version, String objects) throws Exception {
        Files.write(INSTRUMENT.toPath(), ("product 1\nversion " + version + "\nmodel 2\n" + objects)
                .getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Depth-first search returning the first child of the type in component order, or null when
     * there is none.
     */
    static <T> T find(java.awt.Container c, Class<T> type) {
        for (java.awt.Component child : c.getComponents()) {
            // The scroll bars' arrow buttons are buttons too, without text.
            if (type.isInstance(child) && !(child instanceof JButton && ((JButton) child).getText().isEmpty()))
                return type.cast(child);
            if (child instanceof java.awt.Container) {
                T found = find((java.awt.Container) child, type);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /**
     * Polls every 50 ms for up to 600 tries, about 30 seconds, then fails the test if the
     * condition still does not hold.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++)
            Thread.sleep(50);
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /** Shows the dialog until its thread has ended (its button reads Close), closes it and returns its text. */
    static String run(JDialog dlg) throws Exception {
        // The dialog is shown on the event thread while the test thread goes on to find its parts
        // and watch them.
        SwingUtilities.invokeLater(() -> dlg.setVisible(true));
        JButton button = find(dlg.getContentPane(), JButton.class);
        JTextArea area = find(dlg.getContentPane(), JTextArea.class);
        waitFor(() -> button.getText().equals("Close")
                && area.getText().matches("(?s).*(successfully|not read|not written)\\.\n"));
        // The click runs on the event thread, and the wait after it lets the dialog finish hiding
        // before its text is returned.
        SwingUtilities.invokeAndWait(button::doClick);
        waitFor(() -> !dlg.isShowing());
        return area.getText();
    }

    @Test
    public void readTakesTheNamesOfTheChosenLanguage() throws Exception {
        // Only the russian lines should be taken: object 2 has none and ends up empty, while
        // objects 1 and 20 are filled.
        instrument("0x221", "object russian 1 Насос\nobject english 1 Pump\nobject russian 20 Вентилятор\n");
        Global.data.clear();
        Global.data.language.name = "russian";
        ReadDialog dlg = new ReadDialog(frame);
        String text = run(dlg);
        assertTrue(text, dlg.isJobDone());
        assertTrue(text.contains("Reading object 20... done"));
        assertEquals("Насос", Global.data.objList.getItem(0).name);
        assertEquals("", Global.data.objList.getItem(1).name);
        assertEquals("Вентилятор", Global.data.objList.getItem(19).name);
    }

    @Test
    public void writeStoresTheNamesInTheInstrument() throws Exception {
        instrument("0x220", "object english 2 Old name\n");
        Global.data.clear();
        Global.data.language.name = "english";
        Global.data.objList.getItem(0).name = "Pump";
        Global.data.objList.getItem(19).name = "A very long object name";
        WriteDialog dlg = new WriteDialog(frame);
        String text = run(dlg);
        assertTrue(text.contains("Objects written successfully."));
        String file = new String(Files.readAllBytes(INSTRUMENT.toPath()), StandardCharsets.UTF_8);
        assertTrue(file.contains("object english 1 Pump\n"));
        assertTrue(file.contains("object english 2\n"));
        // The test expects an empty name to be written as the bare key and a long name to be cut
        // to its first 15 characters.
        assertTrue(file, file.contains("object english 20 A very long obj\n"));
    }

    @Test
    public void failuresAreReported() throws Exception {
        instrument("0x221", "");
        String text = run(new WriteDialog(frame));
        assertTrue(text, text.contains("Reason: wrong instrument or wrong version."));

        // The instrument holds no names of this language, so every attempt at object 1 fails.
        Global.data.language.name = "german";
        ReadDialog timedOut = new ReadDialog(frame);
        text = run(timedOut);
        assertFalse(text, timedOut.isJobDone());
        assertTrue(text, text.contains("Reason: the instrument does not answer (timeout)."));

        // With the file gone the dialog reports before it runs that no connection opened, and the
        // run ends with the not-read message.
        INSTRUMENT.delete();
        ReadDialog dlg = new ReadDialog(frame);
        assertFalse(dlg.isConnectionOpened());
        text = run(dlg);
        assertTrue(text, text.contains("Operation failed.\nObjects were not read."));
    }
}
