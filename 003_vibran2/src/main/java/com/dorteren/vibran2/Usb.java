/*
 * Wraps the native vendor-request calls inherited from UsbDriverCaller into typed queries for the
 * device: product specification, text objects, spectrum and registrator cell layout, raw flash
 * reads, a flash-changed flag, a low-frequency value and a recovery handshake. Most queries branch
 * on getUsbVer(). When it returns 10, they send executeCommand and then fetch the reply with
 * readCommandData; otherwise a single executeCommandGetData both sends the request and receives
 * the reply. A reply counts only when exactly the expected byte count arrives; otherwise the
 * method returns null or false, and multi-byte replies are assembled least significant byte first
 * by makeInt. The DFC methods form a sequence: dfcCall stages arguments and starts a function,
 * dfcIsDone is polled, and dfcReturn reads the result, as getObjectWithDfc shows.
 */
package com.dorteren.vibran2;

import java.io.UnsupportedEncodingException;

/**
 * All members are static and take the Handle to talk to, so this class keeps no state of its own
 * between calls.
 */
class Usb extends UsbDriverCaller
{
    // номера для обычных команд
    public static final int VENDOR_START_BULK = 0;
    public static final int VENDOR_GET_PRODUCT_SPECIFICATION = 1;
    public static final int VENDOR_SET_COMMAND_DATA = 2;
    public static final int VENDOR_GET_OBJECT = 4;
    public static final int VENDOR_SPECTRUM_GET_USED_CELLS = 10;
    public static final int VENDOR_SPECTRUM_GET_CELLS_ADDRESS = 14;
    public static final int VENDOR_SPECTRUM_GET_DATES_ADDRESS = 15;
    public static final int VENDOR_SPECTRUM_GET_FIRST_CELL = 16;
    public static final int VENDOR_GET_FLASH_CHANGED = 17;
    public static final int VENDOR_CLEAR_FLASH_CHANGED = 18;
    public static final int VENDOR_SPECTRUM_GET_CELL_SIZE = 19;
    public static final int VENDOR_SPECTRUM_GET_DATE_SIZE = 20;
    public static final int VENDOR_SET_BULK_SIZE = 21;
    public static final int VENDOR_GET_FLASH_BYTE = 22;
    public static final int VENDOR_GET_FLASH_WORD = 23;
    public static final int VENDOR_GET_FLASH_DWORD = 24;
    public static final int VENDOR_SPECTRUM_GET_CELL_DATE = 25;
    public static final int VENDOR_SPECTRUM_GET_CELL_TIME = 26;
    public static final int VENDOR_ABORT_DATA_TRANSFER = 30;
    public static final int VENDOR_GET_CELL_DATE = 33;
    public static final int VENDOR_GET_METADATA_PART = 35;
    public static final int VENDOR_GET_DATA_PART = 36;
    public static final int VENDOR_GET_REGISTRATOR_DECREMENT_DATA_SIZE = 37;
    public static final int VENDOR_GET_OBJECTS = 38;
    public static final int VENDOR_RESTORE = 40;
    public static final int VENDOR_REGISTRATOR_GET_CELL_METADATA = 49;
    public static final int VENDOR_REGISTRATOR_GET_USED_CELLS = 50;
    public static final int VENDOR_REGISTRATOR_GET_CELLS_ADDRESS = 51;
    public static final int VENDOR_REGISTRATOR_GET_REG_ADDRESS = 52;
    public static final int VENDOR_REGISTRATOR_GET_CELL_SIZE = 53;
    public static final int VENDOR_REGISTRATOR_GET_CELL_DATE = 54;
    public static final int VENDOR_REGISTRATOR_GET_CELL_TIME = 55;
    public static final int VENDOR_GET_LOW_FREQUENCY = 56;
    public static final int VENDOR_DECREMENT_REGISTRATOR_GET_DATA = 57;

    // номера для DFC-команд
    public static final int VENDOR_DFC_CALL = 150;
    public static final int VENDOR_DFC_IS_DONE = 151;
    public static final int VENDOR_DFC_RETURN = 152;

