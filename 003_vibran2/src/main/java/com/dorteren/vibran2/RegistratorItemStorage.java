/*
 * Keeps one item's samples in two files: a raw file of 16-bit samples stored low byte first, and a
 * packed file whose path is the raw path with p appended. storeBuffer swaps each byte pair and
 * writes through m_file, which must first be opened by openChannelsFiles or open. Reading goes
 * through initChannelFile, seek and read. storePackedSignal packs the signal through a
 * SignalLoader over this storage and writes each group's minimum and maximum in time order.
 * Channel arguments are ignored, and every method works on the one file pair.
 */
package com.dorteren.vibran2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Класс RegistratorItemStorage осуществяет работу
 * с файлом, в который сохраняется сигнал 1 канала.
 *
 */

public class RegistratorItemStorage {

	/**
	 * Used only by getId and formStoreFileName.
	 */
	private final int m_iId;
	
	/**
	 * Handle on the raw file, null until it is opened and again after close.
	 */
	private RandomAccessFile m_file;
	private int m_iDataSize = 0;
	private int m_iPackedDataSize = 0;
	private RandomAccessFile m_filePacked;
	private File m_signalFile;
	private File m_signalPackedFile;
	
	/**
	 * The raw file name comes from Global.dataFileName and Data.RegistratorList.signalNextId, and
	 * iId is only stored.
	 */
	private RegistratorItemStorage(int iId) throws IOException {
		m_iId = iId;
		m_signalFile = new File(Global.getDataFileBinFileName(Global.dataFileName,
			Data.RegistratorList.signalNextId));
		
		m_signalPackedFile = new File(m_signalFile.getAbsolutePath() + "p");
	}
	
	/**
	 * Same as the other constructor, except that the raw file name is built from the given data
	 * file name.
	 */
	private RegistratorItemStorage(String strFileName, int iId)
			throws IOException {
		m_iId = iId;
		File dir = new File(Global.getDataFileBinFolder(strFileName));
		m_signalFile = new File(
				Global.getDataFileBinFileName(strFileName,
				Data.RegistratorList.signalNextId));
		
		m_signalPackedFile = new File(m_signalFile.getAbsolutePath() + "p");
	}
	
	public int getId() {
		return m_iId;
	}
	
	public static RegistratorItemStorage createRegistratorItemStorage(
			int iId)	throws IOException {
		return new RegistratorItemStorage(iId);
	}

	public static RegistratorItemStorage createRegistratorItemStorage(
			String strFileName, int iId) throws IOException {
		return new RegistratorItemStorage(strFileName, iId);
	}

	/**
	 * Swaps each adjacent byte pair in the first size bytes, so 1,2,3,4 becomes 2,1,4,3. With an
	 * odd size the last byte stays where it is.
	 */
	private static void sortByChannel(byte[] buffer, int size) {
		for(int i = 0; i < size / 2; i++) {
			byte value = buffer[i * 2];
			buffer[i * 2] = buffer[i * 2 + 1];
			buffer[i * 2 + 1] = value;
		}
	}

	/**
	 * Функция сохраняет  в файле.
	 * @param buffer данные для сохранения
	 * @param iSize размер данных
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public void storeBuffer(byte[] buffer, int iSize)
			throws FileNotFoundException, IOException {
		// The swap is done in place, so the caller's buffer comes back reordered.
		sortByChannel(buffer, iSize);
		// Writes at m_file's current pointer, then clears the cached length so the next
		// getSignalLength measures the grown file.
		storeChannel(m_file, buffer, 0, iSize);
		m_iDataSize = 0;
	}
	
	/**
	 * Функция сохраняет  в файле.
	 * @param file открытый на запись файл
	 * @param buffer данные
	 * @param iOffset смещение в буфере
	 * @param iSize размер буфера
	 * @throws IOException
	 */
	private void storeChannel(RandomAccessFile file, byte[] buffer,
			int iOffset, int iSize) throws IOException {
		file.write(buffer, iOffset, iSize);
	}
	
