/*
 * Wraps vendor USB requests that read a device's product specification, its screen size and the
 * value at one screen point, plus a restore handshake. Each query branches on getUsbVer(). Version
 * 10 sends the request and then reads the reply as a separate step. Any other version does both in
 * one executeCommandGetData call. A failed step or a short reply makes the method return null.
 */
package com.dorteren.VibranPicture2;

class Usb extends UsbDriverCaller {

    private static final int VENDOR_GET_PRODUCT_SPECIFICATION = 0x01;
    private static final int VENDOR_RESTORE = 0x28;
    private static final int VENDOR_GET_SCREEN_WIDTH = 0x64;
    private static final int VENDOR_GET_SCREEN_HEIGHT = 0x65;
    private static final int VENDOR_GET_SCREEN_DOT = 0x66;

    public static final int ERROR_NO = 0;
    public static final int ERROR_TIMEOUT = 1;
    public static final int ERROR_UNKNOWN = 2;

    /**
     * Returns three values, each built from two reply bytes in little-endian order, so the bytes
     * 0x34, 0x12 give 0x1234.
     */
    public static int[] getProductSpecification (Handle handle) {
        byte[] buff = new byte[6];
        if (getUsbVer() == 10) {
            if (executeCommand (handle, VENDOR_GET_PRODUCT_SPECIFICATION, 0, 0, IOCTL_TIMEOUT) < 0) return null;
            if (readCommandData (handle, buff, 6, READ_TIMEOUT) != 6) return null;
        } else if (executeCommandGetData (handle, VENDOR_GET_PRODUCT_SPECIFICATION, 0, 0, buff, 6, IOCTL_TIMEOUT)
                != 6) return null;
        return new int[] {bytesToInt(buff[0], buff[1], 0, 0), bytesToInt(buff[2], buff[3], 0, 0),
                bytesToInt(buff[4], buff[5], 0, 0)};
    }

    public static Integer getScreenWidth (Handle handle) {
        byte[] buff = new byte[2];
        if (getUsbVer() == 10) {
            if (executeCommand (handle, VENDOR_GET_SCREEN_WIDTH, 0, 0, IOCTL_TIMEOUT) < 0) return null;
            if (readCommandData (handle, buff, 2, READ_TIMEOUT) != 2) return null;
        } else if (executeCommandGetData (handle, VENDOR_GET_SCREEN_WIDTH, 0, 0, buff, 2, IOCTL_TIMEOUT) != 2)
            return null;
        return new Integer (makeInt (buff));
    }

    public static Integer getScreenHeight (Handle handle) {
        byte[] buff = new byte[2];
        if (getUsbVer() == 10) {
            if (executeCommand (handle, VENDOR_GET_SCREEN_HEIGHT, 0, 0, IOCTL_TIMEOUT) < 0) return null;
            if (readCommandData (handle, buff, 2, READ_TIMEOUT) != 2) return null;
        } else if (executeCommandGetData (handle, VENDOR_GET_SCREEN_HEIGHT, 0, 0, buff, 2, IOCTL_TIMEOUT) != 2)
            return null;
        return new Integer (makeInt (buff));
    }

    /**
     * x and y are sent as the request's value and index fields.
     */
    public static Integer getScreenDot (Handle handle, int x, int y) {
        byte[] buff = new byte[2];
        if (getUsbVer() == 10) {
            if (executeCommand (handle, VENDOR_GET_SCREEN_DOT, x, y, IOCTL_TIMEOUT) < 0) return null;
            if (readCommandData (handle, buff, buff.length, READ_TIMEOUT) != 2) return null;
        } else if (executeCommandGetData (handle, VENDOR_GET_SCREEN_DOT, x, y, buff, 2, IOCTL_TIMEOUT) != 2) return null;
        return new Integer (makeInt (buff));
    }

    /**
     * Joins the bytes little-endian without sign extension, so {0x20, 0x03} gives 0x0320, which is
     * 800.
     */
    private static int makeInt (byte[] bytes) {
        int res = 0;
        for (int i = 0; i < bytes.length; i++)
            res |= (bytes[i] & 0xFF) << (8 * i);
        return res;
    }

    /**
     * Returns false for version 0, and true at once for version 10 without sending anything.
     * Otherwise it sends up to 256 restore requests, each carrying the number of characters
     * matched so far as its index, and compares the single reply byte with recover_str at that
     * position. A match advances the count and a mismatch resets it to zero. It succeeds only when
     * all 8 characters match in a row; a failed transfer or running out of attempts gives false.
     */
    public static boolean recover (Handle handle) {
        int ver = getUsbVer();
        if (ver == 0) return false;
        if (ver == 10) return true;
        byte[] buffer = new byte[256];
        final String recover_str = "DORTEREN";
        int index = 0;
        for (int attempt = 0; attempt < 256; attempt++) {
            if (executeCommandGetData(handle, VENDOR_RESTORE, 0, index, buffer, 1, IOCTL_TIMEOUT) != 1) return false;
            if (recover_str.charAt(index) == (char)buffer[0]) index++;
            else index = 0;
            if (index == recover_str.length()) return true;
        }
        return false;
    }
}
