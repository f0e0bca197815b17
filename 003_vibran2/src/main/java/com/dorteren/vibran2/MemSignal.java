package com.dorteren.vibran2;

/**
 * Сигнал, хранящий звуковые данные в памяти
 */
public class MemSignal extends Signal 
{
    /** Данные сигнала */
    private short[] signalData = null;

    /** Текущий индекс */
    private int currentIndex = 0;
    
    /** Конструктор */
    public MemSignal(short[] data)
    {
        // The array is kept by reference, so writes through set() are seen by the caller and by
        // clones.
        signalData = data;
    }

    /** Конструктор */
    public MemSignal(int size)
    {
        signalData = new short[size];
    }

    /** Возвращает размер в отсчетах */
    public int size()
    {
        // A null array counts as zero samples, which isNull() also reports.
        return signalData == null ? 0 : signalData.length;
    }

    /** Возвращает элемент */
    public int get(int index) {
        return signalData[index];    
    }
    
    /** Записывает элемент */
    public void set(int index, short value) {
        signalData[index] = value;    
    }
    
    /** Нулевая позиция */
    public void rewind()
    {
        currentIndex = 0;
    }

    /** Возвращает текущий отсчет и переходит к следующему */
    public short next()
    {
        // No bounds check here, so callers test eof() first.
        return signalData[currentIndex++];
    }

    /** Устанавливает позицию в отсчетах */
    public void setPosition(int pos) {
        currentIndex = pos;
    }

    /** Возвращает позицию в отсчетах */
    public int getPosition() {
        return currentIndex;
    }

    /** Проверяет, дошли ли до конца */
    public boolean eof()
    {
        if (currentIndex >= size()) return true;    
        return false;
    }
    
    /** Возвращает весь массив отсчетов внутреннего источника */
    public short[] getData() {
        return signalData;
    }
        
    /** Чтение заданного числа байтов */
    // Следит также за двухбайтовыми границами
    public int read(byte[] buff, int n) { 
        
        int signalLength = size();
        int count = 0;
        
        // n is rounded down to whole 16-bit samples, so 5 becomes 4.
        n = 2 * (n / 2);
        
        // Stops at the end of data, and the return value is the number of bytes written, 0 once at
        // the end.
        for (int i=0; i<n && currentIndex < signalLength; i+=2) {
            short value = signalData[currentIndex++];
            // Little-endian, low byte first, so 0x1234 is written as 0x34, 0x12.
            buff[i] = (byte)(value & 0xff);
            buff[i+1] = (byte)(value>>8);
            count += 2;
        }
        
        return count;
    }

    /** Возвращает дубликат */
    public Signal createClone()
    {
        // The clone shares the same array but has its own position, starting at 0.
        return new MemSignal(signalData);    
    }

    /** Данный вид сигнала не нуждается в закрытии */
    public void close() {}

    /** Проверяет, не является ли сигнал пустым */
    public boolean isNull() {
        if (signalData == null) return true;    
        return false;
    }

}
