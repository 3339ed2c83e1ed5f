package com.ixvavan.amionsiteconnect.bleModule;

class PumpLogClass
{
   	AquaDate    start = new AquaDate();
   	AquaDate    stop = new AquaDate();
   	/**
   	 * Stored times ten, so 123 means 12.3.
   	 */
   	int       	ATFx10;             //Average Totalized Flow x10 for entire pump-on cycle
   	short      	TFSx10;             //Average Flow Rate during pump-on cycle


 PumpLogClass()
       	{
       	}

public PumpLogClass Copy()
        {
          PumpLogClass c=new PumpLogClass();
          // start and stop go through AquaDate.Copy so the copy doesn't share date objects with
          // this log.
          c.start=start.Copy();
          c.stop=stop.Copy();
          c.ATFx10=ATFx10;
          c.TFSx10=TFSx10;
          return c;
         }


};
