package com.dorteren.vibran2;

import java.io.RandomAccessFile;

// Сигнал из файла
public class FileSignal
  extends Signal {

  // Имя открываемого файла
  private String fileName = null;

  // Файл
  private RandomAccessFile signalFile = null;

  // Конструктор
  public FileSignal( String fileName ) {
    // Opens at once; a failure leaves the file null, so isNull() is true and reads give 0.
    this.fileName = fileName;
    open();
  }

  // Конструктор
  public FileSignal( String fileName, boolean openNow ) {
    this.fileName = fileName;

    if ( openNow ) {
      open();
    }
  }

  // Открывает сигнал
  public boolean open() {

    // Закрыть, если уже открыт
    close();

    // Открыть файл
    try {
      // Any open failure is swallowed; open() then returns false.
      signalFile = new RandomAccessFile( fileName, "r" );
    } catch ( Exception e ) {
    }

    if ( signalFile != null ) {
      return true;
    }
    else {
      return false;
    }
  }

  // Возвращает размер сигнала
  public int size() {
    int n = 0;
    try {
      // Two bytes per sample; a trailing odd byte is not counted.
      n = (int) ( ( signalFile == null ) ? 0 : signalFile.length() ) / 2;
    } catch ( Exception e ) {
    }

    return n;
  }

  // Возвращает true, если файл сигнала отсутствует
  public boolean isNull() {

    if ( signalFile == null ) {
      return true;
    }
    else {
      return false;
    }
  }

  // Переводит курсор в начало сигнала
  public void rewind() {
    try {
      signalFile.seek( 0 );
    } catch ( Exception e ) {
    }
  }

  // Возвращает и сдвигает очередную порцию данных из сигнала
  public short next() {
    short value = 0;

    try {
      byte buff[] = new byte[2];
      int n = signalFile.read( buff );
      if ( n == 2 ) {
        // Little-endian signed 16-bit: bytes 0x34, 0x12 give 0x1234. A short read at the end
        // returns 0, like a zero sample.
        value = (short) ( buff[0] & 0xFF | buff[1] << 8 & 0xFF00 );
      }
    } catch ( Exception e ) {
    }

    return value;
  }

  // Возвращает текущее положение курсора в сигнале
  public int getPosition() {
    int pos = 0;

    try {
      pos = (int) signalFile.getFilePointer() / 2;
    } catch ( Exception e ) {
    }

    return pos;
  }

  // Устанавливает текущее положение курсора в сигнале
  public void setPosition( int pos ) {
    try {
      signalFile.seek( pos * 2 );
    } catch ( Exception e ) {
    }
  }

  // Возвращает true, если больше нет данных в сигнале
  public boolean eof() {
    boolean yes = true;

    try {
      yes = getPosition() >= size();
    } catch ( Exception e ) {
    }

    return yes;
  }

  // Закрывает файл
  public void close() {

    // Закрыть файл
    try {
      // Works with nothing open, since the exception is ignored.
      signalFile.close();
    } catch ( Exception e ) {
    }
    signalFile = null;
  }

  // Читает данные
  public int read( byte[] buff, int n ) {
    int readBytes = 0;

    try {
      readBytes = signalFile.read( buff, 0, n );
    } catch ( Exception e ) {
    }

    // End of file (-1) becomes 0; n counts bytes, not samples.
    return ( readBytes < 0 ) ? 0 : readBytes;
  }

  // Создаёт клон сигнала
  public Signal createClone() {
    // The clone opens the same file by name, with its own position at 0.
    return new FileSignal( fileName );
  }
}
