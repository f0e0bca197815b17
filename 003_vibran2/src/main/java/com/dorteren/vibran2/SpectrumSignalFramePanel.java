/*
 * Turns a spectrum item into SignalFramePanel's LocalData and shows it; a null item passes a
 * freshly built LocalData unchanged. The signal is used unpacked: packedSignal is the same array,
 * with a ratio of 1.
 */
package com.dorteren.vibran2;

class SpectrumSignalFramePanel extends SignalFramePanel
{
	public void setCurrentItem(Data.SpectrumItem item)
	{
		SignalFramePanel.LocalData localData = new SignalFramePanel.LocalData();

		if(item != null)
		{
			localData.range = item.range;
			localData.measureK = item.measureK;
			localData.signalDuration = Global.scanTimeCalc(item.range, item.linesCount, item.dumpsCount, item.overlapping);
			localData.signal = item.signal;
			localData.packedSignal = item.signal;
			localData.packedSignalRatio = 1;
			localData.measureParam = item.measureParam;
		}

		setData(localData);
	}
}
