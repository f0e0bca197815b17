/*
 * Holds an ordered in-memory list of string key/value pairs and loads or saves it as key=value
 * lines in fileName. write updates the first matching key or appends a new one, and read finds the
 * first match. Typed overloads convert to and from strings, falling back to the given default when
 * a key is missing or a value does not parse.
 */
package com.dorteren.vibran2;

public class ConfigFile {
	
	private static class Item {
		String key = "";
		String value = "";
		public Item() { this("", ""); }
		public Item(String key, String value) { this.key = key; this.value = value; }
		public Item(Item item) { this(item.key, item.value); }
	}
	
	private static class List {
		
		private java.util.ArrayList list = new java.util.ArrayList();
		
		public int getCount() {
			return list.size();
		}
		
		public void add(String key, String value) {
			list.add(new Item(key, value));
		}
		
		public Item getItem(int index) {
			return (Item)list.get(index);
		}
		
		public void setItem(int index, Item item) {
			// Stores a copy, so the caller's Item is not shared with the list.
			list.set(index, new Item(item));
		}
		
		public void setItem(int index, String key, String value) {
			setItem(index, new Item(key, value));
		}
		
		public String getKey(int index) {
			return getItem(index).key;
		}
		
		public String getValue(int index) {
			return getItem(index).value;
		}
		
		public void setValue(int index, String value) {
			getItem(index).value = value;
		}
		
		/**
		 * Linear search returning the first match, so duplicate keys from a loaded file shadow
		 * later ones. A null key throws NullPointerException.
		 */
		public int find(String key) {
			int n = getCount();
			for (int i = 0; i < n; i++)
				if (key.equals(getKey(i)))
					return i;
			return -1;
		}
		
		public void clear() {
			list.clear();
		}
		
	}
	
	private String fileName = "";
	private List list = new List();
	
	public ConfigFile() {
		this("");
	}
	
	public ConfigFile(String fileName) {
		super();
		this.fileName = fileName;
	}
	
	public String getFileName() {
		return fileName;
	}
	
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	
	public void clear() {
		list.clear();
	}
	
	public void write(String key, String value) {
		int index = list.find(key);
		if (index < 0)
			list.add(key, value);
		else
			list.setValue(index, value);
	}
	
	public void write(String key, boolean value) {
		write(key, value + "");
	}
	
	public void write(String key, int value) {
		write(key, value + "");
	}
	
	public void write(String key, float value) {
		write(key, value + "");
	}
	
	public String read(String key, String def) {
		int index = list.find(key);
		if (index < 0)
			return def;
		// The value is trimmed, but a default is returned as given.
		return list.getValue(index).trim();
	}
	
	public boolean read(String key, boolean def) {
		String value = read(key, "");
		// Case-insensitive. Any other value, including a missing key, yields def.
		if (value.equalsIgnoreCase("true"))
			return true;
                else if (value.equalsIgnoreCase("false"))
			return false;
                else
                        return def;
	}
	
	public int read(String key, int def) {
		String value = read(key, "");
		int result = def;
		try {
			// Works on " 42 " because read trims it. Text like "4.2" or a missing key leaves def.
			result = Integer.parseInt(value);
		}
		catch (Exception p) {
		}
		return result;
	}
	
	public float read(String key, float def) {
		String value = read(key, "");
                float result = def;
		try {
			result = Float.parseFloat(value);
		}
		catch (Exception p) {
		}
		return result;
	}
	
	public boolean load() {
		
		// Clears first, so a file that cannot be opened leaves the list empty.
		clear();
		
		java.io.BufferedReader reader = null;
		try {
			reader = new java.io.BufferedReader(new java.io.FileReader(fileName));
		}
		catch (Exception p) {
			return false;
		}
		
		boolean done = false;
		try {
			do {
				String line = reader.readLine();
				if (line == null)
					break;
				int n = line.length();
				int pos = 0;
				for (; pos < n; pos++)
					if (line.charAt(pos) == '=')
						break;
				// The line is split at the first '='. "a=b=c" gives key "a" and value "b=c". A
				// line without '=' becomes the key with an empty value, and "=x" gives an empty
				// key.
				String key = pos < 1 ? "" : line.substring(0, pos);
				String value = ++pos >= n ? "" : line.substring(pos);
				list.add(key, value);
			}
			while (true);
			// A read error leaves done false, but the lines read before it stay loaded.
			done = true;
		}
		catch (Exception p) {
		}
		
		try {
			reader.close();
		}
		catch (Exception p) {
		}
		
		return done;
	}
	
	public boolean save() {
		
		java.io.FileWriter writer = null;
		try {
			// Opening the file truncates it before anything is written.
			writer = new java.io.FileWriter(fileName);
		}
		catch (Exception p) {
			return false;
		}
		
		boolean done = false;
		int count = list.getCount();
		try {
			for (int i = 0; i < count; i++) {
				Item item = list.getItem(i);
				String key = item.key;
				String value = item.value;
				String line = key + "=" + value + System.getProperty("line.separator");
				writer.write(line);
			}
			done = true;
		}
		catch (Exception p) {
		}
		
		try {
			// Closing flushes the writer's buffer, so a failure here returns false even after all
			// writes succeeded.
			writer.close();
		}
		catch (Exception p) {
			return false;
		}
		
		return done;
	}
	
}
