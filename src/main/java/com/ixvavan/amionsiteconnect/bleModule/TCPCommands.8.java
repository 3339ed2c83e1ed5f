package com.ixvavan.amionsiteconnect.bleModule;

/**
 * Builds outgoing frames in one shared layout. Byte 7 holds m_ServerMsgID, byte 13 holds the
 * command code, and the payload starts at AQUA_MSG_DATA_POS (14). Multi-byte fields go low byte
 * first. The static config fields must be set before the matching Send call. Any exception, such
 * as a null config or a buffer that is too short, is caught, its message is left in m_ExecStr, and
 * the call returns -1, or null for the methods that return an array.
 */
public class TCPCommands {
    public static int AQUA_MSG_DATA_POS = 14;

    protected static byte m_ServerMsgID;
    public static String m_APN;
    public static String m_USR;
    public static String m_PWD;

    public static short m_AquaVerMinor = 0;
    public static ConfigComClass m_ConfigCom = null;
    public static AlertConfigClass m_AlertConfig = null;
    public static ModbusTCPConfig m_ModbusTCPConfig = null;

    public static PointConfigClass[] m_PointConfig = null;
    public static ChecksumTemplateClass m_ChecksumTemplate = null;
    public static ChecksumSlaveConfigClass[] m_ChecksumSlaveConfig = null;

    public static String m_ExecStr = "";

    public OTAPClass m_OTAP = null;

    /**
     * Every method that fills a caller buffer returns the frame end index from add_chksum, or -1
     * on failure. The caller sizes the buffer.
     */
    public int SendSetModbusTCPConfig(byte[] client_buffer){
        int j = AQUA_MSG_DATA_POS;

        try {

            client_buffer[7] = m_ServerMsgID;
            // AquaSent: Command/Response byte
            client_buffer[13] = 86;

            // The payload is 18 bytes: two 16-bit fields, three 4-byte addresses, then the 16-bit
            // port.
            client_buffer[j++] = (byte)(m_ModbusTCPConfig.MasterTimeout&0xFF);
            client_buffer[j++] = (byte)(m_ModbusTCPConfig.MasterTimeout>>8);

            client_buffer[j++] = (byte)(m_ModbusTCPConfig.EthernetOptions&0xFF);
            client_buffer[j++] = (byte)(m_ModbusTCPConfig.EthernetOptions>>8);

            j = IntToFourBytes(client_buffer, j, m_ModbusTCPConfig.Gateway_IP);
            j = IntToFourBytes(client_buffer, j, m_ModbusTCPConfig.our_IP);
            j = IntToFourBytes(client_buffer, j, m_ModbusTCPConfig.PLC_IP);

            client_buffer[j++] = (byte)(m_ModbusTCPConfig.PLC_Port&0xFF);
            client_buffer[j++] = (byte)(m_ModbusTCPConfig.PLC_Port>>8);

            // The index returned by add_chksum is what the caller gets back as the end of the
            // frame.
            j = add_chksum(client_buffer, j);
        } catch (Exception e){
            m_ExecStr = e.getMessage();
            return -1;
        }

        return j;
    }

    public int SendGetChecksumTemplate(byte[] client_buffer, byte tmp_num){
        int j = AQUA_MSG_DATA_POS;

        try {

            client_buffer[7] = m_ServerMsgID;
            // AquaSent: Command/Response byte
            client_buffer[13] = 107;

            client_buffer[j++] = tmp_num;

            j = add_chksum(client_buffer, j);
        } catch (Exception e){
            m_ExecStr = e.getMessage();
            return -1;
        }

        return j;
    }

