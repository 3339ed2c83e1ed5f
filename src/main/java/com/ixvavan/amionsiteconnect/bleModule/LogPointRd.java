/*
 * Holds one log point reading: its time, device ID, value and entry index, each reached through a
 * plain getter and setter.
 */
package com.ixvavan.amionsiteconnect.bleModule;

class LogPointRd {
    private AquaDate Time;
    private int DeviceID;
    private int val;
    private short EntryIndex;

    public LogPointRd()
    {
    }

    /**
     * The given AquaDate is stored by reference, so later changes the caller makes to it show
     * through getTime. Pass time.Copy() to keep an independent value.
     */
    public void setTime(AquaDate time) {
        this.Time=time;
    }

    public AquaDate getTime() {
        return Time;
    }

    public void setDeviceID(int DeviceID) {
        this.DeviceID=DeviceID;
    }

    public int getDeviceID() {
        return DeviceID;
    }

    public void setval(int val) {
        this.val=val;
    }

    public int getval() {
        return val;
    }

    public void setEntryIndex(short EntryIndex) {
        this.EntryIndex=EntryIndex;
    }

    public short getEntryIndex() {
        return EntryIndex;
    }

}
