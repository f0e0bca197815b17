/*
 * Declares the native entry points for the USB driver, plus the timeouts and byte helpers that
 * callers such as Usb use. Handle carries four int driver handles whose starting value comes from
 * the native side when the nested class is first initialized, so the native library must be loaded
 * by then. The driver methods take a Handle and return counts or codes, and Usb treats negative
 * results as failure.
 */
package com.dorteren.vibran2;

    public class UsbDriverCaller
  {
    /**
     * Timeout arguments passed through to the native calls: Usb uses IOCTL for requests, READ for
     * reply reads and WRITE for bulk setup and payload writes.
     */
    public static final int IOCTL_TIMEOUT = 1000;
    public static final int READ_TIMEOUT = 4000;
    public static final int WRITE_TIMEOUT = 500;
    public static final int LONG_READ_TIMEOUT = 2000;

    // Handle to driver.
    public static class Handle
    {
        /**
         * Fetched once in the static block, and every handle field starts with this value.
         */
        private static final int INVALID_HANDLE;

        static
        {
            INVALID_HANDLE = getInvalidHandleValue();
        }

        private int readCommandHandle = INVALID_HANDLE;
        private int writeCommandHandle = INVALID_HANDLE;
        private int readHandle = INVALID_HANDLE;
        private int writeHandle = INVALID_HANDLE;

        public boolean isValid()
        {
            // Only the read-command handle is checked; the other three handles are not consulted.
            if(readCommandHandle != INVALID_HANDLE) return true; else return false;
        }
    }

    public static native int getDebugValue();
    public static native String getDebugString();

    public static native int getInvalidHandleValue();
    public static native int getError();
    public static native Handle open(int[] id);
    public static native void close(Handle h);
    public static native int read(Handle h, byte[] data, int len, int timeout);
    public static native int write(Handle h, byte[] data, int len, int timeout);

    public static native int executeCommand(Handle h, int vendorNum, int value, int index, int timeout);
    public static native int executeCommandGetData(Handle h, int vendorNum, int value, int index, byte[] data, int len, int timeout);
    public static native int executeCommandSetData(Handle h, int vendorNum, int value, int index, byte[] data, int len, int timeout);
    public static native int readCommandData(Handle h, byte[] data, int len, int timeout);
    public static native int writeCommandData(Handle h, byte[] data, int len, int timeout);
    public static native int getUsbVer();

    protected static int bytesToInt(int b0, int b1, int b2, int b3)
    {
      int mask = 0xFF;
      // Each argument is masked to its own byte, so sign-extended bytes cannot leak upward; e.g.
      // (0x34, 0x12, 0, 0) gives 0x1234, and (byte)0xFF in b0 gives 255 rather than -1.
      return (b0 & mask) | ((b1 << 8) & (mask << 8)) | ((b2 << 16) & (mask << 16)) | ((b3 << 24) & (mask << 24));
    }

    protected static float bytesToFloat(int b0, int b1, int b2, int b3)
    {
      return Float.intBitsToFloat(bytesToInt(b0, b1, b2, b3));
    }

    /**
     * Записать int в массив байт, младший байт первым.
     *
     * @param iValue            записываемое значение
     * @param arrbtDestination  целевой массив байт
     * @param iStartPos         начальное смещение в массиве
     * @param iLength           длина в байтах
     */
    public static void intToBytes(int iValue, byte[] arrbtDestination, int iStartPos, int iLength)
    {
      // Only the end bound is checked. For example, 0x1234 at position 0 with length 2 writes 34
      // 12. An iLength above 4 fills the extra bytes with the sign, 0 or 0xFF, because the shift
      // is arithmetic.
      int iEndPos = iStartPos + iLength;

      if (iEndPos > arrbtDestination.length)
        throw new IllegalArgumentException();
      for(int iIdx = iStartPos; iIdx < iEndPos; ++iIdx) {
        arrbtDestination[iIdx] = (byte) (iValue & 0xff);
        iValue >>= 8;
      }
    }
  }
