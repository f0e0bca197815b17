package com.dorteren.vibran2;

import ch.ntb.usb.Device;
import ch.ntb.usb.LibusbJava;
import ch.ntb.usb.USB;
import ch.ntb.usb.USBException;
import ch.ntb.usb.USBTimeoutException;

import java.io.UnsupportedEncodingException;

public class USBHandler 
{
	//    Идентификаторы USB-устройства
	public static final int VID_VIBRAN2								= 1155;
	public static final int PID_VIBRAN2								= 784;
	public static final int VID_VIBRAN2C							= 1155;
	public static final int PID_VIBRAN2C							= 785;

	// endpoint'ы
	private static final int READ_ENDPOINT_ID						= 0x81;
	private static final int WRITE_ENDPOINT_ID						= 0x01;
	private static USBHandler m_instance = new USBHandler();
	
	// Код ошибки: 0 - нет ошибки, 1 - таймаут, 2 - ошибка USB
	private int m_iError = 0;
	
	// Устройство для работы с USB-прибором
	private Device m_usbDevice = null;

	// Конструктор
	private USBHandler()
	{}
	
	// Получение указателя на объект класса
	public static USBHandler getInstance()
	{
		return m_instance;		
	}
	
	// Получение кода ошибки
	public int getError()
	{
		return m_iError;
	}
	
	// Прервать передачу данных в прибор
	public void abortDataTransfer()
	{
		byte buf[] = new byte[1];
		buf[0] = 0x1E;	// код команды USB-протокола
		write(buf, 1, 1000);
	}

	// Сброс массовой передачи
	public boolean resetBulk( int iPktLength )
	{
		byte buf[] = new byte[5];
		buf[0] = 0;
		// Command 0 carries the packet length in bytes 1..4 and expects a one-byte
		// acknowledgement.
		UsbDriverCaller.intToBytes( iPktLength, buf, 1, 4 );	
		if( write(buf, 5, 1000) < 0 )
			return false;
		if( read( buf, 1, 4000 ) < 0 )
			return false;
		return true;
	}

    // Проверка, открыт ли канал обмена данными
	public boolean isOpened()
    {
		if( m_usbDevice == null )
			return false;
		return m_usbDevice.isOpen();
    }
	
	// Инициализация работы драйвера
	public void open() throws USBException, Exception
	{
		initialize();
	}

    // Инициализация работы драйвера
	private void initialize() throws USBException, Exception 
	{
		LibusbJava.usb_init();
		LibusbJava.usb_find_busses();
		LibusbJava.usb_find_devices();
		// ищем устройство по Vendor ID и Product ID и выбираем первый из найденных
		m_usbDevice = USB.getDevice((short)VID_VIBRAN2, (short)PID_VIBRAN2);
		if( m_usbDevice == null )
			throw new Exception();

		// пытаемся открыть канал обмена данными
		boolean bOpen = true;
		try
		{
			 // Opens configuration 1, interface 0.
			 m_usbDevice.open(1, 0, -1);
		}
		catch (USBException ex)
		{
			ex.printStackTrace();
			bOpen = false;
		}
		// The second product id is tried only when the first device is found but fails to open.
		if(!bOpen)
		{
			m_usbDevice = USB.getDevice((short)VID_VIBRAN2C, (short)PID_VIBRAN2C);
			if( m_usbDevice == null )
				throw new Exception();
			m_usbDevice.open(1, 0, -1);
		}
	}
	
	// Закрытие канала обмена данными
	public void close() throws USBException 
	{
		m_usbDevice.close();
	}

	// Выполнить транзакцию чтения
	public int doReadTransaction( byte buf[], int iBufSize, int iTimeout )
	{
		int iRetVal = -1;
		// The command byte overwrites buf[0], and the reply is read back into the same buffer. The
		// caller's buffer must hold iBufSize bytes.
		buf[0] = 36;	// код команды USB-протокола
		iRetVal = write(buf, 1, 1000);
		if( iRetVal < 0 )
			return iRetVal;
		iRetVal = read(buf, iBufSize, iTimeout);
		return iRetVal;
	}

