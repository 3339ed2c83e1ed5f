package com.ixvavan.amionsiteconnect.bleModule;

/**
 * Builds outgoing command frames into a byte array. Every frame puts m_ServerMsgID at index 7 and
 * a one-byte command code at index 13, then writes the payload from AQUA_MSG_DATA_POS. Each frame
 * ends with add_chksum, and the position it returns is what the builders return. All other header
 * bytes are left as the caller's buffer holds them.
 */
public class TCPCommands {
    /**
     * Read into every frame but never assigned in this class, so consecutive commands carry the
     * same id until it is set elsewhere.
     */
    protected static byte m_ServerMsgID;
    /**
     * Not final. Every builder reads it at call time, so changing it moves the payload start for
     * all commands at once.
     */
    public static int AQUA_MSG_DATA_POS = 14;
    /**
     * Shared by all builders. It holds the message of the last caught exception and is not cleared
     * on success, so stale text can remain after a good call. getMessage() may return null.
     */
    public static String m_ExecStr = "";

    public static IOConfigClass m_IOConfig = null;
    public static Vapor2_IOConfigClass m_Vapor2_IOConfig = null;
    public static Vapor3_IOConfigClass m_Vapor3_IOConfig = null;
    public static VaporA_IOConfigClass m_VaporA_IOConfig = null;

    /**
     * Indexed directly by the bus byte passed to SendSetBusConfig.
     */
    public static BusConfigClass m_BusConfig[] = null;

    /*********************************************************************
    /*   	Get Status - Command
    /*********************************************************************/
    public static byte[]  SendGetStatus() {
        // This is a fixed 15-byte frame: the header runs up to index 13 and add_chksum is handed
        // position 14. Any write past index 14 throws, is caught, and yields null instead of a
        // buffer. Unlike the other commands, this one is static, allocates its own buffer and
        // signals failure with null rather than -1.
        byte[] TxBuffer = new byte[15];
        int pos = AQUA_MSG_DATA_POS;

        try {
            TxBuffer[7] 	= (byte)m_ServerMsgID;   //message id position
            TxBuffer[13] 	= (byte)'s';             //command position

            pos=add_chksum(TxBuffer, pos);
        } catch(Exception e) {
            m_ExecStr=e.getMessage(); return null;	//may update m_ExecStr
        }

        return TxBuffer;
    }

    /*********************************************************************
    *   	Set Clock - Command
    /*********************************************************************/
    public int SendSetClock(byte [] TxBuffer, byte Day) {
        // Returns the frame length reached after the checksum, or -1 with m_ExecStr set if the
        // buffer is too short or any field access throws. The same contract holds for every
        // instance builder below.
        int pos=AQUA_MSG_DATA_POS;

        try {
            TxBuffer[7] 	= (byte)m_ServerMsgID;
            TxBuffer[13] 	= (byte)'T';

            // A single Day byte is the whole payload, so the checksum starts at position 15.
            TxBuffer[pos++]=Day;
            pos=add_chksum(TxBuffer, pos);
        } catch(Exception e) {
            m_ExecStr=e.getMessage(); return -1;	//may update m_ExecStr
        }

        return pos;
    }

    /*********************************************************************
    *   	Reset RTU -Command
    /*********************************************************************/
    public int SendResetRTUCmd(byte [] TxBuffer) {
        int pos=AQUA_MSG_DATA_POS;

        try {
            TxBuffer[7] 	= (byte)m_ServerMsgID;
            TxBuffer[13] 	= (byte)'0';

            // A fixed two-byte payload follows the command code. The re-register command sends the
            // same pair.
            TxBuffer[pos++]		= (byte) 0xaf;
            TxBuffer[pos++]		= (byte) 0x5a;
            pos=add_chksum(TxBuffer, pos);
        } catch(Exception e) {
            m_ExecStr=e.getMessage(); return -1;	//may update m_ExecStr
        }

        return pos;
    }

    /*********************************************************************
    *   	ReRegister RTU -Command
    /*********************************************************************/
    public int SendReRegisterRTUCmd(byte [] TxBuffer) {
        int pos=AQUA_MSG_DATA_POS;

        try {
            TxBuffer[7] 	= (byte)m_ServerMsgID;
            TxBuffer[13] 	= (byte)'2';

            TxBuffer[pos++]		= (byte) 0xaf;
            TxBuffer[pos++]		= (byte) 0x5a;
            pos=add_chksum(TxBuffer, pos);
        } catch(Exception e) {
            m_ExecStr=e.getMessage(); return -1;	//may update m_ExecStr
        }

        return pos;
    }

