package com.dorteren.vibran2;

/**
 * class Spectrum
 * contains a couple (frequency, amplitude) it equals a point on spectrum graphic
 */

class Spectrum { // spectrum for one harmonic
	/**
	 * Both values stay zero until set.
	 */
	public float frequency = (float)0.0;		// frequency
	public float amplitude = (float)0.0;		// amplitude
}
