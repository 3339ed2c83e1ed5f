/*
 * Holds one reading of I/O status values, including six sensor slots and six valve timer slots.
 * Copy returns a duplicate with new arrays and each field copied by value.
 */
package com.ixvavan.amionsiteconnect.bleModule;

class VaporA_IOStatusClass {

    /**
     * Selects the lowest bit; for example, 0x5 & AQUA_VAPORA_OUT_ERR_MASK gives 1.
     */
    public static final short AQUA_VAPORA_OUT_ERR_MASK = 0x1;
    int[] Accumulation = new int[2];
    short[] Sensor = new short[6];
    short Thermistor;
    float[] Flow = new float[2];
    short StatusState;
    short Battery;
    short[] ValveTimer = new short[6];
    /**
     * Bytes are signed, so use value & 0xFF for unsigned readings; a value with bit 7 set reads as
     * negative.
     */
    byte DigitalInputs, Valves, ValveShorts;
    short Vin;

    public VaporA_IOStatusClass() {
    }

    public VaporA_IOStatusClass Copy() {
        VaporA_IOStatusClass vaiosc = new VaporA_IOStatusClass();
        System.arraycopy(Accumulation, 0, vaiosc.Accumulation, 0, Accumulation.length);
        System.arraycopy(Flow, 0, vaiosc.Flow, 0, Flow.length);
        System.arraycopy(ValveTimer, 0, vaiosc.ValveTimer, 0, ValveTimer.length);
        System.arraycopy(Sensor, 0, vaiosc.Sensor, 0, Sensor.length);
        vaiosc.StatusState = StatusState;
        vaiosc.Battery = Battery;
        vaiosc.Vin = Vin;
        vaiosc.Thermistor = Thermistor;
        vaiosc.DigitalInputs = DigitalInputs;
        vaiosc.ValveShorts = ValveShorts;
        vaiosc.Valves = Valves;

        return vaiosc;
    }
}
