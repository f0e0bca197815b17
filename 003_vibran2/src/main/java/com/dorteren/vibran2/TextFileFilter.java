package com.dorteren.vibran2;

// Shows folders and text files (*.txt).
class TextFileFilter extends AllFilesFilter {

  public TextFileFilter() {
    super(".txt");
  }
}
