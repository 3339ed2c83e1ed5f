/*
 * Links one checksum slave to a bus index and a template number. The constant caps the number of
 * slaves at 8. Copy duplicates all three fields.
 */
package com.ixvavan.amionsiteconnect.bleModule;

class ChecksumSlaveConfigClass
{
	public static final short AQUA_CHKSM_MAX_SLAVES = 8;
	short SlaveID;
	byte BusIndex;
	byte TemplateNum;

	public ChecksumSlaveConfigClass Copy()
	{
		ChecksumSlaveConfigClass cscc = new ChecksumSlaveConfigClass();
		cscc.SlaveID = SlaveID;
		cscc.BusIndex = BusIndex;
		cscc.TemplateNum = TemplateNum;
		return cscc;
	}
}
