/*
 * Holds local I/O settings: input modes and debounce for three inputs, relay interface mode, flow
 * meter K and offset values, gallons per pulse, and analog scaling limits. Copy duplicates the
 * scalars and every array.
 */
package com.ixvavan.amionsiteconnect.bleModule;

class IOConfigClass
{
	public static final byte AQUA_INPUT23_MODE_DIGITAL=0;
	public static final byte AQUA_INPUT23_MODE_ANALOG=1;

	public static final byte AQUA_INPUT1_MODE_DIGITAL=0;
	public static final byte AQUA_INPUT1_MODE_LFM=1;
	public static final byte AQUA_INPUT1_MODE_HFM=2;
	/**
	 * The three-slot arrays are indexed 0 to 2, one entry per local input, matching
	 * AQUA_LOCAL_INPUTS.
	 */
	char[] input_debounce=new char[3];

	public static final byte AQUA_INPUT3_MODE_4_20MA_FM=2;
	byte relay_interface;

	float HFM_K_val, HFM_Offset_val;
	short GallonsPerPulse;

	/**
	 * Each input_mode slot takes one of the mode codes above. The codes overlap in value (0, 1 and
	 * 2 are reused), so their meaning depends on which input is indexed.
	 */
	byte[] input_mode=new byte[3];
	short[] AnaScaleMin=new short[3];
	short[] AnaScaleMax=new short[3];

	/**
	 * The copy's arrays have fixed lengths of 3, so these arrays must not be replaced by longer
	 * ones or arraycopy throws.
	 */
	public IOConfigClass Copy()
	{
		IOConfigClass iocc=new IOConfigClass();
		iocc.GallonsPerPulse= GallonsPerPulse;
		iocc.relay_interface= relay_interface;
		iocc.HFM_K_val= HFM_K_val;
		iocc.HFM_Offset_val= HFM_Offset_val;
		System.arraycopy(input_debounce, 0, iocc.input_debounce, 0, input_debounce.length);
		System.arraycopy(input_mode, 0, iocc.input_mode, 0, input_mode.length);
		System.arraycopy(AnaScaleMin, 0, iocc.AnaScaleMin, 0, AnaScaleMin.length);
		System.arraycopy(AnaScaleMax, 0, iocc.AnaScaleMax, 0, AnaScaleMax.length);
		return iocc;
	}


	public static final byte AQUA_LOCAL_RELAYS=2;
	public static final byte AQUA_LOCAL_INPUTS=3;

	public static final byte RELAY_MODE_NOT_USED=0;
	public static final byte RELAY_MODE_TTL_RJ=1;
	public static final byte RELAY_MODE_BOOTLOADER=2;
	
}
