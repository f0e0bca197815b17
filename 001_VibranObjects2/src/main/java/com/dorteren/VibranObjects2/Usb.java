/*
 * Reads and writes text objects on a USB device, each picked by a language and type code, and
 * reads product and length data, all through the native vendor-command calls this class inherits.
 * Where getUsbVer() returns 10, a query is sent as a bare command and its answer is fetched with
 * readCommandData; other versions use one executeCommandGetData call. The device-function-call
 * path always runs in the same order: stage the payload with the set-command-data request, start
 * the call, poll until it is done, then fetch its return bytes. Text is Cp1251 for language 0 and
 * Cp1250 for every other language, and a leading length code of 0xFF marks an empty object.
 */
package com.dorteren.VibranObjects2;

import java.io.UnsupportedEncodingException;

/**
 * Class provides methods to communicate with device via USB.
 */
class Usb extends UsbDriverCaller {
	/// Get product specification command
	final static public int VENDOR_GET_PRODUCT_SPECIFICATION	= 0x01;
	/**
	 * Request codes passed as the vendorId argument of the native command calls; SET_COMMAND_DATA
	 * must come before a writeCommandData so that the written bytes are taken as the payload of
	 * the command that follows.
	 */
	final static public int VENDOR_SET_COMMAND_DATA	            = 0x02;
	final static public int VENDOR_GET_OBJECT_LENGTH 			= 0x03;
	final static public int VENDOR_GET_OBJECT					= 0x18;
	final static public int VENDOR_SET_OBJECT					= 0x19;
	final static public int VENDOR_RESTORE						= 0x28;
    /**
     * The function-call requests run as a sequence: CALL starts the function named in its value
     * argument, IS_DONE is polled until it reports completion, and RETURN then yields the result
     * bytes.
     */
    final static public int VENDOR_DFC_CALL                     = 0x96;
    final static public int VENDOR_DFC_IS_DONE                  = 0x97;
    final static public int VENDOR_DFC_RETURN                   = 0x98;

    // Device function calls
    final static public int DFC_GET_OBJECT                      = 0x00;
    final static public int DFC_SET_OBJECT                      = 0x01;


    final static public int ERROR_NO = 0;
	final static public int ERROR_TIMEOUT = 1;
	final static public int ERROR_UNKNOWN = 2;

	/**
	 * Returns null if either transfer fails or fewer than six bytes arrive; otherwise each byte
	 * pair is read low byte first, so bytes 0x34, 0x12 give 0x1234.
	 */
	static public int[] getProductSpecification(UsbDriverCaller.Handle handle) {
		byte[] buff = new byte[6];

		if (getUsbVer() == 10) {
			if (executeCommand(handle, VENDOR_GET_PRODUCT_SPECIFICATION, 0, 0, Usb.IOCTL_TIMEOUT) < 0)
				return null;
			if (readCommandData(handle, buff, buff.length, Usb.READ_TIMEOUT) != 6)
				return null;
        }
        else {
            if (executeCommandGetData(handle, VENDOR_GET_PRODUCT_SPECIFICATION, 0, 0, buff, 6, Usb.IOCTL_TIMEOUT) != 6)
                return null;
        }

		int[] res = new int[3];
		res[0] = bytesToInt(buff[0], buff[1], 0x00, 0x00);
		res[1] = bytesToInt(buff[2], buff[3], 0x00, 0x00);
		res[2] = bytesToInt(buff[4], buff[5], 0x00, 0x00);
		return res;
	}

    /**
     * @return length of LCD object row (in bytes) or -1 if error.
     */
	public static int getObjectLength(UsbDriverCaller.Handle handle) {
		byte[] buff = new byte[1];

		if (getUsbVer() == 10) {
			if (executeCommand(handle, VENDOR_GET_OBJECT_LENGTH, 0, 0, Usb.IOCTL_TIMEOUT) < 0)
				return -1;
			if (readCommandData(handle, buff, 1, Usb.READ_TIMEOUT) != 1)
				return -1;
        }
        else {
            if (executeCommandGetData(handle, VENDOR_GET_OBJECT_LENGTH, 0, 0, buff, 1, Usb.IOCTL_TIMEOUT) != 1)
                return -1;
        }

		return bytesToInt(buff[0], 0x00, 0x00, 0x00);
	}

	/**
	 * Uses the command-then-read sequence whatever getUsbVer() returns. The first received byte is
	 * a length code, and a value of 0 or 0xFF yields an empty string instead of null.
	 */
	public static String getObject(UsbDriverCaller.Handle handle, int lang, int type) {
		byte[] buffer = new byte[256];
		
		if (executeCommand(handle, VENDOR_GET_OBJECT, lang, type, Usb.IOCTL_TIMEOUT) < 0)
			return null;
		
		int n = readCommandData(handle, buffer, buffer.length, Usb.READ_TIMEOUT);
		if (n < 0)
			return null;
		
		// check length
		if ((buffer[0] == (byte)0xFF) || (buffer[0] == 0)) {
			// data is empty
			return "";
		} else {			
			// select encoder
			String encoding = "Cp1250"; // default
			switch (lang) {
			case 0:
				encoding = "Cp1251";
				break;
			default:
				break;
			}
			
			String result = "";
			try {
				// shift data by 1 to remove object length code
				for (int i = 0; i < n - 1; i++)
					buffer[i] = buffer[i + 1];
				
				result = new String(buffer, 0, n - 1, encoding).trim();
			} catch (UnsupportedEncodingException e) {
			}
							
			return result;
		}		
	}

