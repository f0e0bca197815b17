/*
 * Returns the square root of half the sum of squares, e.g. [3, 4] gives sqrt(12.5) ≈ 3.54; null or
 * empty input gives 0.
 */
package com.dorteren.vibran2;

public class SquareAverage
{

	public static float calculate(float[] spectrum)
	{
		if (spectrum == null) {
			return 0;
		}
		
		double d = 0;
		for(int i = 0; i < spectrum.length; i++) 
		{
			d += spectrum[i] * spectrum[i];
		}
	
		return (float)Math.pow(d/2, 0.5);
	}
}
