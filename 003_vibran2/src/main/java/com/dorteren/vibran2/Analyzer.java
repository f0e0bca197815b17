/*
 * Reads values out of a raw device memory image held as a byte array and turns its table of object
 * names into ids in a Data.ObjList. The constants give byte offsets and sizes of regions of the
 * image and of the fields inside a stored measurement cell, for a normal layout and a decrement
 * layout. readInt and readFloat decode little-endian numbers from any array, while the object-name
 * methods read the array cached from Global.memory, that array at a given offset, or a buffer
 * supplied by the caller. makeObjArray maps each object slot to an existing or newly created list
 * entry and sorts the list once afterwards.
 */
package com.dorteren.vibran2;

import java.io.UnsupportedEncodingException;

class Analyzer {

    private final static int LANG_COUNT = 2;
    public final static int LANG_RUS = 0;
    public final static int LANG_ENG = 1;
    public final static int OBJECTS_COUNT = 20;
    /**
     * Each object name slot is 16 bytes; with 20 objects and 2 languages the name table spans
     * 20*2*16 = 640 bytes starting at MEM_OBJECT_STR_ADDRESS.
     */
    private final static int OBJECT_STR_LEN = 16;

    private final static int MEM_OBJECT_STR_ADDRESS = 0;
    private final static int MEM_SYS_ADDR = 1_000;
    private final static int MEM_USED_CELLS = 3;        //Number (unsigned int)
    private final static int MEM_CELL_FIRST = 5;        //Address (unsigned short)

    private final static int MEM_CELL_SYS_SIZE = 1_000; //вероятно, размер от первого значащего байта до байта с адресом ячейки

    public final static int MEM_DATES_ADDR = 11_200;
    public final static int MEM_CELLS_ADDR = 13_400;
    public final static int MEM_CELLS_SIZE = 1_000; //кол-во сохраняемых ячеек в одном сеансе измерения
    public final static int MEM_CELL_SIZE = 97_989; //A prism-ФЧХ Spectrum realiz

    public final static int METADATA_PART_SIZE = 640; //data before SPECTRUM or SIGNAL
    public final static int DATA_SPECTRUM_SIZE = 24515;
    /**
     * Equals SIGNAL_SIZE plus SPECTRUM_SIZE (10240 + 4000).
     */
    public final static int DATA_SPECTRUM_SIGNAL_SIZE = 14240;
    public final static int SIGNAL_SIZE = 10240; //4*Data.FLOAT_COUNT(SIGNAL)
    public final static int SPECTRUM_SIZE = 4000; //4*Data.FLOAT_COUNT(SPECTRUM)

    public final static int MEM_CELL_OWNER = 0x00;      //Number
    public final static int MEM_CELL_PREV = 0x01;      //Address (unsigned short)
    public final static int MEM_CELL_NEXT = 0x03;      //Address (unsigned short)
    public final static int MEM_CELL_NUMBER = 0x05;     //Number (unsigned short)
    public final static int MEM_CELL_TIME = 0x07;      //DateTime (BCD 4 bytes)
    public final static int MEM_BASE_CELL_SIZE = 0x0A;

//Block1
    public final static int MEM_CELL_OBJECT = 0x0A;     //unsigned byte
    public final static int MEM_CELL_MEASUREPARAM = 0x0B;     //byte
    public final static int MEM_CELL_RANGE = 0x0C;      //float
    public final static int MEM_CELL_SCANTIME = 0x0D;      //float
    public final static int MEM_CELL_N_OF_DOTS = 0x0F;     //unsigned byte
    public final static int MEM_CELL_WINDOW_TYPE = 0x11;     //unsigned byte
    public final static int MEM_CELL_SPECTRUM_TYPE = 0x12;     //unsigned byte
    public final static int MEM_DUMPS_COUNT = 19; //unsigned byte
    public final static int MEM_CELL_K0 = 0x14; //K0 float
    public final static int MEM_CELL_OVERLAPPING = 0x18; //unsigned byte
    public final static int MEM_LINES_COUNT = 25;       //int

