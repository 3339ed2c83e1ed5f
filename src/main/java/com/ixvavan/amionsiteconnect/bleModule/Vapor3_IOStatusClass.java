/*
 * Holds one reading of I/O status values, and Copy returns a duplicate whose three arrays are new
 * instances and whose scalar fields are copied by value.
 */
package com.ixvavan.amionsiteconnect.bleModule;

class Vapor3_IOStatusClass
{
    int[]   Accumulation = new int[2];
    short[] Sensor = new short[4];
    float[] Flow = new float[2];
    short StatusState;
    short Battery;
    /**
     * This is a signed Java byte, so reading it as unsigned needs DigitalInputs & 0xFF.
     */
    byte DigitalInputs;
    boolean Relay;

    public Vapor3_IOStatusClass()
    {
    }

    public Vapor3_IOStatusClass Copy() {
        Vapor3_IOStatusClass viosc = new Vapor3_IOStatusClass();
        System.arraycopy(Accumulation, 0, viosc.Accumulation, 0, Accumulation.length);
        System.arraycopy(Flow, 0, viosc.Flow, 0, Flow.length);
        System.arraycopy(Sensor, 0, viosc.Sensor, 0, Sensor.length);
        viosc.StatusState = StatusState;
        viosc.Battery = Battery;
        viosc.DigitalInputs = DigitalInputs;
        viosc.Relay = Relay;

        return viosc;
    }
}