	// Выполнить транзакцию чтения
	public int doReadTransaction( byte buf[], int iBufSize, int iTimeout, int iCellIdx, int iReadStage )
	{
		int iRetVal = -1;
		buf[0] = 36;	// код команды USB-протокола
		// Bytes 1..4 carry the cell index and byte 5 the stage, so buf must be at least 6 bytes
		// long.
		UsbDriverCaller.intToBytes( iCellIdx, buf, 1, 4 );
		buf[5] = (byte)iReadStage;
		iRetVal = write( buf, 6, 1000 );
		if( iRetVal < 0 )
			return iRetVal;
		iRetVal = read( buf, iBufSize, iTimeout );
		return iRetVal;
	}

	// Чтение из USB-устройства
	public int read(byte[] buf, int length, int iTimeout)
	{
		int iLength = -1;
		try 
		{
			// Returns the byte count actually received, which may be less than the length
			// requested.
			iLength = m_usbDevice.readBulk(READ_ENDPOINT_ID, buf, length, iTimeout, false);
			m_iError = 0;
		} 
		catch (USBException ex) 
		{
			if( ex instanceof USBTimeoutException )
				m_iError = 1;
			else
				m_iError = 2;

			try 
			{
				m_usbDevice.reset();
			} 
			catch (USBException e) {}
			// Any USB failure sets the error code, resets the device and returns -1; the reset's
			// own failure is ignored so the caller still gets -1. The code then holds only the
			// result of the last transfer.
			ex.printStackTrace();
		} 
		return iLength;
	}

	// Передача в USB-устройство
	public int write(byte[] buf, int length, int iTimeout) 
	{	
		int iLength = -1;
		try 
		{
			iLength = m_usbDevice.writeBulk(WRITE_ENDPOINT_ID, buf, length, iTimeout, false);
			m_iError = 0;
		} 
		catch (USBException ex) 
		{
			if( ex instanceof USBTimeoutException )
				m_iError = 1;
			else
				m_iError = 2;
			try 
			{
				m_usbDevice.reset();
			} 
			catch (USBException e) {}
			ex.printStackTrace();
		} 
		return iLength;
	}
	
	// Считать спецификацию прибора
	public int[] getProductSpecification()
	{	
		byte writeBuf[] = new byte[1];
		byte readBuf[] = new byte[6];
		writeBuf[0] = 1;	// код команды USB протокола
		if( write( writeBuf, writeBuf.length, 1000 ) < 0 )
			return null;
		if( read( readBuf, readBuf.length, 4000 ) != readBuf.length )
			return null;
		// Each field is two bytes with the upper bytes zero. The result is major version, minor
		// version, then channel count.
		int iVerMajor = UsbDriverCaller.bytesToInt(readBuf[0], readBuf[1], (byte)0, (byte)0);
		int iVerMinor = UsbDriverCaller.bytesToInt(readBuf[2], readBuf[3], (byte)0, (byte)0);
		int iChannelsCount = UsbDriverCaller.bytesToInt(readBuf[4], readBuf[5], (byte)0, (byte)0);
		
		int iProductSpecification[] = new int[3];
		iProductSpecification[0] = iVerMajor;
		iProductSpecification[1] = iVerMinor;
		iProductSpecification[2] = iChannelsCount;
		
		return iProductSpecification;
	}
	
	// Считать объект по номеру
	public String getObj( int i, int iNumber )
	{
		byte buf[] = new byte[3];
		buf[0] = 4;	// код команды USB протокола
		// Both numbers are truncated to a single byte.
		buf[1] = (byte)i;
		buf[2] = (byte)iNumber;
		if( write( buf, buf.length, 1000 ) < 0 )
			return null;
		byte rBuf[] = new byte[16];
		int iCount = read( rBuf, rBuf.length, 4000 );
		if( iCount < 0 )
			return null;
		// A leading 0xFF byte marks an empty slot, returned as an empty string rather than null.
		if( rBuf[0] == -1 )
			return "";
		// Group 0 is decoded as Cp1251 and every other group as Cp1250. trim() drops the padding
		// of the fixed 16-byte record.
		String strEncode = "Cp1250";
		if( i == 0 )
			strEncode = "Cp1251";
		String str = "";
		try {
			str = new String( rBuf, 0, iCount, strEncode ).trim();
		} catch (UnsupportedEncodingException e1) {}
		return str;
	}

