/*
 * Describes what raised an alert: a 16-bit general flag word plus 16 per-point bytes, together
 * with the bit masks used to test them. Copy duplicates both, giving the point array its own
 * storage.
 */
package com.ixvavan.amionsiteconnect.bleModule;

class AlertTrigClass
{
	/**
	 * Two distinct bits, 1 and 2, so both can be set in one byte and tested independently with &.
	 */
	public static final byte AQUA_ALERT_SENT_MASK_TRIG_GENERAL = 1;
	public static final byte AQUA_ALERT_SENT_MASK_POINTS = 2;
	/**
	 * Each general mask is a single bit, from 1 (bit 0) up to 32768 (bit 15). A char is unsigned
	 * 16 bits, so 32768 fits without a cast, where a short would overflow.
	 */
	public static final char AQUA_ALERT_RESET_MASK = 1;
	public static final char AQUA_ALERT_CONFIG_ERROR_MASK = 2;
	public static final char AQUA_ALERT_GEN_MASK_VER_CHANGED_MASK = 4;
	public static final char AQUA_ALERT_GEN_MASK_WATCHDOG_MASK = 8;
	public static final char AQUA_ALERT_GEN_MASK_MAX_STATIONS_MASK = 16;
	public static final char AQUA_ALERT_GEN_MASK_URL_USED_MASK = 32;
	public static final char AQUA_ALERT_GEN_MASK_PB_MASK = 64;
	public static final char AQUA_ALERT_GEN_MASK_CHECKSUM = 128;
	public static final char AQUA_ALERT_GEN_BUS_ERR_MASK = 256;
	public static final char AQUA_ALERT_GEN_MASK_USER_CHANGE = 512;
	public static final char AQUA_ALERT_GEN_MASK_GPS = 1024;
	public static final char AQUA_ALERT_TBD11_MASK = 2048;
	public static final char AQUA_ALERT_TBD12_MASK = 4096;
	public static final char AQUA_ALERT_TBD13_MASK = 8192;
	public static final char AQUA_ALERT_TBD14_MASK = 16384;
	public static final char AQUA_ALERT_TBD15_MASK = 32768;
	char TrigGeneral;
	byte[] TrigPoints=new byte[16];
	
	public AlertTrigClass Copy()
	{
		AlertTrigClass atc=new AlertTrigClass();
		atc.TrigGeneral = TrigGeneral;
		// The copy allocates exactly 16 bytes, so TrigPoints must not be replaced by a longer
		// array before copying.
		System.arraycopy(TrigPoints, 0, atc.TrigPoints, 0, TrigPoints.length);
		return atc;
	}
}
