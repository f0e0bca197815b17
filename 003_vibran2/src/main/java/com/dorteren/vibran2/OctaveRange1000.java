/*
 * Splits a block of 16-bit samples into frequency bands and measures the level of each band.
 * calculateOctave1 and calculateOctave3 walk their tables index by index. For each band they pass
 * the matching gain, denominator rows and start-state row to calculateSingleOctave, then store the
 * result with the band's frequency in a Spectrum. calculateSingleOctave runs the samples through
 * three cascaded second-order recursive sections and reduces the filtered signal to one RMS-style
 * number with calculateSummaryVer2. The tables are only read here and each call allocates its own
 * filter state, so bands and calls share no changing state.
 */
package com.dorteren.vibran2;

class OctaveRange1000 {

    /**
     * Labels for the seven bands of the first table set. Entry i is copied into the Spectrum built
     * from OCTAVE1_GAIN[i], OCTAVE1_DEN[i] and OCTAVE1_DELAY[i], so all four arrays must keep the
     * same length and order.
     */
    public static final double[] OCTAVE1_FREQUENCY = new double[]{
            8, 16, 31.5, 63, 125, 250, 500
    };

    /**
     * Taken from the frequency array and used as the loop bound in calculateOctave1, so a band
     * added here without matching gain, den and delay entries would throw
     * ArrayIndexOutOfBoundsException.
     */
    public static final int OCTAVE1_COUNT = OCTAVE1_FREQUENCY.length;

    /**
     * One 3x2 block per band, one row per section. calculateSingleOctave reads row[0] as the
     * coefficient a2 on the state two steps back and row[1] as a1 on the state one step back,
     * giving w[n] = x[n] - a1*w[n-1] - a2*w[n-2]. Swapping the two columns would produce a
     * different filter.
     */
    public static final double[][][] OCTAVE1_DEN = new double[][][]{
            {
                    {0.991039057159151700, -1.990331519273944},
                    {0.995129091231472600, -1.994920490135474},
                    {0.986211136378415700, -1.985828275277250},
            },
            {
                    {0.982160602829224900, -1.979343616703512},
                    {0.990281025048963400, -1.989448740515811},
                    {0.972609801002166200, -1.971088990334399},
            },
            {
                    {0.965150849777867000, -1.954326446418167},
                    {0.980936145636263200, -1.977728987364180},
                    {0.946712519197424600, -1.940897429669781},
            },
            {
                    {0.931822432909077800, -1.889444398570625},
                    {0.962233455981370300, -1.949530434558780},
                    {0.896337842301100100, -1.873713229573191},
            },
            {
                    {0.870007889435973500, -1.710278519241453},
                    {0.926008261152763800, -1.877291947383327},
                    {0.803555076746635000, -1.719339948774039}
            },
            {
                    {0.763362318191652300, -1.188385672350380},
                    {0.854345071994912600, -1.672003008991578},
                    {0.638285786307148900, -1.339437578486826}
            },
            {
                    {0.624893814711330700, 0.142946135724503},
                    {0.702850728801737400, -1.120555326448391},
                    {0.352182298473207100, -0.455536496292194}
            },
    };

    /**
     * Overall scale per band, multiplied into each input sample before the first section. The
     * sections themselves have a unit leading numerator, so this is the only gain in the cascade.
     */
    public static final double[] OCTAVE1_GAIN = new double[]{
            0.3299736331746202e-06, 2.603765133198129e-06, 19.41767062017699e-06,
            146.4388389851718e-06, 1.039708069578477e-03, 6.944524193250826e-03,
            43.51238731017473e-03
    };

