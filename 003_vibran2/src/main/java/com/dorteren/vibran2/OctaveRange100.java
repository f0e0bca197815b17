/*
 * Splits a buffer of 16-bit samples into octave or one-third-octave bands and measures the level
 * in each band. Each band is a cascade of three second-order IIR sections, described by parallel
 * tables: a gain applied to the input, denominator coefficients for each section, and a seed row
 * for the state of the first section. calculateOctave1 and calculateOctave3 walk their tables band
 * by band and call calculateSingleOctave on the whole input each time. That method filters the
 * input and reduces the filtered signal to one RMS-style value through calculateSummaryVer2. No
 * state is shared between calls, and every band starts from its own seeded state.
 */
package com.dorteren.vibran2;

/**
 * Класс для октаного согласно режиму 100
 */
class OctaveRange100 {

    /*
        Октаный анализ: 100 режим. Октаные полосы и 1/3 октавные полосы.
    */

    public static final double[] OCTAVE1_FREQUENCY = {
            2,
            4,
            8,
            16,
            31.5,
            63
    };

    /**
     * OCTAVE1_DEN, OCTAVE1_GAIN and OCTAVE1_DELAY are indexed in step with OCTAVE1_FREQUENCY, so
     * all four must keep this length of 6.
     */
    public static final int OCTAVE1_COUNT = OCTAVE1_FREQUENCY.length;

    /**
     * Each band holds three sections in cascade order, and each pair {c0, c1} gives the
     * denominator 1 + c1·z^-1 + c0·z^-2, because calculateSingleOctave multiplies the older state
     * by element 0 and the newer state by element 1.
     */
    public static final double[][][] OCTAVE1_DEN = {
            {{0.9658837901321563, -1.9635157970114}, {0.9878665405767687, -1.986567641729019}, {0.9777574670707164, -1.973366813715469}},
            {{0.9328923833315999, -1.923584978192629}, {0.9758666837594538, -1.970706032555937}, {0.9560429561453754, -1.93869415713424}},
            {{0.8699721265885925, -1.834041136522418}, {0.9522038493728286, -1.93186738180765}, {0.9142551792928589, -1.846662632163756}},
            {{0.7547268839225982, -1.621156253203397}, {0.9058584151810483, -1.82733717547343}, {0.8377252715089981, -1.583116299922391}},
            {{0.5606150409094813, -1.116980291180483}, {0.8168638300356053, -1.539859448916582}, {0.7176342386411503, -0.860134369525109}},
            {{0.1915778632827314, -0.02924278464566504}, {0.6087050681033549, -0.87000896635725}, {0.6005586641613705, 0.8085405563863001}}
    };

    /**
     * Per-band factor applied to each input sample before the first section; it is the only
     * scaling in the chain, since the numerator in calculateSingleOctave is fixed at 1 - z^-2.
     */
    public static final double[] OCTAVE1_GAIN = {5.048193048092966e-06, 3.904290678638689e-05, 0.0002925872215567158, 0.002066801441828117, 0.01279720591580709, 0.0869926196428377};

    /**
     * Only the first row of each band is read: calculateSingleOctave multiplies it by the first
     * input sample to seed the first section, while sections two and three start at zero whatever
     * these rows hold.
     */
    public static final double[][][] OCTAVE1_DELAY = {
            {{0.002131844473636636, 0.002131844473636636, 0.002131844473636636}, {0, 0, 0}, {0, 0, 0}},
            {{0.004194821886812772, 0.004194821886812772, 0.004194821886812772}, {0, 0, 0}, {0, 0, 0}},
            {{0.008143032547053487, 0.008143032547053487, 0.008143032547053487}, {0, 0, 0}, {0, 0, 0}},
            {{0.01547347220492691, 0.01547347220492691, 0.01547347220492691}, {0, 0, 0}, {0, 0, 0}},
            {{0.02884626581579665, 0.02884626581579665, 0.02884626581579665}, {0, 0, 0}, {0, 0, 0}},
            {{0.07484297879475832, 0.07484297879475832, 0.07484297879475832}, {0, 0, 0}, {0, 0, 0}}
    };

