/*
 * Provides three fixed digital filters over 16-bit samples, one for each pair of reference
 * frequency and sampling rate named in their comments. Each one passes the input through a cascade
 * of five second-order recursive sections with hard-coded coefficients. The input is scaled by s0
 * once, and the result is saturated back into the short range. The 100-at-2560 tables match the
 * 1000-at-25600 ones to within rounding, since both pairs have the same frequency-to-rate ratio,
 * 1/25.6.
 */
package com.dorteren.vibran2;

public class SignalFilter
{
	//---------------------------------------------------------------------------
	// частота опорного сигнала 100 Гц, частота оцифровки 25600 Гц
	public static short[] filter100x25600(short[] in)
	{
		int n;
		
		int kd;
		
		n = in.length;
		
		short[] out = new short[n];
		
		int ir;
		int ii;
		
		// Three delay cells per section: index 2 holds the newest intermediate value, and indexes
		// 1 and 0 hold the two before it.
		double dly[][]={{0.0,0.0, 0.0},{0.0,0.0, 0.0},{0.0,0.0, 0.0},{0.0,0.0, 0.0},{0.0,0.0, 0.0}};
		int znumor[]={2,2,2,2,2};
		// Numerator per section: entry 0 weights the oldest delay cell and entry 1 the middle one;
		// the newest cell is added with weight 1 after the inner loop.
		double znum[][]={{1.0,-1.9992642002123955},{1.0,-1.9991965887304508},{1.0,-1.9989676113150205},{1.0,-1.9980357969571425},{1.0,-1.9860814416189292}};
		int zdenor[]={2,2,2,2,2};
		// Feedback per section, indexed like znum: entry 0 for the oldest cell and entry 1 for the
		// middle one.
		double zden[][]={{0.9900654840399408,-1.9900068633259789},{0.9931818034951121,-1.9929350741364693},{0.9964255790081711,-1.9959853301282802},{0.9984532713942176,-1.9978987244176487},{0.9995805976292081,-1.9989790350147008}	};
		// начальное состояние линий задержки каждого звена
		double dlyInit[]={2.171784959432489,6.476727863532107,11.819396693647409,22.00392739547755,71.84652121443769};
		// Overall gain, applied once to each input sample before the first section.
		double s0=0.00012731158489369003;
	
		// The first sample is copied unchanged and used only to prime the delay lines, so
		// filtering starts at index 1. An empty input throws ArrayIndexOutOfBoundsException here.
		out[0] = in[0];
		
		double initval;
		initval = in[0];
		double newin, sumden, sumnum;
	
		for ( ir = 0; ir <= 4; ir++ )
		{
			// Every cell of section ir starts at dlyInit[ir] times the first sample instead of
			// zero.
			for ( ii = 0; ii <= znumor[ir]; ii++ )
				dly[ir][ii] = dlyInit[ir]*initval;
		}
				
		for ( ii = 1; ii < n; ii++ )
		{
			newin = ( in[ii] )*s0;
			for ( ir = 0; ir <= 4; ir++ )
			{
				sumden = 0.0;
				sumnum = 0.0;
				for ( kd = 0; kd <= zdenor[ir]-1; kd++ )
				{
					// Shifting the cells one step older before summing leaves dly[0] and dly[1]
					// holding the two previous intermediate values.
					dly[ir][kd] = dly[ir][kd+1];
					sumden = sumden + dly[ir][kd]*zden[ir][kd];
					sumnum = sumnum + dly[ir][kd]*znum[ir][kd];
				}
					// The new intermediate value is the input minus the feedback. The section
					// output adds it with weight 1 to the weighted older cells and becomes the
					// input of the next section.
					dly[ir][zdenor[ir]] = newin - sumden;
					sumnum = sumnum + dly[ir][znumor[ir]];  
					newin = sumnum;
			}
			// Results beyond the short range saturate at 32767 or -32768; in-range values are
			// truncated toward zero by the cast.
			if (newin > 32767.0)
				out[ii] = 32767;
			else if (newin < -32768.0)
				out[ii] = -32768;
			else 
				out[ii] = (short)newin;
		}
		return out;
	}
	
