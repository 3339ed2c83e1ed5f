/*
 * Holds a snapshot of alert state: the trigger that fired, its send and message markers, check
 * bitmaps, a GPS position, and per-point error and compare bytes. Copy builds a copy that shares
 * no arrays or objects with the source.
 */
package com.ixvavan.amionsiteconnect.bleModule;

class AlertStateClass
{
	AlertTrigClass trig=new AlertTrigClass();
	byte TriggerSent;
	byte msgID;
	byte ChkChangeBitmap, ChkErrBitmap;
	float GPSLatitude, GPSLongitude, GPSAltitude;
	byte[] PointErr=new byte[16];
	byte[] PointCompare= new byte[128];	

	public AlertStateClass Copy()
	{
		AlertStateClass asc=new AlertStateClass();
		asc.trig = trig.Copy();
		asc.TriggerSent = TriggerSent;
		asc.msgID = msgID;
		asc.ChkChangeBitmap = ChkChangeBitmap;
		asc.ChkErrBitmap = ChkErrBitmap;
		asc.GPSLatitude = GPSLatitude;
		asc.GPSLongitude = GPSLongitude;
		asc.GPSAltitude = GPSAltitude; 
		// The copy's arrays are freshly allocated at 16 and 128 bytes, so PointErr and
		// PointCompare must not be replaced by longer arrays or arraycopy throws.
		System.arraycopy(PointErr, 0, asc.PointErr, 0, PointErr.length);
		System.arraycopy(PointCompare, 0, asc.PointCompare, 0, PointCompare.length);
		return asc;
	}
}