    // номера функций через DFC-команды
    public static final int DFC_GET_OBJECT = 0;

    public static final int ERROR_NO = 0;
    public static final int ERROR_TIMEOUT = 1;
    public static final int ERROR_UNKNOWN = 2;

    /**
     * The 32-bit size is split across the two setup fields, low 16 bits as value and high 16 bits
     * as index; e.g. 70000 (0x11170) goes as value 0x1170 and index 1. Only a native result of
     * exactly 0 counts as success.
     */
    public static boolean startBulk(Handle h, int size)
    {
        if(executeCommand(h, VENDOR_START_BULK, (size & 0xFFFF), (size >>> 16), WRITE_TIMEOUT) == 0) return true;
        return false;
    }

    public static int[] getProductSpecification(Handle h)
    {
        byte[] buff = new byte[6];

        // Version 10 needs two steps, the request and then a separate read of the reply; other
        // versions use one transfer that returns the data. Either way, a short reply rejects the
        // whole result.
        if(getUsbVer() == 10)
        {
            if(executeCommand(h, VENDOR_GET_PRODUCT_SPECIFICATION, 0, 0, IOCTL_TIMEOUT) < 0) return null;
            if(readCommandData(h, buff, buff.length, READ_TIMEOUT) != 6) return null;
        }
        else
        {
            if(executeCommandGetData(h, VENDOR_GET_PRODUCT_SPECIFICATION, 0, 0, buff, buff.length, IOCTL_TIMEOUT) != 6) return null;
        }

        // Three 16-bit little-endian fields, each in 0..65535; e.g. bytes 34 12 at the start give
        // 0x1234 as the first element.
        int res[] = {bytesToInt(buff[0], buff[1], 0, 0), bytesToInt(buff[2], buff[3], 0, 0), bytesToInt(buff[4], buff[5], 0, 0)};
        return res;
    }

    /**
     * Uses the two-step request and read on every USB version. Up to 256 bytes are read, and the
     * first byte is a marker rather than text.
     */
    public static String getObject(Handle h, int langIndex, int objectIndex)
    {
        byte[] buff = new byte[256];

        if(executeCommand(h, VENDOR_GET_OBJECT, langIndex, objectIndex, IOCTL_TIMEOUT) < 0) return null;
        int n = readCommandData(h, buff, buff.length, READ_TIMEOUT);
        if(n < 0) return null;

        // A 0xFF or 0 marker yields an empty string; a read of 0 bytes lands here too, because the
        // fresh buffer starts zeroed.
        if((buff[0] == (byte)0xFF) || (buff[0] == 0)) return "";

        // Language index 0 decodes as Cp1251, and every other index as Cp1250.
        String enc = "Cp1250";
        switch(langIndex)
        {
            case 0: enc = "Cp1251"; break;
            default: break;
        }

        // Stays empty if the runtime lacks the charset, so the caller gets "" rather than null in
        // that case.
        String text = "";
        try
        {
            // Shifting left by one drops the marker, so n bytes read leave n-1 bytes to decode;
            // trim then strips surrounding spaces and control characters such as zero padding.
            for(int i=0; i<n-1; i++) buff[i] = buff[i+1];
            text = new String(buff, 0, n-1, enc).trim();
        }
        catch(UnsupportedEncodingException e)
        {
        }
        return text;
    }

    /**
     * Four-byte little-endian count, or null on any transfer failure or short reply; the other
     * spectrum getters down to getSpectrumDateSize follow the same pattern with their own request
     * code.
     */
    public static Integer getSpectrumUsedCells(Handle h)
    {
        byte[] buff = new byte[4];

        if(getUsbVer() == 10)
        {
            if(executeCommand(h, VENDOR_SPECTRUM_GET_USED_CELLS, 0, 0, IOCTL_TIMEOUT) < 0) return null;
            if(readCommandData(h, buff, buff.length, READ_TIMEOUT) != 4) return null;
        }
        else
        {
            if(executeCommandGetData(h, VENDOR_SPECTRUM_GET_USED_CELLS, 0, 0, buff, buff.length, IOCTL_TIMEOUT) != 4) return null;
        }
        // makeInt yields a signed int, so a top byte of 0x80 or more gives a negative value.
        return new Integer(makeInt(buff));
    }

