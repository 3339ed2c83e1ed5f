package com.ixvavan.amionsiteconnect.bleModule;

class PressureConfigClass
{
public final static byte AQUA_NUM_LATCH_OUTPUTS        =6;
  
/**
 * One threshold for each of the 6 latch outputs.
 */
short[] threshold                    = new short[AQUA_NUM_LATCH_OUTPUTS];
short DelaySecs;                     // after pump starts until steady pressure expected
short SteadySecs;                    // after steady pressure started until a reset allowed

PressureConfigClass()
       	{
       }

public PressureConfigClass Copy()
        {
          PressureConfigClass c=new PressureConfigClass();
          System.arraycopy(threshold, 0, c.threshold, 0, threshold.length);
          c.DelaySecs         = DelaySecs;
          c.SteadySecs        = SteadySecs;
          return c;
         }
};