    public final static int MEM_RMS_DATA = 27;       //float

    public final static int MEM_SENSOR_TYPE = 35;       //byte
    /**
     * Spectrum data starts right after the one-byte MEM_SENSOR_TYPE field; the decrement layout
     * uses the same start.
     */
    public final static int MEM_CELL_SPECTRUM0 = 36;     //SPECTRUM[FLOAT_COUNT(SPECTRUM)]
    //Метаданные - 640 байт. Затем идут данные спектра или сигнала.
    //Если была команда вычислить спектр, сохраняется спектр (4 канала по 6128).
    //Если была команда принять сигнал, сохраняется сигнал (1 канал на 10240).
    //В процессе сигнал занимает то же место, что и сумма спектров.
    //************************************************************************************
    public final static int MEM_CELL_SIGNAL = 0xFC4;      //SIGNAL[FLOAT_COUNT(SIGNAL)]     //Сигнал

    //************************************************************************************

    public final static int DECREMENT_DATA_SPECTRUM_SIGNAL_SIZE = 12032; //4*Data.DECREMENT_SPECTRUM_COUNT x4channels
    public final static int DECREMENT_SIGNAL_SIZE = 16288; //4072x4
    public final static int DECREMENT_SIGNAL_LAST_SIZE = 4096; //4*1024
    public final static int DECREMENT_MEM_CELL_SIZE = 32416;
    //Метаданные - 640 байт. Затем идут данные спектра или сигнала.
    //Если была команда вычислить спектр, сохраняется спектр.
    //Если была команда принять сигнал, сохраняется сигнал.

    public final static int MEM_CELL_SPECTRUM0_DECREMENT = MEM_CELL_SPECTRUM0;

    /**
     * Decrement spectrum channels follow each other every 4000 bytes (SPECTRUM_SIZE): 36, 4036,
     * 8036, 12036, and the first 4-channel signal block begins at 16036, right after the last one.
     */
    public final static int MEM_CELL_SPECTRUM1_DECREMENT = 4_036;
    public final static int MEM_CELL_SPECTRUM2_DECREMENT = 8_036;
    public final static int MEM_CELL_SPECTRUM3_DECREMENT = 12_036;
    public final static int MEM_CELL_SIGNAL4X0_DECREMENT = 16_036;
    /**
     * The four 4-channel signal blocks are spaced 4096 bytes apart, the value of
     * DECREMENT_SIGNAL_LAST_SIZE.
     */
    public final static int MEM_CELL_SIGNAL4X1_DECREMENT = 20_132;
    public final static int MEM_CELL_SIGNAL4X2_DECREMENT = 24_228;
    public final static int MEM_CELL_SIGNAL4X3_DECREMENT = 28_324;

    /**
     * The 2-channel blocks reuse the 4-channel starts 16036 and 24228, 8192 bytes apart; the
     * 1-channel block shares its start 20132 with MEM_CELL_SIGNAL4X1_DECREMENT.
     */
    public final static int MEM_CELL_SIGNAL2X0_DECREMENT = 16_036;
    public final static int MEM_CELL_SIGNAL2X1_DECREMENT = 24_228;
    public final static int MEM_CELL_SIGNAL1X0_DECREMENT = 20_132;

    /**
     * Set to Global.memory by the first getObj call that reads it and never reassigned afterwards,
     * so a later replacement of Global.memory by a new array is not seen here.
     */
    private static byte[] mem = null;

    /**
     * Assembles len bytes starting at addr, least significant first; e.g. bytes 0x34,0x12 with len
     * 2 give 0x1234 = 4660. len must be 1..4, because int shifts are taken modulo 32 and a fifth
     * byte would be ORed into the low bits. Lengths below 4 give a non-negative value, len 4 can
     * give a negative one, and addr+len past the array end throws ArrayIndexOutOfBoundsException.
     */
    public static int readInt(byte[] mem, int addr, int len) {
        //LittleEndian
        int value = 0;
        for (int i = 0; i < len; i++) {
            // Masking with 0xFF stops sign extension; without it a byte 0xFF would become -1 and
            // set every higher bit.
            value |= ((0xFF) & mem[addr + i]) << i * 8;
        }
        return value;
    }

