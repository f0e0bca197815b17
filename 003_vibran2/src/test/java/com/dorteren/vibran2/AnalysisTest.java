/*
 * Checks the numeric core on synthetic sines: the FFT with its windows, SpectrumPanel.recalculate
 * over dumps, overlap and displacement, the octave band calculations of both ranges, and the
 * decimation filters. Signals come from sine, and spectrum items come from item, whose fixed
 * settings each test adjusts before recalculating.
 */
package com.dorteren.vibran2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The calculations that the spectrum and recorder jobs rest on. */
public class AnalysisTest {

    /**
     * With count equal to rate, a whole number of cycles fits, so frequency 10 at rate 256 lands
     * exactly on FFT bin 10. The amplitude must stay within the short range.
     */
    static short[] sine(int count, double frequency, double amplitude, double rate) {
        short[] s = new short[count];
        for (int i = 0; i < count; i++)
            s[i] = (short) Math.round(amplitude * Math.sin(2 * Math.PI * frequency * i / rate));
        return s;
    }

    static double[] fft(short[] signal, int windowType) {
        int n = signal.length;
        float[] f = new float[n];
        for (int i = 0; i < n; i++)
            f[i] = signal[i];
        return Fft.fft(f, Fft.buildWindow(windowType, n), Fft.buildCosTable(n), Fft.buildSinTable(n));
    }

    /**
     * Returns the index of the first band with the highest amplitude; an empty array returns 0.
     */
    static int loudest(Spectrum[] bands) {
        int max = 0;
        for (int i = 1; i < bands.length; i++)
            if (bands[i].amplitude > bands[max].amplitude)
                max = i;
        return max;
    }

    @Test
    public void fftFindsTheAmplitudeWithEachWindowAndTheWindowsDifferInLeakage() {
        short[] onBin = sine(256, 10, 1000, 256);
        for (int window = 0; window < 3; window++)
            assertEquals("window " + window, 1000, fft(onBin, window)[10], 5);

        // Between two bins a boxcar leaks far into the neighbouring bins, Hann and Blackman less.
        short[] between = sine(256, 10.5, 1000, 256);
        // Bin 30 lies 19.5 bins from the tone, where the boxcar's side lobes must still be over a
        // hundred times stronger than those of the other two windows.
        double boxcar = fft(between, 0)[30];
        double blackman = fft(between, 1)[30];
        double hann = fft(between, 2)[30];
        assertTrue(boxcar > 100 * hann);
        assertTrue(boxcar > 100 * blackman);
    }

    static Data.SpectrumItem item(short[] signal, int dumps, int overlapping, int type) {
        Data.SpectrumItem item = new Data.SpectrumItem();
        item.signal = new MemSignal(signal);
        item.linesCount = 0; // 100 lines, 256 points
        item.range = 0;
        item.windowType = 0;
        item.dumpsCount = dumps;
        item.overlapping = overlapping;
        item.spectrumType = type;
        // measureK scales every amplitude, so the expected values below are half the sine
        // amplitudes.
        item.measureK = 0.5f;
        item.lowFrequency = 0;
        item.measureParam = 2;
        return item;
    }

    @Test
    public void dumpsAreAveragedOrTheirMaximumIsKept() {
        short[] two = new short[512];
        System.arraycopy(sine(256, 10, 100, 256), 0, two, 0, 256);
        System.arraycopy(sine(256, 10, 300, 256), 0, two, 256, 256);

        Data.SpectrumItem average = item(two, 2, 0, 0);
        SpectrumPanel.recalculate(average);
        assertEquals(100, average.spectrum.length);
        // Line i is FFT bin i + 1; amplitudes are scaled by measureK.
        assertEquals(0.5 * 200, average.spectrum[9].amplitude, 1);

        // Type 1 keeps the larger dump, 300 × 0.5 = 150, and squareAverageV is that sine's RMS,
        // 150 / √2 ≈ 106.1.
        Data.SpectrumItem maximum = item(two, 2, 0, 1);
        SpectrumPanel.recalculate(maximum);
        assertEquals(0.5 * 300, maximum.spectrum[9].amplitude, 1);
        assertEquals(Math.sqrt(150 * 150 / 2.0), maximum.squareAverageV, 2);

        // With 50 % overlapping the second dump starts at 128: samples 128..383.
        short[] overlapped = new short[384];
        // The first dump, samples 0..255, holds zeros and then half the tone, while the second
        // dump holds all of it, so the maximum still reaches 150.
        System.arraycopy(sine(256, 10, 300, 256), 0, overlapped, 128, 256);
        Data.SpectrumItem half = item(overlapped, 2, 2, 1);
        SpectrumPanel.recalculate(half);
        assertEquals(0.5 * 300, half.spectrum[9].amplitude, 1);
    }