    public int SendSetChecksumTemplate(byte[] client_buffer, byte tmp_num){
        int i, j = AQUA_MSG_DATA_POS;

        try {

            client_buffer[7] = m_ServerMsgID;
            // AquaSent: Command/Response byte
            client_buffer[13] = 75;

            client_buffer[j++] = tmp_num;

            // All 64 start addresses (128 bytes) come first, then all 64 point counts. The pairs
            // are not interleaved, so the payload is 1 + 128 + 64 = 193 bytes.
            for(i = 0; i < 64; i++){
                client_buffer[j++] = (byte)(m_ChecksumTemplate.line[i].StartAddr&0xFF);
                client_buffer[j++] = (byte)((m_ChecksumTemplate.line[i].StartAddr>>8)&0xFF);
            }

            for(i = 0; i < 64; i++){
                client_buffer[j++] = (byte)ShortPositiveToByte(m_ChecksumTemplate.line[i].NumPoints);
            }

            j = add_chksum(client_buffer, j);

        } catch (Exception e){
            m_ExecStr = e.getMessage();
            return -1;
        }

        return j;
    }

    public int SendGetChecksumSlaves(byte[] client_buffer){
        int j = AQUA_MSG_DATA_POS;

        try {

            client_buffer[7] = m_ServerMsgID;
            // AquaSent: Command/Response byte
            client_buffer[13] = 113;

            j = add_chksum(client_buffer, j);

        } catch (Exception e){
            m_ExecStr = e.getMessage();
            return -1;
        }

        return j;
    }

    public int SendSetChecksumSlaves(byte[] client_buffer){
        int i, j = AQUA_MSG_DATA_POS;

            try {

            client_buffer[7] = m_ServerMsgID;
            // AquaSent: Command/Response byte
            client_buffer[13] = 81;

            // Eight slave entries of 3 bytes each make a fixed 24-byte payload.
            // m_ChecksumSlaveConfig must hold at least 8 entries.
            for(i = 0; i < 8; i++){
                client_buffer[j++] = (byte)ShortPositiveToByte(m_ChecksumSlaveConfig[i].SlaveID);
                client_buffer[j++] = m_ChecksumSlaveConfig[i].BusIndex;
                client_buffer[j++] = m_ChecksumSlaveConfig[i].TemplateNum;
            }

            j = add_chksum(client_buffer, j);

        } catch (Exception e){
            m_ExecStr = e.getMessage();
            return -1;
        }

        return j;
    }

    public int SendClearAlertTrig(byte[] client_buffer, AlertTrigClass m_atc, byte action){
        int i, j = AQUA_MSG_DATA_POS;

            try {

            client_buffer[7] = m_ServerMsgID;
            // AquaSent: Command/Response byte
            client_buffer[13] = 88;

            client_buffer[j++] = action;

            // The payload length follows action. Bit 0 adds TrigGeneral (2 bytes) and bit 1 adds
            // the 16 TrigPoints bytes. With both bits set, the payload is 19 bytes including the
            // action byte.
            if((action&0x01) != 0){
                client_buffer[j++] = (byte)(m_atc.TrigGeneral&0xFF);
                client_buffer[j++] = (byte)((m_atc.TrigGeneral>>8));
            }

            if((action&0x02) != 0){

                for(i = 0; i < 16; i++)
                    client_buffer[j++] = m_atc.TrigPoints[i];
            }
            j = add_chksum(client_buffer, j);

        } catch (Exception e){
            m_ExecStr = e.getMessage();
            return -1;
        }

        return j;
    }

    public int SendGetAlertState(byte[] client_buffer){
        int j = AQUA_MSG_DATA_POS;

        try {

            client_buffer[7] = m_ServerMsgID;
            // AquaSent: Command/Response byte
            client_buffer[13] = 116;

            j = add_chksum(client_buffer, j);

        } catch (Exception e){
            m_ExecStr = e.getMessage();
            return -1;
        }

        return j;
    }

