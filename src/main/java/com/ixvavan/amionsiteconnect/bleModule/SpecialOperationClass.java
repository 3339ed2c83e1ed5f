/*
 * Carries one special operation: a byte operation code from the AQUA_SPECIAL constants, an error
 * byte and an int parameter. Copy duplicates all three fields.
 */
package com.ixvavan.amionsiteconnect.bleModule;

class SpecialOperationClass
 {
 /**
  * Operation codes run 0x00..0x07, with 0x7F set apart from that run.
  */
 public final static byte AQUA_SPECIAL_DISCONNECT_DIRECT       = (byte)0x00;
 public final static byte AQUA_SPECIAL_GET_GROUPS              = (byte)0x01;
 public final static byte AQUA_SPECIAL_TEST_CHECKSUM           = (byte)0x02;
 public final static byte AQUA_SPECIAL_DEL_LOGS                = (byte)0x03;
 public final static byte AQUA_SPECIAL_GET_CHECKSUM_DATA       = (byte)0x04;
 public final static byte AQUA_SPECIAL_ACQUIRE_GPS             = (byte)0x05;
 public final static byte AQUA_SPECIAL_GET_LAST_GPS            = (byte)0x06;
 public final static byte AQUA_SPECIAL_DETECT_APS_AND_SEND     = (byte)0x07;
 public final static byte AQUA_SPECIAL_BLE_CMD                 = (byte)0x7F;
 /**
  * Declared int, matching the type of parm, unlike the byte operation codes above.
  */
 public final static int AQUA_SPECIAL_BLE_PARAM_START_DEBUG   = 0x01;
 public final static int AQUA_SPECIAL_BLE_PARAM_STOP_DEBUG    = 0x02;
 public final static int AQUA_SPECIAL_BLE_PARAM_START_BRIDGE  = 0x03;
 public final static int AQUA_SPECIAL_BLE_PARAM_STOP_BRIDGE   = 0x04;




 byte                 operation;
 byte                 err;
 int          parm;
 SpecialOperationClass()
 {
 }

 public SpecialOperationClass Copy()
 {
  SpecialOperationClass c=new SpecialOperationClass();
  c.operation=operation;
  c.err=err;
  c.parm=parm;
  return c;
 }

 };