    /**
     * Start-state multipliers per band; only row 0, for the first section, is read. Each value
     * equals gain/(1+a1+a2) of that section. For band 0: 1 - 1.990331519273944 +
     * 0.9910390571591517 = 0.000707538, and 0.3299736e-06 / 0.000707538 ≈ 0.00046637, the stored
     * value. That is the settled internal state for a constant input of input[0], so a signal with
     * a DC offset starts without a transient.
     */
    public static final double[][][] OCTAVE1_DELAY = new double[][][]{
            {
                    {0.0004663688546905036, 0.0004663688546905036, 0.0004663688546905036},
                    {0, 0, 0},
                    {0, 0, 0},
            },
            {
                    {0.0009243088240411838, 0.0009243088240411838, 0.0009243088240411838},
                    {0, 0, 0},
                    {0, 0, 0},
            },
            {
                    {0.001793879068888909, 0.001793879068888909, 0.001793879068888909},
                    {0, 0, 0},
                    {0, 0, 0},
            },
            {
                    {0.003455536370932991, 0.003455536370932991, 0.003455536370932991},
                    {0, 0, 0},
                    {0, 0, 0},
            },
            {
                    {0.00650918530707474, 0.00650918530707474, 0.00650918530707474},
                    {0, 0, 0},
                    {0, 0, 0},
            },
            {
                    {0.0120779239356583, 0.0120779239356583, 0.0120779239356583},
                    {0, 0, 0},
                    {0, 0, 0},
            },
            {
                    {0.02461330693394921, 0.02461330693394921, 0.02461330693394921},
                    {0, 0, 0},
                    {0, 0, 0},
            },
    };

    /**
     * Labels for the 23 bands of the second table set, aligned index by index with OCTAVE3_GAIN,
     * OCTAVE3_DEN and OCTAVE3_DELAY, which each also hold 23 entries.
     */
    public static final double[] OCTAVE3_FREQUENCY = new double[]{
            5, 6.3, 8,
            10, 12.5, 16,
            20, 25, 31.5,
            40, 50, 63,
            80, 100, 125,
            160, 200, 250,
            315, 400, 500,
            630, 800
    };

    /**
     * Loop bound for calculateOctave3, with the same alignment rule as OCTAVE1_COUNT.
     */
    public static final int OCTAVE3_COUNT = OCTAVE3_FREQUENCY.length;

    /**
     * Same layout as OCTAVE1_DEN: per band, three sections of {a2, a1}.
     */
    public static final double[][][] OCTAVE3_DEN = new double[][][]{
            {
                    {0.9984381129761458, -1.998254213873977},
                    {0.9987217679856725, -1.998598618808423},
                    {0.9971618716924434, -1.997011489076574},
            },
            {
                    {0.9980325455511591, -1.997740652497089},
                    {0.9983897693195513, -1.998194289261073},
                    {0.9964254714876544, -1.996186813838399},
            },
            {
                    {0.9975018784449815, -1.997031318666361},
                    {0.9979554017099901, -1.997640272865946},
                    {0.9954623643994027, -1.995077720035983},
            },
            {
                    {0.9968787136775543, -1.996143725974636},
                    {0.9974451330347635, -1.996952867022821},
                    {0.9943317755263326, -1.993731120081978},
            },
            {
                    {0.9960999607260183, -1.994952030968491},
                    {0.9968074023495928, -1.996038501097189},
                    {0.9929197252836505, -1.991981892139206},
            },
            {
                    {0.9950116589236778, -1.993132095327818},
                    {0.9959158119838949, -1.994656620426313},
                    {0.9909476579427545, -1.989412709451863},
            },
            {
                    {0.9937690167182923, -1.990834325751741},
                    {0.9948974774482712, -1.992931096385993},
                    {0.9886979249367437, -1.986302451191475},
            },
            {
                    {0.9922173418047785, -1.987636065334572},
                    {0.9936254008164866, -1.990555216776042},
                    {0.9858916469442037, -1.982154423072118},
            },
            {
                    {0.9902047339576690, -1.982940555217071},
                    {0.9919742430632741, -1.987104815229787},
                    {0.9822561824260795, -1.976334919243222},
            },
            {
                    {0.9875784638819053, -1.975884735279000},
                    {0.9898176772778623, -1.981976446904326},
                    {0.9775197491651835, -1.967997451061824},
            },
            {
                    {0.9845012084827885, -1.966268620306755},
                    {0.9872868747802933, -1.975055167902372},
                    {0.9719795442621999, -1.957149340327524},
            },
            {
                    {0.9805172823964584, -1.951656162461398},
                    {0.9840037921380841, -1.964629132147011},
                    {0.9648216493183758, -1.941379977742968},
            },
            {
                    {0.9753368411371968, -1.928990859041045},
                    {0.9797213934829901, -1.948580410225877},
                    {0.9555359037669259, -1.917960829714629},
            },
            {
                    {0.969227084253157, -1.897171959849428},
                    {0.9746568123307024, -1.926217860918907},
                    {0.9446201440189871, -1.886342315290093},
            },
            {
                    {0.9618676000036459, -1.850175916175769},
                    {0.9684835940717422, -1.893166976861426},
                    {0.9314697754144488, -1.841281803664152},
            },
            {
                    {0.9514021213903263, -1.770420195127837},
                    {0.9596582336437425, -1.837417258418039},
                    {0.9128481932298051, -1.767241294526212},
            },
            {
                    {0.9399052732324813, -1.661420155199412},
                    {0.9497599185016724, -1.760853557283730},
                    {0.8923557980945122, -1.668908818052453},
            },
            {
                    {0.9257627635701603, -1.499869656069316},
                    {0.9372979643916349, -1.646917823847140},
                    {0.8670897611402176, -1.526504233499060},
            },
            {
                    {0.9081466552333867, -1.253694174019952},
                    {0.9211149085418161, -1.471210161104523},
                    {0.8352991847817819, -1.313580200166584},
            },
            {
                    {0.886257440061557, -0.882595600803005},
                    {0.8995987127779622, -1.201318551434504},
                    {0.794900503962978, -0.997193291233713},
            },
            {
                    {0.8625473747431393, -0.400710460910523},
                    {0.8734525335397963, -0.8399191843860897},
                    {0.7489508107455305, -0.5892037822222663},
            },
            {
                    {0.8357306005698070, 0.2441400122514747},
                    {0.8368889146539928, -0.3322314316418109},
                    {0.6909228640441953, -0.0414973244211257},
            },
            {
                    {0.8094932990162137, 1.007607427568055},
                    {0.7781472111429483, 0.313469119641408},
                    {0.6126924667351435, 0.617150688519528},
            },
    };