    /**
     * Unlike most Send methods, this one allocates its own buffer and returns the whole array
     * instead of the end index.
     */
    public static byte[] SendSetComConfig(){
        byte[] client_buffer = null;
        int j = AQUA_MSG_DATA_POS;

        try {

            // Newer firmware also takes the client Wi-Fi settings
            if(m_AquaVerMinor >= 9)
                client_buffer = new byte[167];
            else
                client_buffer = new byte[70];

            client_buffer[7] = m_ServerMsgID;
            // AquaSent: Command/Response byte
            client_buffer[13] = 67;

            client_buffer[j++] = m_ConfigCom.iTransportMode;

            // AquaSent: Low byte of iUDPServerAck
            client_buffer[j++] = (byte)(m_ConfigCom.iUDPServerAck&0xFF);
            client_buffer[j++] = (byte)(m_ConfigCom.iUDPServerAck>>8);

            // AquaSent: iKeepAliveSec
            client_buffer[j++] = (byte)(m_ConfigCom.iKeepAliveSec&0xFF);
            client_buffer[j++] = (byte)(m_ConfigCom.iKeepAliveSec>>8);

            // AquaSent: lServerIP
            j = IntToFourBytes(client_buffer, j, m_ConfigCom.lServerIP);

            // AquaSent: Low byte of iServerPort
            client_buffer[j++] = (byte)(m_ConfigCom.iServerPort&0xFF);
            client_buffer[j++] = (byte)(m_ConfigCom.iServerPort>>8);

            j = IntToFourBytes(client_buffer, j, m_ConfigCom.DeviceID);

            client_buffer[j++] = m_ConfigCom.iModemMode;

            client_buffer[j++] = m_ConfigCom.iSetClockMinDiff;

            client_buffer[j++] = (byte)ShortPositiveToByte(m_ConfigCom.server_connect_min);
            client_buffer[j++] = (byte)ShortPositiveToByte(m_ConfigCom.max_hourly_connects);

            // FallbackURL
            j = StringToBytes(client_buffer, j, m_ConfigCom.FallbackURL, (byte)33);

            // AquaSent: Low byte of FallbackPort
            client_buffer[j++] = (byte)(m_ConfigCom.FallbackPort&0xFF);
            client_buffer[j++] = (byte)(m_ConfigCom.FallbackPort>>8);

            // AquaSent: TriesTillFallback
            client_buffer[j++] = (byte)m_ConfigCom.TriesTillFallback;


                // This must stay the same test as the buffer sizing above. Only the 167-byte
                // buffer has room for these fields, so on older firmware writing them would
                // overflow the 70-byte buffer and return null.
                if(m_AquaVerMinor >= 9){

                client_buffer[j++] = m_ConfigCom.Enables;
                client_buffer[j++] = m_ConfigCom.ClientSecurity;

                j = StringToBytes(client_buffer, j, m_ConfigCom.ClientSSID, (byte)32);
                j = StringToBytes(client_buffer, j, m_ConfigCom.ClientKEY, (byte) 63);
            }

            j = add_chksum(client_buffer, j);

        } catch (Exception e){
            m_ExecStr = e.getMessage();
            return null;
        }

        return client_buffer;
    }

    public static byte[] SendGetComConfig(int index) {

            // 14 header bytes, 2 index bytes and one more byte. add_chksum starts at index 16.
            byte[] comConfigRequest = new byte[17];

            int j = AQUA_MSG_DATA_POS;

            try {
                comConfigRequest[7] = m_ServerMsgID;
                comConfigRequest[13] = 99;

                // Only the low 16 bits of index are sent.
                comConfigRequest[j++] = (byte)(index&0xFF);
                comConfigRequest[j++] = (byte)(index>>8);

                j = add_chksum(comConfigRequest, j);

            } catch (Exception e) {
                m_ExecStr = e.getMessage();
                return null;
            }
        return comConfigRequest;
    }

    public int SendGetAlertConfig(byte[] client_buffer){
        int j = AQUA_MSG_DATA_POS;

        try {

            client_buffer[7] = m_ServerMsgID;
            // AquaSent: Command/Response byte
            client_buffer[13] = 98;

            j = add_chksum(client_buffer, j);

        } catch (Exception e){
            m_ExecStr = e.getMessage();
            return -1;
        }

        return j;
    }

    public int SendSetAlertConfig(byte[] client_buffer){
        int i, j = AQUA_MSG_DATA_POS;

        try {

            client_buffer[7] = m_ServerMsgID;
            // AquaSent: Command/Response byte
            client_buffer[13] = 66;

            // The payload is 2 bytes of TrigGeneral, 16 point bytes, then 2 single-byte limits, 20
            // bytes in all.
            client_buffer[j++] = (byte)(m_AlertConfig.trig.TrigGeneral&0xFF);
            client_buffer[j++] = (byte)((m_AlertConfig.trig.TrigGeneral>>8));
            for(i = 0; i < 16; i++)
                client_buffer[j++] = m_AlertConfig.trig.TrigPoints[i];

            client_buffer[j++] = (byte)ShortPositiveToByte(m_AlertConfig.MaximumAlertsPerDay);
            client_buffer[j++] = (byte)ShortPositiveToByte(m_AlertConfig.AlertRetries);
            // Add checksum
            j = add_chksum(client_buffer, j);

        } catch (Exception e){
            m_ExecStr = e.getMessage();
            return -1;
        }

        return j;
    }