	/**
	 * Функция сохраняет  в файле.
	 * @param strFileName имя файла для сохранения
	 * @param buffer данные
	 * @param iOffset смещение в буфере
	 * @param iChannelSize размер буфера
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	private void storeChannel(String strFileName, byte[] buffer,
			int iOffset, int iChannelSize) throws FileNotFoundException,
			IOException {
		FileOutputStream stream = null;
		
		try	{
			// Append mode puts the data after the existing end of the file. Errors on close are
			// ignored.
			stream = new FileOutputStream(strFileName, true);
			stream.write(buffer, iOffset, iChannelSize);
		}
		finally	{
			if(stream != null) {
				try {
					stream.close();
				}
				catch(Exception ex) {
				}
			}
		}
	}
	
	public int getSignalLength() {
		if(m_iDataSize == 0) {
			// A length in 16-bit samples, for example 10 bytes gives 5. It is cached until more is
			// stored or the file is replaced, and 0 means "not computed", so an empty file is
			// measured again on every call. The long length is cast to int before halving.
			m_iDataSize = (int)m_signalFile.length() / 2;
		}
		return m_iDataSize;
	}
	
	public int getPackedSignalLength() {
		if(m_iPackedDataSize == 0) {
			// Uses the same caching as getSignalLength, measured on the packed file.
			m_iPackedDataSize = (int)m_signalPackedFile.length() / 2;
		}
		return m_iPackedDataSize;
	}
	
	public void storePackedSignal() throws FileNotFoundException, IOException {
		byte[] buff = new byte[2];
		FileOutputStream stream = null;
		
		// Closes any earlier packed handle and reopens the file for reading and writing, creating
		// it if needed. The stream below then truncates it before writing.
		initChannelPackedFile(0);
		try	{
			stream = new FileOutputStream(m_signalPackedFile);
			SignalLoader signal = new SignalLoader(0, this, false);
			// The ratio depends on the raw file's sample count from getSignalLength.
			int ratio = calcPackedSignalRatio();
			signal.open();
			short[] packedSignal = packSignal(signal, 0, signal.getLength(), ratio);
			// An empty signal packs to null and leaves the packed file empty.
			if(packedSignal == null) packedSignal = new short[0];
			
			for(int i = 0; i < packedSignal.length; i++) {
				// Each value is written low byte first, so -2 (0xFFFE) becomes the bytes FE, FF.
				buff[0] = (byte)(packedSignal[i] & 255);
				buff[1] = (byte)((packedSignal[i] >> 8) & 255);
				stream.write(buff);
			}
		}
		finally	{
			if(stream != null) {
				try	{
					stream.close();
				}
				catch(Exception e) {
				}
			}
		}
	}
	
	/**
	 * Asks Global how many raw samples to fold into each min/max pair, given the current sample
	 * count.
	 */
	public int calcPackedSignalRatio() {
		int count = getSignalLength();
		return Global.calcPackedSignalRatio(count);
	}
	
	/**
	 * Reduces the signal to one min/max pair per ratio samples. The output holds 2 * (n / ratio)
	 * values, so n = 10 with ratio = 3 gives 6 values and the last sample is dropped. A null or
	 * empty signal gives null, and a ratio below 1 is treated as 1.
	 */
	public static short[] packSignal(SignalLoader signal, int ratio) {
		if(signal == null) {
			return null;
		}
		
		if(ratio < 1) {
			ratio = 1;
		}
		
		int n = signal.getLength();
		if(n == 0) {
			return null;
		}
		
		signal.open();
		signal.rewind();
		// Reads in 1 MiB chunks. The expression 2 * (read / 2) drops an odd trailing byte and
		// turns an end-of-file result of -1 into 0, since -1 / 2 is 0 in Java.
		int buffSize = 1024*1024;
		byte[] buff = new byte[buffSize];
		int buffBytes = 0;
		int buffPos = 0;
		short[] packedSignal = new short[2 * (n / ratio)];
		int index = 0;
		for(int i = 0; i < packedSignal.length / 2; i++) {
			if(buffBytes == buffPos) {
				buffBytes = 2 * (signal.read(buff, buffSize) / 2);
				if(buffBytes == 0) {
					// If the data ends early, the remaining pairs keep their zero values.
					return packedSignal;
				}
				buffPos = 0;
			}
			short min = (short)(
					(buff[buffPos] & 255) | ((buff[buffPos + 1] & 255) << 8));
			short max = min;			
			buffPos += 2;
			int indexMin = index;
			int indexMax = index;
			for(int j = 1; j < ratio; j++) {
				if(buffBytes == buffPos) {
					buffBytes = 2 * (signal.read(buff, buffSize) / 2);
					if(buffBytes == 0) {
						// A short final group is packed from the samples read so far.
						break;
					}
					buffPos = 0;
				}
				short value = (short)(
						(buff[buffPos] & 255) | ((buff[buffPos + 1] & 255) << 8));
				buffPos += 2;
				if(value < min) {
					indexMin = index + j;
					min = value;
				}	else if(value > max) {
					indexMax = index + j;
					max = value;
				}
			}
			index += ratio;
			// Keeps the pair in time order. For the group 8, -3, 5 the maximum comes first, giving
			// 8, -3. In a flat group both positions are equal, so the else branch is taken.
			if(indexMin < indexMax) {
				packedSignal[2 * i] = min;
				packedSignal[2 * i + 1] = max;
			} else {
				packedSignal[2 * i] = max;
				packedSignal[2 * i + 1] = min;
			}
		}
		return packedSignal;
	}
	