	//---------------------------------------------------------------------------
	// частота опорного сигнала 1000 Гц, частота оцифровки 25600 Гц
	public static short[] filter1000x25600(short[] in)
	{
		int n;
		
		int kd;
		
		n = in.length;
		
		short[] out = new short[n];
		
		int ir;
		int ii;
		
		double dly[][]={{0.0,0.0, 0.0},{0.0,0.0, 0.0},{0.0,0.0, 0.0},{0.0,0.0, 0.0},{0.0,0.0, 0.0}};
		int znumor[]={2,2,2,2,2};
		// Same structure as filter100x25600, with five sections whose coefficients differ.
		double znum[][]={{1.0,-1.927024806559299},{1.0,-1.920451265829048},{1.0,-1.89834980789902},{1.0,-1.8108967755664684},{1.0,-0.9570938236366137}	};
		int zdenor[]={2,2,2,2,2};
		double zden[][]={{0.904587116354474,-1.8989289275220587},{0.9339233369706081,-1.9098926911679532},{0.9650276469095384,-1.9217380605546575},{0.9847730580250048,-1.9299071032964341},{0.9958552078572181,-1.9361078455738545}	};
		// начальное состояние линий задержки каждого звена
		double dlyInit[]={0.02930283573055931,0.08898554468154984,0.1635194058196835,0.3029525157456777,0.9588590255424508};
		double s0=0.00016580097788875328;
	
		// As in the 100 Hz filter, the first sample passes through unchanged and primes the delay
		// lines; an empty array throws here.
		out[0] = in[0];
		
		double initval;
		initval = in[0];
		double newin, sumden, sumnum;
	
		for ( ir = 0; ir <= 4; ir++ )
		{
			for ( ii = 0; ii <= znumor[ir]; ii++ )
				dly[ir][ii] = dlyInit[ir]*initval;
		}
				
		for ( ii = 1; ii < n; ii++ )
		{
			newin = ( in[ii] )*s0;
			for ( ir = 0; ir <= 4; ir++ )
			{
				sumden = 0.0;
				sumnum = 0.0;
				for ( kd = 0; kd <= zdenor[ir]-1; kd++ )
				{
					dly[ir][kd] = dly[ir][kd+1];
					sumden = sumden + dly[ir][kd]*zden[ir][kd];
					sumnum = sumnum + dly[ir][kd]*znum[ir][kd];
				}
					dly[ir][zdenor[ir]] = newin - sumden;
					sumnum = sumnum + dly[ir][znumor[ir]];  
					newin = sumnum;
			}
			
			if (newin > 32767.0)
				out[ii] = 32767;
			else if (newin < -32768.0)
				out[ii] = -32768;
			else 
				out[ii] = (short)newin;
		}
		return out;
	}

	//---------------------------------------------------------------------------
	// частота опорного сигнала 100 Гц, частота оцифровки 2560 Гц
	public static short[] filter100x2560(short[] in)
	{
		int n;
		
		int kd;
		
		n = in.length;
		
		short[] out = new short[n];
		
		int ir;
		int ii;
		
		double dly[][]={{0.0,0.0, 0.0},{0.0,0.0, 0.0},{0.0,0.0, 0.0},{0.0,0.0, 0.0},{0.0,0.0, 0.0}};
		int znumor[]={2,2,2,2,2};
		// These coefficients, together with dlyInit and s0, equal those of filter1000x25600 apart
		// from last-digit rounding.
		double znum[][]={{1.0,-1.927024806559299},{1.0,-1.9204512658290478},{1.0,-1.89834980789902},{1.0,-1.8108967755664682},{1.0,-0.9570938236366134}};
		int zdenor[]={2,2,2,2,2};
		double zden[][]={{0.904587116354474,-1.8989289275220587},{0.9339233369706081,-1.9098926911679532},{0.9650276469095382,-1.9217380605546575},{0.9847730580250048,-1.9299071032964341},{0.9958552078572181,-1.9361078455738545}	};
		// начальное состояние линий задержки каждого звена
		double dlyInit[]={0.029302835730559303,0.08898554468154983,0.16351940581968347,0.30295251574567766,0.9588590255424506};
		double s0=0.0001658009778887533;
	
		out[0] = in[0];
		
		double initval;
		initval = in[0];
		double newin, sumden, sumnum;
	
		for ( ir = 0; ir <= 4; ir++ )
		{
			for ( ii = 0; ii <= znumor[ir]; ii++ )
				dly[ir][ii] = dlyInit[ir]*initval;
		}
				
		for ( ii = 1; ii < n; ii++ )
		{
			newin = ( in[ii])*s0;
			for ( ir = 0; ir <= 4; ir++ )
			{
				sumden = 0.0;
				sumnum = 0.0;
				for ( kd = 0; kd <= zdenor[ir]-1; kd++ )
				{
					dly[ir][kd] = dly[ir][kd+1];
					sumden = sumden + dly[ir][kd]*zden[ir][kd];
					sumnum = sumnum + dly[ir][kd]*znum[ir][kd];
				}
					dly[ir][zdenor[ir]] = newin - sumden;
					sumnum = sumnum + dly[ir][znumor[ir]];  
					newin = sumnum;
			}
			
			if (newin > 32767.0)
				out[ii] = 32767;
			else if (newin < -32768.0)
				out[ii] = -32768;
			else 
				out[ii] = (short)newin;
		}
		return out;
	}
}
