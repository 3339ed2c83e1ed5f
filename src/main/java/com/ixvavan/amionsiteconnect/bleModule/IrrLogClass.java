/*
 * One irrigation log: start and stop times and a pressure value. Copy deep-copies both dates.
 */
package com.ixvavan.amionsiteconnect.bleModule;

class IrrLogClass
{
	AquaDate  start= new AquaDate();
	AquaDate  stop= new AquaDate();
	short pressure;

	public IrrLogClass Copy()
	{
		IrrLogClass ilc=new IrrLogClass();
		ilc.start= start.Copy();
		ilc.stop= stop.Copy();
		ilc.pressure= pressure;
		return ilc;
	}
}
