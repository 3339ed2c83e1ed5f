/*
 * Holds serial bus settings plus Modbus register-count and timing limits, with named codes for
 * stop bits, parity and port. Copy duplicates every field.
 */
package com.ixvavan.amionsiteconnect.bleModule;

class BusConfigClass
{
	/**
	 * StopBits holds the literal count, 1 or 2. Parity uses codes 0 to 4.
	 */
	public static final byte AQUA_ONESTOPBIT = 1;
	public static final byte AQUA_TWOSTOPBITS = 2;
	
	public static final byte AQUA_NOPARITY = 0;
	public static final byte AQUA_ODDPARITY = 1;
	public static final byte AQUA_EVENPARITY = 2;
	public static final byte AQUA_MARKPARITY = 3;
	public static final byte AQUA_SPACEPARITY = 4;

	//CommPort values
	public static final byte AQUA_MODBUS_COM_NO_PORT=0;
	public static final byte AQUA_MODBUS_COM_RS485_PORT=1;
	public static final byte AQUA_MODBUS_COM_TTL_RJ=2;
	public static final byte AQUA_MODBUS_COM_BOOTLOADER=3;

	/**
	 * Defaults are 9600 baud, 8 data bits, no parity and one stop bit, on the RS485 port.
	 */
	int Baud = 9600;
	byte DataBits = 8;
	byte Parity = AQUA_NOPARITY;
	byte StopBits = AQUA_ONESTOPBIT;
	byte CommPort = AQUA_MODBUS_COM_RS485_PORT;

	short ModbusMaxRdRegs;
	short ModbusMaxWrRegs;
	
	/**
	 * char is an unsigned 16-bit type, so these times range from 0 to 65535 without turning
	 * negative.
	 */
	char ModbusMaxRdReplyTime;
	char ModbusMaxWrReplyTime;
	char ModbusDelayTime;
 

	public BusConfigClass Copy()
	{
		BusConfigClass bcc=new BusConfigClass();
 		bcc.Baud = Baud;
		bcc.DataBits = DataBits;
		bcc.Parity = Parity;
		bcc.StopBits = StopBits;
		bcc.CommPort = CommPort;
		bcc.ModbusMaxRdRegs = ModbusMaxRdRegs;
		bcc.ModbusMaxWrRegs = ModbusMaxWrRegs;
		bcc.ModbusMaxRdReplyTime = ModbusMaxRdReplyTime;
		bcc.ModbusMaxWrReplyTime = ModbusMaxWrReplyTime;
		bcc.ModbusDelayTime = ModbusDelayTime;
		return bcc;
	}
}
