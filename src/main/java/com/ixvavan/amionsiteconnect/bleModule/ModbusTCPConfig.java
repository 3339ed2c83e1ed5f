/*
 * Holds Modbus TCP settings: master timeout, Ethernet option flags, PLC port, and the device,
 * gateway and PLC IP addresses as ints. Copy duplicates all six fields.
 */
package com.ixvavan.amionsiteconnect.bleModule;

class ModbusTCPConfig
{
    //EthernetOptions flags
    public static final short AUTO_NEGOTIATE=0x00;
    public static final short LAN_10M=0x01;
    public static final short LAN_100M=0x02;
    public static final short LAN_LEDS=0x04;
    public static final short FULL_DUPLEX=0x08;
    public static final short RX_FLOW_CONTROL=0x10;
    public static final short PROMISCUOUS=0x20;
    public static final short NO_BROADCAST=0x40;
    public static final short CON_MULTICAST=0x80;
    public static final short LOOPBACK=0x100;
    public static final short EXTERNAL_PHY_USED=0x200;


    short MasterTimeout;
    short EthernetOptions;
    /**
     * A short is signed, so ports above 32767 are stored as negatives: port 50000 is held as
     * -15536. Read it back with & 0xFFFF.
     */
    short PLC_Port;
    int our_IP;
    int Gateway_IP;
    int PLC_IP;

    public ModbusTCPConfig Copy()
    {
        ModbusTCPConfig aquaMCF=new ModbusTCPConfig();
        aquaMCF.MasterTimeout = MasterTimeout;
        aquaMCF.EthernetOptions = EthernetOptions;
        aquaMCF.Gateway_IP = Gateway_IP;
        aquaMCF.our_IP = our_IP;
        aquaMCF.PLC_IP = PLC_IP;
        aquaMCF.PLC_Port = PLC_Port;
        return aquaMCF;
    }
}
