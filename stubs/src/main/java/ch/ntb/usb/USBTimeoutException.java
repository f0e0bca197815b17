/* Stand-in for LibusbJava's USBTimeoutException (see LibusbJava.java). */
package ch.ntb.usb;

public class USBTimeoutException extends USBException {

    public USBTimeoutException(String message) {
        super(message);
    }
}
