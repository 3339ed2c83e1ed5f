/*
 * Public holder for a status reply: error and signal bytes, version and project numbers, cell and
 * network identifiers as strings and chars, and modem and board types. It has no Copy method.
 */
package com.ixvavan.amionsiteconnect.bleModule;

public class StatusReplyClass
 {
	 public final static byte AQUA_SIM_ID_LENGTH     =20;
	 public final static byte AQUA_IMEI_LENGTH    	=16;
	 public final static byte AQUA_NUM_NETWORKS_SAVED=4;
	 
 public byte   err;
 public byte   rssi;

 public short ver_aqua_major;
 public short ver_aqua_minor;
 public short ver_develop_major;
 public short ver_develop_minor;
 public short ver_hw_major;
 public short ver_hw_minor;
 public short ver_modem_major;
 public short ver_modem_minor;
 public short projectNum;
 public int CID;
 public short AccessTechnology;
 public short LAC;
 public String APN;
 public char NetworkCode;
 public char CountryCode;
 public String Operator;
 public String sim_id;               // 20 bytes
 public String imei;       // 16 bytes

 public  short modemType;
 public  short boardType;
 /**
  * An instance constant, not static, so it is read through an object; it sizes both Avail arrays
  * to 4.
  */
 public  final byte MAX_AQUALOGICS=4;
 public   char[] AvailCountryCode=new char[MAX_AQUALOGICS];
 public   char[] AvailNetworkCode=new char[MAX_AQUALOGICS];


  public StatusReplyClass()
  {
  }

 };