	/**
	 * The payload is staged first, then the set-object command stores it under lang and type.
	 * length is the fixed field width, and length + 1 bytes are always written, so length must
	 * stay below 256.
	 */
	public static boolean setObject(UsbDriverCaller.Handle handle, String object, int length, int lang, int type) {
		byte[] buffer = new byte[256];
		if (executeCommand(handle, VENDOR_SET_COMMAND_DATA, 0, 0, Usb.IOCTL_TIMEOUT) < 0)
			return false;
		
		object = object.trim();
		
		if (object.length() == 0) {
			// An empty object is written as the 0xFF length code followed by zero bytes.
			buffer[0] = (byte)0xff;
		} else {
			// select encoder
			String encoding = "Cp1250"; // default
			switch (lang) {
			case 0:
				encoding = "Cp1251";
				break;
			default:
				break;
			}

			
			byte array[] = null;
			try {
				array = object.getBytes(encoding);
			} catch (UnsupportedEncodingException e) {
			}

			int n;
			n = (array == null ? 0 : array.length);			
			// Text longer than the field is cut to length bytes; the length code stored at
			// buffer[0] is the number of bytes actually copied.
			if (n > length)
				n = length;

			for (int i = 0; i < n; i++)
				buffer[i + 1] = array[i];
			
			// fill by spaces
			for (int i = array.length; i < length; i++)
				buffer[i + 1] = ' ';
				

			// save length code in buffer[0]
			buffer[0] = (byte)n;
		}

		if (writeCommandData(handle, buffer, length + 1, Usb.WRITE_TIMEOUT) < 0)
			return false;
		
		// set object command
		if (executeCommand(handle, VENDOR_SET_OBJECT, lang, type, Usb.IOCTL_TIMEOUT) < 0)
            return false;
		return true;
	}


    /**
     * @return true if result is success
     */
    public static boolean dfcCall(UsbDriverCaller.Handle handle, int dfcId, byte[] data, int length) {
        // The payload is copied into a 256-byte buffer, so length may not exceed 256.
        byte[] buffer = new byte[256];
        if (data == null)
            length = 0;

        for (int i=0;i<length;i++)
            buffer[i] = data[i];

        if (executeCommand(handle, VENDOR_SET_COMMAND_DATA, 0, 0, Usb.IOCTL_TIMEOUT) < 0)
            return false;

        if (length > 0) {
            if (writeCommandData(handle, buffer, length, Usb.WRITE_TIMEOUT) < 0)
                return false;
        } else {
            // An empty payload is still sent as a single zero byte, so the staging step always
            // carries data.
            if (writeCommandData(handle, buffer, 1, Usb.WRITE_TIMEOUT) < 0) // pass zero width array
                return false;
        }

        // call dfc
        if (executeCommand(handle, VENDOR_DFC_CALL, dfcId, 0, Usb.IOCTL_TIMEOUT) < 0)
            return false;
        return true;
    }

    /**
     * Reads four status bytes and returns TRUE when the first is 0, FALSE otherwise, and null if a
     * transfer fails, which lets callers tell an error apart from not finished yet.
     */
    public static Boolean dfcIsDone(UsbDriverCaller.Handle handle) {
        byte[] buff = new byte[4];
        if (getUsbVer() == 10) {
            if (executeCommand(handle, VENDOR_DFC_IS_DONE, 0, 0, Usb.IOCTL_TIMEOUT) != 0)
                return null;
            if (readCommandData(handle, buff, buff.length, Usb.READ_TIMEOUT) != buff.length)
                return null;
        }
        else {
            if (executeCommandGetData(handle, VENDOR_DFC_IS_DONE, 0, 0, buff, buff.length, Usb.IOCTL_TIMEOUT) != buff.length)
                return null;
        }

        return new Boolean(buff[0] == 0);
    }

    /**
     * Returns the buffer only when exactly resultLength bytes arrive, so a short reply yields
     * null.
     */
    public static byte [] dfcReturn(UsbDriverCaller.Handle handle, int resultLength) {
        byte[] buff = new byte[resultLength];

        if (getUsbVer() == 10) {
            if (executeCommand(handle, VENDOR_DFC_RETURN, 0, 0, Usb.IOCTL_TIMEOUT) != 0)
                return null;
            if (readCommandData(handle, buff, resultLength, Usb.READ_TIMEOUT) != resultLength) return null;
        }
        else {
            int n = executeCommandGetData(handle, VENDOR_DFC_RETURN, 0, 0, buff, resultLength, Usb.IOCTL_TIMEOUT);
            if (n != buff.length) return null;
        }
        return buff;
    }

