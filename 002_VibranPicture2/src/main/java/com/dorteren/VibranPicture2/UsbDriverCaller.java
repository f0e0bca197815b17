/*
 * Declares the native entry points for USB access, together with byte-packing helpers shared with
 * subclasses. Callers get a Handle from open, pass it to the read, write and command methods, and
 * release it with close.
 */
package com.dorteren.VibranPicture2;

public class UsbDriverCaller {

    public static final int IOCTL_TIMEOUT = 1000;

    public static final int READ_TIMEOUT = 500;
    public static final int WRITE_TIMEOUT = 500;

    public static native int getDebugValue ();

    public static native String getDebugString ();

    public static native int getInvalidHandleValue();

    public static native int getError ();

    public static native Handle open(int[] settings);

    public static native void close (Handle handle);

    public static native int read(Handle handle, byte[] buffer, int length, int timeout);

    public static native int write(Handle handle, byte[] buffer, int length, int timeout);

    public static native int executeCommand(Handle handle, int request, int value, int index, int timeout);

    public static native int executeCommandGetData(Handle handle, int request, int value, int index, byte[] data, int length, int timeout);

    public static native int executeCommandSetData(Handle handle, int request, int value, int index, byte[] data, int length, int timeout);

    public static native int readCommandData(Handle handle, byte[] data, int length, int timeout);

    public static native int writeCommandData(Handle handle, byte[] data, int length, int timeout);

    public static native int getUsbVer ();

    /**
     * Masks each argument to one byte before shifting, so a negative byte such as (byte)0xFF,
     * passed as -1, adds 0xFF rather than sign-extended ones.
     */
    protected static int bytesToInt (int b0, int b1, int b2, int b3) {
        int ret = b0 & 0x000000FF;
        ret |= (b1 << 8) & 0x0000FF00;
        ret |= (b2 << 16) & 0x00FF0000;
        ret |= (b3 << 24) & 0xFF000000;
        return ret;
    }

    protected static float bytesToFloat (int b0, int b1, int b2, int b3) {
        return Float.intBitsToFloat(bytesToInt(b0, b1, b2, b3));
    }

    /**
     * Writes iLength bytes little-endian starting at iStartPos. iValue shifts arithmetically, so
     * any bytes past the fourth repeat the sign as 0x00 or 0xFF. Throws IllegalArgumentException
     * when the range runs past the end of the array.
     */
    public static void intToBytes(int iValue, byte[] arrbtDestination, int iStartPos, int iLength) {
        int iEndPos = iStartPos + iLength;
        if(iEndPos > arrbtDestination.length) throw new IllegalArgumentException();
        for(int iIdx = iStartPos; iIdx < iEndPos; ++iIdx) {
            arrbtDestination[iIdx] = (byte)(iValue & 0xFF);
            iValue >>= 8;
        }
    }

    public static class Handle {
        /**
         * Read once from native code when Handle is initialized; every new Handle starts with all
         * four ids at this value.
         */
        private static final int INVALID_HANDLE = getInvalidHandleValue ();
        private int readCommandHandle, writeCommandHandle, readHandle, writeHandle;

        public Handle () {
            readCommandHandle = writeCommandHandle = readHandle = writeHandle = INVALID_HANDLE;
        }

        /**
         * Validity is judged from readCommandHandle alone.
         */
        public boolean isValid () {
            if (readCommandHandle != INVALID_HANDLE)
                return true;
            return false;
        }
    }
}
