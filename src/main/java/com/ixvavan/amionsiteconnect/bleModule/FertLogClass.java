/*
 * Holds one fertigation log entry: four pump logs, an optional irrigation log, and a timestamp.
 * The constructor creates the timestamp. Copy deep-copies every part.
 */
package com.ixvavan.amionsiteconnect.bleModule;

class FertLogClass
{
	public static final byte AQUA_FERT_NUM_OF_PUMPS = 4;
	public static final short AQUA_MAX_FERT_LOGS = 3584;

	PumpLogClass[] Pump=new PumpLogClass[AQUA_FERT_NUM_OF_PUMPS];
	IrrLogClass Irr;
	AquaDate  timestamp;

	FertLogClass()
	{
		timestamp= new AquaDate();
	}


	public FertLogClass Copy()
	{
		FertLogClass flc=new FertLogClass();

		// Copy calls Pump[i].Copy on every slot without a null check, so all four pumps must be
		// set before copying. Irr, by contrast, may be null.
		for (byte i=0; i<AQUA_FERT_NUM_OF_PUMPS; i++)
			flc.Pump[i] = Pump[i].Copy();

		if(Irr!=null)
			flc.Irr = Irr.Copy();

		flc.timestamp = timestamp.Copy();
		return flc;
	}
}
