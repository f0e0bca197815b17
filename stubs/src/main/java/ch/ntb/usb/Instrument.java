/*
 * Stand-in for the Vibran instrument behind the LibusbJava stand-in (see LibusbJava.java). Its
 * memory is a plain text file, named by the environment variable VIBRAN_INSTRUMENT; every reply is
 * built from that file and the request. Object names that the program writes are saved back to it.
 *
 * The file, one item a line ('#' starts a comment, but for an object line, whose name runs to the
 * line's end; numbers in decimal or 0x hex):
 *
 *   product 1                      product id
 *   version 0x221                  0x220: spectra only; 0x221: spectra and recorder cells
 *   model 2
 *   lowFrequency 2.0               Hz
 *   memoryChanged 0                1: the memory changes while it is read
 *   object english 1 Pump 1        object name 1..20 of a language (russian or english)
 *   spectrum 2026-12-01 10:15:30 number=1 object=1 param=2 range=0 window=2 type=0 dumps=1
 *            measureK=1.0 overlapping=0 lines=0 squareAverageV=1.5 squareAverageS=0.5 sensor=1
 *   amplitudes 0.1 0.2 ...         the spectrum cell's 100*2^lines amplitudes
 *   signal 12 -40 ...              the cell's signal samples (16 bit); more signal lines append
 *   registrator 2026-12-01 11:00:00 range=0 object=2 k1=1.0 param=2
 *   signal 5 7 ...                 the recorder cell's samples
 *
 * A spectrum line is one line in the file (wrapped above). object= counts 1..20; param, range,
 * window, type, overlapping, lines and sensor are the instrument's codes. Amplitudes and samples
 * that a cell lacks are zero.
 */