    /**
     * Per-band input scale for the second set, applied once before the first section, as with
     * OCTAVE1_GAIN.
     */
    public static final double[] OCTAVE3_GAIN = new double[]{
            2.861685762143210e-09, 5.719285986016141e-09, 11.70531421720262e-09,
            22.82864971174460e-09, 44.52409155191678e-09, 93.14383111542649e-09,
            181.4812670452254e-09, 353.5018191213240e-09, 704.5096249219484e-09,
            1436.042021609747e-09, 2788.539097209589e-09, 5537.408333961932e-09,
            11232.67365315889e-09, 21818.17188804619e-09, 41607.42912152824e-09,
            86343.03427241285e-09, 164278.8050307650e-09, 312896.3318340316e-09,
            604119.2480376681e-09, 1187774.153145388e-09, 2221689.510982351e-09,
            4245405.604900058e-09, 8606243.166613930e-09
    };

    /**
     * Same rule as OCTAVE1_DELAY: the row 0 values equal gain/(1+a1+a2) of the band's first
     * section. For band 0, 1 - 1.998254213873977 + 0.9984381129761458 = 0.00018390, and
     * 2.861685762e-09 / 0.00018390 ≈ 1.5561e-05.
     */
    public static final double[][][] OCTAVE3_DELAY = new double[][][]{
            {
                    {0.00001556117310195597, 0.00001556117310195597, 0.00001556117310195597},
                    {0, 0, 0},
                    {0, 0, 0},
            },
            {
                    {0.00001959377212397567, 0.00001959377212397567, 0.00001959377212397567},
                    {0, 0, 0},
                    {0, 0, 0},
            },
            {
                    {0.00002487529693149471, 0.00002487529693149471, 0.00002487529693149471},
                    {0, 0, 0},
                    {0, 0, 0},
            },
            {
                    {0.00003105990701763769, 0.00003105990701763769, 0.00003105990701763769},
                    {0, 0, 0},
                    {0, 0, 0},
            },
            {
                    {0.0000387864250926286300, 0.0000387864250926286300, 0.0000387864250926286300},
                    {0, 0, 0},
                    {0, 0, 0},
            },
            {
                    {0.00004955609446821135, 0.00004955609446821135, 0.00004955609446821135},
                    {0, 0, 0},
                    {0, 0, 0},
            },
            {
                    {0.00006183999239227484, 0.00006183999239227484, 0.00006183999239227484},
                    {0, 0, 0},
                    {0, 0, 0},
            },
            {
                    {0.00007716229776138947, 0.00007716229776138947, 0.00007716229776138947},
                    {0, 0, 0},
                    {0, 0, 0},
            },
            {
                    {0.00009698407075043520, 0.00009698407075043520, 0.00009698407075043520},
                    {0, 0, 0},
                    {0, 0, 0},
            },
            {
                    {0.0001228044595846875, 0.0001228044595846875, 0.0001228044595846875},
                    {0, 0, 0},
                    {0, 0, 0},
            },
            {
                    {0.0001529425811786358, 0.0001529425811786358, 0.0001529425811786358},
                    {0, 0, 0},
                    {0, 0, 0},
            },
            {
                    {0.0001918639452114639, 0.0001918639452114639, 0.0001918639452114639},
                    {0, 0, 0},
                    {0, 0, 0},
            },
            {
                    {0.0002423656408845753, 0.0002423656408845753, 0.0002423656408845753},
                    {0, 0, 0},
                    {0, 0, 0},
            },
            {
                    {0.0003027983376421306, 0.0003027983376421306, 0.0003027983376421306},
                    {0, 0, 0},
                    {0, 0, 0},
            },
            {
                    {0.0003725203855431841, 0.0003725203855431841, 0.0003725203855431841},
                    {0, 0, 0},
                    {0, 0, 0},
            },
            {
                    {0.0004770809773965178, 0.0004770809773965178, 0.0004770809773965178},
                    {0, 0, 0},
                    {0, 0, 0},
            },
            {
                    {0.0005899015580834643, 0.0005899015580834643, 0.0005899015580834643},
                    {0, 0, 0},
                    {0, 0, 0},
            },
            {
                    {0.0007346827791370426, 0.0007346827791370426, 0.0007346827791370426},
                    {0, 0, 0},
                    {0, 0, 0},
            },
            {
                    {0.0009230910805281951, 0.0009230910805281951, 0.0009230910805281951},
                    {0, 0, 0},
                    {0, 0, 0},
            },
            {
                    {0.001183440583954899, 0.001183440583954899, 0.001183440583954899},
                    {0, 0, 0},
                    {0, 0, 0},
            },
            {
                    {0.001519793001503545, 0.001519793001503545, 0.001519793001503545},
                    {0, 0, 0},
                    {0, 0, 0},
            },
            {
                    {0.002041187359795085, 0.002041187359795085, 0.002041187359795085},
                    {0, 0, 0},
                    {0, 0, 0},
            },
            {
                    {0.003055000158637916, 0.003055000158637916, 0.003055000158637916},
                    {0, 0, 0},
                    {0, 0, 0},
            },
    };

