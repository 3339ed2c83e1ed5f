/*
 * Holds one snapshot of I/O settings as plain fields and fixed-size arrays sized by the class
 * constants. Copy builds an independent duplicate whose arrays are new instances filled element by
 * element, so changing the copy never touches the original.
 */
package com.ixvavan.amionsiteconnect.bleModule;

class Vapor2_IOConfigClass {
    public static final byte AQUA_NUM_ANALOG_INPUTS = 2;

    public static final byte AQUA_INPUT_MODE_DIGITAL = 0;
    public static final byte AQUA_INPUT_MODE_LFM = 1;
    public static final byte AQUA_INPUT_MODE_HFM = 2;

    /**
     * Sizes input_debounce, giving six char slots that start at zero.
     */
    public static final byte AQUA_LOCAL_DIGITAL_INPUTS = 0x06;
    public static final byte AQUA_LOCAL_FMS = 0x02;

    short Bluetooth;
    short LocalRF;
    float HFM_K_val;
    float HFM_Offset_val;
    byte[] GallonsPerPulse= new byte[2];
    char[] input_debounce = new char[AQUA_LOCAL_DIGITAL_INPUTS];
    byte[] input_mode = new byte[AQUA_NUM_ANALOG_INPUTS];
    short[] SensorScaleMin = new short[AQUA_NUM_ANALOG_INPUTS];
    short[] SensorScaleMax = new short[AQUA_NUM_ANALOG_INPUTS];

    public Vapor2_IOConfigClass() {
    }

    /**
     * Each arraycopy uses the source length against a destination created at its default size, so
     * if an array here is replaced by a longer one, Copy throws IndexOutOfBoundsException.
     */
    public Vapor2_IOConfigClass Copy() {
        Vapor2_IOConfigClass viocc = new Vapor2_IOConfigClass();
        viocc.Bluetooth = Bluetooth;
        viocc.LocalRF = LocalRF;
        viocc.HFM_K_val = HFM_K_val;
        viocc.HFM_Offset_val = HFM_Offset_val;
        System.arraycopy(GallonsPerPulse, 0, viocc.GallonsPerPulse, 0, GallonsPerPulse.length);
        System.arraycopy(input_debounce, 0, viocc.input_debounce, 0, input_debounce.length);
        System.arraycopy(input_mode, 0, viocc.input_mode, 0, input_mode.length);
        System.arraycopy(SensorScaleMin, 0, viocc.SensorScaleMin, 0, SensorScaleMin.length);
        System.arraycopy(SensorScaleMax, 0, viocc.SensorScaleMax, 0, SensorScaleMax.length);

        return viocc;
    }
}
