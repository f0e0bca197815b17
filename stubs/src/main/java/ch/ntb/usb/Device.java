/*
 * Stand-in for LibusbJava's Device (see LibusbJava.java): bulk transfers to and from the stand-in
 * instrument. Each write is a request; the reads that follow take its reply in pieces of at most
 * the size asked for.
 */
package ch.ntb.usb;

import java.io.File;
import java.util.Arrays;

public class Device {

    private Instrument instrument = null;
    private byte[] reply = null;
    private int replyPosition = 0;

    public void open(int configuration, int iface, int altinterface) throws USBException {
        String fileName = System.getenv("VIBRAN_INSTRUMENT");
        if (fileName == null || !new File(fileName).isFile())
            throw new USBException("no instrument connected");
        try {
            instrument = new Instrument(new File(fileName));
        } catch (Exception ex) {
            throw new USBException("instrument file unreadable: " + ex.getMessage());
        }
    }

    public boolean isOpen() {
        return instrument != null;
    }

    public void close() throws USBException {
        instrument = null;
    }

    public void reset() throws USBException {
        reply = null;
    }

    /**
     * Both bulk calls ignore the endpoint, the timeout and reopenOnTimeout, whereas LibusbJava
     * sends to that endpoint and waits up to the timeout before it gives up.
     */
    public int writeBulk(int endpoint, byte[] data, int size, int timeout, boolean reopenOnTimeout) throws USBException {
        if (instrument == null)
            throw new USBException("device not open");
        reply = instrument.answer(Arrays.copyOf(data, size));
        replyPosition = 0;
        return size;
    }

    public int readBulk(int endpoint, byte[] data, int size, int timeout, boolean reopenOnTimeout) throws USBException {
        if (instrument == null)
            throw new USBException("device not open");
        if (reply == null || replyPosition >= reply.length)
            throw new USBTimeoutException("no reply");
        int n = Math.min(size, reply.length - replyPosition);
        System.arraycopy(reply, replyPosition, data, 0, n);
        replyPosition += n;
        return n;
    }
}