    public static Integer getSpectrumCellsAddress(Handle h)
    {
        byte[] buff = new byte[4];

        if(getUsbVer() == 10)
        {
            if(executeCommand(h, VENDOR_SPECTRUM_GET_CELLS_ADDRESS, 0, 0, IOCTL_TIMEOUT) < 0) return null;
            if(readCommandData(h, buff, buff.length, READ_TIMEOUT) != 4) return null;
        }
        else
        {
            if(executeCommandGetData(h, VENDOR_SPECTRUM_GET_CELLS_ADDRESS, 0, 0, buff, buff.length, IOCTL_TIMEOUT) != 4) return null;
        }
        return new Integer(makeInt(buff));
    }

    public static Integer getSpectrumDatesAddress(Handle h)
    {
        byte[] buff = new byte[4];

        if(getUsbVer() == 10)
        {
            if(executeCommand(h, VENDOR_SPECTRUM_GET_DATES_ADDRESS, 0, 0, IOCTL_TIMEOUT) < 0) return null;
            if(readCommandData(h, buff, buff.length, READ_TIMEOUT) != 4) return null;
        }
        else
        {
            if(executeCommandGetData(h, VENDOR_SPECTRUM_GET_DATES_ADDRESS, 0, 0, buff, buff.length, IOCTL_TIMEOUT) != 4) return null;
        }
        return new Integer(makeInt(buff));
    }

    public static Integer getSpectrumFirstCell(Handle h)
    {
        byte[] buff = new byte[4];

        if(getUsbVer() == 10)
        {
            if(executeCommand(h, VENDOR_SPECTRUM_GET_FIRST_CELL, 0, 0, IOCTL_TIMEOUT) < 0) return null;
            if(readCommandData(h, buff, buff.length, READ_TIMEOUT) != 4) return null;
        }
        else
        {
            if(executeCommandGetData(h, VENDOR_SPECTRUM_GET_FIRST_CELL, 0, 0, buff, buff.length, IOCTL_TIMEOUT) != 4) return null;
        }
        return new Integer(makeInt(buff));
    }

    public static Integer getSpectrumCellSize(Handle h)
    {
        byte[] buff = new byte[4];

        if(getUsbVer() == 10)
        {
            if(executeCommand(h, VENDOR_SPECTRUM_GET_CELL_SIZE, 0, 0, IOCTL_TIMEOUT) < 0) return null;
            if(readCommandData(h, buff, buff.length, READ_TIMEOUT) != 4) return null;
        }
        else
        {
            if(executeCommandGetData(h, VENDOR_SPECTRUM_GET_CELL_SIZE, 0, 0, buff, buff.length, IOCTL_TIMEOUT) != 4) return null;
        }
        return new Integer(makeInt(buff));
    }

    public static Integer getSpectrumDateSize(Handle h)
    {
        byte[] buff = new byte[4];

        if(getUsbVer() == 10)
        {
            if(executeCommand(h, VENDOR_SPECTRUM_GET_DATE_SIZE, 0, 0, IOCTL_TIMEOUT) < 0) return null;
            if(readCommandData(h, buff, buff.length, READ_TIMEOUT) != 4) return null;
        }
        else
        {
            if(executeCommandGetData(h, VENDOR_SPECTRUM_GET_DATE_SIZE, 0, 0, buff, buff.length, IOCTL_TIMEOUT) != 4) return null;
        }
        return new Integer(makeInt(buff));
    }

    /**
     * Only the low 16 bits of size are sent and index is 0, so a size such as 70000 arrives as
     * 4464.
     */
    public static boolean setBulkSize(Handle h, int size)
    {
        if(executeCommand(h, VENDOR_SET_BULK_SIZE, (size & 0xFFFF), 0, WRITE_TIMEOUT) == 0) return true;
        return false;
    }