    /*********************************************************************
    *   	Get User Changes-Command
    /*********************************************************************/
    public int SendGetUserChangesCmd(byte [] TxBuffer) {
        int pos=AQUA_MSG_DATA_POS;

        try {
            TxBuffer[7] 	= (byte)m_ServerMsgID;
            TxBuffer[13] 	= (byte)'_';

            pos=add_chksum(TxBuffer, pos);
        } catch(Exception e) {
            m_ExecStr=e.getMessage(); return -1;	//may update m_ExecStr
        }

        return pos;
    }

    /*********************************************************************
    *   	Set User Changes- Command
    /*********************************************************************/
    public int SendSetUserChangesCmd(byte [] TxBuffer, UserChangesClass rData) {
        int pos=AQUA_MSG_DATA_POS;

        try {
            TxBuffer[7] 	= (byte)m_ServerMsgID;
            TxBuffer[13] 	= (byte)'~';

            // The byte counter limits the copy to 127 entries. With a longer UserChange array, i
            // wraps to -128, the index goes negative and the call returns -1. An empty array sends
            // just the command code and checksum.
            for(byte i=0;i<rData.UserChange.length;i++)
                TxBuffer[pos++]=rData.UserChange[i];

            pos=add_chksum(TxBuffer, pos);
        } catch(Exception e) {
            m_ExecStr=e.getMessage(); return -1;	//may update m_ExecStr
        }

        return pos;
    }

    /*********************************************************************
    *   	TCP Reply
    /*********************************************************************/
    public int SendTCPReply(byte [] TxBuffer, byte MsgID) {
        int pos=AQUA_MSG_DATA_POS;

        try {
            TxBuffer[7] 	= (byte)m_ServerMsgID;
            TxBuffer[13] 	= (byte)'@';

            // The payload is the MsgID being answered, while index 7 still carries m_ServerMsgID.
            TxBuffer[pos++]=MsgID;
            pos=add_chksum(TxBuffer, pos);
        } catch(Exception e) {
            m_ExecStr=e.getMessage(); return -1;	//may update m_ExecStr
        }

        return pos;
    }

    /*********************************************************************
     *   	IO Config/TCP
     *   Cmd: SendGetIOConfig   Reply: RecvIOConfigReply
     *   Cmd: SendGetIOStatus   Reply: RecvIOStatusReply
     /*********************************************************************/
    public int SendGetIOConfig(byte []TxBuffer) {
        int pos=AQUA_MSG_DATA_POS;

        try {
            TxBuffer[7] 	= (byte)m_ServerMsgID;
            TxBuffer[13] 	= (byte)'h';
            pos=add_chksum(TxBuffer, pos);
        } catch(Exception e) {
            m_ExecStr=e.getMessage(); return -1;	//may update m_ExecStr
        }

        return pos;
    }

    public int SendGetIOStatus(byte []TxBuffer) {
        int pos=AQUA_MSG_DATA_POS;

        try {
            TxBuffer[7] 	= (byte)m_ServerMsgID;
            TxBuffer[13] 	= (byte)'i';
            pos=add_chksum(TxBuffer, pos);
        } catch(Exception e) {
            m_ExecStr=e.getMessage(); return -1;	//may update m_ExecStr
        }

        return pos;
    }

    /*********************************************************************
     *   	Get Fert Logs - command
     /*********************************************************************/
    public int SendGetFertLogs(byte []TxBuffer) {
        int pos=AQUA_MSG_DATA_POS;

        try {
            TxBuffer[7] 	= (byte)m_ServerMsgID;
            TxBuffer[13] 	= (byte)'I';

            pos=add_chksum(TxBuffer, pos);
        } catch(Exception e) {
            m_ExecStr=e.getMessage(); return -1;	//may update m_ExecStr
        }

        return pos;
    }

