/*
 * Builds sine and cosine lookup tables and normalized window functions, then uses them to analyse
 * a signal. fft applies a window and a radix-2 transform and returns an amplitude per bin.
 * calculateHarmonic correlates 16-bit samples with a table to get one harmonic. buildSignal goes
 * the other way, rebuilding samples from coefficient arrays. The tables and window given to fft
 * should be built for the same n as the signal length.
 */
package com.dorteren.vibran2;

/** Класс, для подсчёта Быстрого Преобразования Фурье */
class Fft {
  // Построить таблицу значений cos для быстрого преобразования Фурье
  public static float[] buildCosTable( int n ) {
    float table[] = new float[n];
    for ( int i = 0; i < n; i++ ) {
      // Entry i holds cos(2πi/n); for n=4 this gives about 1, 0, -1, 0.
      table[i] = (float)Math.cos( i * 2 * Math.PI / n );
    }
    return table;
  }

  // Построить таблицу значений sin для быстрого преобразования Фурье
  public static float[] buildSinTable( int n ) {
    float table[] = new float[n];
    for ( int i = 0; i < n; i++ ) {
      table[i] = (float)Math.sin( i * 2 * Math.PI / n );
    }
    return table;
  }

  // Build Signal
  public static float[] buildSignal( float[] cos, float[] sin, int piecesCn ) {
    float[] signal = new float[piecesCn];
    float m;
    for (int i=0; i < piecesCn; i++) {
      // Each sample starts at half the zero-frequency coefficient and then adds cos[j]·cos(jθ) +
      // sin[j]·sin(jθ) for every higher j, where θ is i·360/piecesCn degrees; sin[0] is never
      // read.
      m = cos[0] / 2;
      for ( int j=1; j<cos.length; j++ ) {
        m += cos[j] * Math.cos( Math.toRadians( i*j*360f/piecesCn) );
        m += sin[j] * Math.sin( Math.toRadians( i*j*360f/piecesCn) );
      }
      signal[i] = m;
    }
    return signal;
  }

  // Вычисляет гармонику
  public static float calculateHarmonic( int harmonic, short signal[], float table[] ) {
    int signal_length = signal.length;
    int table_length  = table.length;

    float sum = 0;
    for ( int i = 0; i < signal_length; i++ ) {
      // Maps sample i onto the table by integer scaling, multiplying before dividing. With 64
      // table entries, 128 samples and harmonic 1, sample 10 reads entry 5.
      int angle = ( harmonic * i * table_length / signal_length ) % table_length;
      sum += signal[i] * table[angle];
    }

    // Doubling the mean product turns the correlation into an amplitude: a pure wave of amplitude
    // A at this harmonic gives back about A.
    return 2 * sum / signal_length;
  }

  // Построить оконную функцию прямоугольного типа
  public static float[] buildBoxcarWindow( int n ) {
    float[] window = new float[n];

    for ( int i = 0; i < n; i++ ) {
      window[i] = 1;
    }

    normalizeWindow( window );

    return window;
  }

  // Построить оконную функцию Ханна
  public static float[] buildHannWindow( int n ) {
    float[] window = new float[n];

    for ( int i = 0; i < n; i++ ) {
      window[i] = 0.5f - 0.5f * (float) Math.cos( i * 2 * Math.PI / n );
    }

    normalizeWindow( window );

    return window;
  }

  // Построить оконную функцию с коэфициентами Блэкмена
  public static float[] buildBlackmanWindow( int n ) {
    float[] window = new float[n];

    for ( int i = 0; i < n; i++ ) {
      window[i] = (float) (0.42 - (0.5 * Math.cos( i * 2 * Math.PI / n )) + (0.08 * Math.cos( i * 4 * Math.PI / n )));
    }

    normalizeWindow( window );

    return window;
  }

  public static float[] buildWindow( int windowType, int n ) {
    switch ( windowType ) {
      case Data.SPE_WINDOWTYPE_BLACKMAN:
        return buildBlackmanWindow( n );
      case Data.SPE_WINDOWTYPE_HANN:
        return buildHannWindow( n );
      // Any window type other than the two named constants falls back to the rectangular window.
      default:
        return buildBoxcarWindow( n );
    }
  }

  /** Нормализует оконную функцию */
  private static void normalizeWindow( float[] window ) {
    float sum = 0;
    for ( int i = 0; i < window.length; i++ ) {
      sum += window[i];
    }

    for ( int i = 0; i < window.length; i++ ) {
      // Dividing by the sum makes the weights add up to 1. For the rectangular window with n=4,
      // each weight becomes 0.25.
      window[i] /= sum;
    }
  }

  /** Подсчитать Быстрое Преобразование Фурье */
  public static double[] fft( float signal[], float window_table[], float cos_table[], float sin_table[] ) {

    int n = signal.length;
    int i, j, k, n1, n2, a;
    float c, s;

    double xt, yt, xd, yd;
    double x[] = new double[n];
    double y[] = new double[n];

    // init
    for ( i = 0; i < n; i++ ) {
      x[i] = window_table[i] * signal[i];
      y[i] = 0;
    }

    // fft
    for ( j = 0, n2 = n, n1 = 1; n2 >= 2; n2 = n2 / 2, n1 = n1 * 2 ) {
      // Each pass splits blocks of size n2 into halves. The butterfly at offset k uses table index
      // k·n1, with n1 = N/n2, so the index stays below N/2. The halving loop expects a
      // power-of-two signal length.
      n = n2 / 2;

      for ( k = 0; k < n; k++ ) {
        a = ( k * n1 ) % signal.length;
        c = cos_table[a];
        // The negated sine gives the forward transform's negative exponent.
        s = -sin_table[a];

        for ( i = k; i < signal.length; i = i + n2 ) {
          j = i + n;

          xt = x[i] + x[j];
          yt = y[i] + y[j];
          xd = x[i] - x[j];
          yd = y[i] - y[j];

          x[j] = ( xd * c ) - ( yd * s );
          y[j] = ( yd * c ) + ( xd * s );

          x[i] = xt;
          y[i] = yt;
        }
      }
    }

    // reverse sort
    for ( j = 0, i = 0; i < signal.length - 1; i++ ) {
      if ( i > j ) {
        double dt = x[j];
        x[j] = x[i];
        x[i] = dt;

        dt = y[j];
        y[j] = y[i];
        y[i] = dt;
      }

      for ( k = signal.length / 2; k <= j; k = k / 2 ) {
        j = j - k;
      }
      j = j + k;
    }

    // fft norm
    for ( i = 0; i < signal.length; i++ ) {
      // The window sums to 1, so a sinusoid of amplitude A shows up as A/2 in its bin; doubling
      // reports it as A. Magnitudes overwrite x.
      x[i] = 2.0f * (float) Math.sqrt( ( ( x[i] * x[i] + y[i] * y[i] ) ) );
    }

    return x;
  }

  public static void vSpectrumToSSpectrum( Spectrum[] spec ) {
    if ( spec == null ) {
      return;
    }
    for ( int i = 0; i < spec.length; i++ ) {
      // Each amplitude is divided by 2π times its own frequency; a null array is left untouched.
      spec[i].amplitude = (float) ( spec[i].amplitude * ( 1 / ( 2 * Math.PI * spec[i].frequency ) ) );

    }
  }
}
