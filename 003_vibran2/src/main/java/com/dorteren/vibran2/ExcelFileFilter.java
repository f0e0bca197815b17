package com.dorteren.vibran2;

// Shows folders and Excel files (*.xls).
class ExcelFileFilter extends AllFilesFilter {

  public ExcelFileFilter() {
    super(".xls");
  }
}
