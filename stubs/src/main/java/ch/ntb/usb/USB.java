/*
 * Stand-in for LibusbJava's USB (see LibusbJava.java): hands out a Device for any ids, as the
 * real library does; whether an instrument is there shows at Device.open.
 */
package ch.ntb.usb;

public class USB {

    public static Device getDevice(short idVendor, short idProduct) {
        return new Device();
    }
}