    /**
     * Filters one band and returns its level; den and initialDelay are 3-row blocks laid out as in
     * the tables. The input must have at least one sample because input[0] seeds the state, so an
     * empty array throws ArrayIndexOutOfBoundsException.
     */
    public static double calculateSingleOctave(short[] input, double gain, double[][] den, double[][] initialDelay) {
        final int len = input.length;
        double[] output = new double[len];

        // Each row holds one section's internal values, oldest to newest: after the shift, index 0
        // is two steps back and index 2 is the newest. Only section 0 is seeded, from input[0];
        // later sections start at zero, which fits because a constant first-section state yields w
        // - w = 0 into them.
        double[][] delay = new double[][] {
                {input[0] * initialDelay[0][0], input[0] * initialDelay[0][1], input[0] * initialDelay[0][2]},
                {0, 0, 0},
                {0, 0, 0},
        };

        int[] numor = new int[] { 2, 2, 2 };
        // Numerator coefficients for the two older states, so each section outputs w[n] - w[n-2],
        // that is 1 - z^-2. This places zeros at DC and at the Nyquist frequency, so no section
        // passes a constant offset or the fastest alternating pattern.
        double[][] num = new double[][] {
                {-1, 0},
                {-1, 0},
                {-1, 0},
        };
        // denor[k] = 2 selects index 2, the newest state, as the term added to the numerator sum
        // with coefficient 1.
        int[] denor = new int[] { 2, 2, 2 };

        // Three cascaded second-order sections
        for (int i=0; i<len; i++)
        {
            // The gain is applied once, before the cascade; newin then carries each section's
            // output into the next section.
            double newin = gain * input[i];
            for (int k=0; k<3; k++)
            {
                double sumden = 0;
                double sumnum = 0;
                // The shift must come before the multiply: after it, delay[k][0] is w[n-2] and
                // delay[k][1] is w[n-1] for this sample.
                for (int j=0; j<2; j++)
                {
                    delay[k][j] = delay[k][j+1];
                    sumden += delay[k][j] * den[k][j];
                    sumnum += delay[k][j] * num[k][j];
                }
                // Stores the new state w[n] = x - a1*w[n-1] - a2*w[n-2] at index 2, so the next
                // sample's shift moves it down.
                delay[k][2] = newin - sumden;
                // Adds w[n] to the -w[n-2] already summed, completing the section output.
                sumnum += delay[k][denor[k]];
                newin = sumnum;
            }
            output[i] = newin;
        }
        // Reduces the whole filtered block to one number; calculateSummaryVer1 would give a plain
        // RMS instead.
        return calculateSummaryVer2(output);
    }

