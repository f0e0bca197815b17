/*
 * Edits one Data object held in Global.data through a window with a language box and twenty name
 * fields. showData copies the data into the fields and commitData copies the fields back, so
 * actions that write the data to a file or the instrument call commitData first, and actions that
 * change it call showData after. The file menu clears, loads and saves that data. The current file
 * name is kept here, while the last file and the chooser folder are kept in Global, which is saved
 * to disk after each change. The read and write buttons hand the committed data to ReadDialog and
 * WriteDialog.
 */
package com.dorteren.VibranObjects2;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

import com.dorteren.vibran2.BzBorder;
import com.dorteren.vibran2.Changeable;

/**
 * Main window of the object-names program: the language and the 20 object names of the data
 * file, the file menu, and reading and writing the names from and to the instrument.
 */
class MainFrame extends JFrame
{
	/**
	 * Indexed by the combo box selection, so its order must follow the items added from resources
	 * 1601 and 1602.
	 */
	private static final String[] LANGUAGES = { "english", "russian" };

	private JMenuBar menuBar = new JMenuBar();
	private JMenu fileMenu = new JMenu();
	private JMenuItem newMenuItem = new JMenuItem();
	private JMenuItem openMenuItem = new JMenuItem();
	private JMenuItem saveMenuItem = new JMenuItem();
	private JMenuItem saveAsMenuItem = new JMenuItem();
	private JMenuItem exitMenuItem = new JMenuItem();

	private JComboBox languageComboBox = new JComboBox();
	private JTextField[] nameFields = new JTextField[Data.OBJECTS_COUNT];
	private JButton readButton = new JButton();
	private JButton writeButton = new JButton();

	/**
	 * Path of the file being edited; empty for new, never-saved data, which makes Save go through
	 * Save As and leaves the title without a file name.
	 */
	private String fileName = "";

