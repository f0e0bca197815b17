package com.dorteren.vibran2;

/**
 * Предоставляет значения сигнала для последовательного чтения.
 */
public abstract class Signal
{

	/**
	 * Возвращает размер сигнала (количество отсчетов).
	 * @return размер сигнала.
	 */
	public abstract int size();


	/**
	 * Сбрасывает указатель чтения на первое значение сигнала.
	 */
	public abstract void rewind();


	/**
	 * Возвращает следующий отсчет сигнала.
	 * Для выяснения конца сигнала используйте eof().
	 * @see #eof
	 * @return очередной отсчет.
	 */
	public abstract short next();


	/**
	 * Возвращает текущую позицию чтения.
	 * @return текущая позиция чтения.
	 */
	public abstract int getPosition();


	/**
	 * Устанавливает текущую позицию чтения.
	 * @param value новое значение позиции.
	 */
	public abstract void setPosition(int value);


	public abstract boolean isNull();


	/**
	 * Проверяет окончание чтения сигнала (признак конца сигнала).
	 * Для получения значения при каждой итерации цикла for используйте
	 * конструкцию:
	 * <pre>
	 * rewind();
	 * for ( ; !eof(); ) {
	 *     short value = next();
	 * }
	 * </pre>
	 * или
	 * <pre>
	 * rewind();
	 * while (!eof()) {
	 *     short value = next();
	 * }
	 * </pre>
	 * @return true если чтение сигнала завершено.
	 */
	public abstract boolean eof();


	/**
	 * Читает отсчеты сигнала в буфер buff, начиная с индекса indent.
	 * @param buff массив, куда должны быть скопированы отсчеты.
	 * @param indent начальный индекс.
	 */
	abstract int read(byte[] buff, int indent);


	/**
	 * 
	 * Создаёт сигнал с теми же параметрами.
	 * 
	 * @return Копию сигнала
	 */
	abstract Signal createClone();


	/**
	 * Освобождает занятые потоком ресурсы.
	 */
	abstract void close();


	/**
	 * Returns the same value as size(), so subclasses only need to implement size().
	 */
	public int length()
	{
		return size();
	}


	/**
	 * Depends only on size(), not on the read position or eof(), so it stays the same while the
	 * signal is read.
	 */
	public boolean isEmpty()
	{
		return (size() == 0);
	}

}