	/**
	 * Packs the same way as the other overload, but over the range from..to after
	 * setPosition(from), with to cut to the signal length. An empty or reversed range gives null.
	 * For from = 100, to = 1000 and ratio = 4, it builds 225 pairs.
	 */
	public static short[] packSignal(ISignal signal, int from, int to, int ratio) {
		if(signal == null) {
			return null;
		}
		
		if(ratio < 1) {
			ratio = 1;
		}
		
		int signalLength = signal.getLength();
		if(signalLength < to) {
			to = signalLength;
		}
		
		int n = to - from;
		if(n <= 0) {
			return null;
		}
		
		signal.setPosition(from); 		
		int buffSize = 1024*1024;
		byte[] buff = new byte[buffSize];
		int buffBytes = 0;
		int buffPos = 0;
		short[] packedSignal = new short[2 * (n / ratio)];
		int index = 0;
		for(int i = 0; i < packedSignal.length / 2; i++) {
			if(buffBytes == buffPos) {
				buffBytes = 2 * (signal.read(buff, buffSize) / 2);
				if(buffBytes == 0) {
					return packedSignal;
				}
				buffPos = 0;
			}
			short min = (short)(
					(buff[buffPos] & 255) | ((buff[buffPos + 1] & 255) << 8));
			short max = min;			
			buffPos += 2;
			int indexMin = index;
			int indexMax = index;
			for(int j = 1; j < ratio; j++) {
				if(buffBytes == buffPos) {
					buffBytes = 2 * (signal.read(buff, buffSize) / 2);
					if(buffBytes == 0) {
						break;
					}
					buffPos = 0;
				}
				short value = (short)(
						(buff[buffPos] & 255) | ((buff[buffPos + 1] & 255) << 8));
				buffPos += 2;
				if(value < min) {
					indexMin = index + j;
					min = value;
				}	else if(value > max) {
					indexMax = index + j;
					max = value;
				}
			}
			index += ratio;
			if(indexMin < indexMax) {
				packedSignal[2 * i] = min;
				packedSignal[2 * i + 1] = max;
			} else {
				packedSignal[2 * i] = max;
				packedSignal[2 * i + 1] = min;
			}
		}
		return packedSignal;
	}
	
  /**
   * Decodes the two bytes at offset, low byte first, the same order the packing loops use.
   */
  private static short readShort(byte[] array, int offset) {
		short result = 0;
		for(int i = 0; i < 2; i++) {
			result |= (0xFF & array[offset + i]) << (i * 8);
		}
		return result;
	}
	
	public short[] loadSignal(int channel) throws FileNotFoundException, IOException {
		short[] signal = null;
	
		return signal;
	}
	
	/**
	 * Takes the ratio from the raw file's length, not from signal.length. When that ratio is 1 or
	 * less, or signal is null, the same array is returned. Otherwise 2000 samples at ratio 10
	 * become 200 pairs, each in time order.
	 */
	public short[] packSignal(short[] signal) throws FileNotFoundException, IOException {
		int ratio = calcPackedSignalRatio();
		if(ratio > 1 && signal != null) {
			int indexMin = 0;
			int indexMax = 0;
			short min = 0;
			short max = 0;
			int n = signal.length;
			short[] packedSignal = new short[2 * (n / ratio)];
			int index = 0;
			for(int i = 0; i < packedSignal.length / 2; i++) {
				indexMin = index;
				indexMax = index;
				min = signal[index];
				max = signal[index];
				for(int j = 1; j < ratio; j++) {
					if(signal[index + j] < min) {
						indexMin = index + j;
						min = signal[indexMin];
					} else if(signal[index + j] > max) {
						indexMax = index + j;
						max = signal[indexMax];
					}
				}
				index += ratio;
				if(indexMin < indexMax) {
					packedSignal[2 * i] = min;
					packedSignal[2 * i + 1] = max;
				} else {
					packedSignal[2 * i] = max;
					packedSignal[2 * i + 1] = min;
				}
			}
			return packedSignal;
		} else {
			return signal;
		}
	}

	/**
	 * A missing file counts as deleted, so the result is true.
	 */
	private static boolean deleteFile(String fileName)	{
		File file = new File(fileName);
		if(file.exists()) {
			return file.delete();
		} else {
			return true;
		}
	}
	