    /**
     * The address is split as in startBulk; the single reply byte comes back as 0..255 and is
     * never negative, because makeInt masks each byte.
     */
    public static Integer getFlashByte(Handle h, int addr)
    {
        byte[] buff = new byte[1];

        if(getUsbVer() == 10)
        {
            if(executeCommand(h, VENDOR_GET_FLASH_BYTE, (addr & 0xFFFF), (addr >>> 16), IOCTL_TIMEOUT) < 0) return null;
            if(readCommandData(h, buff, buff.length, READ_TIMEOUT) != 1) return null;
        }
        else
        {
            if(executeCommandGetData(h, VENDOR_GET_FLASH_BYTE, (addr & 0xFFFF), (addr >>> 16), buff, buff.length, IOCTL_TIMEOUT) != 1) return null;
        }
        return new Integer(makeInt(buff));
    }

    /**
     * Two reply bytes are combined little-endian into 0..65535.
     */
    public static Integer getFlashWord(Handle h, int addr)
    {
        byte[] buff = new byte[2];

        if(getUsbVer() == 10)
        {
            if(executeCommand(h, VENDOR_GET_FLASH_WORD, (addr & 0xFFFF), (addr >>> 16), IOCTL_TIMEOUT) < 0) return null;
            if(readCommandData(h, buff, buff.length, READ_TIMEOUT) != 2) return null;
        }
        else
        {
            if(executeCommandGetData(h, VENDOR_GET_FLASH_WORD, (addr & 0xFFFF), (addr >>> 16), buff, buff.length, IOCTL_TIMEOUT) != 2) return null;
        }
        return new Integer(makeInt(buff));
    }

    /**
     * Four reply bytes, which may read as a negative int. This method also backs the registrator
     * pointer and count getters below.
     */
    public static Integer getFlashDword(Handle h, int addr)
    {
        byte[] buff = new byte[4];

        if(getUsbVer() == 10)
        {
            if(executeCommand(h, VENDOR_GET_FLASH_DWORD, (addr & 0xFFFF), (addr >>> 16), IOCTL_TIMEOUT) < 0) return null;
            if(readCommandData(h, buff, buff.length, READ_TIMEOUT) != 4) return null;
        }
        else
        {
            if(executeCommandGetData(h, VENDOR_GET_FLASH_DWORD, (addr & 0xFFFF), (addr >>> 16), buff, buff.length, IOCTL_TIMEOUT) != 4) return null;
        }
        return new Integer(makeInt(buff));
    }

    /**
     * Returns the three raw reply bytes without parsing them, so the caller interprets the date
     * fields; the time getter and the registrator date and time getters work the same way with
     * their own codes.
     */
    public static byte[] getSpectrumCellDate(Handle h, int address)
    {
        byte[] buff = new byte[3];

        if(getUsbVer() == 10)
        {
            if(executeCommand(h, VENDOR_SPECTRUM_GET_CELL_DATE, (address & 0xFFFF), (address >>> 16), IOCTL_TIMEOUT) < 0) return null;
            if(readCommandData(h, buff, buff.length, READ_TIMEOUT) != 3) return null;
        }
        else
        {
            if(executeCommandGetData(h, VENDOR_SPECTRUM_GET_CELL_DATE, (address & 0xFFFF), (address >>> 16), buff, buff.length, IOCTL_TIMEOUT) != 3) return null;
        }
        return buff;
    }

    public static byte[] getSpectrumCellTime(Handle h, int address)
    {
        byte[] buff = new byte[3];

        if(getUsbVer() == 10)
        {
            if(executeCommand(h, VENDOR_SPECTRUM_GET_CELL_TIME, (address & 0xFFFF), (address >>> 16), IOCTL_TIMEOUT) < 0) return null;
            if(readCommandData(h, buff, buff.length, READ_TIMEOUT) != 3) return null;
        }
        else
        {
            if(executeCommandGetData(h, VENDOR_SPECTRUM_GET_CELL_TIME, (address & 0xFFFF), (address >>> 16), buff, buff.length, IOCTL_TIMEOUT) != 3) return null;
        }
        return buff;
    }