    public static final double[] OCTAVE3_FREQUENCY = {
            2, 2.5, 3.1, 4, 5, 6.3,
            8, 10, 12.5, 16, 20, 25,
            31.5, 40, 50, 63, 80
    };

    /**
     * Same role as OCTAVE1_COUNT; the three OCTAVE3 tables below each have 17 entries to match.
     */
    public static final int OCTAVE3_COUNT = OCTAVE3_FREQUENCY.length;

    /**
     * Same layout as OCTAVE1_DEN: for each band, three {c0, c1} denominator pairs in cascade
     * order.
     */
    public static final double[][][] OCTAVE3_DEN = {
            {{0.9887003517262871, -1.986304875057844}, {0.9948984553634636, -1.992931988199273}, {0.9937704789112652, -1.990835912818776}},
            {{0.9858892269605983, -1.982152007642648}, {0.9936244241225286, -1.990554347921684}, {0.9922158819713026, -1.987634450240957}},
            {{0.982531097714969, -1.976795433932598}, {0.9920994449924069, -1.987383248937983}, {0.9903568105269875, -1.983320385175721}},
            {{0.9775269486371252, -1.968004615866341}, {0.9898205973955515, -1.981978846348941}, {0.9875828210935699, -1.975889825393439}},
            {{0.9719747711494815, -1.957144603110835}, {0.987284932411648, -1.975053661015434}, {0.9844983136905433, -1.966265121740385}},
            {{0.9648169102259689, -1.941375295191188}, {0.9840018550814895, -1.964627746316676}, {0.9805144010272047, -1.951652532028703}},
            {{0.9555241654561243, -1.917949316952178}, {0.9797165673699431, -1.948577343834006}, {0.9753296826391618, -1.92898137218537}},
            {{0.944713037881641, -1.886432425240097}, {0.9746952694977981, -1.92623861742316}, {0.9692839214625625, -1.897251484230119}},
            {{0.9313551818134683, -1.841172560892152}, {0.9684357012837828, -1.893146940417131}, {0.9617972759551086, -1.850071358201687}},
            {{0.9129606980909964, -1.767345235464775}, {0.9597058690607383, -1.837428959425824}, {0.9514714210656571, -1.770531093823669}},
            {{0.8923337499901706, -1.668889373360395}, {0.9497504320900882, -1.760853122233971}, {0.9398916628804646, -1.661396803705639}},
            {{0.86711127053816, -1.526521819256158}, {0.9373074149690929, -1.646915887504746}, {0.925776046738418, -1.499894061205469}},
            {{0.8352157422072997, -1.313520477743886}, {0.921077156262282, -1.471230054158214}, {0.9080953294290031, -1.253593827452356}},
            {{0.7948402104606608, -0.9971597939585813}, {0.8995702675410325, -1.201344995127757}, {0.8862208389207455, -0.8825210437133155}},
            {{0.7489894945242558, -0.5892168143948096}, {0.8734718231799729, -0.8398930149245492}, {0.8625701798008756, -0.4007566840070723}},
            {{0.6909601849539702, -0.0414982403221014}, {0.8369091661624697, -0.332194928834202}, {0.8357511461829545, 0.2441019809013596}},
            {{0.612786230770516, 0.6171865704624168}, {0.7782058303323548, 0.3135957099779315}, {0.8095359981330142, 1.007546961006209}}
    };

    public static final double[] OCTAVE3_GAIN = {
            1.813641699784192e-07, 3.536841820509233e-07, 6.721766527681436e-07, 1.434657648118313e-06,
            2.789970934036822e-06, 5.539659458035558e-06, 1.124163656556094e-05, 2.17075840969832e-05,
            4.181880947457278e-05, 8.600447463776225e-05, 0.0001643814742111038, 0.000312741335266312,
            0.0006050607191133486, 0.001188853353856319, 0.002220626523545939, 0.004243804958667296, 0.00859970142025896
    };