	/**
	 * Mode rw creates the file if it is absent and starts at position 0, so later storeBuffer
	 * calls write from the start.
	 */
	public void openChannelsFiles() throws FileNotFoundException {
		try {
			m_file = new RandomAccessFile(m_signalFile, "rw");
		}
		catch(FileNotFoundException ex)	{
			// On failure m_file still holds any earlier handle, which is closed before the
			// exception is rethrown.
			try {
				if(m_file != null) {
					m_file.close();
				}
			}
			catch(IOException ex1) {
			}
			throw ex;
		}
	}
	
	public void closeChannelsFiles() {
		try {
			if(m_file != null) {
				m_file.close();
			}
		}
		catch(IOException ex) {
		}
	}
	
	public RandomAccessFile getChannelFile(int iChannel)
	{
		return m_file;
	}
	
	/**
	 * Reads up to n bytes into the start of buff and returns the count, or -1 at the end of the
	 * file.
	 */
	public int read(int iChannel, byte[] buff, int n) throws IOException {
		return m_file.read(buff, 0, n);
	}
	
	public int readPacked(int iChannel, byte[] buff, int n) throws IOException {
		return m_filePacked.read(buff, 0, n);
	}
	
	public void initChannelFile(int iChannel) throws FileNotFoundException {
		// Opened read-only, so writes through m_file fail until it is reopened with open.
		m_file = new RandomAccessFile(m_signalFile, "r");
	}
	
	public void initChannelPackedFile(int iChannel) throws FileNotFoundException {
		closePacked(iChannel);
		m_filePacked = new RandomAccessFile(m_signalPackedFile, "rw");
	}
	
	public void close(int iChannel) {
		try {
			if(m_file != null) {
				m_file.close();
			}			
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		m_file = null;
	}
	
	public void open(int iChannel) {
		try {
			m_file = new RandomAccessFile(m_signalFile, "rw");
		} catch(Exception ex) {
			// Errors are only printed, and m_file keeps its previous value.
			ex.printStackTrace();
		}
	}
	
	public void openPacked(int iChannel) {
		try {
			m_filePacked = new RandomAccessFile(m_signalPackedFile, "rw");
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public void closePacked(int iChannel) {
		try {
			if(m_filePacked != null) {
				m_filePacked.close();
			}			
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		m_filePacked = null;
	}
	
	public void rewind(int iChannel) throws IOException {
		m_file.seek(0);
	}
	
	public void rewindPacked(int iChannel) throws IOException {
		m_filePacked.seek(0);
	}
	
	/**
	 * iPos is a byte offset, while getPosition reports samples, so after seek(0, 200) it returns
	 * 100.
	 */
	public void seek(int iChannel, int iPos) throws IOException {
		m_file.seek(iPos);
	}
	
	public void seekPacked(int iChannel, int iPos) throws IOException {
		m_filePacked.seek(iPos);
	}
	
	public int getPosition(int iChannel) throws IOException	{
		// Converts the byte pointer to samples. The cast to int is applied before the halving.
		return (int)m_file.getFilePointer() / 2;
	}
	
	public int getPositionPacked(int iChannel)	throws IOException	{
		return (int)m_filePacked.getFilePointer() / 2;
	}
	
	public void deleteTemporaryFiles() {
		// The handles are closed before the files are deleted. The results of delete are ignored.
		close(0);
		closePacked(0);
		m_signalFile.delete();
		m_signalPackedFile.delete();
	}
	
	public String getSourceSignalFileName(int iChannel) {
		return m_signalFile.getAbsolutePath();
	}
	
	public String formStoreFileName(File dirFile, int iChannel) {
		// Builds the path from the item id rather than the channel, so id 7 gives the directory
		// path, the separator and 7.
		return dirFile.getAbsolutePath() + File.separator + m_iId; 
	}
		
	public void deleteSignalFile(int iChannel) {
		m_signalFile.delete();
	}
	
	public void setSignalFile(int iChannel, String strFileName) {
		m_signalFile = new File(strFileName);
		// Clears the cached length so the next getSignalLength measures the new file.
		m_iDataSize = 0;
	}
	
	public void deletePackedSignalFile(int iChannel) {
		m_signalPackedFile.delete();
	}
	
	public String getSourcePackedSignalFileName(int iChannel) {
		return m_signalPackedFile.getAbsolutePath();
	}
	
	public void setPackedSignalFile(int iChannel, String strFileName) {
		m_signalPackedFile = new File(strFileName);
	}
}
