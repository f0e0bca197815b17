/*
 * Stand-in for the LibusbJava library (ch.ntb.usb) with the Vibran instrument behind it: only the
 * members that the program calls. On a machine with the instrument, Debian's libusb-java takes the
 * place of this package. The instrument itself is Instrument, fed from the file that the
 * environment variable VIBRAN_INSTRUMENT names.
 */
package ch.ntb.usb;

public class LibusbJava {

    // Bus set-up of the real library; the stand-in has no bus to scan.
    public static void usb_init() {
    }

    public static void usb_find_busses() {
    }

    public static void usb_find_devices() {
    }
}
