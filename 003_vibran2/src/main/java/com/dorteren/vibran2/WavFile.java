/*
 * Writes a Signal as a mono 16-bit PCM WAV file: a 44-byte RIFF header built from the frequency
 * field, followed by each sample in little-endian order. frequency defaults to 0, so it should be
 * set before save; otherwise the header declares zero sample and byte rates.
 */
package com.dorteren.vibran2;

import java.io.DataOutputStream;
import java.io.FileOutputStream;

public class WavFile
{
    private int frequency = 0;

    public int getFrequency()
    {
        return frequency;
    }
    public void setFrequency(int frequency)
    {
        this.frequency = frequency;
    }

    public boolean save(String filename, Signal signal)
    {
        // A null signal still produces a header with an empty data chunk.
        int signalLength = (signal == null) ? 0 : signal.length();
        try(DataOutputStream f = new DataOutputStream(new FileOutputStream(filename)))
        {

            f.writeBytes("RIFF"); // tag
            // 36 header bytes follow this field, plus two bytes per sample; e.g. 1000 samples give
            // 2036.
            f.write(intToBytes(36 + 2*signalLength)); // chunk size
            f.writeBytes("WAVE"); // format

            // sub-chunk #1
            f.writeBytes("fmt ");  // sub-chunk 1 id
            f.write(intToBytes(16)); // sub-chunk 1 size
            f.write(shortToBytes(1)); // audio format (PCM)
            f.write(shortToBytes(1)); // number of channels (MONO)
            f.write(intToBytes(frequency)); // sampling rate
            // One channel of two bytes per frame, so the byte rate is twice the sampling rate and
            // the block align is 2.
            f.write(intToBytes(2*frequency)); // byte rate
            f.write(shortToBytes(2)); // block align
            f.write(shortToBytes(16)); // bits per sample

            // sub-chunk #2
            f.writeBytes("data");
            f.write(intToBytes(2*signalLength)); // chunk # 2 size

            // data array
            if(signal != null)
            {
              // Rewinds first so that the signalLength calls to next() start from the beginning.
              signal.rewind();
              byte[] b = new byte[2];
              for(int i=0; i<signalLength; i++)
              {
                short v = signal.next();
                b[0] = (byte)v;
                b[1] = (byte)(v >> 8);
                f.write(b);
              }
            }
            f.flush();
        }
        catch(Exception e)
        {
            // Any failure while opening or writing returns false, and try-with-resources still
            // closes the stream.
            return false;
        }
        return true;
    }

    /**
     * Local little-endian helpers matching the WAV byte order; unlike UsbDriverCaller.intToBytes,
     * they return a new array.
     */
    protected byte[] intToBytes(int val)
    {
        byte[] a = new byte[4];
        a[0] = (byte)val;
        a[1] = (byte)(val >> 8);
        a[2] = (byte)(val >> 16);
        a[3] = (byte)(val >> 24);
        return a;
    }

    protected byte[] shortToBytes(int val)
    {
        byte[] a = new byte[2];
        a[0] = (byte)val;
        a[1] = (byte)(val >> 8);
        return a;
    }
}
