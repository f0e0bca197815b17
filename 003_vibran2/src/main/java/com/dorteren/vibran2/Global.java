/*
 * Holds the program's settings and session state as static fields, and provides static helpers
 * that turn measurement parameters into display text, compute sample counts and durations, and
 * shrink long signals for drawing. load() reads the language from a common config file under the
 * user's home folder, then the other settings from a second file there; save() writes both files
 * back in the same order. Text lookups go through languageResource, so load() should run before
 * any label is built. getPageFormat() builds a page format from the stored page fields on first
 * use, unless setPageFormat() has already supplied one. The packSignal methods read 16-bit
 * little-endian samples from a Signal's current position and keep one min/max pair per block.
 */
package com.dorteren.vibran2;

import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterJob;
import java.io.File;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class Global {

	/**
	 * The language is read and languageResource loaded before anything else. Each config.read call
	 * passes the field's current value as its fallback argument, so field initializers act as
	 * defaults.
	 */
	public static void load() {

        String strVibranConfDir =
            System.getProperty("user.home") + File.separator +
            "Vibran2C" + File.separator +
            "VibranCommon.config";

        ConfigFile config = new ConfigFile(strVibranConfDir);

        config.load();

        String language = config.read("language", "");

        languageResource.setLanguage(language);

        languageResource.load();

		strVibranConfDir =
            System.getProperty("user.home") + File.separator +
            "Vibran2C" + File.separator +
            "Vibran.config";

        config = new ConfigFile(strVibranConfDir);

        config.load();

        useAdcCode = config.read("useAdcCode", useAdcCode);

        mainFrameWidth = config.read("mainFrameWidth", mainFrameWidth);

        mainFrameHeight = config.read("mainFrameHeight", mainFrameHeight);

        // Page sizes are cast to float to use the float overload of read, then widened back to
        // double. The stored values therefore carry only float precision.
        pageWidth = (double)config.read("pageWidth", (float)pageWidth);

        pageHeight = (double)config.read("pageHeight", (float)pageHeight);

        // The string is kept as read. getPageFormat() matches it against "landscape", "portrait"
        // and "reverseLandscape", ignoring case.
        pageOrientation = config.read("pageOrientation", pageOrientation);

        pageImageableX = (double)config.read("pageImageableX", (float)pageImageableX);

        pageImageableY = (double)config.read("pageImageableY", (float)pageImageableY);

        pageImageableWidth = (double)config.read("pageImageableWidth", (float)pageImageableWidth);

        pageImageableHeight = (double)config.read("pageImageableHeight", (float)pageImageableHeight);

        startupDialogEnabled = config.read("startupDialogEnabled", startupDialogEnabled);

        currentPath = config.read("currentPath", currentPath);

        // A stored id is accepted only if it equals an entry of the matching Data id array;
        // otherwise the field keeps its default. For example, a stored 7 with no 7 in
        // Data.windowTypeId leaves the window type at 0. The same check is repeated for the next
        // five parameters.
        int tempInt = config.read("registratorSpectrumParameterWindowType", registratorSpectrumParameterWindowType);

        for (int i = 0; i < Data.windowTypeId.length; ++i) {

            if (Data.windowTypeId[i] == tempInt) {

                registratorSpectrumParameterWindowType = tempInt;
            }
        }

		tempInt = config.read("registratorSpectrumParameterOverlapping", registratorSpectrumParameterOverlapping);

        for (int i = 0; i < Data.overlappingId.length; ++i) {

            if (Data.overlappingId[i] == tempInt) {

                registratorSpectrumParameterOverlapping = tempInt;
            }
        }

		tempInt = config.read("registratorSpectrumParameterRange", registratorSpectrumParameterRange);

        for (int i = 0; i < Data.rangeId.length; ++i) {

            if (Data.rangeId[i] == tempInt) {

                registratorSpectrumParameterRange = tempInt;
            }
        }

		tempInt = config.read("registratorSpectrumParameterLinesCount", registratorSpectrumParameterLinesCount);

        for (int i = 0; i < Data.linesCountId.length; ++i) {

            if (Data.linesCountId[i] == tempInt) {

                registratorSpectrumParameterLinesCount = tempInt;
            }
        }

		tempInt = config.read("registratorSpectrumParameterSpectrumType", registratorSpectrumParameterSpectrumType);

        for (int i = 0; i < Data.spectrumTypeId.length; ++i) {

            if (Data.spectrumTypeId[i] == tempInt) {

                registratorSpectrumParameterSpectrumType = tempInt;
            }
        }

		tempInt = config.read("registratorSpectrumParameterMeasureParam", registratorSpectrumParameterMeasureParam);

        for (int i = 0; i < Data.measureParamId.length; ++i) {

            if (Data.measureParamId[i] == tempInt) {

                registratorSpectrumParameterMeasureParam = tempInt;
            }
        }

		// The dumps count has no id list, so any positive value is accepted. Zero or a negative
		// value keeps the current value, which is 1 by default.
		tempInt = config.read("registratorSpectrumParameterDumpsCount", registratorSpectrumParameterDumpsCount);

        if (tempInt > 0) {

            registratorSpectrumParameterDumpsCount = tempInt;
        }

		// Keys are "mru0" through "mru7". A missing key reads as "", replacing the empty strings
		// set by the static block.
		for (int i = 0; i < MRU_COUNT; ++i) {

			mru[i] = config.read("mru" + i, "");
		}
    }

    /**
     * Creates the Vibran2C folder with a single mkdir if it is absent. Each file is loaded before
     * its keys are written and saved, so values go on top of what the file already holds.
     */
    public static void save() {

		String strFileName = System.getProperty("user.home") + File.separator + "Vibran2C";

		File dir = new File(strFileName);

		if (dir.exists() == false) {

			dir.mkdir();
		}

		strFileName += File.separator + "VibranCommon.config";

		ConfigFile config = new ConfigFile(strFileName);

		config.load();

		config.write("language", languageResource.getLanguage());

        config.save();

		strFileName =
            System.getProperty("user.home") + File.separator +
            "Vibran2C" + File.separator +
            "Vibran.config";

        config = new ConfigFile(strFileName);

		config.load();

        config.write("mainFrameWidth", mainFrameWidth);

		config.write("mainFrameHeight", mainFrameHeight);

		// Page keys are written only when a page format exists. Otherwise the page values already
		// in the file are left as loaded.
		if (pageFormat != null) {

			PageFormat pf = pageFormat;

			config.write("pageWidth", (float)pf.getWidth());

			config.write("pageHeight", (float)pf.getHeight());

			// Writes the same three strings that getPageFormat() recognises. Any other orientation
			// value writes no orientation key.
			switch (pf.getOrientation()) {

			case PageFormat.LANDSCAPE:

				config.write("pageOrientation", "landscape");

				break;

			case PageFormat.PORTRAIT:

				config.write("pageOrientation", "portrait");

				break;

			case PageFormat.REVERSE_LANDSCAPE:

				config.write("pageOrientation", "reverseLandscape");

				break;
			}

			config.write("pageImageableX", (float)pf.getImageableX());

			config.write("pageImageableY", (float)pf.getImageableY());

			config.write("pageImageableWidth", (float)pf.getImageableWidth());

			config.write("pageImageableHeight", (float)pf.getImageableHeight());
		}

		config.write("startupDialogEnabled", startupDialogEnabled);

		config.write("currentPath", currentPath);

		config.write("registratorSpectrumParameterWindowType", registratorSpectrumParameterWindowType);

		config.write("registratorSpectrumParameterOverlapping", registratorSpectrumParameterOverlapping);

		config.write("registratorSpectrumParameterRange", registratorSpectrumParameterRange);

		config.write("registratorSpectrumParameterLinesCount", registratorSpectrumParameterLinesCount);

		config.write("registratorSpectrumParameterSpectrumType", registratorSpectrumParameterSpectrumType);

		config.write("registratorSpectrumParameterMeasureParam", registratorSpectrumParameterMeasureParam);

		config.write("registratorSpectrumParameterDumpsCount", registratorSpectrumParameterDumpsCount);

		for (int i = 0; i < MRU_COUNT; ++i) {

			config.write("mru" + i, mru[i]);
		}

        config.save();
    }

	/**
	 * Resource ids are looked up as decimal string keys; id 1224 looks up "1224".
	 */
	public static String getResourceText(int id) {

		return languageResource.getValue(id + "");
	}

	static public PageFormat getPageFormat()
	{
		// Built only on the first call while pageFormat is null, starting from the printer job's
		// default page. Later calls return the same object until setPageFormat() replaces it.
		if (pageFormat == null) {

			// create default page format

			PrinterJob job = PrinterJob.getPrinterJob();

			pageFormat = job.defaultPage();

			PageFormat pf = pageFormat;

			// Any exception in this block is swallowed. The page format then keeps whatever
			// settings were applied before the failure.
			try {

				if (pageOrientation.equalsIgnoreCase("landscape")) {

					pf.setOrientation(PageFormat.LANDSCAPE);
				}

				if (pageOrientation.equalsIgnoreCase("portrait")) {

					pf.setOrientation(PageFormat.PORTRAIT);
				}

				if (pageOrientation.equalsIgnoreCase("reverseLandscape")) {

					pf.setOrientation(PageFormat.REVERSE_LANDSCAPE);
				}

				Paper paper = new Paper();

				// The stored sizes are in the oriented page's terms, as PageFormat getters return
				// them. Paper is set unrotated, so for a non-portrait orientation width and height
				// swap, and so do X and Y. For example, a saved landscape width of 841.89 and
				// height of 595.28 become a paper size of 595.28 by 841.89.
				if (pf.getOrientation() == PageFormat.PORTRAIT) {

					paper.setSize(pageWidth, pageHeight);

					paper.setImageableArea(pageImageableX, pageImageableY, pageImageableWidth, pageImageableHeight);

				} else {

					paper.setSize(pageHeight, pageWidth);

					paper.setImageableArea(pageImageableY, pageImageableX, pageImageableHeight, pageImageableWidth);
				}

				pf.setPaper(paper);

			} catch (Exception ex) {

			}
		}

		return pageFormat;
	}

	static public void setPageFormat(PageFormat pf)
	{
		pageFormat = pf;
	}

	/**
	 * Uses the default locale's short date style, the same format calendarFromDateTime() parses. A
	 * null calendar gives "".
	 */
	static public String dateToStr(GregorianCalendar calendar) {

        if (calendar == null) {

            return "";
        }

        DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT);

		return df.format(calendar.getTime());
	}

	static public String timeToStr(GregorianCalendar calendar) {

        if (calendar == null) {

            return "";
        }

        // 24-hour time with an unpadded hour, e.g. "9:05:07". calendarFromDateTime() parses this
        // same pattern.
        DateFormat df = new SimpleDateFormat("H:mm:ss");

		return df.format(calendar.getTime());
	}

    /**
     * Always exactly one fraction digit in the default locale's style; 3.14f gives "3.1" in an
     * English locale.
     */
    static public String epsilonToStr(float epsilon) {

        NumberFormat nf = NumberFormat.getInstance();

        nf.setMaximumFractionDigits(1);

        nf.setMinimumFractionDigits(1);

        return nf.format(epsilon);
    }

	/**
	 * Picks the English or Russian object id of the item and resolves it through query.objList.
	 * query must be set before this is called. Any other language gives "".
	 */
	static public String objToStr(Data.Item item) {

		if (languageResource.getLanguage().compareToIgnoreCase("english") == 0) {

			return query.objList.getNameById(item.objEng);
		}

		if (languageResource.getLanguage().compareToIgnoreCase("russian") == 0) {

			return query.objList.getNameById(item.objRus);
		}

		return "";
	}

	/**
	 * Index 0..7 maps to 100 times 2 to the power of the index; index 1 gives 200. Any other index
	 * gives 0.
	 */
	static public int linesCountToCount(int lines_count) {

		int counts[] = {100, 200, 400, 800, 1600, 3200, 6400, 12800};

		if (lines_count >= 0 && lines_count < counts.length) {

			return counts[lines_count];
		}

		return 0;
	}

	/**
	 * Same index as linesCountToCount, giving 256 times 2 to the power of the index; index 1 gives
	 * 512. That is 2.56 times the lines count, and an out-of-range index gives 0.
	 */
	static public int linesCountToN(int lines_count) {

		int n[] = {256, 512, 1024, 2048, 4096, 8192, 16384, 32768};

		if (lines_count >= 0 && lines_count < n.length) {

			return n[lines_count];
		}

		return 0;
	}

	/**
	 * An out-of-range index gives 0 from linesCountToCount, which becomes "".
	 */
	static public String linesCountToStr(int lines_count) {

		int count = linesCountToCount(lines_count);

		if (count > 0) {

			return Integer.toString(count);
		}

		return "";
	}

	/**
	 * Each pair is resource id then parameter value, so window type 0 shows resource 1186. An
	 * unknown type gives "".
	 */
	static public String windowToStr(int window_type) {

		String strWindow = "";

		int assoc[] = {
			1186, 0,
			1187, 1,
			1188, 2,
		};

		strWindow = getAssocResourceStr(assoc, window_type);

		return strWindow;
	}

	static public String measureParamToStr(int measure_param) {

		String strResult = "";

		int assoc[] = {
			1248, 0,
			1247, 1,
			1196, 2,
			1195, 3,
		};

		strResult = getAssocResourceStr(assoc, measure_param);

		return strResult;
	}

	static public String overlappingToStr(int overlapping) {

		String strOverlapping = "";

		int assoc[] = {
			1189, 0,
			1190, 1,
			1191, 2,
			1192, 3,
		};

		strOverlapping = getAssocResourceStr(assoc, overlapping);

		return strOverlapping;
	}

	/**
	 * Non-positive counts give "" rather than "0".
	 */
	static public String dumpsCountToStr(int dumps_count) {

		if (dumps_count > 0) {

			return Integer.toString(dumps_count);
		}

		return "";
	}

	static public String spectrumTypeToStr(int spectrum_type) {

		String strSpectrumType = "";

		int assoc[] = {
			1193, 0,
			1194, 1,
		};

		strSpectrumType = getAssocResourceStr(assoc, spectrum_type);

		return strSpectrumType;
	}

	static public String rangeToStr(int range) {

		String strRange = "";

		int assoc[] = {
			1197, 0,
			1198, 1,
			1199, 2,
		};

		strRange = getAssocResourceStr(assoc, range);

		return strRange;
	}

	/**
	 * Always three fraction digits, with the default locale's grouping; 1234.5f gives "1,234.500"
	 * in an English locale.
	 */
	static public String squareAverageToStr(float square_average) {

		DecimalFormat df = new DecimalFormat();

		df.setMinimumFractionDigits(3);

		df.setMaximumFractionDigits(3);

		return df.format(square_average);
	}

	/**
	 * digits sets both the minimum and maximum, so the output is padded or rounded to exactly that
	 * many places.
	 */
	static public String frequencyToStr(float frequency, int digits) {

		DecimalFormat df = new DecimalFormat();

		df.setMinimumFractionDigits(digits);

		df.setMaximumFractionDigits(digits);

		return df.format(frequency);
	}

	static public String frequencyToStr(float frequency) {

		return frequencyToStr(frequency, 3);
	}

	static public String amplitudeToStr(float amplitude) {

		DecimalFormat df = new DecimalFormat();

		df.setMinimumFractionDigits(3);

		df.setMaximumFractionDigits(3);

		return df.format(amplitude);
	}

	// assoc holds pairs: resource id, value
	static private String getAssocResourceStr(int assoc[], int resource_id) {

		// The resource_id argument is compared with the value half of each pair (odd index), not
		// the id. The first matching pair's id (even index) is looked up. If nothing matches, the
		// result is "".
		for (int i = 0; i < assoc.length/2; ++i) {

			if (assoc[i*2+1] == resource_id) {

				return getResourceText(assoc[i*2]);
			}
		}

		return "";
	}

	static public float scanTimeCalc(
	    int range, int lines_count, int dumps_count, int dumps_overlapping) {

		float range_k = 0; // Коэффициент диапазона

		float lines_count_k = 0; // Коэффициент линий

		float dumps_overlapping_k = 0; // Коэффициент дампов и перекрытия

		switch (range) {

		case 0:

			range_k = 1;

			break;

		case 1:

			range_k = 0.1f;

			break;

		case 2:

			range_k = 0.01f;

			break;
		}

		// For index 0 the factor is 1, doubling with each step, in step with the lines-count
		// tables.
		lines_count_k = 1 << lines_count;

		switch (dumps_overlapping) {

		case 0: // Без перекрытия

			dumps_overlapping_k = 1;

			break;

		case 1: // 25%

			dumps_overlapping_k = 0.75f;

			break;

		case 2: // 50%

			dumps_overlapping_k = 0.5f;

			break;

		case 3: // 75%

			dumps_overlapping_k = 0.25f;

			break;
		}

		return 1 * range_k * lines_count_k * (1 + (dumps_count - 1) * dumps_overlapping_k);
	}

	/**
	 * Divides by 256 samples per unit, then by 10 or 100 for ranges 1 and 2; 512 samples at range
	 * 1 give 0.2. An unknown range gives 0.
	 */
	static public double calcDuration(int dots_count, int range) {

		double duration = (double)dots_count / 256;

		switch (range) {

		case 0:
			break;

		case 1:
			duration /= 10;

			break;

		case 2:
			duration /= 100;

			break;

		default:
			duration = 0;
		}

		return duration;
	}

	/**
	 * Splits the whole part into hours, minutes and seconds, e.g. 3725.5 gives 1 h, 2 min, 5 s.
	 * Minutes are shown whenever hours are, even when 0. The fraction is added back to the seconds
	 * with two decimals, so 3725.5 gives "1" + text 1224 + " 2" + text 1225 + " 5.50" + text 1226.
	 */
	static public String durationToStr(double duration) {

		int d = (int)duration;

		int seconds = d % 60;

		d /= 60;

		int minutes = d % 60;

		d /= 60;

		int hours = d;

		StringBuffer sb = new StringBuffer();

		if (hours > 0) {

			sb.append(Integer.toString(hours));
			sb.append(Global.getResourceText(1224)); // час(ов)
		}

		if (minutes > 0 || sb.length() > 0) {

			if (sb.length() > 0) {

				sb.append(' ');
			}

			sb.append(Integer.toString(minutes));
			sb.append(Global.getResourceText(1225)); // мин.
		}

		if (sb.length() > 0) {

			sb.append(' ');
		}

		// Leaves only the fractional part, which is added to the whole seconds below.
		duration -= (int)duration;

		DecimalFormat df = new DecimalFormat();

		df.setMinimumFractionDigits(2);

		df.setMaximumFractionDigits(2);

		sb.append(df.format(seconds + duration));
		sb.append(Global.getResourceText(1226)); // сек.

		return sb.toString();
	}

	/**
	 * Returns the text before the last separator character. A name without a separator makes
	 * lastIndexOf return -1, and substring then throws StringIndexOutOfBoundsException.
	 */
	public static String getDataFilePath(String fileName) {

		File file = new File(fileName);

		String strFilePath = fileName.substring(0, fileName.lastIndexOf(File.separatorChar));

		return strFilePath;
	}

	/**
	 * A name ending in ".xml" (case-sensitive) has that suffix replaced: "data.xml" becomes
	 * "data.bin". Any other name gets ".bin" appended.
	 */
	public static String getDataFileBinFolder(String fileName) {

		if ( fileName.endsWith(".xml") ) {

			return fileName.substring(0, fileName.length()-3) + "bin";
		}

		return fileName + ".bin";
	}

	/**
	 * Builds a path in the bin folder named by the decimal id, e.g. "data.bin" + separator + "5".
	 * The packed variant below appends 'p', as in "5p".
	 */
	public static String getDataFileBinFileName(String fileName, int id) {

		File file = new File(fileName);

		String strFilePath = getDataFileBinFolder(fileName);

		strFilePath += File.separator + Integer.toString(id);

		return strFilePath;
	}

	public static String getDataFilePackedBinFileName(String fileName, int id) {

		File file = new File(fileName);

		String strFilePath = getDataFileBinFolder(fileName);

		strFilePath += File.separator + Integer.toString(id) + 'p';

		return strFilePath;
	}

	// Получить количество отсчетов

	public static int getDotsCount(int linesCount, int dumpsCount, int overlapping) {

		// Counts quarters of new data per extra dump: 4 with no overlap, down to 1 at 75%. An
		// unknown overlap leaves 0, so the result is just one block.
		int overlappingM = 0;

		switch (overlapping) {

		case 0: // Без перекрытия

		    overlappingM = 4;

		    break;

		case 1: // 25%

		    overlappingM = 3;

		    break;

		case 2: // 50%

		    overlappingM = 2;

		    break;

		case 3: // 75%

		    overlappingM = 1;

		    break;
		}

		// One full block of N samples plus, for each extra dump, N × quarters / 4. The
		// multiplication is done before dividing to keep the count exact. With linesCount 1 (N =
		// 512), 3 dumps and 50% overlap: 512 × 2 × 2 / 4 + 512 = 1024.
		return linesCountToN(linesCount) * overlappingM * (dumpsCount - 1) / 4 + linesCountToN(linesCount);
	}

	/**
	 * Samples per packed pair: n / 2048, rounded down to even. A result of 2 or less means no
	 * packing and returns 1. For example, 10000 samples give 4, and 7000 give 3, then 2, then 1.
	 */
	static public int calcPackedSignalRatio(int n) {

		int screenWidth = 2048;

		int ratio = n / screenWidth;

		ratio = 2 * (ratio / 2);

		if (ratio <= 2) { // Нет пакетирования

			return 1;
		}

		return ratio;
	}

	/**
	 * A null signal counts as length 0, which gives ratio 1.
	 */
	static public int calcPackedSignalRatio(Signal signal) {

		return calcPackedSignalRatio(signal == null ? 0 : signal.length());
	}

	/**
	 * Rewinds the signal and reads it through a 1 MiB buffer. Each group of ratio samples becomes
	 * two shorts, its min and max. The output has 2 × (n / ratio) entries, so trailing samples
	 * that don't fill a group are dropped. With ratio 1, both entries of each pair are the same
	 * sample.
	 */
	static public short[] packSignal(Signal signal, int ratio) {

		if (signal == null) {

			return null;
		}

		if (ratio < 1) {

			ratio = 1;
		}

		int n = signal.length();

		if (n == 0) {

			return null;
		}

		signal.rewind();

		int buffSize = 1048576;

		byte[] buff = new byte[buffSize];

		int buffBytes = 0;

		int buffPos = 0;

		short[] packedSignal = new short[2 * (n / ratio)];

		int index = 0;

		for (int i = 0; i < packedSignal.length / 2; ++i) {

			if (buffBytes == buffPos) {

				// Rounds the read count down to whole 2-byte samples, so buffPos + 1 stays within
				// the bytes read.
				buffBytes = 2 * (signal.read(buff, buffSize) / 2);

				if (buffBytes == 0) {

					break;
				}

				buffPos = 0;
			}

			// Little-endian: bytes 0x34, 0x12 give 0x1234. The shift is applied before the OR, and
			// the cast keeps the sign of the high byte.
			short value = (short) ((buff[buffPos + 0] & 0xFF) | (buff[buffPos + 1] & 0xFF) << 8);

			buffPos += 2;

			short min = value;
			short max = value;

			int indexMin = index;
			int indexMax = index;

			for (int j = 1; j < ratio; ++j) {

				if (buffBytes == buffPos) {

					buffBytes = 2 * (signal.read(buff, buffSize) / 2);

					if (buffBytes == 0) {

						break;
					}

					buffPos = 0;
				}

				short value2 = (short) ((buff[buffPos + 0] & 0xFF) | (buff[buffPos + 1] & 0xFF) << 8);

				buffPos += 2;

				if (value2 < min) {

					min = value2;

					indexMin = index + j;

				} else if (value2 > max) {

					max = value2;

					indexMax = index + j;
				}
			}

			index += ratio;

			// The pair keeps the order in which min and max occurred, so a drawn line follows the
			// signal's direction. For the group 5, -3, 9 the pair is -3, 9. In a flat group both
			// indexes are equal and both values are the same.
			if (indexMin < indexMax) {

				packedSignal[2 * i]     = min;
				packedSignal[2 * i + 1] = max;

			} else {

				packedSignal[2 * i]     = max;
				packedSignal[2 * i + 1] = min;
			}
		}

		return packedSignal;
	}

	/**
	 * Same packing as the whole-signal version, but over samples from..to: to is clamped to the
	 * signal length and reading starts at setPosition(from). An empty or reversed range gives
	 * null.
	 */
	static public short[] packSignal(Signal signal, int from, int to, int ratio) {

		if (signal == null) {

			return null;
		}

		if (ratio < 1) {

			ratio = 1;
		}

		int signalLength = signal.length();

		if (signalLength < to) {

			to = signalLength;
		}

		int n = to - from;

		if (n <= 0) {

			return null;
		}

		signal.setPosition(from);

		int buffSize = 1048576;

		byte[] buff = new byte[buffSize];

		int buffBytes = 0;

		int buffPos = 0;

		short[] packedSignal = new short[2 * (n / ratio)];

		int index = 0;

		for (int i = 0; i < packedSignal.length / 2; ++i) {

			if (buffBytes == buffPos) {

				buffBytes = 2 * (signal.read(buff, buffSize) / 2);

				if (buffBytes == 0) {

					break;
				}

				buffPos = 0;
			}

			short value = (short) ((buff[buffPos + 0] & 0xFF) | (buff[buffPos + 1] & 0xFF) << 8);

			buffPos += 2;

			short min = value;
			short max = value;

			int indexMin = index;
			int indexMax = index;

			for (int j = 1; j < ratio; ++j) {

				if (buffBytes == buffPos) {

					buffBytes = 2 * (signal.read(buff, buffSize) / 2);

					if (buffBytes == 0) {

						break;
					}

					buffPos = 0;
				}

				short value2 = (short) ((buff[buffPos + 0] & 0xFF) | (buff[buffPos + 1] & 0xFF) << 8);

				buffPos += 2;

				if (value2 < min) {

					min = value2;

					indexMin = index + j;

				} else if (value2 > max) {

					max = value2;

					indexMax = index + j;
				}
			}

			index += ratio;

			if (indexMin < indexMax) {

				packedSignal[2 * i]     = min;
				packedSignal[2 * i + 1] = max;

			} else {

				packedSignal[2 * i]     = max;
				packedSignal[2 * i + 1] = min;
			}
		}

		return packedSignal;
	}

	/**
	 * The discrete argument is passed as the range to calcDuration, so it must be 0, 1 or 2. A
	 * null signal gives 0.
	 */
	static public double calcDuration(Signal signal, int discrete) {

		if (signal == null) {

			return 0;
		}

		return calcDuration(signal.length(), discrete);
	}

	/**
	 * Non-positive numbers give "", matching dumpsCountToStr.
	 */
	static public String numberToStr(int number) {

		if (number > 0) {

			return Integer.toString(number);
		}

		return "";
	}

	/**
	 * (index + 1) divided by the lines count in hundreds, then scaled by 10 or 100 for ranges 1
	 * and 2. Index 99 with 100 lines gives 100 at range 0 and 1000 at range 1. An invalid
	 * lines_count makes the divisor 0.0f, giving Infinity.
	 */
	static public float getFrequency(int index, int range, int lines_count) {

		float frequency = (float)(index + 1) / (linesCountToCount(lines_count) / 100.0f);

		switch (range) {

		case 1:

			frequency *= 10.0f;

			break;

		case 2:

			frequency *= 100.0f;

			break;
		}

		return frequency;
	}

	/**
	 * Builds the first value label as prefix resource + value + space + unit resource; parameter 1
	 * adds a superscript two. For parameter 3, sensor type 1 uses the 2528/2532 pair, and every
	 * other sensor type uses 2525/2529. An unknown parameter gives "".
	 */
	public static String formatSquareAverage1ByParam(String strSquareAverage, int iMeasureParam, int iSensorType) {

 		String strResult = "";

 		switch (iMeasureParam) {

 		case 0: // Пик. значение

			strResult =
				getResourceText(2526) + // "Пик: ".
				strSquareAverage +
				" " +
				getResourceText(2530);

			break;

		case 1: // Размах

			strResult =
				getResourceText(2527) + // "Разм: ".
				strSquareAverage +
				" " +
				getResourceText(2531) +
				"\u00b2";

			break;

 		case 2: // Сред. значение

 			strResult =
 				getResourceText(2528) + // "Скор: ".
 				strSquareAverage +
 				" " +
 				getResourceText(2532);

 			break;

		case 3: // скз.

 			if (iSensorType == 1) { // скоростной

 				strResult =
 					getResourceText(2528) + // "Скор: ".
 					strSquareAverage +
 					" " +
 					getResourceText(2532);

 			} else { // вибродатчик
 				strResult =
 					getResourceText(2525) + // "СКЗ: ".
 					strSquareAverage +
 					" " +
 					getResourceText(2529);
 			}

 			break;
 		}

 		return strResult;
 	}



	/**
	 * Builds the second label line, using the resource pairs of formatSquareAverage1ByParam. It
	 * returns "" for parameter 0, and for parameter 3 when the sensor type is not 1.
	 */
	public static String formatSquareAverage2ByParam(String strSquareAverage, int iMeasureParam, int iSensorType) {

 		String strResult = "";

 		switch (iMeasureParam) {

 		case 0: // Пик. значение

			strResult = "";

			break;

		case 1: // Размах

			strResult =
				getResourceText(2528) + // "Скор: ".
				strSquareAverage +
				" " +
				getResourceText(2532);

			break;

 		case 2: // Сред. значение

 			strResult =
 				getResourceText(2525) + // "СКЗ: ".
 				strSquareAverage +
 				" " +
 				getResourceText(2529);

 			break;

 		case 3: // скз.

 			if (iSensorType == 1) { // скоростной

 				strResult =
 					getResourceText(2525) + // "СКЗ: ".
 					strSquareAverage +
 					" " +
 					getResourceText(2529);

 			} else { // вибродатчик

 				strResult = "";
 			}

 			break;
 		}

 		return strResult;
 	}



	/**
	 * Parameter 3 falls through to the parameter 2 label when bSignalChart is true. An unknown
	 * parameter returns the fixed literal rather than a resource text.
	 */
	public static String formYAxisText(int iMeasureParam, boolean bSignalChart) {

 		String strResult = "Неизвестный";

 		switch (iMeasureParam) {

 		case 0: // Пиковое значение

 			strResult = getResourceText(2523);

 			break;

 		case 1: // Размах

 			strResult = getResourceText(2524) + "\u00b2";

 			break;

 		case 3:

 			if (bSignalChart == false) { // зависит от типа измерения для графика спектра

 				strResult = getResourceText(1241);

 				break;
 			}
 			// для графика сигнала та же метка оси, что и для среднего значения

 		case 2: // Среднее значение

 			strResult = getResourceText(1240);

 			break;
 		}

 		return strResult;
 	}


	/**
	 * Text after the last dot, so "a.tar.gz" gives "gz". A name with no dot, or ending in a dot,
	 * gives "".
	 */
	static public String getFileExtension(File file) {

		String strExt, name = file.getName();

		int iIdx = name.lastIndexOf( "." );

		if ( iIdx == -1 ) {

			return "";
		}

		try {

			strExt = name.substring( iIdx + 1 );

		} catch ( Exception ex ) {

			strExt = "";
		}

		return strExt;
	}

	/**
	 * Parses the date with the default locale's short format and the time with "H:mm:ss", the
	 * formats dateToStr() and timeToStr() produce. It takes the year, month and day from the first
	 * result and the hour, minute and second from the second. A parse failure prints the stack
	 * trace and returns null.
	 */
	static public GregorianCalendar calendarFromDateTime(String strDate, String strTime) {

        Date date = null;

		DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT);

        try {

			date = df.parse(strDate);

		} catch (ParseException e1) {

			e1.printStackTrace();

			return null;
		}

        Calendar calendar = Calendar.getInstance();

        calendar.setTime(date);

        int iYear  = calendar.get(Calendar.YEAR);
		int iMonth = calendar.get(Calendar.MONTH);
		int iDay   = calendar.get(Calendar.DAY_OF_MONTH);

		df = new SimpleDateFormat("H:mm:ss");

        Date time = null;

        try {

			time = df.parse(strTime);

		} catch (ParseException e1) {

			e1.printStackTrace();

			return null;
		}

        calendar.setTime(time);

        int iHour   = calendar.get(Calendar.HOUR_OF_DAY);
		int iMin    = calendar.get(Calendar.MINUTE);
		int iSec    = calendar.get(Calendar.SECOND);

		GregorianCalendar dateTime = new GregorianCalendar(iYear, iMonth, iDay, iHour, iMin, iSec);

		return dateTime;
	}

    /**
     * These equal the literals load() and save() build their paths from.
     */
    public static final String CONFIG_DIR_NAME         = "Vibran2C";
    public static final String CONFIG_FILE_NAME        = "Vibran.config";
    public static final String COMMON_CONFIG_FILE_NAME = "VibranCommon.config";

	/**
	 * Unicode superscript digits 0 through 9, for unit exponents.
	 */
	public static final String UPPER_0 = "\u2070";
	public static final String UPPER_1 = "\u00B9";
	public static final String UPPER_2 = "\u00B2";
	public static final String UPPER_3 = "\u00B3";
	public static final String UPPER_4 = "\u2074";
	public static final String UPPER_5 = "\u2075";
	public static final String UPPER_6 = "\u2076";
	public static final String UPPER_7 = "\u2077";
	public static final String UPPER_8 = "\u2078";
	public static final String UPPER_9 = "\u2079";

	public static final boolean DEBUG = false;

    public static boolean useAdcCode = false;

    public static int mainFrameWidth  = 600;
	public static int mainFrameHeight = 600;

	public static LanguageResource languageResource = new LanguageResource();

	public static int deviceModel;
	public static int deviceVersion;

	public static int spectrumRead   = 0;
	public static int registratorRead = 0;

	public static int spectrumAdded   = 0;
	public static int registratorAdded = 0;

	public static int spectrumMatched   = 0;
	public static int registratorMatched = 0;

	public static boolean startupDialogEnabled = true;

	public static byte[] memory = null;

	public static final int MRU_COUNT = 8;

	/**
	 * The static block below fills every slot with "", so save() writes empty strings rather than
	 * null when load() was not run.
	 */
	public static String[] mru = new String[MRU_COUNT];

	static {
		for (int i = 0; i < MRU_COUNT; i++) {
			mru[i] = "";
		}
	}

	public static boolean objFilterEnabled      = false;
	public static boolean calendarFilterEnabled = false;

	public static GregorianCalendar dateFrom = null;
	public static GregorianCalendar timeFrom = null;
	public static GregorianCalendar dateTo   = null;
	public static GregorianCalendar timeTo   = null;

	/**
	 * Default folder for file dialogs; load() replaces it with the saved path.
	 */
	public static String currentPath = System.getProperty("user.home") + File.separator + "Vibran2C";

	public static boolean dataFileOpened = false;
	public static boolean dataFileEdited = false;

	public static String dataFileName = "";

	public static Data data = new Data();
	/**
	 * null until set; objToStr() dereferences it.
	 */
	public static Data query = null;

	public static Data deletedData = new Data();

	public static int spectrumItemIndex   = -1;
	public static int registratorItemIndex = -1;

	public static boolean spectrumExcelSpectrumChoosed = true;
	public static boolean spectrumExcelOctave1Choosed  = false;
	public static boolean spectrumExcelOctave3Choosed  = false;
	public static boolean spectrumExcelSignalChoosed   = false;

	public static boolean registratorExcelSignalChoosed = true;

	public static boolean spectrumReportTableSpectrumChoosed  = false;
	public static boolean spectrumReportChartSpectrumChoosed  = false;
	public static boolean spectrumReportTableOctave1Choosed = false;
	public static boolean spectrumReportChartOctave1Choosed  = false;
	public static boolean spectrumReportTableOctave3Choosed  = false;
	public static boolean spectrumReportChartOctave3Choosed  = false;
	public static boolean spectrumReportTableSignalChoosed   = false;
	public static boolean spectrumReportChartSignalChoosed   = false;
	public static boolean spectrumReportAllChoosed           = true;
	public static boolean spectrumReportMeasureOnNewPage        = false;

	public static boolean registratorReportTableSignalChoosed = false;
	public static boolean registratorReportChartSignalChoosed = false;
	public static boolean registratorReportAllChoosed         = true;
	public static boolean registratorReportMeasureOnNewPage		 = false;

	public static int registratorExportFileNameIndex = 1;

	/**
	 * Indexes into the lookup tables above, e.g. LinesCount 1 means 200 lines and 512 points.
	 * load() keeps these defaults when the stored value isn't a known id.
	 */
	public static int registratorSpectrumParameterWindowType     = 0;
	public static int registratorSpectrumParameterOverlapping    = 0;
	public static int registratorSpectrumParameterSpectrumType   = 0;
	public static int registratorSpectrumParameterMeasureParam   = 2;
	public static int registratorSpectrumParameterLinesCount     = 1;
	public static int registratorSpectrumParameterRange          = 0;
	public static int registratorSpectrumParameterDumpsCount     = 1;

	/**
	 * Stays null until getPageFormat() builds it or setPageFormat() assigns it; save() writes page
	 * keys only when it is set.
	 */
	public static PageFormat pageFormat = null;

	/**
	 * Page defaults in the 1/72-inch units PageFormat uses. load() overwrites them, and only
	 * getPageFormat() reads them, while pageFormat is still null.
	 */
	private static double pageWidth  = 595.2756;
	private static double pageHeight = 841.8898;

	private static String pageOrientation = "portrait";

	private static double pageImageableX = 56.692913;
	private static double pageImageableY = 14.173237;

	private static double pageImageableWidth  = 524.4094;
	private static double pageImageableHeight = 813.54333;

	public static MainFrame     mainFrame     = null;
	public static SignalFrame   signalFrame   = null;
	public static SpectrumFrame spectrumFrame = null;

	public static int spectrumAnalysisIndex = 0;

	public static DescriptionPanel descriptionPanel = null;
	public static SpectrumPanel    spectrumPanel    = null;
	public static RegistratorPanel registratorPanel  = null;
}