    /**
     * Plain root mean square: {3, 4} gives sqrt((9 + 16) / 2) ≈ 3.536. An empty input returns 0
     * instead of dividing by zero.
     */
    private static double calculateSummaryVer1(double[] signal) {
        final int len = signal.length;
        if (len == 0) {
            return 0;
        }
        double sum = 0;
        for (int i=0; i<len; i++) {
            sum += signal[i] * signal[i];
        }
        return Math.sqrt(sum / len);
    }

    /**
     * RMS over blended pairs of each sample and the next, with the last sample paired with the
     * first, so len values are summed. Example: {2, 4} gives 3 and 3, so sqrt(18 / 2) = 3, against
     * 3.162 from calculateSummaryVer1.
     */
    private static double calculateSummaryVer2(double[] signal) {
        final int len = signal.length;
        if (len == 0) {
            return 0;
        }
        double sum = 0;
        for (int i=0; i < len; i++) {
            final double y1 = signal[i];
            final double y2 = i == len - 1 ? signal[0] : signal[i + 1];
            final double y;
            // When the pair has the same sign, or one value is zero, the plain average is used. On
            // a sign change, (y1² + y2²)/(|y1| + |y2|) is used instead, so 3 and -1 give (9 + 1)/4
            // = 2.5 rather than the average 1, which keeps zero crossings from pulling the level
            // toward zero.
            if (y1 * y2 >= 0) {
                y = (y1 + y2) / 2;
            } else {
                y = (y1 * y1 + y2 * y2) / (Math.abs(y1) + Math.abs(y2));
            }
            sum += y * y;
        }
        // Divides by len because one blended value is summed per sample.
        return Math.sqrt(sum / len);
    }

    /**
     * Builds one Spectrum per first-set band. Each band refilters the same unchanged input from
     * fresh state, so the cost is about 7 × input.length × 3 section updates, and the float casts
     * round both fields.
     */
    public static Spectrum[] calculateOctave1(short[] input) {
        final int OCTAVE_COUNT = OCTAVE1_COUNT;
        Spectrum[] spectrum = new Spectrum[OCTAVE_COUNT];
        for (int i = 0; i < OCTAVE_COUNT; i++) {
            spectrum[i] = new Spectrum();
            spectrum[i].frequency = (float)OCTAVE1_FREQUENCY[i];
            spectrum[i].amplitude = (float) calculateSingleOctave(input, OCTAVE1_GAIN[i], OCTAVE1_DEN[i], OCTAVE1_DELAY[i]);
        }
        return spectrum;
    }

    /**
     * Same as calculateOctave1 for the 23 bands of the second set; as there, an empty input makes
     * the first band's call throw.
     */
    public static Spectrum[] calculateOctave3(short[] input) {
        final int OCTAVE_COUNT = OCTAVE3_COUNT;
        Spectrum[] spectrum = new Spectrum[OCTAVE_COUNT];
        for (int i = 0; i < OCTAVE_COUNT; i++) {
            spectrum[i] = new Spectrum();
            spectrum[i].frequency = (float)OCTAVE3_FREQUENCY[i];
            spectrum[i].amplitude = (float) calculateSingleOctave(input, OCTAVE3_GAIN[i], OCTAVE3_DEN[i], OCTAVE3_DELAY[i]);
        }
        return spectrum;
    }
}
