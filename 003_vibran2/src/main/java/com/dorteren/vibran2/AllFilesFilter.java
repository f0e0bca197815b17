package com.dorteren.vibran2;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter that shows folders and the files whose names end in its extension, in any
 * case; without an extension it shows every file. It looks at the name only, so it also answers
 * for files that do not exist yet.
 */
class AllFilesFilter extends FileFilter {

  private String description = "";
  private String extension;

  public AllFilesFilter() {
    this(null);
  }

  protected AllFilesFilter(String extension) {
    this.extension = extension;
  }

  public boolean accept(File f) {
    if (f.isDirectory() || extension == null)
      return true;
    return f.getName().toLowerCase().endsWith(extension);
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }
}