    public int SendSpecial(byte[] client_buffer, SpecialOperationClass m_SpecialOp){
        int j = AQUA_MSG_DATA_POS;

        try {

            client_buffer[7] = m_ServerMsgID;
            // AquaSent: Command/Response byte
            client_buffer[13] = 79;

            client_buffer[j++] = m_SpecialOp.operation;
            // AquaSent: Low byte of parm
            client_buffer[j++] = (byte)(m_SpecialOp.parm&0xFF);
            // AquaSent: Middle byte of parm
            client_buffer[j++] = (byte)((m_SpecialOp.parm>>8)&0xFF);
            // AquaSent: High byte of parm
            client_buffer[j++] = (byte)((m_SpecialOp.parm>>16)&0xFF);

            j = add_chksum(client_buffer, j);

        } catch (Exception e){
            m_ExecStr = e.getMessage();
            return -1;
        }

        return j;
    }

    public int SendGPRSParam(byte[] packet, byte param_type){
        int j = AQUA_MSG_DATA_POS;

        try {

            packet[7] = m_ServerMsgID;
            // AquaSent: Command/Response byte

            switch(param_type)
            {
                // The set commands carry a 33-length string field. The get commands carry no
                // payload.
                case 0: // set APN
                    packet[13] = 78;
                    j = StringToBytes(packet, j, m_APN, (byte)33);
                    break;
                case 1: // set user
                    packet[13] = 85;
                    j = StringToBytes(packet, j, m_USR, (byte)33);
                    break;
                case 2: // set password
                    packet[13] = 80;
                    j = StringToBytes(packet, j, m_PWD, (byte)33);
                    break;
                case 3: // get APN
                    packet[13] = 110;
                    break;
                case 4: // get user
                    packet[13] = 117;
                    break;
                case 5: // get password
                    packet[13] = 112;
                    break;
                // An unknown param_type returns 0, not the error value -1, and byte 7 has already
                // been written by then.
                default: return 0;
            }

            j = add_chksum(packet, j);

        } catch (Exception e){
            m_ExecStr = e.getMessage();
            return -1;
        }

        return j;
    }