    public static final double[][][] OCTAVE3_DELAY = {
            {{7.57110984914216e-05, 7.57110984914216e-05, 7.57110984914216e-05}, {0, 0, 0}, {0, 0, 0}},
            {{9.46383265098152e-05, 9.46383265098152e-05, 9.46383265098152e-05}, {0, 0, 0}, {0, 0, 0}},
            {{0.0001171924781982719, 0.0001171924781982719, 0.0001171924781982719}, {0, 0, 0}, {0, 0, 0}},
            {{0.0001506624146259656, 0.0001506624146259656, 0.0001506624146259656}, {0, 0, 0}, {0, 0, 0}},
            {{0.0001881280729096488, 0.0001881280729096488, 0.0001881280729096488}, {0, 0, 0}, {0, 0, 0}},
            {{0.0002363173121739334, 0.0002363173121739334, 0.0002363173121739334}, {0, 0, 0}, {0, 0, 0}},
            {{0.0002991798240884541, 0.0002991798240884541, 0.0002991798240884541}, {0, 0, 0}, {0, 0, 0}},
            {{0.0003724666422176458, 0.0003724666422176458, 0.0003724666422176458}, {0, 0, 0}, {0, 0, 0}},
            {{0.0004637125096537081, 0.0004637125096537081, 0.0004637125096537081}, {0, 0, 0}, {0, 0, 0}},
            {{0.000590627348817521, 0.000590627348817521, 0.000590627348817521}, {0, 0, 0}, {0, 0, 0}},
            {{0.0007356706697679269, 0.0007356706697679269, 0.0007356706697679269}, {0, 0, 0}, {0, 0, 0}},
            {{0.0009182355298707338, 0.0009182355298707338, 0.0009182355298707338}, {0, 0, 0}, {0, 0, 0}},
            {{0.001159797223261515, 0.001159797223261515, 0.001159797223261515}, {0, 0, 0}, {0, 0, 0}},
            {{0.001490388041704192, 0.001490388041704192, 0.001490388041704192}, {0, 0, 0}, {0, 0, 0}},
            {{0.001914708426566909, 0.001914708426566909, 0.001914708426566909}, {0, 0, 0}, {0, 0, 0}},
            {{0.002572841994008197, 0.002572841994008197, 0.002572841994008197}, {0, 0, 0}, {0, 0, 0}},
            {{0.003856415385651457, 0.003856415385651457, 0.003856415385651457}, {0, 0, 0}, {0, 0, 0}}
    };

    /**
     * Runs the input through the three sections of the band in series and returns the RMS-style
     * level of the result. Input must have at least one element, because the state seed reads
     * input[0]; den needs three rows of two values, and initialDelay needs a first row of three
     * values.
     */
    public static double calculateSingleOctave(short[] input,
                                               double gain,
                                               double[][] den,
                                               double[][] initialDelay) {
        int n = input.length; // кол-во исходных данных
        int order = 3; // порядок фильтра
        double[] output = new double[n]; // выходной сигнал
        // Each section keeps three state slots, oldest first, and slot 2 receives the newest
        // intermediate value. Slot 0 of this seed is shifted out before it is ever read.
        double[][] delay = {{initialDelay[0][0] * input[0], initialDelay[0][1] * input[0], initialDelay[0][2] * input[0]}, {0, 0, 0}, {0, 0, 0}}; // вектор запоминающий задержки

        int np = 3; // порядок знаменателя
        // Index 2 is where each new intermediate value is written.
        int[] denor = {np - 1, np - 1, np - 1}; // реальный порядок знаменателя

        int nz = 2; // порядок числителя
        // Gives the numerator 1 - z^-2 for every section: the oldest state is weighted -1 here,
        // the middle one 0, and the newest is added with weight 1 after the loop.
        double[][] num = {{-1, 0}, {-1, 0}, {-1, 0}}; // коэффициент числителя
        int[] numor = {nz, nz, nz}; // реальный порядок числителя

        // Each sample passes through all three sections before the next sample starts, so the
        // state of each section stays in time order.
        for (int j = 0; j < n; j++) {
            // вычисляем сигнал на выходе в j-й момент времени
            double newin = gain * input[j];
            // newin carries the output of section i into section i+1.
            for (int i = 0; i < order; i++) {
                // переменная, где хранится сумма взвешенных задержек
                double sumden = 0;
                // переменная, где хранится сумма взвешенных задержек
                double sumnum = 0;
                // Two iterations shift slot 1 into slot 0 and slot 2 into slot 1, summing from the
                // shifted values. Example with slots {a, b, c}: afterwards they are {b, c, c},
                // sumden = b·den[i][0] + c·den[i][1] and sumnum = -b.
                for (int k = 0; k < numor[i]; k++) {
                    // алгоритм ведет себя как сдвиговый регистр
                    delay[i][k] = delay[i][k + 1];
                    // сумма задержек с коэфициентами
                    sumden += delay[i][k] * den[i][k];
                    sumnum += delay[i][k] * num[i][k];
                }
                // Direct form II recursion w[n] = x - c1·w[n-1] - c0·w[n-2], overwriting the stale
                // copy left in slot 2.
                delay[i][denor[i]] = newin - sumden;
                // Section output y[n] = w[n] - w[n-2].
                sumnum += delay[i][denor[i]];
                newin = sumnum;
            }
            // The whole filtered signal is kept, because the summary needs every sample and its
            // successor.
            output[j] = newin;
        }
        return calculateSummaryVer2(output);
    }

