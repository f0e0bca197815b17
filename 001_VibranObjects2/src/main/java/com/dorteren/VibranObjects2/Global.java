package com.dorteren.VibranObjects2;

import java.io.File;

import com.dorteren.vibran2.ConfigFile;
import com.dorteren.vibran2.LanguageResource;

/**
 * The object-names program's settings and data. The language comes from the common config that
 * it shares with the main program; its own settings live beside it in VibranObjects.config.
 */
class Global {

	public static final String CONFIG_DIR = System.getProperty("user.home") + File.separator + "Vibran2C";

	public static LanguageResource languageResource = new LanguageResource();

	public static boolean startupDialogEnabled = true;

	public static String currentPath = CONFIG_DIR;

	// The last data file, "" when there is none.
	public static String lastFileName = "";

	public static Data data = new Data();

	public static MainFrame mainFrame = null;

	public static void load() {

		ConfigFile config = new ConfigFile(CONFIG_DIR + File.separator + "VibranCommon.config");

		config.load();

		languageResource.setLanguage(config.read("language", ""));

		languageResource.load();

		config = new ConfigFile(CONFIG_DIR + File.separator + "VibranObjects.config");

		config.load();

		startupDialogEnabled = config.read("startupDialogEnabled", startupDialogEnabled);

		currentPath = config.read("currentPath", currentPath);

		lastFileName = config.read("lastFileName", lastFileName);
	}

	public static void save() {

		new File(CONFIG_DIR).mkdir();

		ConfigFile config = new ConfigFile(CONFIG_DIR + File.separator + "VibranObjects.config");

		config.load();

		config.write("startupDialogEnabled", startupDialogEnabled);

		config.write("currentPath", currentPath);

		config.write("lastFileName", lastFileName);

		config.save();
	}

	public static String getResourceText(int id) {

		return languageResource.getValue(id + "");
	}
}