    @Test
    public void displacementIsVelocityOverTwoPiF() {
        Spectrum[] s = { new Spectrum() };
        s[0].frequency = 10;
        s[0].amplitude = (float) (2 * Math.PI * 10 * 3);
        // 2π · 10 · 3 divided by 2π · 10 leaves 3.
        Fft.vSpectrumToSSpectrum(s);
        assertEquals(3, s[0].amplitude, 1e-4);

        // A displacement measurement (parameter 3) is shown as displacement; its S average is the
        // displacement of the velocity spectrum.
        Data.SpectrumItem item = item(sine(256, 10, 1000, 256), 1, 0, 0);
        item.measureParam = 3;
        SpectrumPanel.recalculate(item);
        float frequency = item.spectrum[9].frequency;
        // The velocity amplitude is 1000 × 0.5 = 500, turned into displacement at the line's own
        // frequency.
        assertEquals(500 / (2 * Math.PI * frequency), item.spectrum[9].amplitude, 1);
        assertEquals(Math.sqrt(Math.pow(500 / (2 * Math.PI * frequency), 2) / 2), item.squareAverageS, 0.1);
    }

    /**
     * Each tone falls inside one band, whose index the test fixes; the 2560 samples are 10 s at
     * range 0 and 1 s at range 1.
     */
    @Test
    public void octaveBandsOfBothRangesPickTheBandOfATone() {
        // Range 0 samples at 256 Hz, range 1 at 2560 Hz.
        assertEquals(3, loudest(OctaveRange100.calculateOctave1(sine(2560, 16, 1000, 256))));
        assertEquals(9, loudest(OctaveRange100.calculateOctave3(sine(2560, 16, 1000, 256))));
        assertEquals(4, loudest(OctaveRange1000.calculateOctave1(sine(2560, 125, 1000, 2560))));
        assertEquals(21, loudest(OctaveRange1000.calculateOctave3(sine(2560, 630, 1000, 2560))));
    }

    @Test
    public void aConstantInputGivesNoLevelInAnyBand() {
        // A constant is pure DC, which no band may pass, so every level stays within 0.5.
        short[] constant = new short[2560];
        java.util.Arrays.fill(constant, (short) 1000);
        Spectrum[][] all = { OctaveRange100.calculateOctave1(constant), OctaveRange100.calculateOctave3(constant),
                OctaveRange1000.calculateOctave1(constant), OctaveRange1000.calculateOctave3(constant) };
        for (Spectrum[] bands : all)
            for (Spectrum band : bands)
                assertEquals(band.frequency + " Hz", 0, band.amplitude, 0.5);
    }

    /**
     * Computes the RMS from index from to the end, leaving out the filter's start-up; from must be
     * below the length, or the mean is 0 / 0, which gives NaN.
     */
    static double rms(short[] s, int from) {
        double sum = 0;
        for (int i = from; i < s.length; i++)
            sum += (double) s[i] * s[i];
        return Math.sqrt(sum / (s.length - from));
    }

    @Test
    public void decimationFiltersKeepTheBandAndRemoveWhatWouldAlias() {
        // Before every 10th (100th) sample is taken, the target's band passes (with the filters'
        // ripple) and higher tones go.
        assertEquals(707, rms(SignalFilter.filter100x2560(sine(5120, 20, 1000, 2560)), 2560), 100);
        assertTrue(rms(SignalFilter.filter100x2560(sine(5120, 600, 1000, 2560)), 2560) < 20);
        assertEquals(707, rms(SignalFilter.filter1000x25600(sine(51200, 200, 1000, 25600)), 25600), 100);
        assertTrue(rms(SignalFilter.filter1000x25600(sine(51200, 6000, 1000, 25600)), 25600) < 20);
        assertEquals(707, rms(SignalFilter.filter100x25600(sine(51200, 20, 1000, 25600)), 25600), 100);
        assertTrue(rms(SignalFilter.filter100x25600(sine(51200, 600, 1000, 25600)), 25600) < 20);
    }
}