    /**
     * Sends the two bytes lang and type to the get-object function, then polls up to 250 times
     * with a 2 ms sleep before each check, about 500 ms of sleeping, and returns null on timeout
     * or on any failed step.
     */
    public static String getObjectWithDfc(UsbDriverCaller.Handle handle, int lang, int type) {
        byte[] buffer = new byte[2];
        buffer[0] = (byte)lang;
        buffer[1] = (byte)type;

        if (!dfcCall(handle, Usb.DFC_GET_OBJECT, buffer, buffer.length))
            return null;
        int i = 250;
        Boolean res_result;
        while (true) {

            try {
                Thread.sleep(2);
            }
            catch (Exception e) {};

            res_result = dfcIsDone(handle);
            if (res_result == null)
                return null;

            if (res_result)
                break;
            i--;

            if (i == 0)
                return null; // too slow operatin
        }

        // The reply is a fixed 14 bytes. Its first byte is dropped, buffer[0] then holds the
        // length code, and the 13 bytes from offset 1 are decoded; trim removes padding and the
        // trailing zero byte.
        byte [] result = dfcReturn(handle, 14);
        if (result == null)
            return null;

        buffer = new byte[256];
        for (i=1;i<result.length;i++) {
            buffer[i-1] = result[i];
        }

        // check received length is in range
        int object_length = result.length - 1;
        if (object_length < 0)
            return null;

        if (buffer[0] == (byte) 0xFF) {
            // data is empty
            return "";
        }

        // select encoder
        String encoding = "Cp1250"; // default
        switch (lang) {
            case 0:
                encoding = "Cp1251";
                break;
            default:
                break;
        }

        String text = "";
        try {
            text = new String(buffer, 1, object_length, encoding).trim();
        } catch (UnsupportedEncodingException e) {
        }
        return  text;
    }

    /**
     * Builds the payload as lang, type, length code and then the text padded with spaces to length
     * bytes. For example, "AB" with length 5 sends lang, type, 2, 'A', 'B' and three spaces, 8
     * bytes in all.
     */
    public static boolean setObjectWithDfc(UsbDriverCaller.Handle handle, String object, int length, int lang, int type) {
        byte[] buffer = new byte[256];
        object = object.trim();
        int length_code;

        // select encoder
        String encoding = "Cp1250"; // default
        switch (lang) {
            case 0:
                encoding = "Cp1251";
                break;
            default:
                break;
        }


        byte array[] = null;
        try {
            array = object.getBytes(encoding);
        } catch (UnsupportedEncodingException e) {
        }

        length_code = (array == null ? 0 : array.length);
        if (length_code > length)
            length_code = length;

        // copy and encode string
        buffer[0] = (byte)lang;
        buffer[1] = (byte)type;

        // fill by spaces
        for (int i = 0; i < length; i++)
            buffer[i + 3] = ' ';

        // fill string
        for (int i = 0; i < length_code; i++)
            buffer[i + 3] = array[i];

        // A length code of 0 is sent as 0xFF, the empty marker that the read side checks for.
        buffer[2] = length_code==0 ? (byte)0xff : (byte)length_code;

        if (!dfcCall(handle, Usb.DFC_SET_OBJECT, buffer, length + 3))
            return false;

        // Same 250-step, 2 ms polling as the read path; false means either a transfer failed or
        // the device did not finish in time.
        int i = 250;
        Boolean res_result;
        while (true) {

            try {
                Thread.sleep(2);
            }
            catch (Exception e) {};

            res_result = dfcIsDone(handle);
            if (res_result == null)
                return false;

            if (res_result)
                break;
            i--;

            if (i == 0)
                return false; // too slow operatin
        }
        return true;
    }


    private static int makeInt(byte [] ar) {
        // interpret byte array as integer in little endian format
        int res=0;
        for (int i=0;i<ar.length;i++) {
            res |= ((ar[i] & 0xFF) << (8*i));
        }
        return res;
    }


    /**
     * @return true if recovery succsessful or device does not require ti
     */
    public static boolean recover(UsbDriverCaller.Handle handle) {
        // A version of 0 counts as failure, and version 10 devices need no recovery.
        int version = getUsbVer();
        if (version == 0)
            return false;

        if (version == 10)
            return true;

        byte[] buffer = new byte[1];
        String  recover_str = "DORTEREN";
        int index = 0;


        // do 256 recovery attempts, then fails
        for (int i=0;i<256;i++) {
            // Each request passes as its index the number of characters matched so far, and the
            // device answers with one byte that is compared to the expected character of
            // recover_str.
            if (executeCommandGetData(handle, VENDOR_RESTORE, 0, index, buffer, buffer.length, IOCTL_TIMEOUT) != 1) {
                return false;
            }

            if (recover_str.charAt(index) == (char) buffer[0]){
                index++;
            }
            else {
                // Any mismatch restarts the match from the first character, so the full string
                // must arrive in order within the 256 attempts.
                index = 0;
            }

            if (index == recover_str.length())
                return true;
        }
        return false;
    }

}