    public static float readFloat(byte[] mem, int addr) {
        // Reads the IEEE 754 bit pattern little-endian and reinterprets it; bytes 00 00 80 3F give
        // 0x3F800000, which is 1.0f.
        final int len = Float.SIZE / Byte.SIZE; //=4
        int value = readInt(mem, addr, len);
        return Float.intBitsToFloat(value);
    }

    /**
     * Treats x as eight 4-bit decimal digits, most significant nibble first, and rebuilds the
     * decimal number; e.g. 0x00001234 gives 1234. Nibbles above 9 are not checked and simply add
     * their value times the place weight.
     */
    private static int bdToD(int x) {
//дырявый BCD (от старшего разряда к младшему) -> Dec
        int d = 0;
        for (int i = 8 - 1; i >= 0; i--) {
            // The unsigned shift keeps the top nibble of a negative x from dragging in sign bits.
            d = 10 * d + (0xF & (x >>> (i * 4)));
        }
        return d;
    }

    /**
     * Returns the trimmed name of object obj in language lang from the cached memory image, a
     * numbered placeholder when the slot is blank, or an empty string when either index is too
     * large.
     */
    private static String getObj(int lang, int obj) {
        if (mem == null) mem = Global.memory;
        // Only upper bounds are checked; callers must pass non-negative lang and obj.
        if (lang >= LANG_COUNT) return "";
        if (obj >= OBJECTS_COUNT) return "";
        // Names are interleaved by language within each object at slot 2*obj+lang; e.g. obj 3 in
        // LANG_ENG is slot 7, at byte 112.
        int addr = MEM_OBJECT_STR_ADDRESS + (2 * obj + lang) * OBJECT_STR_LEN;
        // A first byte of 0xFF marks a blank slot; the placeholder numbers objects from 1, so obj
        // 3 becomes Noname-4.
        if (mem[addr] == (byte) 0xFF) {
            switch (lang) {
                case LANG_RUS:
                    return "Без имени-" + (obj + 1);
                case LANG_ENG:
                default:
                    return "Noname-" + (obj + 1);
            }
        } else {
            String str = "";
            try {
                // Cp1251 decodes the Russian names; every other language uses Cp1250.
                String codeTable = "Cp1250";  //все остальные
                switch (lang) {
                    case LANG_RUS:
                        codeTable = "Cp1251";
                        break;
                    case LANG_ENG:
                    default:
                        break;
                }
                // Decodes the full 16 bytes; trim() then strips padding made of spaces or control
                // characters such as NUL at both ends.
                str = new String(mem, addr, OBJECT_STR_LEN, codeTable);
            } catch (UnsupportedEncodingException e) {
            }
            // If the code page is unavailable, the exception is swallowed and an empty name is
            // returned.
            return str.trim();
        }
    }

    /**
     * Same as the two-argument form, but the table is taken to start at fileOffset inside the
     * cached image instead of at MEM_OBJECT_STR_ADDRESS.
     */
    private static String getObj(int lang, int obj, int fileOffset) {
        if (mem == null) mem = Global.memory;
        if (lang >= LANG_COUNT) return "";
        if (obj >= OBJECTS_COUNT) return "";
        int addr = fileOffset + (2 * obj + lang) * OBJECT_STR_LEN;
        if (mem[addr] == (byte) 0xFF) {
            switch (lang) {
                case LANG_RUS:
                    return "Без имени-" + (obj + 1);
                case LANG_ENG:
                default:
                    return "Noname-" + (obj + 1);
            }
        } else {
            String str = "";
            try {
                String codeTable = "Cp1250";  //все остальные
                switch (lang) {
                    case LANG_RUS:
                        codeTable = "Cp1251";
                        break;
                    case LANG_ENG:
                    default:
                        break;
                }
                str = new String(mem, addr, OBJECT_STR_LEN, codeTable);
            } catch (UnsupportedEncodingException e) {
            }
            return str.trim();
        }
    }

