/*
 * Holds a remote unit's configuration: per-analog-input and per-flow-meter arrays with sizes fixed
 * by the constants, network and Modbus identifiers, and two groups of fields whose boolean flags
 * travel with them. Copy builds a new instance and copies every array element and every scalar, so
 * the copy shares no array with the original.
 */
package com.ixvavan.amionsiteconnect.bleModule;

class RemoteConfigClass
 {
 public final static byte AQUA_ACTUAL_NUM_ANALOG_INPUTS     =4;
 public final static byte AQUA_NUM_OF_FM                    =2;
 /**
  * Six analog sensor slots, while AnalogDebounceSec has only AQUA_ACTUAL_NUM_ANALOG_INPUTS (4);
  * index each kind of array by its own length.
  */
 public final static byte AQUA_NUM_ANALOG_SENSORS           =6;          
 public final static byte AQUA_MAJOR_RXTX_VAPORX             =10;
 public final static byte AQUA_MAJOR_VALVES_LOGGER3         =5;  
 
 

 byte[] AnaPullupVoltDiv        =new byte[AQUA_NUM_ANALOG_SENSORS];
 /**
  * Each flow-meter array has AQUA_NUM_OF_FM (2) entries, indexed 0 or 1.
  */
 short [] SPCdebounce           = new short[AQUA_NUM_OF_FM];                // in ms
 short [] SPCpulsesToAver       = new short[AQUA_NUM_OF_FM];
 short [] SPCdeadSecs           = new short[AQUA_NUM_OF_FM];                // after flow stops for this many seconds accum will be cleared
 float[]   HFM_K_val            =new float[AQUA_NUM_OF_FM];
 float[]   HFM_Offset_val       =new float[AQUA_NUM_OF_FM];
 short       [] GallonsPerPulse      = new short[AQUA_NUM_OF_FM];
 short [] AnalogDebounceSec     =new short[AQUA_ACTUAL_NUM_ANALOG_INPUTS];            // not debounced if 0xFF

 int NetworkID;
 short ModbusSlaveID;
 boolean bVaporXAdditions;
   int    AUSA_IO_StartupDelay_ms;
   int    AUSA_IO_CyclesTillAnalog;                                                   // after a pins development is started, this many cycles to wait until an analog is posted
   int    AUSA_Flags;                                                                 // #0 is "Auto Switch to IO"
 boolean bAUSA_IOAdditions;

 
  RemoteConfigClass()
  {
  }

  /**
   * Arrays are copied element by element into the copy's own arrays, so later edits to either
   * object don't reach the other.
   */
  public RemoteConfigClass Copy()
  {
    RemoteConfigClass c=new RemoteConfigClass();
    System.arraycopy(AnaPullupVoltDiv,0, c.AnaPullupVoltDiv, 0, AnaPullupVoltDiv.length);
    System.arraycopy(SPCdebounce, 0,c.SPCdebounce, 0, SPCdebounce.length);
    System.arraycopy(SPCpulsesToAver, 0,c.SPCpulsesToAver, 0, SPCpulsesToAver.length);
    System.arraycopy(SPCdeadSecs, 0, c.SPCdeadSecs, 0, SPCdeadSecs.length);
    System.arraycopy(HFM_K_val, 0, c.HFM_K_val, 0,  HFM_K_val.length);
    System.arraycopy(HFM_Offset_val, 0, c.HFM_Offset_val, 0, HFM_Offset_val.length);
    System.arraycopy(GallonsPerPulse, 0, c.GallonsPerPulse, 0, GallonsPerPulse.length);
    System.arraycopy(  AnalogDebounceSec, 0, c.AnalogDebounceSec, 0,   AnalogDebounceSec.length);
    c.NetworkID=NetworkID;
    c.ModbusSlaveID=ModbusSlaveID;
    c.bVaporXAdditions= bVaporXAdditions;
    c.AUSA_IO_StartupDelay_ms=AUSA_IO_StartupDelay_ms;
    c.AUSA_IO_CyclesTillAnalog=AUSA_IO_CyclesTillAnalog;
    c.AUSA_Flags=AUSA_Flags;
    c.bAUSA_IOAdditions= bAUSA_IOAdditions;
    return c;
  }
 };
