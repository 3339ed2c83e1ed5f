/*
 * Holds a set of I/O configuration values in arrays sized by counts of sensors, relays and meters,
 * alongside single-bit masks and mode codes. Copy returns a new instance whose arrays are filled
 * element by element from this one, so edits to the copy stay separate.
 */
package com.ixvavan.amionsiteconnect.bleModule;

class Vapor3_IOConfigClass {
    public static final byte AQUA_NUM_RELAYS = 3;
    /**
     * The masks are the single bits 1, 2 and 4, so each can be tested on its own with a bitwise
     * AND; a value of 6 has both the 2 and 4 bits set.
     */
    public static final short AQUA_VAPOR3_EXT_POWER_MASK = 2;
    public static final short AQUA_VAPOR3_CHARGINGR_MASK = 4;

    public static final short AQUA_VAPOR3_BLE_ENABLED_MASK = 1;
    public static final byte AQUA_VAPOR3_SENSORS = 4;

    public static final byte AQUA_VAPOR3_INPUT_MODE_ANALOG = 0;
    public static final byte AQUA_VAPOR3_INPUT_MODE_DIGITAL = 1;
    public static final byte AQUA_VAPOR3_FMS = 2;

    public static final byte AQUA_VAPOR3_WM_MODE_DIGITAL = 0;
    public static final byte AQUA_VAPOR3_WM_MODE_LFM = 1;
    public static final byte AQUA_VAPOR3_WM_MODE_HFM = 2;

    float[] HFM_K_val = new float[2];
    float[] HFM_Offset_val = new float[2];
    byte[] GallonsPerPulse = new byte[2];
    /**
     * Has four slots, matching AQUA_VAPOR3_SENSORS but written as a literal, so changing that
     * constant leaves this size unchanged.
     */
    int[] input_debounce = new int[4];
    int[] LFM_debounce = new int[2];
    byte[] input_mode = new byte[AQUA_VAPOR3_SENSORS];
    byte[] WM_mode = new byte[2];
    short[]    SensorScaleMin    = new short[AQUA_VAPOR3_SENSORS];
    short[]    SensorScaleMax    = new short[AQUA_VAPOR3_SENSORS];
    boolean[] EnableAnaScaling = new boolean[AQUA_VAPOR3_SENSORS];
    short[] RelaySecs                = new short[AQUA_NUM_RELAYS];
    short RelayEnables;
    /**
     * No array is created here, so this field is null until it is assigned.
     */
    byte[] PullupDiv;
    short BLE;

    public Vapor3_IOConfigClass() {
    }

    /**
     * RelayEnables and BLE are primitive shorts and are copied by value after the arrays.
     */
    public Vapor3_IOConfigClass Copy() {
        Vapor3_IOConfigClass viocc = new Vapor3_IOConfigClass();
        System.arraycopy(HFM_K_val, 0, viocc.HFM_K_val, 0, HFM_K_val.length);
        System.arraycopy(HFM_Offset_val, 0, viocc.HFM_Offset_val, 0, HFM_Offset_val.length);
        System.arraycopy(GallonsPerPulse, 0, viocc.GallonsPerPulse, 0, GallonsPerPulse.length);
        System.arraycopy(input_debounce, 0, viocc.input_debounce, 0, input_debounce.length);
        System.arraycopy(LFM_debounce, 0, viocc.LFM_debounce, 0, LFM_debounce.length);
        System.arraycopy(input_mode, 0, viocc.input_mode, 0, input_mode.length);
        System.arraycopy(WM_mode, 0, viocc.WM_mode, 0, WM_mode.length);
        System.arraycopy(SensorScaleMin, 0, viocc.SensorScaleMin, 0, SensorScaleMin.length);
        System.arraycopy(SensorScaleMax, 0, viocc.SensorScaleMax, 0, SensorScaleMax.length);
        System.arraycopy(EnableAnaScaling, 0, viocc.EnableAnaScaling, 0, EnableAnaScaling.length);
        System.arraycopy(RelaySecs, 0, viocc.RelaySecs, 0, RelaySecs.length);
        viocc.RelayEnables = RelayEnables;
        viocc.BLE = BLE;
        return viocc;
    }
}
