package com.dorteren.vibran2;

// Shows folders and data files (*.xml).
class DataFileFilter extends AllFilesFilter {

  public DataFileFilter() {
    super(".xml");
  }
}