	public MainFrame()
	{
		// Closing does nothing by itself; windowClosing saves the settings and ends the program,
		// and the Exit item sends the same event so both ways share that path.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				Global.save();
				System.exit(0);
			}
			public void windowOpened(WindowEvent e) {
				mainFrame_windowOpened(e);
			}
		});

		setJMenuBar(menuBar);
		menuBar.add(fileMenu);
		fileMenu.add(newMenuItem);
		fileMenu.add(openMenuItem);
		fileMenu.addSeparator();
		fileMenu.add(saveMenuItem);
		fileMenu.add(saveAsMenuItem);
		fileMenu.addSeparator();
		fileMenu.add(exitMenuItem);
		fileMenu.setText(Global.getResourceText(1100));
		setMenuItem(newMenuItem, 1116);
		setMenuItem(openMenuItem, 1118);
		setMenuItem(saveMenuItem, 1122);
		setMenuItem(saveAsMenuItem, 1148);
		setMenuItem(exitMenuItem, 1112);

		JPanel mainPanel = new JPanel(new BorderLayout());
		setContentPane(mainPanel);

		JPanel languagePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		languagePanel.add(new JLabel(Global.getResourceText(1600)));
		languagePanel.add(languageComboBox);
		languageComboBox.addItem(Global.getResourceText(1601));
		languageComboBox.addItem(Global.getResourceText(1602));
		mainPanel.add(languagePanel, BorderLayout.NORTH);

		JPanel namesPanel = new JPanel(new GridLayout(Data.OBJECTS_COUNT / 2, 4, 8, 4));
		namesPanel.setBorder(new EmptyBorder(8, 8, 8, 8));
		// Two columns: objects 1-10 on the left, 11-20 on the right.
		for (int i = 0; i < Data.OBJECTS_COUNT; i++)
			nameFields[i] = new JTextField(16);
		for (int row = 0; row < Data.OBJECTS_COUNT / 2; row++)
			for (int column = 0; column < 2; column++)
			{
				// column * OBJECTS_COUNT / 2 is column * 10, so row 3 holds object 4 on the left
				// (i = 3) and object 14 on the right (i = 13).
				int i = row + column * Data.OBJECTS_COUNT / 2;
				namesPanel.add(new JLabel(Global.getResourceText(2504) + " " + (i + 1), JLabel.RIGHT));
				namesPanel.add(nameFields[i]);
			}
		mainPanel.add(namesPanel, BorderLayout.CENTER);

		JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		BzBorder border = new BzBorder();
		border.setOuterBevelType(BzBorder.LOWERED);
		buttonsPanel.setBorder(BorderFactory.createCompoundBorder(border, new EmptyBorder(8, 8, 8, 8)));
		buttonsPanel.add(readButton);
		buttonsPanel.add(writeButton);
		readButton.setText(Global.getResourceText(2301));
		writeButton.setText(Global.getResourceText(2300));
		readButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				readButton_actionPerformed(e);
			}
		});
		writeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				writeButton_actionPerformed(e);
			}
		});
		mainPanel.add(buttonsPanel, BorderLayout.SOUTH);

		// Shows whatever Global.data holds at construction, before any file is opened.
		showData();
		pack();
		setLocationRelativeTo(null);
	}

	private void setMenuItem(JMenuItem item, int resource_id)
	{
		item.setText(Global.getResourceText(resource_id));
		// Every menu item shares one handler, which picks the action by the event's source.
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				menuItem_actionPerformed(e);
			}
		});
	}

	private void menuItem_actionPerformed(ActionEvent e)
	{
		Object source = e.getSource();
		if (source == newMenuItem) newFile();
		if (source == openMenuItem) openFile();
		if (source == saveMenuItem) saveFile();
		if (source == saveAsMenuItem) saveFileAs();
		if (source == exitMenuItem)
			dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
	}

	/**
	 * Choice 0 opens a file, 1 the last file (disabled when there is none), 2 starts a new one.
	 */
	private void mainFrame_windowOpened(WindowEvent e)
	{
		if (!Global.startupDialogEnabled)
			return;
		StartupDialog dlg = new StartupDialog(this);
		if (Global.lastFileName.length() == 0)
			dlg.disableOpenLastRadioButton();
		dlg.setVisible(true);
		// Any other choice leaves the window showing the data it already has.
		switch (dlg.getChoice())
		{
			case 0:
				openFile();
				break;
			case 1:
				openFile(Global.lastFileName);
				break;
			case 2:
				newFile();
				break;
		}
	}

	// Shows the data in the window.
	private void showData()
	{
		Data data = Global.data;
		// Any language other than russian, compared without case, selects the first item, so a
		// later commitData stores english.
		languageComboBox.setSelectedIndex(data.language.name.equalsIgnoreCase("russian") ? 1 : 0);
		for (int i = 0; i < Data.OBJECTS_COUNT; i++)
			nameFields[i].setText(data.objList.getItem(i).name);
		// The title is resource 1158 alone, or followed by " - " and the file path.
		setTitle(Global.getResourceText(1158) + (fileName.length() > 0 ? " - " + fileName : ""));
	}

	// Takes the language and the names from the window into the data.
	private void commitData()
	{
		Data data = Global.data;
		data.language.name = LANGUAGES[languageComboBox.getSelectedIndex()];
		// Names are trimmed here, so leading and trailing spaces never reach the file or the
		// instrument.
		for (int i = 0; i < Data.OBJECTS_COUNT; i++)
			data.objList.getItem(i).name = nameFields[i].getText().trim();
	}

	private void newFile()
	{
		// Clears the data and forgets the file name; the last file name in Global stays.
		Global.data.clear();
		fileName = "";
		showData();
	}

	private void openFile()
	{
		File file = chooseFile(1162, 1164);
		if (file != null)
			openFile(file.getAbsolutePath());
	}

	private void openFile(String name)
	{
		// On failure the file name and the last-file setting stay as they were, and the message is
		// resource 1176 followed by the path.
		if (!Global.data.load(name))
		{
			showError(Global.getResourceText(1176) + name + ".");
			return;
		}
		fileName = name;
		Global.lastFileName = name;
		// Settings are written at once, not only on close, so the last file is recorded right
		// after it opens.
		Global.save();
		showData();
	}

	private void saveFile()
	{
		// With no file name Save acts as Save As, which sets the name and calls back here, so this
		// branch runs at most once per save.
		if (fileName.length() == 0)
		{
			saveFileAs();
			return;
		}
		// Takes the window's edits into the data before writing it.
		commitData();
		if (!Global.data.save(fileName))
		{
			showError(Global.getResourceText(1174) + fileName + ".");
			return;
		}
		Global.lastFileName = fileName;
		Global.save();
		showData();
	}

	private void saveFileAs()
	{
		File file = chooseFile(1163, 1168);
		if (file == null)
			return;
		fileName = file.getAbsolutePath();
		saveFile();
	}

	// Returns the chosen file, or null when the chooser was cancelled.
	private File chooseFile(int title_id, int approve_id)
	{
		JFileChooser fc = new JFileChooser();
		fc.setDialogTitle(Global.getResourceText(title_id));
		fc.setApproveButtonText(Global.getResourceText(approve_id));
		fc.setCurrentDirectory(new File(Global.currentPath));
		int result = fc.showDialog(this, null);
		// The folder the chooser ended in is kept and saved even when the user cancels, so the
		// next chooser opens there.
		Global.currentPath = fc.getCurrentDirectory().getAbsolutePath();
		Global.save();
		return result == JFileChooser.APPROVE_OPTION ? fc.getSelectedFile() : null;
	}

	private void showError(String message)
	{
		// A single button labelled by resource 1002; the dialog title is resource 1175.
		String[] options = { Global.getResourceText(1002) };
		JOptionPane optionPane = new JOptionPane(message,
			JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION, null, options, options[0]);
		optionPane.createDialog(this, Global.getResourceText(1175)).setVisible(true);
	}

	// Reads the names of the chosen language from the instrument into the data.
	private void readButton_actionPerformed(ActionEvent e)
	{
		// Commits first so the dialog works with the language chosen in the box, not the one last
		// loaded.
		commitData();
		ReadDialog dlg = new ReadDialog(this);
		dlg.setOnChange(new Changeable() {
			public void changed() {
				// changed may be called off the event thread, so the refresh is posted through
				// invokeLater.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						showData();
					}
				});
			}
		});
		dlg.setVisible(true);
		showData();
	}

	// Writes the names of the chosen language to the instrument.
	private void writeButton_actionPerformed(ActionEvent e)
	{
		// Commits first so the dialog writes the names as they stand in the fields.
		commitData();
		WriteDialog dlg = new WriteDialog(this);
		dlg.setVisible(true);
	}
}
