package com.dorteren.vibran2;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Locale;

/**
 * An ordered list of key=value texts kept in a UTF-8 file, one "key=value" line each. The file
 * name is a plain path, relative to the working directory. Values keep their leading and
 * trailing spaces; a missing key reads as "".
 */
public class TextResource {

  private String fileName = "";
  private Locale locale = Locale.getDefault();
  private boolean sorted = false;
  private ArrayList keys = new ArrayList();
  private ArrayList values = new ArrayList();

  public TextResource() {
    this("");
  }

  public TextResource(String fileName) {
    this.fileName = fileName;
  }

  public Locale getLocale() {
    return locale;
  }

  public void setLocale(Locale locale) {
    this.locale = locale;
  }

  public String getFileName() {
    return fileName;
  }

  public void setFileName(String fileName) {
    this.fileName = fileName;
  }

  public boolean isSorted() {
    return sorted;
  }

  // A sorted list keeps its keys in ascending order, also for keys added later.
  public void setSorted(boolean sorted) {
    this.sorted = sorted;
    if (sorted) {
      ArrayList oldKeys = keys;
      ArrayList oldValues = values;
      keys = new ArrayList();
      values = new ArrayList();
      for (int i = 0; i < oldKeys.size(); i++)
        add((String)oldKeys.get(i), (String)oldValues.get(i));
    }
  }

  // The list is cleared first; a file that cannot be read leaves it empty.
  public boolean load() {
    clear();
    try {
      BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(fileName), "UTF-8"));
      try {
        String line;
        while ((line = reader.readLine()) != null) {
          if (line.length() > 0 && line.charAt(0) == '\uFEFF')
            line = line.substring(1);
          int pos = line.indexOf('=');
          if (pos > 0)
            add(line.substring(0, pos).trim(), line.substring(pos + 1));
        }
      }
      finally {
        reader.close();
      }
      return true;
    }
    catch (Exception ex) {
      return false;
    }
  }

  public boolean save() {
    try {
      Writer writer = new OutputStreamWriter(new FileOutputStream(fileName), "UTF-8");
      try {
        for (int i = 0; i < getCount(); i++)
          writer.write(getKey(i) + "=" + getValue(i) + System.getProperty("line.separator"));
      }
      finally {
        writer.close();
      }
      return true;
    }
    catch (Exception ex) {
      return false;
    }
  }

  public int getCount() {
    return keys.size();
  }

  public String getKey(int index) {
    return (String)keys.get(index);
  }

  public String getValue(int index) {
    return (String)values.get(index);
  }

  public String getValue(String key) {
    int index = keys.indexOf(key);
    return index < 0 ? "" : getValue(index);
  }

  public void setValue(int index, String value) {
    values.set(index, value);
  }

  // An unknown key is added.
  public void setValue(String key, String value) {
    int index = keys.indexOf(key);
    if (index < 0)
      add(key, value);
    else
      setValue(index, value);
  }

  // Returns the new index of the entry.
  public int setKey(int index, String newKey) {
    String value = getValue(index);
    remove(index);
    return add(newKey, value);
  }

  // Returns the index of the new entry.
  public int add(String key, String value) {
    int index = keys.size();
    if (sorted)
      while (index > 0 && getKey(index - 1).compareTo(key) > 0)
        index--;
    keys.add(index, key);
    values.add(index, value);
    return index;
  }

  public void clear() {
    keys.clear();
    values.clear();
  }

  public void remove(int index) {
    keys.remove(index);
    values.remove(index);
  }

  public void remove(String key) {
    int index = keys.indexOf(key);
    if (index >= 0)
      remove(index);
  }
}
