package com.dorteren.vibran2;

// Интерфейс сигнала
public interface ISignal {

  // Номер регистрируемого канала
  public int getChannel();

  // Длина сигнала
  public int getLength();

  // Текущее положение
  public int getPosition();

  // Позиция «с начала»
  public void rewind();

  // Читает данные
  public int read( byte[] buff, int n );

  // Открывает сигнал
  public void open();

  // Закрывает сигнал
  public void close();

  // Следующее значение и его смещение
  public short next();

  // Устанавливает текущее положение курсора в сигнале
  public void setPosition( int pos );
}