    /*********************************************************************
     *   	Set IO Config
     /*********************************************************************/
    public int SendSetIOConfig(byte [] TxBuffer) {
        int pos=AQUA_MSG_DATA_POS;

        try {
            TxBuffer[7] 	= (byte)m_ServerMsgID;
            TxBuffer[13] 	= (byte)'H';

            // Branches are tested in order: VaporA, then Vapor3, then Vapor2, then the base
            // layout. Only the config object of the chosen branch is read, so the others may stay
            // null. Not counting the float fields, the payload is 64 bytes for VaporA, 50 for
            // Vapor3, 28 for Vapor2 and 19 for the base layout. The caller's buffer must hold that
            // beyond index 14, plus the floats and the checksum.
            if(IsVaporA()){
                for(byte i = 0; i < 2; i++){
                    // There are two meters, each sending K value, offset and a one-byte
                    // GallonsPerPulse in that order, interleaved per meter rather than grouped by
                    // field.
                    pos=FloatToFourBytes(TxBuffer, pos, m_VaporA_IOConfig.HFM_K_val[i]);
                    pos=FloatToFourBytes(TxBuffer, pos, m_VaporA_IOConfig.HFM_Offset_val[i]);
                    TxBuffer[pos++]=m_VaporA_IOConfig.GallonsPerPulse[i];
                }

                // input debounces
                for(byte i = 0; i < 6; i++){
                    // Each 16-bit value goes out least significant byte first. For example, 1000
                    // (0x03E8) is sent as 0xE8 then 0x03. The cast to byte keeps only the low 8
                    // bits, so bits above 15 are dropped without error.
                    TxBuffer[pos++]=(byte)(m_VaporA_IOConfig.input_debounce[i]&0xff);   //LSB
                    TxBuffer[pos++]=(byte)(m_VaporA_IOConfig.input_debounce[i] >> 8);  //MSB
                }
                // LFM debounces
                for(byte i = 0; i < 2; i++){
                    TxBuffer[pos++]=(byte)(m_VaporA_IOConfig.LFM_debounce[i]&0xff);   //LSB
                    TxBuffer[pos++]=(byte)(m_VaporA_IOConfig.LFM_debounce[i] >> 8);  //MSB
                }
                // input mode
                for(byte i = 0; i < 6; i++)
                    TxBuffer[pos++]	= m_VaporA_IOConfig.input_mode[i];
                // WM mode
                for(byte i = 0; i < 2; i++)
                    TxBuffer[pos++]	= m_VaporA_IOConfig.WM_mode[i];
                // Pullup divs
                for(byte i = 0; i < 6; i++)
                    TxBuffer[pos++]	= m_VaporA_IOConfig.PullupDiv[i];
                // Bluetooth
                TxBuffer[pos++]=(byte)(m_VaporA_IOConfig.BLE&0xff);   //LSB
                TxBuffer[pos++]=(byte)(m_VaporA_IOConfig.BLE >> 8);  //MSB
                // analog scaling
                for(byte i = 0; i < 6; i++){  //All analog scaling values loaded from minimum index=0
                    TxBuffer[pos++]=(byte)(m_VaporA_IOConfig.SensorScaleMin[i]&0xff);   //LSB
                    // The extra & 0xff before the cast changes nothing. The cast alone keeps bits
                    // 8 to 15, so the masked and unmasked MSB lines give the same byte.
                    TxBuffer[pos++]=(byte)((m_VaporA_IOConfig.SensorScaleMin[i] >> 8) & 0xff);  //MSB
                }
                for(byte i = 0; i < 6; i++){
                    TxBuffer[pos++]=(byte)(m_VaporA_IOConfig.SensorScaleMax[i]&0xff);   //LSB
                    TxBuffer[pos++]=(byte)((m_VaporA_IOConfig.SensorScaleMax[i] >> 8) & 0xff);  //MSB
                }
                for(byte i = 0; i < 6; i++)
                    TxBuffer[pos++] = m_VaporA_IOConfig.EnableAnaScaling[i] ? (byte)0x01 : (byte)0x00; //Convert Boolean to byte
            }
            else if(IsVapor3()){
                for(byte i = 0; i < 2; i++){
                    pos=FloatToFourBytes(TxBuffer, pos, m_Vapor3_IOConfig.HFM_K_val[i]);
                    pos=FloatToFourBytes(TxBuffer, pos, m_Vapor3_IOConfig.HFM_Offset_val[i]);
                    TxBuffer[pos++]=m_Vapor3_IOConfig.GallonsPerPulse[i];
                }

                //input debounces
                for(byte i = 0; i < 4; i++){
                    TxBuffer[pos++]=(byte)(m_Vapor3_IOConfig.input_debounce[i]&0xff);   //LSB
                    TxBuffer[pos++]=(byte)(m_Vapor3_IOConfig.input_debounce[i] >> 8);  //MSB
                }
                // LFM debounces
                for(byte i = 0; i < 2; i++){
                    TxBuffer[pos++]=(byte)(m_Vapor3_IOConfig.LFM_debounce[i]&0xff);   //LSB
                    TxBuffer[pos++]=(byte)(m_Vapor3_IOConfig.LFM_debounce[i] >> 8);  //MSB
                }
                // input mode
                for(byte i = 0; i < 4; i++)
                    TxBuffer[pos++]	= m_Vapor3_IOConfig.input_mode[i];
                // WM mode
                for(byte i = 0; i < 2; i++)
                    TxBuffer[pos++]	= m_Vapor3_IOConfig.WM_mode[i];
                // Bluetooth
                TxBuffer[pos++]=(byte)(m_Vapor3_IOConfig.BLE&0xff);   //LSB
                TxBuffer[pos++]=(byte)(m_Vapor3_IOConfig.BLE >> 8);  //MSB
                // analog scaling
                for(byte i = 0; i < 4; i++){
                    TxBuffer[pos++]=(byte)(m_Vapor3_IOConfig.SensorScaleMin[i]&0xff);   //LSB
                    TxBuffer[pos++]=(byte)((m_Vapor3_IOConfig.SensorScaleMin[i] >> 8) & 0xff);  //MSB
                }
                for(byte i = 0; i < 4; i++){
                    TxBuffer[pos++]=(byte)(m_Vapor3_IOConfig.SensorScaleMax[i]&0xff);   //LSB
                    TxBuffer[pos++]=(byte)((m_Vapor3_IOConfig.SensorScaleMax[i] >> 8) & 0xff);  //MSB
                }
                for(byte i = 0; i < 4; i++)
                    TxBuffer[pos++] = m_Vapor3_IOConfig.EnableAnaScaling[i] ? (byte)0x01 : (byte)0x00; //Convert Boolean to byte
                // Relay Output parameters (Enable and Seconds).
                TxBuffer[pos++]=(byte)(m_Vapor3_IOConfig.RelayEnables&0xff);   //LSB
                TxBuffer[pos++]=(byte)(m_Vapor3_IOConfig.RelayEnables >> 8);  //MSB
                for(byte i = 0; i < 3; i++){
                    TxBuffer[pos++]=(byte)(m_Vapor3_IOConfig.RelaySecs[i]&0xff);   //LSB
                    TxBuffer[pos++]=(byte)((m_Vapor3_IOConfig.RelaySecs[i] >> 8) & 0xff);  //MSB
                }
            }
            else if(IsVapor2()){
                // Vapor2 has a single pair of float fields rather than one pair per meter. It also
                // puts GallonsPerPulse after the input modes instead of after the floats.
                pos=FloatToFourBytes(TxBuffer, pos, m_Vapor2_IOConfig.HFM_K_val);
                pos=FloatToFourBytes(TxBuffer, pos, m_Vapor2_IOConfig.HFM_Offset_val);

                //input debounces
                for(byte i = 0; i < 6; i++){
                    TxBuffer[pos++]=(byte)(m_Vapor2_IOConfig.input_debounce[i]&0xff);   //LSB
                    TxBuffer[pos++]=(byte)(m_Vapor2_IOConfig.input_debounce[i] >> 8);  //MSB
                }
                TxBuffer[pos++]	= m_Vapor2_IOConfig.input_mode[0];    // LFM0
                TxBuffer[pos++]	= m_Vapor2_IOConfig.input_mode[1];    // LFM1
                TxBuffer[pos++]	= m_Vapor2_IOConfig.GallonsPerPulse[0];
                TxBuffer[pos++]	= m_Vapor2_IOConfig.GallonsPerPulse[1];
                // analog scaling
                TxBuffer[pos++]=(byte)(m_Vapor2_IOConfig.SensorScaleMin[0]&0xff);   //LSB
                TxBuffer[pos++]=(byte)((m_Vapor2_IOConfig.SensorScaleMin[0] >> 8) & 0xff);  //MSB
                TxBuffer[pos++]=(byte)(m_Vapor2_IOConfig.SensorScaleMin[1]&0xff);   //LSB
                TxBuffer[pos++]=(byte)((m_Vapor2_IOConfig.SensorScaleMin[1] >> 8) & 0xff);  //MSB
                TxBuffer[pos++]=(byte)(m_Vapor2_IOConfig.SensorScaleMax[0]&0xff);   //LSB
                TxBuffer[pos++]=(byte)((m_Vapor2_IOConfig.SensorScaleMax[0] >> 8) & 0xff);  //MSB
                TxBuffer[pos++]=(byte)(m_Vapor2_IOConfig.SensorScaleMax[1]&0xff);   //LSB
                TxBuffer[pos++]=(byte)((m_Vapor2_IOConfig.SensorScaleMax[1] >> 8) & 0xff);  //MSB
                // Bluetooth and local RF
                TxBuffer[pos++]=(byte)(m_Vapor2_IOConfig.Bluetooth&0xff);   //LSB
                TxBuffer[pos++]=(byte)((m_Vapor2_IOConfig.Bluetooth >> 8) & 0xff);  //MSB
                TxBuffer[pos++]=(byte)(m_Vapor2_IOConfig.LocalRF&0xff);   //LSB
                TxBuffer[pos++]=(byte)((m_Vapor2_IOConfig.LocalRF >> 8) & 0xff);  //MSB
            }
            else {
                pos=FloatToFourBytes(TxBuffer, pos, m_IOConfig.HFM_K_val);
                pos=FloatToFourBytes(TxBuffer, pos, m_IOConfig.HFM_Offset_val);

                //input debounces
                for(byte i = 0; i < 3; i++){
                    TxBuffer[pos++]=(byte)(m_IOConfig.input_debounce[i]&0xff);   //LSB
                    TxBuffer[pos++]=(byte)(m_IOConfig.input_debounce[i] >> 8);  //MSB
                }
                for(byte i = 0; i < 3; i++)
                    TxBuffer[pos++]	= m_IOConfig.input_mode[i];
                TxBuffer[pos++]	= m_IOConfig.relay_interface;
                TxBuffer[pos++]	= ShortPositiveToByte(m_IOConfig.GallonsPerPulse);

                // analog scaling
                TxBuffer[pos++]=(byte)(m_IOConfig.AnaScaleMin[1]&0xff);   //LSB
                TxBuffer[pos++]=(byte)(m_IOConfig.AnaScaleMin[1] >> 8);  //MSB
                TxBuffer[pos++]=(byte)(m_IOConfig.AnaScaleMin[2]&0xff);   //LSB
                TxBuffer[pos++]=(byte)(m_IOConfig.AnaScaleMin[2] >> 8);  //MSB
                TxBuffer[pos++]=(byte)(m_IOConfig.AnaScaleMax[1]&0xff);   //LSB
                TxBuffer[pos++]=(byte)(m_IOConfig.AnaScaleMax[1] >> 8);  //MSB
                TxBuffer[pos++]=(byte)(m_IOConfig.AnaScaleMax[2]&0xff);   //LSB
                TxBuffer[pos++]=(byte)(m_IOConfig.AnaScaleMax[2] >> 8);  //MSB
            }

            pos=add_chksum(TxBuffer, pos);
        } catch(Exception e) {
            m_ExecStr=e.getMessage(); return -1;	//may update m_ExecStr
        }

        return pos;

    }// End of SendSetIOConfig()