    /**
     * Registrator counterparts of the spectrum getters: the same two-path transfer and the same
     * four-byte little-endian result.
     */
    public static Integer getRegistratorUsedCells(Handle h)
    {
        byte[] buff = new byte[4];

        if(getUsbVer() == 10)
        {
            if(executeCommand(h, VENDOR_REGISTRATOR_GET_USED_CELLS, 0, 0, IOCTL_TIMEOUT) < 0) return null;
            if(readCommandData(h, buff, buff.length, READ_TIMEOUT) != 4) return null;
        }
        else
        {
            if(executeCommandGetData(h, VENDOR_REGISTRATOR_GET_USED_CELLS, 0, 0, buff, buff.length, IOCTL_TIMEOUT) != 4) return null;
        }
        return new Integer(makeInt(buff));
    }

    public static Integer getRegistratorGetCellsAddress(Handle h)
    {
        byte[] buff = new byte[4];

        if(getUsbVer() == 10)
        {
            if(executeCommand(h, VENDOR_REGISTRATOR_GET_CELLS_ADDRESS, 0, 0, IOCTL_TIMEOUT) < 0) return null;
            if(readCommandData(h, buff, buff.length, READ_TIMEOUT) != 4) return null;
        }
        else
        {
            if(executeCommandGetData(h, VENDOR_REGISTRATOR_GET_CELLS_ADDRESS, 0, 0, buff, buff.length, IOCTL_TIMEOUT) != 4) return null;
        }
        return new Integer(makeInt(buff));
    }

    public static Integer getRegistratorCellSize(Handle h)
    {
        byte[] buff = new byte[4];

        if(getUsbVer() == 10)
        {
            if(executeCommand(h, VENDOR_REGISTRATOR_GET_CELL_SIZE, 0, 0, IOCTL_TIMEOUT) < 0) return null;
            if(readCommandData(h, buff, buff.length, READ_TIMEOUT) != 4) return null;
        }
        else
        {
            if(executeCommandGetData(h, VENDOR_REGISTRATOR_GET_CELL_SIZE, 0, 0, buff, buff.length, IOCTL_TIMEOUT) != 4) return null;
        }
        return new Integer(makeInt(buff));
    }

    public static byte[] getRegistratorCellDate(Handle h, int address)
    {
        byte[] buff = new byte[3];

        if(getUsbVer() == 10)
        {
            if(executeCommand(h, VENDOR_REGISTRATOR_GET_CELL_DATE, (address & 0xFFFF), (address >>> 16), IOCTL_TIMEOUT) < 0) return null;
            if(readCommandData(h, buff, buff.length, READ_TIMEOUT) != 3) return null;
        }
        else
        {
            if(executeCommandGetData(h, VENDOR_REGISTRATOR_GET_CELL_DATE, (address & 0xFFFF), (address >>> 16), buff, buff.length, IOCTL_TIMEOUT) != 3) return null;
        }
        return buff;
    }

    public static byte[] getRegistratorCellTime(Handle h, int address)
    {
        byte[] buff = new byte[3];

        if(getUsbVer() == 10)
        {
            if(executeCommand(h, VENDOR_REGISTRATOR_GET_CELL_TIME, (address & 0xFFFF), (address >>> 16), IOCTL_TIMEOUT) < 0) return null;
            if(readCommandData(h, buff, buff.length, READ_TIMEOUT) != 3) return null;
        }
        else
        {
            if(executeCommandGetData(h, VENDOR_REGISTRATOR_GET_CELL_TIME, (address & 0xFFFF), (address >>> 16), buff, buff.length, IOCTL_TIMEOUT) != 3) return null;
        }
        return buff;
    }

    /**
     * This method and getRegistratorCellDotsCount both read a flash dword at the given address;
     * the caller supplies the address that holds the wanted value.
     */
    public static Integer getRegistratorCellSignalPtr(Handle h, int address)
    {
        return getFlashDword(h, address);
    }

