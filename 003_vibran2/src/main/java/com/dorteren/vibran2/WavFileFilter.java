package com.dorteren.vibran2;

// Shows folders and WAV files (*.wav).
class WavFileFilter extends AllFilesFilter {

  public WavFileFilter() {
    super(".wav");
  }
}