package ch.ntb.usb;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class Instrument {

    static final String[] LANGUAGES = { "russian", "english" };
    static final String[] ENCODINGS = { "Cp1251", "Cp1250" };
    static final int OBJECTS = 20;
    static final int RECORD = 16;
    static final int SPECTRUM_CELL = 24515;
    static final int SIGNAL_OFFSET = 0xFC4;

    static class Cell {
        int[] dateTime = new int[6]; // year, month, day, hour, minute, second
        Map<String, String> values = new HashMap<>();
        List<Float> amplitudes = new ArrayList<>();
        List<Short> samples = new ArrayList<>();

        float number(String key) {
            String v = values.get(key);
            return v == null ? 0 : v.startsWith("0x") ? Integer.decode(v) : Float.parseFloat(v);
        }
    }

    private final File file;
    private final List<String> lines;
    private final Map<String, String> settings = new HashMap<>();
    private final String[][] objects = new String[2][OBJECTS];
    private final List<Cell> spectra = new ArrayList<>();
    private final List<Cell> registrator = new ArrayList<>();

    Instrument(File file) throws Exception {
        this.file = file;
        lines = new ArrayList<>(Files.readAllLines(file.toPath(), StandardCharsets.UTF_8));
        Cell cell = null;
        for (String line : lines) {
            String text = line.contains("#") && !line.trim().startsWith("object ") ? line.substring(0, line.indexOf('#')) : line;
            String[] words = text.trim().split("\\s+");
            switch (words[0]) {
            case "":
                break;
            case "object":
                String[] parts = text.trim().split("\\s+", 4);
                objects[language(parts[1])][Integer.parseInt(parts[2]) - 1] = parts.length < 4 ? "" : parts[3];
                break;
            case "spectrum":
            case "registrator":
                cell = new Cell();
                String[] date = words[1].split("-");
                String[] time = words[2].split(":");
                for (int i = 0; i < 3; i++) {
                    cell.dateTime[i] = Integer.parseInt(date[i]);
                    cell.dateTime[3 + i] = Integer.parseInt(time[i]);
                }
                for (int i = 3; i < words.length; i++)
                    cell.values.put(words[i].substring(0, words[i].indexOf('=')), words[i].substring(words[i].indexOf('=') + 1));
                (words[0].equals("spectrum") ? spectra : registrator).add(cell);
                break;
            case "amplitudes":
                for (int i = 1; i < words.length; i++)
                    cell.amplitudes.add(Float.parseFloat(words[i]));
                break;
            case "signal":
                for (int i = 1; i < words.length; i++)
                    cell.samples.add((short) Integer.parseInt(words[i]));
                break;
            default:
                settings.put(words[0], words.length > 1 ? words[1] : "");
            }
        }
    }

    private static int language(String name) {
        for (int i = 0; i < LANGUAGES.length; i++)
            if (LANGUAGES[i].equalsIgnoreCase(name))
                return i;
        throw new IllegalArgumentException("unknown language " + name);
    }

    private int setting(String key) {
        String v = settings.get(key);
        return v == null ? 0 : Integer.decode(v);
    }

    private static ByteBuffer reply(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static int index(byte[] request) {
        return ByteBuffer.wrap(request, 1, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }

    /** The reply to one request, or null for a command that has none. */
    byte[] answer(byte[] request) throws USBException {
        switch (request[0]) {
        case 0x01:
            return reply(6).putShort((short) setting("product")).putShort((short) setting("version"))
                    .putShort((short) setting("model")).array();
        case 0x38:
            String low = settings.get("lowFrequency");
            return reply(4).putFloat(low == null ? 0 : Float.parseFloat(low)).array();
        case 0x0A:
            return reply(2).putShort((short) spectra.size()).array();
        case 0x32:
            return reply(2).putShort((short) registrator.size()).array();
        case 0x25:
            int total = 0;
            for (Cell c : registrator)
                total += c.samples.size() * 2;
            return reply(4).putInt(total).array();
        case 0x23:
            ByteBuffer all = reply(2 * OBJECTS * RECORD);
            for (int o = 0; o < OBJECTS; o++)
                for (int l = 0; l < 2; l++)
                    all.put(record(l, o));
            return all.array();
        case 0x04:
            return record(request[1], request[2]);
        case 0x03:
            return new byte[] { RECORD - 1 };
        case 0x05:
            return storeObject(request);
        case 0x21:
            return dateTime(cell(spectra, request), 8);
        case 0x36:
            return dateTime(cell(registrator, request), 6);
        case 0x24:
            return spectrumImage(cell(spectra, request));
        case 0x11:
            return new byte[] { (byte) setting("memoryChanged") };
        case 0x31:
            Cell r = cell(registrator, request);
            return reply(19).put((byte) r.number("range")).put((byte) (r.number("object") - 1)).putFloat(r.number("k1"))
                    .putFloat(0).putFloat(0).putFloat(0).put((byte) r.number("param")).array();
        case 0x35:
            return reply(4).putInt(cell(registrator, request).samples.size()).array();
        case 0x39:
            return signalChunk(cell(registrator, request), request);
        default: // 0x1E (abort) and unknown commands: no reply
            return null;
        }
    }

    private static Cell cell(List<Cell> cells, byte[] request) throws USBException {
        int i = index(request);
        if (i < 0 || i >= cells.size())
            throw new USBException("no cell " + i);
        return cells.get(i);
    }

    private static byte[] dateTime(Cell c, int size) {
        byte[] b = new byte[size];
        int[] d = c.dateTime;
        b[0] = (byte) d[5];
        b[1] = (byte) d[4];
        b[2] = (byte) d[3];
        b[3] = (byte) d[2];
        b[4] = (byte) d[1];
        b[5] = (byte) (d[0] - 2000);
        return b;
    }

    /** Object record: name length (0xFF for an empty slot), then the name, space-padded. */
    private byte[] record(int lang, int number) throws USBException {
        if (lang < 0 || lang > 1 || number < 0 || number >= OBJECTS)
            throw new USBException("no object " + lang + "/" + number);
        byte[] b = new byte[RECORD];
        java.util.Arrays.fill(b, (byte) ' ');
        String name = objects[lang][number];
        if (name == null || name.isEmpty()) {
            b[0] = (byte) 0xFF;
            return b;
        }
        byte[] bytes = encode(name, lang);
        int n = Math.min(bytes.length, RECORD - 1);
        b[0] = (byte) n;
        System.arraycopy(bytes, 0, b, 1, n);
        return b;
    }

    private static byte[] encode(String name, int lang) {
        try {
            return name.getBytes(ENCODINGS[lang]);
        } catch (UnsupportedEncodingException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /** [05, lang, number, record]: keeps the name and saves it to the file; replies 0 (stored). */
    private byte[] storeObject(byte[] request) throws USBException {
        int lang = request[1];
        int number = request[2];
        record(lang, number);
        int length = request[3] & 0xFF;
        String name = "";
        if (length != 0xFF) {
            try {
                name = new String(request, 4, Math.min(length, request.length - 4), ENCODINGS[lang]).trim();
            } catch (UnsupportedEncodingException ex) {
                throw new IllegalStateException(ex);
            }
        }
        objects[lang][number] = name;
        String prefix = "object " + LANGUAGES[lang] + " " + (number + 1);
        String line = name.isEmpty() ? prefix : prefix + " " + name;
        boolean replaced = false;
        for (int i = 0; i < lines.size(); i++)
            if ((lines.get(i).trim() + " ").startsWith(prefix + " ")) {
                lines.set(i, line);
                replaced = true;
            }
        if (!replaced)
            lines.add(line);
        try {
            Files.write(file.toPath(), lines, StandardCharsets.UTF_8);
        } catch (Exception ex) {
            return new byte[] { 1 };
        }
        return new byte[] { 0 };
    }

    private static byte[] spectrumImage(Cell c) {
        ByteBuffer b = reply(SPECTRUM_CELL);
        b.putShort(0x05, (short) c.number("number"));
        b.put(0x0A, (byte) (c.number("object") - 1));
        b.put(0x0B, (byte) c.number("param"));
        b.put(0x0C, (byte) c.number("range"));
        b.put(0x11, (byte) c.number("window"));
        b.put(0x12, (byte) c.number("type"));
        b.put(0x13, (byte) c.number("dumps"));
        b.putFloat(0x14, c.number("measureK"));
        b.put(0x18, (byte) c.number("overlapping"));
        b.put(0x19, (byte) c.number("lines"));
        b.putFloat(0x1B, c.number("squareAverageV"));
        b.putFloat(0x1F, c.number("squareAverageS"));
        b.put(0x23, (byte) c.number("sensor"));
        int lines = 100 << (int) c.number("lines");
        for (int i = 0; i < Math.min(lines, c.amplitudes.size()); i++)
            b.putFloat(0x24 + 4 * i, c.amplitudes.get(i));
        for (int i = 0; i < c.samples.size() && SIGNAL_OFFSET + 2 * i + 1 < SPECTRUM_CELL; i++)
            b.putShort(SIGNAL_OFFSET + 2 * i, c.samples.get(i));
        return b.array();
    }

    /** [39, idx, total bytes, offset]: the signal bytes (big-endian samples), then the changed flag. */
    private byte[] signalChunk(Cell c, byte[] request) {
        ByteBuffer r = ByteBuffer.wrap(request).order(ByteOrder.LITTLE_ENDIAN);
        int total = r.getInt(5);
        int offset = r.getInt(9);
        int n = Math.max(0, Math.min(10240, total - offset));
        ByteBuffer b = ByteBuffer.allocate(n + 1).order(ByteOrder.BIG_ENDIAN);
        for (int i = 0; i < n; i += 2) {
            int sample = (offset + i) / 2;
            b.putShort(i, sample < c.samples.size() ? c.samples.get(sample) : 0);
        }
        b.put(n, (byte) setting("memoryChanged"));
        return b.array();
    }
}