    /**
     * Same decoding applied to a caller-supplied buffer, with the table at MEM_OBJECT_STR_ADDRESS;
     * this form does not touch the cached image.
     */
    private static String getObj(int lang, int obj, byte[] buffer) {
        if (lang >= LANG_COUNT) return "";
        if (obj >= OBJECTS_COUNT) return "";
        int addr = MEM_OBJECT_STR_ADDRESS + (2 * obj + lang) * OBJECT_STR_LEN;
        if (buffer[addr] == (byte) 0xFF) {
            switch (lang) {
                case LANG_RUS:
                    return "Без имени-" + (obj + 1);
                case LANG_ENG:
                default:
                    return "Noname-" + (obj + 1);
            }
        } else {
            String str = "";
            try {
                String codeTable = "Cp1250";  //все остальные
                switch (lang) {
                    case LANG_RUS:
                        codeTable = "Cp1251";
                        break;
                    case LANG_ENG:
                    default:
                        break;
                }
                str = new String(buffer, addr, OBJECT_STR_LEN, codeTable);
            } catch (UnsupportedEncodingException e) {
            }
            return str.trim();
        }
    }

    /**
     * Fills objArray[obj] with the list id of each object name read from the cached image. An
     * entry already found for that name and language is reused; otherwise a new Data.Obj gets the
     * next id after getLastId(), so a last id of 7 and two unknown names yield 8 and 9. Slots at
     * or beyond OBJECTS_COUNT read as empty names.
     */
    public static void makeObjArray(Data.ObjList objList, int[] objArray, int lang, String language) {
        int id = objList.getLastId() + 1;
        for (int obj = 0; obj < objArray.length; obj++) {
            String name = getObj(lang, obj);
            int id2 = objList.find(name, language);
            if (id2 >= 0) {
                objArray[obj] = id2;
                continue;
            }
            Data.Obj o = new Data.Obj();
            o.name = name;
            o.language = language;
            o.id = id++;
            objList.add(o);
            objArray[obj] = o.id;
        }
        // Sorting happens once, after all ids are handed out, so the ids already written to
        // objArray do not depend on the new order.
        objList.sort();
    }

    /**
     * Variant that reads the name table from fileOffset in the cached image.
     */
    public static void makeObjArray(Data.ObjList objList, int[] objArray, int lang, String language, int fileOffset) {
        int id = objList.getLastId() + 1;
        for (int obj = 0; obj < objArray.length; obj++) {
            String name = getObj(lang, obj, fileOffset);
            int id2 = objList.find(name, language);
            if (id2 >= 0) {
                objArray[obj] = id2;
                continue;
            }
            Data.Obj o = new Data.Obj();
            o.name = name;
            o.language = language;
            o.id = id++;
            objList.add(o);
            objArray[obj] = o.id;
        }
        objList.sort();
    }

    /**
     * Variant that reads the name table from the given buffer.
     */
    public static void makeObjArray(Data.ObjList objList, int[] objArray, int lang, String language, byte[] buffer) {
        int id = objList.getLastId() + 1;
        for (int obj = 0; obj < objArray.length; obj++) {
            String name = getObj(lang, obj, buffer);
            int id2 = objList.find(name, language);
            if (id2 >= 0) {
                objArray[obj] = id2;
                continue;
            }
            Data.Obj o = new Data.Obj();
            o.name = name;
            o.language = language;
            o.id = id++;
            objList.add(o);
            objArray[obj] = o.id;
        }
        objList.sort();
    }

    public static void parseRegistratorDecrement() {
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
