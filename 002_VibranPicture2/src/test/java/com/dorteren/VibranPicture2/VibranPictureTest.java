package com.dorteren.VibranPicture2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuBar;

import org.junit.Test;

/** The start: main opens the main window captioned in English, then the startup dialog. */
public class VibranPictureTest {

    static Window showing(Class<? extends Window> type) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            for (Window w : Window.getWindows())
                if (type.isInstance(w) && w.isShowing())
                    return w;
            Thread.sleep(50);
        }
        throw new AssertionError("no " + type.getSimpleName() + " showed");
    }

    @Test
    public void mainOpensTheMainWindowAndTheStartupDialog() throws Exception {
        VibranPicture.main(new String[0]);

        // The captions are set when the window opens, just before the startup dialog shows.
        JDialog startup = (JDialog) showing(JDialog.class);
        assertEquals("Start", startup.getTitle());
        assertTrue(startup.isModal());

        JFrame frame = (JFrame) showing(JFrame.class);
        JMenuBar bar = frame.getJMenuBar();
        assertEquals("File", bar.getMenu(0).getText());
        assertEquals("Options", bar.getMenu(1).getText());
        assertEquals("Help", bar.getMenu(2).getText());
        assertEquals("New...", bar.getMenu(0).getItem(0).getText());
        assertEquals("Vibran", frame.getTitle());
    }
}