    /**
     * Plain RMS, the square root of the mean of the squared samples; an empty array gives 0.
     */
    private static double calculateSummaryVer1(double[] signal) {
        int n = signal.length;
        if (n == 0) return 0;
        double sum = 0;
        for (int i = 0; i < n; i++) {
            sum += signal[i] * signal[i];
        }
        sum /= n;
        return Math.sqrt(sum);
    }

    /**
     * RMS-like level that treats each sample and its successor as one segment and squares one
     * representative value per segment; the last sample wraps round to the first, and an empty
     * array gives 0.
     */
    private static double calculateSummaryVer2(double[] signal) {
        int n = signal.length;
        if (n == 0) return 0;
        double sum = 0;
        for (int i = 0; i < n; i++) {
            double y1 = signal[i];
            // At the last index the pair closes on signal[0], so n segments are counted, not n -
            // 1.
            double y2 = (i == n - 1) ? signal[0] : signal[i + 1];
            double y;
            // Example: 3 and 1 give y = 2, while 3 and -1 cross zero and give (9 + 1) / (3 + 1) =
            // 2.5. The else branch runs only when both values are nonzero with opposite signs, so
            // its divisor is never zero.
            if (y1 * y2 >= 0) {
                // интегрирование без введения кусочно-линейной аппроксимации
                y = (y1 + y2) / 2;
            } else {
                // интегрирование с введением кусочно-линейной аппроксимации
                y = (y1 * y1 + y2 * y2) / (Math.abs(y1) + Math.abs(y2));
            }
            sum += y * y;
        }
        // Divides by n, the segment count including the wrapped segment.
        sum /= n;
        return Math.sqrt(sum);
    }

    /**
     * Builds one Spectrum per octave band, in the order of OCTAVE1_FREQUENCY, and filters the
     * whole input separately for each band; the input must not be empty.
     */
    public static Spectrum[] calculateOctave1(short[] input) {
        int n = OCTAVE1_COUNT;
        Spectrum[] spectrum = new Spectrum[n];
        for (int i = 0; i < n; i++) {
            spectrum[i] = new Spectrum();
            spectrum[i].frequency = (float) OCTAVE1_FREQUENCY[i];
            // Narrowed to float after the filtering and summary are done in double precision.
            spectrum[i].amplitude = (float) calculateSingleOctave(input, OCTAVE1_GAIN[i], OCTAVE1_DEN[i], OCTAVE1_DELAY[i]);
        }
        return spectrum;
    }

    /**
     * Same steps as calculateOctave1 over the 17 one-third-octave bands, so the work grows with
     * the band count times the input length.
     */
    public static Spectrum[] calculateOctave3(short[] input) {
        int n = OCTAVE3_COUNT;
        Spectrum[] spectrum = new Spectrum[n];
        for (int i = 0; i < n; i++) {
            spectrum[i] = new Spectrum();
            spectrum[i].frequency = (float) OCTAVE3_FREQUENCY[i];
            spectrum[i].amplitude = (float) calculateSingleOctave(input, OCTAVE3_GAIN[i], OCTAVE3_DEN[i], OCTAVE3_DELAY[i]);
        }
        return spectrum;
    }
}