    public int SendAquaModemOTAP(byte[] ota_buffer){
        int j = AQUA_MSG_DATA_POS;

        try {

            ota_buffer[7] = m_ServerMsgID;
            // AquaSent: Command/Response byte
            ota_buffer[13] = 54;

            // This fixed four-byte sequence is written before the operation byte for every
            // operation, including operation 0.
            ota_buffer[j++] = (byte)0xAF;
            ota_buffer[j++] = (byte)0x5A;
            ota_buffer[j++] = (byte)0xD9;
            ota_buffer[j++] = (byte)0x55;

            ota_buffer[j++] = m_OTAP.operation;
            switch(m_OTAP.operation){
                case 0:
                    break;

                case 1:
                case 2:

                    ota_buffer[j++] = m_OTAP.index;
                    // AquaSent: Low byte of Flash Address
                    ota_buffer[j++] = (byte)(m_OTAP.flashAddr&0xFF);
                    // AquaSent: 2nd byte of Flash Address
                    ota_buffer[j++] = (byte)((m_OTAP.flashAddr>>8)&0xFF);
                    // AquaSent: 3rd byte of Flash Address
                    ota_buffer[j++] = (byte)((m_OTAP.flashAddr>>16)&0xFF);
                    // AquaSent: High byte of Flash Address
                    ota_buffer[j++] = (byte)((m_OTAP.flashAddr>>24)&0xFF);

                    // AquaSent: Low byte of dataSize
                    ota_buffer[j++] = (byte)(m_OTAP.dataSize&0xFF);
                    // AquaSent: 2nd byte of dataSize
                    ota_buffer[j++] = (byte)((m_OTAP.dataSize>>8)&0xFF);
                    // AquaSent: 3rd byte of dataSize
                    ota_buffer[j++] = (byte)((m_OTAP.dataSize>>16)&0xFF);
                    // AquaSent: High byte of dataSize
                    ota_buffer[j++] = (byte)((m_OTAP.dataSize>>24)&0xFF);

                    break;

                // Unlike operations 1 and 2, only the low 16 bits of dataSize go in the header
                // here. Then dataSize bytes are copied from data, so the buffer must hold 26 bytes
                // plus dataSize plus what add_chksum writes.
                case 3:

                    ota_buffer[j++] = m_OTAP.index;
                    // AquaSent: Low byte of Flash Address
                    ota_buffer[j++] = (byte)(m_OTAP.flashAddr&0xFF);
                    // AquaSent: 2nd byte of Flash Address
                    ota_buffer[j++] = (byte)((m_OTAP.flashAddr>>8)&0xFF);
                    // AquaSent: 3rd byte of Flash Address
                    ota_buffer[j++] = (byte)((m_OTAP.flashAddr>>16)&0xFF);
                    // AquaSent: High byte of Flash Address
                    ota_buffer[j++] = (byte)((m_OTAP.flashAddr>>24)&0xFF);

                    // AquaSent: Low byte of dataSize
                    ota_buffer[j++] = (byte)(m_OTAP.dataSize&0xFF);
                    // AquaSent: 2nd byte of dataSize
                    ota_buffer[j++] = (byte)((m_OTAP.dataSize>>8)&0xFF);

                    for(int i=0; i < m_OTAP.dataSize; i++)
                        ota_buffer[j++] = m_OTAP.data[i];

                    break;

                case 4:

                    ota_buffer[j++] = m_OTAP.index;

                    break;

                // An unknown operation returns -1 without setting m_ExecStr, so the message from
                // an earlier call stays in place.
                default:
                    return -1;
            }
        // Add checksum
        j = add_chksum(ota_buffer, j);
        } catch (Exception e){
            m_ExecStr = e.getMessage();
            return -1;
        }

        return j;
    }