    public static Integer getRegistratorCellDotsCount(Handle h, int address)
    {
        return getFlashDword(h, address);
    }

    public static Boolean isFlashChanged(Handle h)
    {
        byte[] buff = new byte[1];

        if(getUsbVer() == 10)
        {
            if(executeCommand(h, VENDOR_GET_FLASH_CHANGED, 0, 0, IOCTL_TIMEOUT) < 0) return null;
            if(readCommandData(h, buff, buff.length, READ_TIMEOUT) != 1) return null;
        }
        else
        {
            if(executeCommandGetData(h, VENDOR_GET_FLASH_CHANGED, 0, 0, buff, buff.length, IOCTL_TIMEOUT) != 1) return null;
        }
        // Any nonzero reply byte means the flag is set.
        return new Boolean(buff[0] != (byte)0);
    }

    /**
     * Has no version branch and reads no reply: a successful request returns TRUE, and a failed
     * one returns null.
     */
    public static Boolean clearFlashChanged(Handle h)
    {
        if(executeCommand(h, VENDOR_CLEAR_FLASH_CHANGED, 0, 0, IOCTL_TIMEOUT) < 0) return null;
        return new Boolean(true);
    }

    /**
     * Runs three steps in order: VENDOR_SET_COMMAND_DATA, the payload write, then VENDOR_DFC_CALL
     * with command as the value field. The first step that fails returns false, and later steps
     * are not sent. len must not exceed 256 or data.length, or the copy throws.
     */
    public static boolean dfcCall(Handle h, int command, byte[] data, int len)
    {
        // A null data array is treated as an empty payload.
        if(data == null) len = 0;
        byte[] buffer = new byte[256];

        for(int i=0; i<len; i++) buffer[i] = data[i];

        if(executeCommand(h, VENDOR_SET_COMMAND_DATA, 0, 0, IOCTL_TIMEOUT) < 0) return false;
        // An empty payload still writes one byte, a zero from the fresh buffer, so the write step
        // always carries data.
        if(len > 0)
        {
            if(writeCommandData(h, buffer, len, WRITE_TIMEOUT) < 0) return false;
        }
        else
        {
            if(writeCommandData(h, buffer, 1, WRITE_TIMEOUT) < 0) return false;
        }
        if(executeCommand(h, VENDOR_DFC_CALL, command, 0, IOCTL_TIMEOUT) < 0) return false;
        return true;
    }

    /**
     * A first reply byte of 0 means finished. Version 10 accepts any read of at least one byte,
     * while other versions require all four.
     */
    public static Boolean dfcIsDone(Handle h)
    {
        byte[] buff = new byte[4];

        if(getUsbVer() == 10)
        {
            if(executeCommand(h, VENDOR_DFC_IS_DONE, 0, 0, IOCTL_TIMEOUT) < 0) return null;
            if(readCommandData(h, buff, buff.length, READ_TIMEOUT) < 1) return null;
        }
        else
        {
            if(executeCommandGetData(h, VENDOR_DFC_IS_DONE, 0, 0, buff, buff.length, IOCTL_TIMEOUT) != 4) return null;
        }
        return new Boolean(buff[0] == (byte)0);
    }

    /**
     * Reads exactly len bytes of the function's result, and any other count gives null; a negative
     * len makes the array allocation throw.
     */
    public static byte[] dfcReturn(Handle h, int len)
    {
        byte[] buff = new byte[len];

        if(getUsbVer() == 10)
        {
            if(executeCommand(h, VENDOR_DFC_RETURN, 0, 0, IOCTL_TIMEOUT) < 0) return null;
            if(readCommandData(h, buff, buff.length, READ_TIMEOUT) != len) return null;
        }
        else
        {
            if(executeCommandGetData(h, VENDOR_DFC_RETURN, 0, 0, buff, buff.length, IOCTL_TIMEOUT) != len) return null;
        }
        return buff;
    }

