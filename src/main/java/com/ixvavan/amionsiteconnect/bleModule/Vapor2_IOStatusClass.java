/*
 * Holds one reading of I/O status values, and Copy returns a duplicate with new two-element arrays
 * and every field carried over.
 */
package com.ixvavan.amionsiteconnect.bleModule;

class Vapor2_IOStatusClass {
    int[] Accumulation = new int[2];
    short Sensor1, Sensor2;
    float[] Flow = new float[2];
    short Battery;
    boolean[] Relay = new boolean[2];
    /**
     * Boxed Booleans start as null rather than false, so unset flags stay null in a copy, and
     * unboxing them throws NullPointerException.
     */
    Boolean bCharging, bExtPower;
    Boolean bP1RUN, bP2RUN;
    Boolean bAlarm1;
    Boolean bAlarm2;
    Boolean bAlarm3;
    Boolean bAlarm4;

    public Vapor2_IOStatusClass() {
    }

    /**
     * Boolean fields are copied by reference, which has no side effect because Boolean is
     * immutable.
     */
    public Vapor2_IOStatusClass Copy() {
        Vapor2_IOStatusClass viosc = new Vapor2_IOStatusClass();
        viosc.Sensor1 = Sensor1;
        viosc.Sensor2 = Sensor2;
        viosc.Battery = Battery;
        viosc.bExtPower = bExtPower;
        viosc.bCharging = bCharging;
        viosc.bP1RUN = bP1RUN;
        viosc.bP2RUN = bP2RUN;
        viosc.bAlarm1 = bAlarm1;
        viosc.bAlarm2 = bAlarm2;
        viosc.bAlarm3 = bAlarm3;
        viosc.bAlarm4 = bAlarm4;
        System.arraycopy(Accumulation, 0, viosc.Accumulation, 0, Accumulation.length);
        System.arraycopy(Flow, 0, viosc.Flow, 0, Flow.length);
        System.arraycopy(Relay, 0, viosc.Relay, 0, Relay.length);

        return viosc;
    }
}
