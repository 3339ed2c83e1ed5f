/*
 * Holds communication settings: device ID, server address and ports, fallback URL, keep-alive,
 * modem and transport modes, enable bits, Wi-Fi credentials and connection limits. Named constants
 * give the allowed codes and lengths. Copy uses Object.clone for a field-by-field copy.
 */
package com.ixvavan.amionsiteconnect.bleModule;

public class ConfigComClass implements Cloneable
{
	//AquaConfigCom.Enables flags
	public static final byte AQUA_COM_ENABLE_MODEM_MASK 			= (byte) 0x01;
	public static final byte AQUA_COM_ENABLE_RF_MASTER_MASK 		= (byte) 0x02;
	public static final byte AQUA_COM_ENABLE_ETHERNET_MASK 			= (byte) 0x04;
	public static final byte AQUA_COM_ENABLE_WIFI_MASK 				= (byte) 0x08;
	
	public static final byte AQUA_KEY_LENGTH = (byte) 63;	
	public int DeviceID;

	public int lServerIP;
	public byte ClientSecurity;
	
	/**
	 * The string fields start as empty strings rather than null, so code reading them on a fresh
	 * instance does not need a null check.
	 */
	public String FallbackURL="";

	public short iServerPort;
	public short iUDPServerAck;
	public short iKeepAliveSec;
	public short FallbackPort;
	public short TriesTillFallback;
	public byte iSetClockMinDiff;
	public byte iConnectionMode;
	public byte iModemMode;
	public byte iTransportMode;

	public byte Enables;
	public String ClientSSID="";
	public String ClientKEY="";
	
	public short server_connect_min;
	public short max_hourly_connects;
	public byte err;

	public static final byte AQUA_GPRS_PARAM_LEN=33;
	public static final byte AQUA_SSID_LENGTH=32;
	/**
	 * Codes for iTransportMode and iModemMode. Each is a small sequential number, not a bit, so
	 * only one value applies at a time.
	 */
	public static final byte AQUA_TRANSPORT_TCP=0;
	public static final byte AQUA_TRANSPORT_UDP=1;
	public static final byte AQUA_MODEM_MODE_NORMAL=0;
	public static final byte AQUA_MODEM_MODE_SMS_NORMAL=1;
	public static final byte AQUA_MODEM_MODE_SMS_ONE_TRY=2;
	public static final byte AQUA_MODEM_MODE_NEVER_CONNECT=3;
	public static final byte AQUA_COM_ENABLE_WIFI_DEFAULT_STA=0x10; 	// Wifi Station
	public static final byte AQUA_COM_ENABLE_WIFI_DEFAULT_MAS=0x10;
	public static final byte AQUA_COM_ENABLE_WIFI_DEFAULT_APN=0x00;
	public static final byte AQUA_WIFI_SECURITY_OPEN=(byte)0; 				// Wifi open connection
	public static final byte AQUA_WIFI_SECURITY_WEP=(byte)1;				// Wifi WEP connection
	public static final byte AQUA_WIFI_SECURITY_WPAPSK_TKIP=(byte)2;		// Wifi WPA PSK TKIP	
	public static final byte AQUA_WIFI_SECURITY_WPAPSK_AES=(byte)3;			// Wifi WPA PSK AES
	public static final byte AQUA_WIFI_SECURITY_WPA2PSK_TKIP=(byte)4;		// Wifi WPA2 PSK TKIP		
	public static final byte AQUA_WIFI_SECURITY_WPA2PSK_AES=(byte)5;		// Wifi WPA2 PSK AES	

	/**
	 * Every field is a primitive or an immutable String, so the clone shares nothing with this one.
	 */
	public ConfigComClass Copy()
	{
		try
		{
			// clone succeeds because the class implements Cloneable. The catch returning null is
			// reachable only if that interface were removed.
			return (ConfigComClass) clone();
		}
		catch (CloneNotSupportedException e)
		{
			return null;
		}
	}
}