    /*********************************************************************
     *   	Get Bus Config (use SendGetBusConfig(('0' for bus0, '1' for bus1 etc)). e.g.,
     *   		SendGetBusConfig(buf, '0')
     /*********************************************************************/
    public int SendGetBusConfig(byte [] TxBuffer ,byte bus) {
        int pos=AQUA_MSG_DATA_POS;

        try {
            TxBuffer[7] 	= (byte)m_ServerMsgID;
            TxBuffer[13] 	= (byte)'j';   //get bus cmd
            // One byte naming the bus. Nothing else follows before the checksum.
            TxBuffer[pos++]             = (byte)bus;      //bus number
            pos=add_chksum(TxBuffer, pos);
        } catch(Exception e) {
            m_ExecStr=e.getMessage(); return -1;	//may update m_ExecStr
        }

        return pos;
    }

    /*********************************************************************
     *   	Set Bus Config
     *   Update bus configuration. e.g.,
     *   		SendSetBusConfig(buf, '0')
     /*********************************************************************/
    public int SendSetBusConfig(byte [] TxBuffer ,byte bus){
        int pos=AQUA_MSG_DATA_POS;

        try {
            TxBuffer[7] 	= (byte)m_ServerMsgID;
            TxBuffer[13] 	= (byte)'J';   //set bus cmd
            TxBuffer[pos++]             = (byte)bus;      //bus number
            // update values
            pos                         = IntToFourBytes(TxBuffer,pos,m_BusConfig[bus].Baud);
            TxBuffer[pos++]             = (byte)m_BusConfig[bus].DataBits;
            TxBuffer[pos++]             = (byte)m_BusConfig[bus].Parity;
            TxBuffer[pos++]             = (byte)m_BusConfig[bus].StopBits;
            TxBuffer[pos++]             = (byte)m_BusConfig[bus].CommPort;
            TxBuffer[pos++]	            = ShortPositiveToByte(m_BusConfig[bus].ModbusMaxRdRegs);
            TxBuffer[pos++]	            = ShortPositiveToByte(m_BusConfig[bus].ModbusMaxWrRegs);
            TxBuffer[pos++]=(byte)(m_BusConfig[bus].ModbusMaxRdReplyTime&0xff);   //LSB
            TxBuffer[pos++]=(byte)(m_BusConfig[bus].ModbusMaxRdReplyTime >> 8);  //MSB
            TxBuffer[pos++]=(byte)(m_BusConfig[bus].ModbusMaxWrReplyTime&0xff);   //LSB
            TxBuffer[pos++]=(byte)(m_BusConfig[bus].ModbusMaxWrReplyTime >> 8);  //MSB
            TxBuffer[pos++]=(byte)(m_BusConfig[bus].ModbusDelayTime&0xff);   //LSB
            TxBuffer[pos++]=(byte)(m_BusConfig[bus].ModbusDelayTime >> 8);  //MSB
            pos=add_chksum(TxBuffer, pos);
        } catch(Exception e) {
            m_ExecStr=e.getMessage(); return -1;	//may update m_ExecStr
        }
    return pos;
    }

