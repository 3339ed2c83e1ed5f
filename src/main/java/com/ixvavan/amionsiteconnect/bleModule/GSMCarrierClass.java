/*
 * Holds a GSM carrier's country and network codes, with operation codes for get and set. Copy
 * duplicates both codes.
 */
package com.ixvavan.amionsiteconnect.bleModule;

class GSMCarrierClass
{
	public static final byte AQUA_GSM_CARRIER_OPERATION_GET		=0x00;
	public static final byte AQUA_GSM_CARRIER_OPERATION_SET		=0x01;

	char CountryCode;
	char NetworkCode;
 

	public GSMCarrierClass Copy()
	{
		GSMCarrierClass gsmcc=new GSMCarrierClass();
		gsmcc.CountryCode = CountryCode;
		gsmcc.NetworkCode = NetworkCode;
		return gsmcc;
	}
}
