/*
 * Describes one bus data point by start address, Modbus ID, data type, byte order and two flags.
 * Copy duplicates all six fields.
 */
package com.ixvavan.amionsiteconnect.bleModule;

class BusPointClass
{
	int StartAddress;
	short ModbusID;
	byte DataType;
	byte ByteOrder;
	boolean bSigned;
	boolean UseBusIndex1;

	public BusPointClass Copy()
	{
		BusPointClass bpc =  new BusPointClass();
		bpc.StartAddress = StartAddress;
		bpc.ModbusID = ModbusID;
		bpc.DataType = DataType;
		bpc.ByteOrder = ByteOrder;
		bpc.bSigned = bSigned;
		bpc.UseBusIndex1 = UseBusIndex1;
		return bpc;
	}
}
