/* Stand-in for LibusbJava's USBException (see LibusbJava.java). */
package ch.ntb.usb;

import java.io.IOException;

public class USBException extends IOException {

    public USBException(String message) {
        super(message);
    }
}
