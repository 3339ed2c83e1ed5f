/*
 * Holds register data read for one log group, with its index, message ID and error code. Copy
 * duplicates the data array when present.
 */
package com.ixvavan.amionsiteconnect.bleModule;

class LogGroupClass
{
	short[] RegData;
	short NumOfRegs;
	byte GroupIndex;
	byte msgID;
	byte err;
	
	public LogGroupClass Copy()
	{
		LogGroupClass lgc= new LogGroupClass();
		// A null RegData stays null in the copy. NumOfRegs is copied separately and need not equal
		// the array length.
		if(RegData!=null)
		{
			lgc.RegData = new short[RegData.length];
			System.arraycopy(RegData,0,lgc.RegData,0, RegData.length);
		}
		lgc.NumOfRegs = NumOfRegs;
		lgc.GroupIndex = GroupIndex;
		lgc.msgID = msgID;
		lgc.err = err;
		return lgc;
	}
}