	// Получить наибольшую длину имени объекта в байтах
	public int getObjLength()
	{
		byte buf[] = new byte[1];
		buf[0] = 3;	// код команды USB протокола
		if( write( buf, buf.length, 1000 ) < 0 )
			return -1;
		if( read( buf, 1, 4000 ) != 1 )
			return -1;
		return buf[0] & 0xFF;
	}

	// Записать объект по номеру
	public boolean setObj( String name, int maxStrLen, int lang, int number )
	{
		// The record is the one WriteDialog.objToBytes builds: byte 0 holds the name length, or
		// 0xFF for an empty name, then maxStrLen bytes of the name padded with spaces. Group 0 is
		// encoded as Cp1251 and every other group as Cp1250, as getObj decodes them.
		byte buf[] = new byte[3 + maxStrLen + 1];
		buf[0] = 5;	// код команды USB протокола
		buf[1] = (byte)lang;
		buf[2] = (byte)number;
		java.util.Arrays.fill( buf, 4, buf.length, (byte)' ' );
		buf[3] = (byte)0xFF;
		if( name.length() > 0 )
		{
			byte bytes[];
			try {
				bytes = name.getBytes( lang == 0 ? "Cp1251" : "Cp1250" );
			} catch (UnsupportedEncodingException e1) {
				return false;
			}
			int len = Math.min( maxStrLen, bytes.length );
			System.arraycopy( bytes, 0, buf, 4, len );
			buf[3] = (byte)len;
		}
		if( write( buf, buf.length, 1000 ) < 0 )
			return false;
		// A zero acknowledgement means the record was stored.
		if( read( buf, 1, 4000 ) != 1 )
			return false;
		return buf[0] == 0;
	}

	// Получить количиство ячеек, хранящихся на приборе
	public int getCellsCount()
	{
		byte[] buf = new byte[1];
		buf[0] = 10;	// код команды USB-протокола
		if( write(buf, 1, 1000) < 0 )
			return -1;
		byte[] readBuf = new byte[4];
		// Only two bytes are read. The upper two are passed as zero, so the count fits in 16 bits.
		int iVal = read(readBuf, 2, 4000);
		if(iVal != 2)
			return -1;
		return UsbDriverCaller.bytesToInt( readBuf[0], readBuf[1], (byte)0, (byte)0 );
	}
	
	// Получить количесто ячеек в регистраторе с уменьшением
	public int getRegistratorCellsCount()
	{
		byte[] buf = new byte[1];
		buf[0] = 0x32;	// код команды USB-протокола
		if( write(buf, 1, 1000) < 0 )
			return -1;
		byte[] readBuf = new byte[4];
		int iVal = read(readBuf, 2, 4000);
		if(iVal != 2)
			return -1;
		return UsbDriverCaller.bytesToInt( readBuf[0], readBuf[1], (byte)0, (byte)0 );
	}

	// Получить количиство отсчетов в файле регистратора c уменьшением
	public int getRegistratorDecrementDataSize()
	{
		byte[] buf = new byte[1];
		buf[0] = 0x25;	// код команды USB-протокола
		if( write(buf, 1, 1000) < 0 )
			return -1;
		byte[] readBuf = new byte[4];
		int iVal = read( readBuf, 4, 2000 );
		if(iVal != 4)
			return -1;
		return UsbDriverCaller.bytesToInt( readBuf[0], readBuf[1], readBuf[2], readBuf[3] );
	}