    public int SendSetPoints(byte[] packet, short start_point, short num_points, Boolean all_bus_slaves) {

        int val_count, i, j = AQUA_MSG_DATA_POS;

        short k;

        try {

           // 128 itself passes this check, and the clamp below then turns num_points into 0, so a
           // frame with no points is still built.
           if(start_point > 128) {
                m_ExecStr = "StartPointsError!";
                return -1;
            }
            // At most 26 points go in one frame, and the count is then cut to what is left below
            // 128. For example, start 120 with 26 requested sends 8 points, 120 to 127.
            if(num_points > 26)
                num_points = 26;
            if(start_point + num_points > 128) // sending more points than capacity
                num_points = (short)(128 - start_point);

            // The header is filled only after the range checks, so a rejected start_point leaves
            // the packet untouched.
            packet[7] = m_ServerMsgID;
            // AquaSent: Command/Response byte
            packet[13] = 68;

            packet[j++] = (byte)start_point;
            packet[j++] = (byte)num_points;

            // AquaSent: Bus/Slave filter
            packet[j++] = (byte)(all_bus_slaves? 1 : 0);

            // pn walks the configured points from start_point upward, so m_PointConfig must hold
            // every index up to start_point + num_points - 1.
            int pn = start_point;
            for(k = 0; k < num_points; k++, pn++){

                packet[j++] = (byte)(m_PointConfig[pn].samplerate&0xFF);
                packet[j++] = (byte)(m_PointConfig[pn].samplerate>>8);

                packet[j++] = (byte)(m_PointConfig[pn].lograte&0xFF);
                packet[j++] = (byte)(m_PointConfig[pn].lograte>>8);

                packet[j++] = (byte)(m_PointConfig[pn].b.StartAddress&0xFF);
                packet[j++] = (byte)(m_PointConfig[pn].b.StartAddress>>8);

                packet[j++] = (byte)m_PointConfig[pn].b.ModbusID;

                packet[j++] = m_PointConfig[pn].action;
                packet[j++] = (byte)ShortPositiveToByte(m_PointConfig[pn].stable_cycles);

                // Flag byte layout: DataType goes in the low nibble, ByteOrder is shifted up 4,
                // signed sets 0x40 and UseBusIndex1 sets 0x80. For example, DataType 4, ByteOrder
                // 1 and signed gives 0x54. A ByteOrder above 3 would overlap the flag bits.
                byte tmp = (byte)(m_PointConfig[pn].b.DataType | (m_PointConfig[pn].b.ByteOrder<<4));
                if(m_PointConfig[pn].b.bSigned)
                    tmp |= 0x40;
                if(m_PointConfig[pn].b.UseBusIndex1)
                    tmp |= 0x80;

                packet[j++] = tmp;

                // Four operators packed two per byte, low nibble first
                for(i=0; i < 4; i++){
                    if((i&0x1) != 0){
                        packet[j++] |= (byte)(m_PointConfig[pn].oper[i]<<4);
                    }else{
                        packet[j] = (byte)(m_PointConfig[pn].oper[i]&0x0F);
                    }
                }

                // AquaSent: Copy comparison values:
                // one value per operator up to the first empty one
                val_count = 0;
                // Counting stops at the first zero operator, so values after it are never sent.
                // For example, {1,0,3,0} sends one value.
                while(val_count < 4 && m_PointConfig[pn].oper[val_count] != 0)
                    val_count++;


                switch(m_PointConfig[pn].b.DataType){
                    case 1:
                    case 6:
                    case 7:
                        // one byte per value
                        for(i=0; i < val_count; i++){
                            if(m_PointConfig[pn].b.bSigned)
                                packet[j++] = m_PointConfig[pn].compare_vals[i].GetByte();
                            else
                                packet[j++] = ShortPositiveToByte(m_PointConfig[pn].compare_vals[i].GetUnsignedByte());
                        }
                        break;

                    // The signed and unsigned branches write the same low 16 bits. Only the getter
                    // differs.
                    case 2:
                    case 8:
                        // two bytes per value
                        for(i=0; i < val_count; i++){
                            if(m_PointConfig[pn].b.bSigned){
                                short tmp_wd = m_PointConfig[pn].compare_vals[i].GetWord();
                                packet[j++] = (byte)(tmp_wd&0xFF);
                                packet[j++] = (byte)((tmp_wd>>8)&0xFF);
                            }else{
                                short tmp_wd = (short)(m_PointConfig[pn].compare_vals[i].GetUnsignedWord());
                                packet[j++] = (byte)(tmp_wd&0xFF);
                                packet[j++] = (byte)((tmp_wd>>8)&0xFF);
                            }
                        }
                        break;

                    // Type 3 always sends the two bytes from GetWord, whether the point is signed
                    // or not.
                    case 3:
                        for(i=0; i < val_count; i++){
                            short tmp_dw = m_PointConfig[pn].compare_vals[i].GetWord();
                            packet[j++] = (byte)(tmp_dw&0xFF);
                            packet[j++] = (byte)((tmp_dw>>8)&0xFF);
                        }
                        break;

                    case 4:
                    case 9:
                        // four bytes per value
                        for(i=0; i < val_count; i++){
                            if(m_PointConfig[pn].b.bSigned)
                                j = IntToFourBytes(packet, j, m_PointConfig[pn].compare_vals[i].GetLong());
                            else
                                j = IntToFourBytes(packet, j, (int)m_PointConfig[pn].compare_vals[i].GetUnsignedLong());
                        }
                        break;

                    case 5:
                        for(i=0; i < val_count; i++){
                            j = FloatToFourBytes(packet, j, m_PointConfig[pn].compare_vals[i].GetFloat());
                        }
                        break;

                    // For any other DataType no comparison values are written, even when val_count
                    // is above 0.
                    default:
                        break;
                }
            }

            j = add_chksum(packet, j);

        } catch (Exception e) {
            m_ExecStr = e.getMessage();
            return -1;
        }

        return j;
    }

}
