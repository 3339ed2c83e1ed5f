/*
 * Holds a set of I/O configuration values for six sensors and two meters, along with bit masks and
 * mode codes for reading them. Every array is created at its fixed size here. Copy fills a new
 * instance's arrays element by element and copies BLE by value, so the result shares no arrays
 * with the original.
 */
package com.ixvavan.amionsiteconnect.bleModule;

class VaporA_IOConfigClass {
    public static final byte AQUA_VAPORA_SENSORS = 6;
    public static final byte AQUA_VAPORA_LATCHES = 6;

    /**
     * Masks 1, 2 and 4 occupy separate bits and can be combined; a value of 7 sets all three.
     */
    public static final short AQUA_VAPORA_EXT_POWER_MASK = 2;
    public static final short AQUA_VAPORA_CHARGINGR_MASK = 4;
    public static final short AQUA_VAPORA_BLE_ENABLED_MASK = 1;
    
    public static final byte AQUA_VAPORA_INPUT_MODE_ANALOG = 0;
    public static final byte AQUA_VAPORA_INPUT_MODE_DIGITAL = 1;
    public static final byte AQUA_VAPORA_FMS = 2;
    
    public static final byte AQUA_VAPORA_WM_MODE_DIGITAL = 0;
    public static final byte AQUA_VAPORA_WM_MODE_LFM = 1;
    public static final byte AQUA_VAPORA_WM_MODE_HFM = 2;
    
    /**
     * BOTH is 3, which equals PULLUP | DIVIDE (1 | 2), so a bitwise test on either bit also
     * matches BOTH.
     */
    public static final byte AQUA_VAPORA_PULLDIV_OFF = 0;
    public static final byte AQUA_VAPORA_PULLDIV_PULLUP = 1;
    public static final byte AQUA_VAPORA_PULLDIV_DIVIDE = 2;
    public static final byte AQUA_VAPORA_PULLDIV_BOTH = 3;

    float[] HFM_K_val = new float[2];
    float[] HFM_Offset_val = new float[2];
    byte[] GallonsPerPulse = new byte[2];
    /**
     * char entries are unsigned 16-bit values from 0 to 65535 and start at zero.
     */
    char[] input_debounce = new char[AQUA_VAPORA_SENSORS];
    /**
     * AQUA_VAPORA_FMS is declared among the input mode constants, yet it sizes this array and
     * WM_mode at two entries.
     */
    char[] LFM_debounce = new char[AQUA_VAPORA_FMS];
    byte[] input_mode = new byte[AQUA_VAPORA_SENSORS];
    byte[] WM_mode = new byte[AQUA_VAPORA_FMS];
    byte[] PullupDiv = new byte[AQUA_VAPORA_SENSORS];
    short[] SensorScaleMin = new short[AQUA_VAPORA_SENSORS];
    short[] SensorScaleMax = new short[AQUA_VAPORA_SENSORS];
    boolean[] EnableAnaScaling = new boolean[AQUA_VAPORA_SENSORS];
    short BLE;

    public VaporA_IOConfigClass() {
    }

    public VaporA_IOConfigClass Copy() {
        VaporA_IOConfigClass vaiocc = new VaporA_IOConfigClass();
        System.arraycopy(HFM_K_val, 0, vaiocc.HFM_K_val, 0, HFM_K_val.length);
        System.arraycopy(HFM_Offset_val, 0, vaiocc.HFM_Offset_val, 0, HFM_Offset_val.length);
        System.arraycopy(GallonsPerPulse, 0, vaiocc.GallonsPerPulse, 0, GallonsPerPulse.length);
        System.arraycopy(input_debounce, 0, vaiocc.input_debounce, 0, input_debounce.length);
        System.arraycopy(LFM_debounce, 0, vaiocc.LFM_debounce, 0, LFM_debounce.length);
        System.arraycopy(input_mode, 0, vaiocc.input_mode, 0, input_mode.length);
        System.arraycopy(WM_mode, 0, vaiocc.WM_mode, 0, WM_mode.length);
        System.arraycopy(PullupDiv, 0, vaiocc.PullupDiv, 0, PullupDiv.length);
        System.arraycopy(SensorScaleMin, 0, vaiocc.SensorScaleMin, 0, SensorScaleMin.length);
        System.arraycopy(SensorScaleMax, 0, vaiocc.SensorScaleMax, 0, SensorScaleMax.length);
        System.arraycopy(EnableAnaScaling, 0, vaiocc.EnableAnaScaling, 0, EnableAnaScaling.length);
        vaiocc.BLE = BLE;
        return vaiocc;
    }
}