	// Получить дату и время ячейки регистратора
	byte[] getRegistratorDecrementCellDateTime( int iCellNumber )
	{
		byte buf[] = new byte[6];
		buf[0] = 0x36;	// код команды USB-протокола
		UsbDriverCaller.intToBytes( iCellNumber, buf, 1, 4 );
		if( write(buf, 5, 1000) < 0 )
			return null;
		// The 5 request bytes are overwritten by the 6-byte reply.
		if( read( buf, buf.length, 4000 ) != 6 )
			return null;
		return buf;
	}

	// Получить метаданные ячейки регистратора с уменьшением
	public byte[] getDecrementRegistratorCellMetadata( int iCellNumber )
	{
		byte[] buf = new byte[19];
		buf[0] = 0x31;	// код команды USB-протокола
		UsbDriverCaller.intToBytes( iCellNumber, buf, 1, 4 );
		if( write(buf, 5, 1000) < 0 )
			return null;
		if( read( buf, buf.length, 4000 ) != 19 )
			return null;
		return buf;
	}

	// Получить количество точек кривой вибрации в ячейке регистратора с уменьшением
	public int getDecrementRegistratorCellDotsCount( int iCellNumber )
	{
		byte buf[] = new byte[5];
		buf[0] = 0x35;	// код команды USB-протокола
		UsbDriverCaller.intToBytes( iCellNumber, buf, 1, 4 );
		if( write(buf, 5, 1000) < 0 )
			return -1;
		if( read( buf, 4, 4000 ) != 4 )
			return -1;
		return UsbDriverCaller.bytesToInt( buf[0], buf[1], buf[2], buf[3] );
	}

	// Получить список объектов на приборе
	public int getObjects( byte[] buf)
	{
		buf[0] = 0x26;	// код команды USB-протокола
		if( write(buf, 1, 1000) < 0 )
			return -1;
		// The reply must be exactly 20 * 32 = 640 bytes, so buf must be at least 640 long.
		int iDataSize = 20 * 32;
		if( read(buf, buf.length, 4000) != iDataSize )
			return -1;
		return iDataSize;
	}

	// Получить метаданные всех ячеек
	public byte[] getCellsMetadata()
	{
		byte[] buf = new byte[32 * 20];
		int iVal = -1;
		buf[0] = 0x23;	// код команды USB-протокола
		UsbDriverCaller.intToBytes(0, buf, 1, 4);
		iVal = write(buf, 5, 1000);
		if(iVal < 0)
			return null;
		// Any non-negative count is accepted. If fewer than 640 bytes arrive, the rest of buf
		// keeps the command byte and zeros.
		iVal = read(buf, 32 * 20, 4000);
		if(iVal < 0)
			return null;
		return buf;
	}

	// Получить дату и время измерения ячейки
	public byte[] getCellDateTime(int iDatPktNum)
	{
		byte[] buf = new byte[8];
		buf[0] = 0x21;	// код команды USB-протокола
		UsbDriverCaller.intToBytes(iDatPktNum, buf, 1, 4);
		if( write(buf, 5, 1000) < 0 )
			return null;
		if( read( buf, buf.length, 4000 ) != 8 )
			return null;
		return buf;
	}

	// Получить нижнюю частоту
	public Float getLowFrequency()
	{
		byte[] buf = new byte[1];
		buf[0] = 0x38;	// код команды USB-протокола
		if( write(buf, 1, 1000) < 0 )
			return null;
		byte[] readBuf = new byte[4];
		int iVal = read(readBuf, 4, 4000);
		if( iVal != 4 )
			return null;
		int iInt = Usb.makeInt(readBuf);
		// The four bytes are reinterpreted as the bit pattern of a float.
		return new Float(Float.intBitsToFloat(iInt));
	}	

	// Проверка признака изменения данных во флешке
	public Boolean isFlashChanged()
	{
		byte[] buf = new byte[1];
		buf[0] = 0x11;		// код команды USB-протокола
		if( write(buf, 1, 1000) < 0 )
			return null;
		buf[0] = 0;
		if( read(buf, 1, 4000) != 1 )
			return null;
		// Any non-zero byte means changed. null is returned on a transfer failure, so it is
		// distinct from false.
		return new Boolean(buf[0] != 0);
	}
}
