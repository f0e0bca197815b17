/*
 * Tests File > Read from instrument, where the instrument's memory is a text file named by
 * VIBRAN_INSTRUMENT. Each test writes that file before it clicks. Every test starts on a new data
 * file called measurements. A read ends in one of four dialogs: Summary, Connection error, a title
 * starting with "Wrong", or Data changed. read() waits for any of these and returns it, so each
 * test checks which case came up and answers it.
 */
package com.dorteren.vibran2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JDialog;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** File > Read from the stand-in instrument that VIBRAN_INSTRUMENT names. */
public class ReadTest {

    /**
     * An unset VIBRAN_INSTRUMENT makes new File(null) throw, so the class cannot load.
     */
    static final File INSTRUMENT = new File(System.getenv("VIBRAN_INSTRUMENT"));

    @BeforeClass
    public static void start() {
        Gui.startMainFrame();
    }

    @Before
    public void newDataFile() throws Exception {
        Gui.newDataFile("measurements");
    }

    /**
     * Writes a memory holding one spectrum cell and one recorder cell, with the version, model and
     * memoryChanged value chosen by the caller. The spectrum's signal has 256 samples alternating
     * between 100 and -100. Object 1 is given the English name Pump and the Russian name Насос.
     */
    static void instrument(String version, int model, int memoryChanged) throws Exception {
        StringBuilder signal = new StringBuilder("signal");
        for (int i = 0; i < 256; i++)
            signal.append(i % 2 == 0 ? " 100" : " -100");
        String text = "product 1\nversion " + version + "\nmodel " + model + "\nlowFrequency 2.0\n"
                + "memoryChanged " + memoryChanged + "\n"
                + "object english 1 Pump\nobject russian 1 Насос\n"
                + "spectrum 2026-12-01 10:15:30 number=7 object=1 param=2 range=0 window=2 type=0 dumps=1 "
                + "measureK=0.01 overlapping=0 lines=0 squareAverageV=3.5 squareAverageS=1.2 sensor=1\n"
                + "amplitudes 0.5 0.25\n" + signal + "\n"
                + "registrator 2026-12-03 11:00:00 range=0 object=1 k1=0.01 param=2\nsignal 1 2 -3\n";
        Files.write(INSTRUMENT.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    static JDialog read() {
        Gui.clickLater(Gui.item("Read from instrument"));
        // The predicate accepts every ending dialog, so a read that fails returns its dialog
        // instead of waiting for a Summary that never comes.
        return Gui.dialog(d -> d.getTitle().equals("Summary") || d.getTitle().equals("Connection error")
                || d.getTitle().startsWith("Wrong") || d.getTitle().equals("Data changed"));
    }

    @Test
    public void readAddsTheSpectraAndRecordingsOnceThenMatchesThem() throws Exception {
        instrument("0x221", 2, 0);
        JDialog summary = read();
        assertEquals("Summary", summary.getTitle());
        Gui.answer("Close");

        assertEquals(1, Global.data.spectrumList.getCount());
        Data.SpectrumItem s = (Data.SpectrumItem) Global.data.spectrumList.getItem(0);
        assertEquals(7, s.number);
        // The spectrum has 100 entries even though only two amplitudes are listed; the second
        // listed amplitude, 0.25, is at index 1.
        assertEquals(100, s.spectrum.length);
        assertEquals(0.25f, s.spectrum[1].amplitude, 0);
        assertEquals(256, s.signal.size());
        // The octave spectra are filled in during the read.
        assertTrue(s.octave1 != null && s.octave3 != null);
        assertEquals("Pump", Global.data.objList.getNameById(s.objEng));
        assertEquals("Насос", Global.data.objList.getNameById(s.objRus));

        assertEquals(1, Global.data.registratorList.getCount());
        Data.RegistratorItem r = (Data.RegistratorItem) Global.data.registratorList.getItem(0);
        assertEquals(3, r.signalLength);
        // Recorder samples are written to a bin file named after the signal id as 16-bit
        // little-endian values. The samples 1, 2 and -3 become the six bytes built here.
        byte[] stored = Files.readAllBytes(new File(Global.getDataFileBinFileName(Global.dataFileName, r.signalId)).toPath());
        byte[] expected = ByteBuffer.allocate(6).order(ByteOrder.LITTLE_ENDIAN).putShort((short) 1).putShort((short) 2)
                .putShort((short) -3).array();
        assertArrayEquals(expected, stored);
        assertTrue(Global.dataFileEdited);
        // The read also refreshes Global.query, so the new spectrum is already listed.
        assertEquals(1, Global.query.spectrumList.getCount());

        // Reading the same memory again matches the stored spectrum and recording instead of
        // adding them: each list stays at 1, matched is 1 and added is 0.
        read();
        Gui.answer("Close");
        assertEquals(1, Global.data.spectrumList.getCount());
        assertEquals(1, Global.spectrumMatched);
        assertEquals(0, Global.spectrumAdded);
        assertEquals(1, Global.registratorMatched);
        assertEquals(1, Global.data.registratorList.getCount());

        // A recorder cell without samples is added as an empty recording.
        Files.write(INSTRUMENT.toPath(), "product 1\nversion 0x221\nmodel 2\nregistrator 2026-12-04 11:00:00 range=0 object=1 k1=0.01 param=2\n"
                .getBytes(StandardCharsets.UTF_8));
        // This recording's date, 4 December, differs from the stored one, so it is added rather
        // than matched.
        assertEquals("Summary", read().getTitle());
        Gui.answer("Close");
        assertEquals(2, Global.data.registratorList.getCount());
    }

    @Test
    public void readErrorsShowTheirMessages() throws Exception {
        // Version 0x222 is refused as the wrong instrument, and model 3 as the wrong model.
        instrument("0x222", 2, 0);
        assertEquals("Wrong instrument", read().getTitle());
        Gui.answer("OK");

        instrument("0x220", 3, 0);
        assertEquals("Wrong model", read().getTitle());
        Gui.answer("OK");

        // A memoryChanged value of 1 refuses the read with Data changed.
        instrument("0x221", 2, 1);
        assertEquals("Data changed", read().getTitle());
        Gui.answer("OK");

        // The refusal also applies when the memory holds only a recorder cell with samples, and no
        // sample file is written, so the bin folder stays empty.
        Files.write(INSTRUMENT.toPath(), ("product 1\nversion 0x221\nmodel 2\nmemoryChanged 1\n"
                + "registrator 2026-12-03 11:00:00 range=0 object=1 k1=0.01 param=2\nsignal 1 2 -3\n")
                .getBytes(StandardCharsets.UTF_8));
        assertEquals("Data changed", read().getTitle());
        Gui.answer("OK");
        assertEquals(0, new File(Global.getDataFileBinFolder(Global.dataFileName)).list().length);

        // Without the file the instrument cannot be reached. None of the refused reads added a
        // spectrum.
        INSTRUMENT.delete();
        assertEquals("Connection error", read().getTitle());
        Gui.answer("OK");
        assertEquals(0, Global.data.spectrumList.getCount());
    }
}