    /*********************************************************************
    *   	Get Modbus TCP Config
    /*********************************************************************/
    public int SendGetModbusTCPConfig(byte[] TxBuffer) {

        int pos=AQUA_MSG_DATA_POS;

        try {
            TxBuffer[7] 	= (byte)m_ServerMsgID;
            TxBuffer[13] 	= (byte)'v';

            pos=add_chksum(TxBuffer, pos);
        } catch(Exception e) {
            m_ExecStr=e.getMessage(); return -1;	//may update m_ExecStr
        }

        return pos;
    }

    /*************************************************
    *   	Set Pressure Config
    /*************************************************/
    public int SendSetRemotePressConfigCmd(byte[] TxBuffer, PressureConfigClass pPData) {
        int pos = AQUA_MSG_DATA_POS;

        try {

            TxBuffer[7] 	= (byte)m_ServerMsgID;
            // Command codes above 0x7F need the byte cast. 0xDC is stored as -36 but goes out as
            // the same bit pattern.
            TxBuffer[13] 	= (byte)0xDC;

            // Six 16-bit thresholds go out LSB first, then two one-byte timing values, giving a
            // 14-byte payload before the checksum.
            for (byte i = 0; i < 6; i++) {
                TxBuffer[pos++] = (byte) (pPData.threshold[i] & 0xff);
                TxBuffer[pos++] = (byte) (pPData.threshold[i] >> 8);
            }
            TxBuffer[pos++] = (byte) ShortPositiveToByte(pPData.DelaySecs);
            TxBuffer[pos++] = (byte) ShortPositiveToByte(pPData.SteadySecs);

            pos = add_chksum(TxBuffer, pos);
        } catch (Exception e) {
            m_ExecStr = e.getMessage();
            return -1;    //may update m_ExecStr
        }

        return pos;
    }

    /*********************************************************************
    *   	SwRemote Outputs
    /*********************************************************************/
    public int SendSwRemoteOutputsCmd(byte[] TxBuffer, byte pSWVal, byte pFanVal) {
        int pos = AQUA_MSG_DATA_POS;

        try {
            TxBuffer[7] 	= (byte)m_ServerMsgID;
            TxBuffer[13] 	= (byte)0xCB;

            TxBuffer[pos++] = pSWVal;
            TxBuffer[pos++] = pFanVal;

            pos = add_chksum(TxBuffer, pos);
        } catch (Exception e) {
            m_ExecStr = e.getMessage();
            return -1;    //may update m_ExecStr
        }

        return pos;
    }



}//End of TCPCommands
