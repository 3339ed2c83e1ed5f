/*
 * Holds one status snapshot from a remote unit: flow and accumulator values for two flow meters,
 * six analog readings, firmware, board and hardware versions, battery, valves and a shorts
 * bitfield with boolean mirrors. Copy returns a deep copy including every mirror.
 */
package com.ixvavan.amionsiteconnect.bleModule;

class RemoteStatusClass
 {
 /**
  * These masks select bits of shorts; for shorts 0x20C0 the 0x0080, 0x0040 and 0x2000 masks match.
  * Bit 15 is the sign bit of the short, but shorts & 0x8000 still gives 0x8000 because widening
  * keeps that bit set.
  */
 public final static int AQUA_SHORTS_LOBAT_MASK         =0x0080;
 public final static int AQUA_SHORTS_SENSOR_MASK        =0x0040;
 public final static int AQUA_SHORTS_OUT_ERR_MASK       =0x0100;
 public final static int AQUA_SHORTS_SPC_ERR_MASK       =0x0200;
 public final static int AQUA_SHORTS_CHARGE_MASK        =0x2000;
 public final static int AQUA_SHORTS_PWR_GOOD_MASK      =0x4000;
 public final static int AQUA_SHORTS_RESET_MASK         =0x8000;



 /**
  * Same counts as in RemoteConfigClass; they size the arrays here.
  */
 public final static byte AQUA_NUM_OF_FM         =2;
 public final static byte AQUA_NUM_ANALOG_SENSORS=6;
 
 float[] fm_flow                    =new  float[AQUA_NUM_OF_FM];
 int[]  fm_accum                    =new int[AQUA_NUM_OF_FM];
 short[]ana_inputs                 = new short[AQUA_NUM_ANALOG_SENSORS];

 short AQUA_VERSION_MAJOR;
 short AQUA_VERSION_MINOR;
 short wRevision_major_ver;
 short wRevision_minor_ver;
 short wBoard_major_ver;
 short wBoard_minor_ver;
 short wHW_major_ver;
 short wHW_minor_ver;

 short battery;
 short shorts;
 short valves;

 boolean bSensor;            // These are set in shorts...but set for direct viewing
 boolean bLoBat;
 boolean bOutErr;
 boolean bSPCErr;
 boolean bNoCharging;
 boolean bNoExternalPower;
 boolean bReset;

  RemoteStatusClass()
  {

  }

 public RemoteStatusClass Copy()
 {
  RemoteStatusClass c=new RemoteStatusClass();

  System.arraycopy(fm_flow, 0, c.fm_flow, 0, fm_flow.length);
  System.arraycopy(fm_accum, 0,c.fm_accum, 0,  fm_accum.length);
  System.arraycopy(ana_inputs, 0,c.ana_inputs, 0, ana_inputs.length);

  c.AQUA_VERSION_MAJOR=AQUA_VERSION_MAJOR;
  c.AQUA_VERSION_MINOR=AQUA_VERSION_MINOR;
  c.wRevision_major_ver=wRevision_major_ver;
  c.wRevision_minor_ver=wRevision_minor_ver;
  c.wBoard_major_ver=wBoard_major_ver;
  c.wBoard_minor_ver=wBoard_minor_ver;
  c.wHW_major_ver=wHW_major_ver;
  c.wHW_minor_ver=wHW_minor_ver;

  c.battery=battery;
  c.shorts=shorts;
  c.valves=valves;

  c.bSensor=bSensor;                    // These are set in c.shorts...but set for direct viewing
  c.bLoBat=bLoBat;
  c.bOutErr=bOutErr;
  c.bSPCErr=bSPCErr;
  c.bNoCharging=bNoCharging;
  c.bNoExternalPower=bNoExternalPower;
  c.bReset=bReset;
  return c;
 }

 };
