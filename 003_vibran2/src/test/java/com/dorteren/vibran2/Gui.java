package com.dorteren.vibran2;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/** Drives the program's windows as a user would: menus, modal dialogs, file choosers. */
public class Gui {

    public static MainFrame frame;

    /** Starts the main window as the program's main does, without the startup dialog. */
    public static void startMainFrame() {
        if (frame != null)
            return;
        // Each test class starts from no settings (user.home is the build's own folder).
        File settings = new File(System.getProperty("user.home"), "Vibran2C");
        File[] files = settings.listFiles();
        if (files != null)
            for (File f : files)
                f.delete();
        Global.load();
        Global.startupDialogEnabled = false;
        edt(() -> {
            frame = new MainFrame();
            Global.mainFrame = frame;
            frame.setVisible(true);
        });
        // The captions are set when the window has opened, all in one event: wait for its end.
        waitFor(() -> frame.getJMenuBar().getMenu(0).getText().length() > 0);
        edt(() -> {});
    }

    public static JMenuItem item(String text) {
        return menuItem(frame.getJMenuBar(), text);
    }

    /** File > Close, discarding changes. */
    public static void closeFile() {
        if (!Global.dataFileOpened)
            return;
        clickLater(item("Close"));
        if (Global.dataFileEdited)
            answer("No");
        waitFor(() -> !Global.dataFileOpened);
    }

    /** Closes the open file and makes a new data file of that name in a new folder; returns the folder. */
    public static File newDataFile(String name) throws java.io.IOException {
        startMainFrame();
        closeFile();
        File dir = java.nio.file.Files.createTempDirectory(name).toFile();
        newFile(dir, name);
        return dir;
    }

    /** File > New in the folder; returns the data file. */
    public static File newFile(File dir, String name) {
        clickLater(item("New..."));
        chooseFile(new File(dir, name));
        File xml = new File(dir, name + ".xml");
        waitFor(() -> Global.dataFileOpened && Global.dataFileName.equals(xml.getAbsolutePath()));
        return xml;
    }

    public static void edt(Runnable r) {
        try {
            SwingUtilities.invokeAndWait(r);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Clicks later, so that a modal dialog the click opens does not block the test. */
    public static void clickLater(AbstractButton b) {
        SwingUtilities.invokeLater(b::doClick);
    }

    public static <T extends Component> List<T> all(Container c, Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(c, type, found);
        return found;
    }

    private static <T extends Component> void collect(Component c, Class<T> type, List<T> found) {
        if (type.isInstance(c))
            found.add(type.cast(c));
        if (c instanceof JMenu)
            for (Component m : ((JMenu) c).getMenuComponents())
                collect(m, type, found);
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents())
                collect(child, type, found);
    }

    public static <T extends AbstractButton> T button(Container c, Class<T> type, String text) {
        for (T b : all(c, type))
            if (text.equals(b.getText()))
                return b;
        throw new AssertionError("no " + type.getSimpleName() + " '" + text + "'");
    }

    public static AbstractButton tip(Container c, String toolTip) {
        for (AbstractButton b : all(c, AbstractButton.class))
            if (toolTip.equals(b.getToolTipText()))
                return b;
        throw new AssertionError("no button with tool tip '" + toolTip + "'");
    }

    /** Writes the stand-in instrument's file and reads it with File > Read. */
    public static void readInstrument(String text) throws java.io.IOException {
        java.nio.file.Files.write(new File(System.getenv("VIBRAN_INSTRUMENT")).toPath(),
                text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        clickLater(item("Read from instrument"));
        dialog("Summary");
        answer("Close");
    }

    /** A 100 Hz spectrum cell of the instrument's file, of 2026-12-<day> 10:00: 256 samples of 10 cycles. */
    public static String spectrumCell(int day, int number, int range) {
        return "spectrum 2026-12-0" + day + " 10:00:00 number=" + number + " object=1 param=2 range=" + range
                + " window=2 type=0 dumps=1 measureK=0.01 overlapping=0 lines=0 squareAverageV=3.5 squareAverageS=1.2 sensor=1\n"
                + "amplitudes 0.5 0.25\nsignal" + samples(256, 10, 1000) + "\n";
    }

    /** Selects the table's row of the first record of the shown list that matches. */
    public static void selectRecord(javax.swing.JTable table, Data.List shown, Predicate<Data.Item> which) {
        for (int i = 0; i < shown.getCount(); i++)
            if (which.test(shown.getItem(i))) {
                int row = table.convertRowIndexToView(i);
                edt(() -> table.setRowSelectionInterval(row, row));
                return;
            }
    }

    /** Answers a contents dialog: checks only the boxes named. */
    public static void contents(String title, String... checked) {
        JDialog d = dialog(title);
        edt(() -> {
            for (javax.swing.JCheckBox box : all(d, javax.swing.JCheckBox.class))
                box.setSelected(java.util.Arrays.asList(checked).contains(box.getText()));
        });
        answer("OK");
    }

    /** Samples of a sine for the instrument's file. */
    public static String samples(int count, double cycles, int amplitude) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < count; i++)
            s.append(' ').append(Math.round(amplitude * Math.sin(2 * Math.PI * cycles * i / count)));
        return s.toString();
    }

    public static void selectTab(int index) {
        edt(() -> all(frame.getContentPane(), javax.swing.JTabbedPane.class).get(0).setSelectedIndex(index));
    }

    public static JMenuItem menuItem(JMenuBar bar, String text) {
        return button(bar, JMenuItem.class, text);
    }

    /** Waits for a showing dialog that the predicate accepts. */
    public static JDialog dialog(Predicate<JDialog> p) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing() && p.test((JDialog) w))
                    return (JDialog) w;
            sleep(50);
        }
        throw new AssertionError("no dialog showed");
    }

    public static JDialog dialog(String title) {
        return dialog(d -> title.equals(d.getTitle()));
    }

    /** Types a file name into the showing file chooser and approves it. */
    public static void chooseFile(File f) {
        JDialog d = dialog(w -> !all(w, JFileChooser.class).isEmpty());
        JFileChooser fc = all(d, JFileChooser.class).get(0);
        edt(() -> {
            fc.setSelectedFile(f);
            fc.approveSelection();
        });
    }

    /** Presses the button of that text in the showing dialog. */
    public static void answer(String buttonText) {
        JDialog d = dialog(w -> all(w, AbstractButton.class).stream().anyMatch(b -> buttonText.equals(b.getText())));
        AbstractButton b = button(d, AbstractButton.class, buttonText);
        edt(b::doClick);
    }

    public static void waitFor(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("condition not reached");
            sleep(50);
        }
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
