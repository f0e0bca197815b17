/*
 * Passes a registrator item and its signals to the inherited signal panel. With a null item, only
 * the signal, the packed copy and the ratio are set, and range, factor and duration keep
 * LocalData's defaults.
 */
package com.dorteren.vibran2;

class RegistratorSignalFramePanel extends SignalFramePanel
{
	public void setCurrentItem(Data.RegistratorItem item, Signal signal, Signal packedSignal, int packedSignalRatio)
	{
		LocalData localData = new LocalData();
		
		if(item != null)
		{
			localData.range = item.range;
			localData.measureK = item.measureK;
			localData.signalDuration = Global.calcDuration(signal, item.range);
			localData.measureParam = item.measureParam;
		}
		localData.signal = signal;
		localData.packedSignal = packedSignal;
		localData.packedSignalRatio = packedSignalRatio;
		
		setData(localData);
	}
}
