package com.dorteren.VibranObjects2;

import com.dorteren.vibran2.TextResource;

/**
 * The instrument's 20 object names of one language. The file is plain UTF-8 text:
 * "language=english" (or russian), then "object1=..." to "object20=...".
 */
class Data {

	public static final int OBJECTS_COUNT = 20;

	public Language language = new Language();
	public ObjList objList = new ObjList();

	public static class Language {
		public String name = "english";
	}

	public static class Obj {
		public String name = "";
	}

	public static class ObjList {
		private Obj[] list = new Obj[OBJECTS_COUNT];

		public ObjList() {
			for (int i = 0; i < list.length; i++)
				list[i] = new Obj();
		}

		public int getCount() {
			return list.length;
		}

		public Obj getItem(int i) {
			return list[i];
		}
	}

	public void clear() {
		language.name = "english";
		for (int i = 0; i < OBJECTS_COUNT; i++)
			objList.getItem(i).name = "";
	}

	// A file that cannot be read leaves the data cleared.
	public boolean load(String fileName) {
		clear();
		TextResource file = new TextResource(fileName);
		if (!file.load())
			return false;
		if (file.getValue("language").trim().length() > 0)
			language.name = file.getValue("language").trim();
		for (int i = 0; i < OBJECTS_COUNT; i++)
			objList.getItem(i).name = file.getValue("object" + (i + 1));
		return true;
	}

	public boolean save(String fileName) {
		TextResource file = new TextResource(fileName);
		file.add("language", language.name);
		for (int i = 0; i < OBJECTS_COUNT; i++)
			file.add("object" + (i + 1), objList.getItem(i).name);
		return file.save();
	}
}