    /**
     * Deferred variant of getObject: the two indices, each cut to one byte, are sent to function
     * DFC_GET_OBJECT and then polled. Up to 250 rounds each sleep about 2 ms before asking
     * dfcIsDone, so there is at least about half a second of sleeping before the method gives up
     * with null.
     */
    public static String getObjectWithDfc(Handle h, int langIndex, int objIndex)
    {
        byte[] buffer = {(byte)langIndex, (byte)objIndex};

        if(!dfcCall(h, DFC_GET_OBJECT, buffer, buffer.length)) return null;

        int count = 250;
        do
        {
            try
            {
                // An interrupted sleep is ignored, and polling continues.
                Thread.sleep(2);
            }
            catch(Exception e)
            {
            }

            Boolean done = dfcIsDone(h);
            // A failed poll aborts at once instead of retrying.
            if(done == null) return null;
            if(done.booleanValue())
            {
                // The result is always read as a fixed 14-byte block.
                byte[] data = dfcReturn(h, 14);
                if(data == null) return null;

                buffer = new byte[256];
                // Reply bytes 1..13 move to positions 0..12, dropping the first byte, and n
                // becomes 13.
                for(int i=1; i<data.length; i++) buffer[i-1] = data[i];

                int n = data.length-1;
                if(n < 0) return null;
                // A 0xFF first byte after the shift means no object and returns an empty string.
                if(buffer[0] == (byte)0xFF) return "";

                String enc = "Cp1250";
                switch(langIndex)
                {
                    case 0: enc = "Cp1251"; break;
                    default: break;
                }

                String text = "";
                try
                {
                    // Decoding starts at buffer index 1 and spans n bytes, so it covers positions
                    // 1..13; position 13 is still zero from the fresh array, and trim removes it.
                    text = new String(buffer, 1, n, enc).trim();
                }
                catch(UnsupportedEncodingException e)
                {
                }
                return text;
            }
        }while(--count != 0);
        return null;
    }

    /**
     * Reinterprets the four little-endian bytes as an IEEE 754 float bit pattern; e.g. 00 00 80 3F
     * gives 0x3F800000, which is 1.0f.
     */
    public static Float getLowFrequency(Handle h)
    {
        byte[] buff = new byte[4];

        if(getUsbVer() == 10)
        {
            if(executeCommand(h, VENDOR_GET_LOW_FREQUENCY, 0, 0, IOCTL_TIMEOUT) < 0) return null;
            if(readCommandData(h, buff, buff.length, READ_TIMEOUT) != 4) return null;
        }
        else
        {
            if(executeCommandGetData(h, VENDOR_GET_LOW_FREQUENCY, 0, 0, buff, buff.length, IOCTL_TIMEOUT) != 4) return null;
        }
        return new Float(Float.intBitsToFloat(makeInt(buff)));
    }

    public static boolean recover(Handle h)
    {
        // Version 0 fails and version 10 succeeds at once, without sending any request.
        int ver = getUsbVer();
        if(ver == 0) return false;
        if(ver == 10) return true;

        byte[] buff = new byte[256];
        String recover_str = "DORTEREN";

        // устройство возвращает по одному символу; ждём полной последовательности
        for(int index=0, i=0; i<buff.length; i++)
        {
            // Each VENDOR_RESTORE request carries the current match position as index, and any
            // reply that is not exactly one byte aborts with false.
            if(executeCommandGetData(h, VENDOR_RESTORE, 0, index, buff, 1, IOCTL_TIMEOUT) != 1) return false;
            // A matching byte advances the position and a mismatch resets it to 0; after 256
            // requests without a full run of recover_str, the loop ends and false is returned.
            if(recover_str.charAt(index) == (char)buff[0]) index++; else index = 0;
            if(index == recover_str.length()) return true;
        }
        return false;
    }

    /**
     * Assembles the whole array little-endian, with byte i at bits 8i..8i+7; e.g.
     * {0x78,0x56,0x34,0x12} gives 0x12345678. Arrays should be at most four bytes, since Java
     * takes int shift counts modulo 32.
     */
    public static int makeInt(byte[] array)
    {
        int res = 0;
        for(int i=0; i<array.length; i++) res |= (array[i] & 0xFF) << (8*i);
        return res;
    }
}
