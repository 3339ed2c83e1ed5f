package com.ixvavan.amionsiteconnect.bleModule;

/**
 * Static parsers for device replies. Each reads a fixed layout from AQUA_MSG_DATA_POS, stores the
 * fields in these statics and returns 0 on success, -5 when a read throws (message kept in
 * m_ReplyStr), or -1 when the bytes consumed run past size.
 */
public class TCPCommands {

    /**
     * Payload offset shared by every parser; in most replies the byte here is the device result
     * code.
     */
    public static int AQUA_MSG_DATA_POS = 14;

    /**
     * Defaults until ParseStatus overwrites them; with minor 0, ParseGetComConfig reads only its
     * short layout.
     */
    public static short m_AquaVerMajor = 1;
    public static short m_AquaVerMinor = 0;

    public static String m_ReplyStr = "";

    public static ConfigComClass m_ConfigCom = null;
    public static AlertConfigClass m_AlertConfig = null;
    public static StatusReplyClass m_StatusReply = null;
    public static BusConfigClass[] m_BusConfig = null;
    public static ModbusTCPConfig m_ModbusTCPConfig = null;
    public static FertLogClass[] m_FertLog = null;

    public static byte m_BusConfigIndex;
    public static byte m_TCPReplyOp;
    public static String m_APN;
    public static String m_USR;
    public static String m_PWD;
    public static byte m_LastResult;

    /**
     * Entry 0 at pos 16 is 72 bytes: four pumps of 14, irrigation 10, timestamp 4, 2 skipped. For
     * 3 logs, pos ends at 16 + 3*72 = 232, so size must be at least 232.
     */
    static byte ParseGetFertLogs(byte[] bArr, int size) {

        int pos = AQUA_MSG_DATA_POS;
        try {
            m_LastResult = (byte)bArr[pos++];
            if (m_LastResult != 0)
                return m_LastResult;

            // Signed byte, so counts 0x80 and above read as negative and return 0 with m_FertLog
            // left as it was.
            short logs = (short)bArr[pos++];
            if(logs <= 0)
                return 0;

            // The previous array is replaced only once a positive count is read.
            m_FertLog = new FertLogClass[logs];
            for (short i = 0; i < logs; i++) {
                m_FertLog[i] = new FertLogClass();

                for (byte j = 0; j < 4; j++) {

                    if(m_FertLog[i].Pump[j] == null)
                        m_FertLog[i].Pump[j] = new PumpLogClass();

                    int time = FourBytesToInt(bArr, pos);
                    pos += 4;
                    SetAquaTime(m_FertLog[i].Pump[j].start, (long)time);

                    time = FourBytesToInt(bArr, pos);
                    pos += 4;
                    SetAquaTime(m_FertLog[i].Pump[j].stop, (long)time);

                    m_FertLog[i].Pump[j].ATFx10 = FourBytesToInt(bArr, pos);
                    pos += 4;

                    m_FertLog[i].Pump[j].TFSx10 = (short) twoBytesToShort(bArr, pos);
                    pos += 2;
                }

                if(m_FertLog[i].Irr == null)
                    m_FertLog[i].Irr = new IrrLogClass();

                int time = FourBytesToInt(bArr, pos);
                pos += 4;
                SetAquaTime(m_FertLog[i].Irr.start, (long)time);

                time = FourBytesToInt(bArr, pos);
                pos += 4;
                SetAquaTime(m_FertLog[i].Irr.stop, (long)time);

                m_FertLog[i].Irr.pressure = (short) twoBytesToShort(bArr, pos);
                pos += 2;

                time = FourBytesToInt(bArr, pos);
                pos += 4;
                SetAquaTime(m_FertLog[i].timestamp, (long)time);

                pos += 2; // two trailing bytes per log entry are skipped

            }

        } catch (Exception e) {
            m_ReplyStr = e.getMessage();
            return -5;
        }

        // Checked only after parsing, so on -1 every field has already been stored.
        if(pos > size)
            return -1;

        return 0;
    }

    /**
     * Result, index, then 16 bytes of settings; pos ends at 32.
     */
    static byte ParseGetBusConfig(byte[] bArr, int size) {

        int pos = AQUA_MSG_DATA_POS;
        try {
            m_LastResult = (byte)bArr[pos++];
            if (m_LastResult != 0)
                return m_LastResult;

            m_BusConfigIndex = (byte)bArr[pos++];
            // Only slots 0 and 1 exist; any other index returns -7 before anything is stored.
            if(m_BusConfigIndex >= 2 || m_BusConfigIndex < 0)
               return -7;

            // m_BusConfig itself must already hold at least two slots; if it is null the read
            // throws and returns -5.
            if(m_BusConfig[m_BusConfigIndex] == null)
                m_BusConfig[m_BusConfigIndex] = new BusConfigClass();

            m_BusConfig[m_BusConfigIndex].Baud =  FourBytesToInt(bArr, pos);
            pos += 4;
            m_BusConfig[m_BusConfigIndex].DataBits = (byte)bArr[pos++];
            m_BusConfig[m_BusConfigIndex].Parity = (byte)bArr[pos++];
            m_BusConfig[m_BusConfigIndex].StopBits = (byte)bArr[pos++];
            m_BusConfig[m_BusConfigIndex].CommPort = (byte)bArr[pos++];
            m_BusConfig[m_BusConfigIndex].ModbusMaxRdRegs = byteToPositiveShort((byte)bArr[pos++]);
            m_BusConfig[m_BusConfigIndex].ModbusMaxWrRegs = byteToPositiveShort((byte)bArr[pos++]);
            m_BusConfig[m_BusConfigIndex].ModbusMaxRdReplyTime = twoBytesToChar(bArr, pos);
            pos += 2;
            m_BusConfig[m_BusConfigIndex].ModbusMaxWrReplyTime = twoBytesToChar(bArr, pos);
            pos += 2;
            m_BusConfig[m_BusConfigIndex].ModbusDelayTime = twoBytesToChar(bArr, pos);
            pos += 2;

        } catch (Exception e) {
            m_ReplyStr = e.getMessage();
            return -5;
        }

        if(pos > size)
            return -1;

        return 0;
    }

    /**
     * Result plus 18 bytes: two shorts, three 4-byte addresses, one short port; pos ends at 33.
     */
    static byte ParseGetModbusTCPConfig(byte[] bArr, int size) {

        int pos = AQUA_MSG_DATA_POS;
        try {
            m_LastResult = (byte)bArr[pos++];
            if (m_LastResult != 0)
                return m_LastResult;

            if(m_ModbusTCPConfig == null)
                m_ModbusTCPConfig = new ModbusTCPConfig();

            m_ModbusTCPConfig.MasterTimeout = (short) twoBytesToShort(bArr, pos);
            pos += 2;
            m_ModbusTCPConfig.EthernetOptions = (short) twoBytesToShort(bArr, pos);
            pos += 2;
            m_ModbusTCPConfig.Gateway_IP = FourBytesToInt(bArr, pos);
            pos += 4;
            m_ModbusTCPConfig.our_IP = FourBytesToInt(bArr, pos);
            pos += 4;
            m_ModbusTCPConfig.PLC_IP = FourBytesToInt(bArr, pos);
            pos += 4;
            m_ModbusTCPConfig.PLC_Port = (short) twoBytesToShort(bArr, pos);
            pos += 2;

        } catch (Exception e) {
            m_ReplyStr = e.getMessage();
            return -5;
        }

        if(pos > size)
            return -1;

        return 0;
    }

    /**
     * Base layout ends at pos 70; when the firmware minor version is 9 or more, 97 more bytes
     * follow and pos ends at 167.
     */
    static byte ParseGetComConfig(byte[] bArr, int size) {

        int pos = AQUA_MSG_DATA_POS;
        try {
            m_LastResult = (byte)bArr[pos++];
            // The object is created before the result is checked, so it exists even when -8 is
            // returned.
            if(m_ConfigCom == null)
                m_ConfigCom = new ConfigComClass();

            if(m_LastResult != 0)
                return -8;

            m_ConfigCom.iTransportMode = bArr[pos++];
            m_ConfigCom.iUDPServerAck = (short) twoBytesToShort(bArr, pos);
            pos += 2;
            m_ConfigCom.iKeepAliveSec = (short) twoBytesToShort(bArr, pos);
            pos += 2;
            m_ConfigCom.lServerIP = FourBytesToInt(bArr, pos);
            pos += 4;
            m_ConfigCom.iServerPort = twoBytesToShort(bArr, pos);
            pos += 2;
            m_ConfigCom.DeviceID = (int) FourBytesToInt(bArr, pos);
            pos += 4;
            m_ConfigCom.iModemMode = (byte)bArr[pos++];
            m_ConfigCom.iSetClockMinDiff = (byte)bArr[pos++];
            m_ConfigCom.server_connect_min = byteToPositiveShort((byte)bArr[pos++]);
            m_ConfigCom.max_hourly_connects = byteToPositiveShort((byte)bArr[pos++]);

            StringBuffer stringBuffer = new StringBuffer();
            // Fixed 33-byte field decoded with the platform default charset, cut at the first NUL
            // and trimmed; pos advances 33 whatever the text length.
            String temp = new String(bArr, pos, 33);
            pos += 33;
            for (int i = 0; i < temp.length(); i++) {
                char chr = temp.charAt(i);
                if('\0' == chr)
                    break;

                stringBuffer.append(chr);
            }

            String s = stringBuffer.toString();
            s = s.trim();
            stringBuffer.delete(0, stringBuffer.length());
            m_ConfigCom.FallbackURL = s;

            m_ConfigCom.FallbackPort = twoBytesToShort(bArr, pos);
            pos += 2;
            m_ConfigCom.TriesTillFallback =  byteToPositiveShort((byte)bArr[pos++]);

            // Depends on m_AquaVerMinor from an earlier ParseStatus; run without it and these
            // fields are never read.
            if(m_AquaVerMinor >= 9) {
                m_ConfigCom.Enables = (byte)bArr[pos++];
                m_ConfigCom.ClientSecurity = (byte)bArr[pos++];
                m_ConfigCom.ClientSSID = BytesToString(bArr, pos, (byte)32);
                pos += 32;
                m_ConfigCom.ClientKEY = BytesToString(bArr, pos, (byte)63);
                pos += 63;
            }

        } catch (Exception e) {
            m_ReplyStr = e.getMessage();
            return -5;
        }

        if(pos > size)
            return -1;

        return 0;
    }

    /**
     * Result plus 20 bytes: a 2-byte general trigger, 16 point bytes and two counts; pos ends at
     * 35.
     */
    static byte ParseGetAlertConfig(byte[] bArr, int size) {

        int pos = AQUA_MSG_DATA_POS;
        try {
            m_LastResult = (byte)bArr[pos++];
            if (m_LastResult != 0)
                return m_LastResult;

            if(m_AlertConfig == null)
                m_AlertConfig = new AlertConfigClass();

            m_AlertConfig.trig.TrigGeneral = (char) twoBytesToChar(bArr, pos);
            pos += 2;

            for(byte i = 0; i < 16; i++) {
                m_AlertConfig.trig.TrigPoints[i] = bArr[pos++];
            }

            m_AlertConfig.MaximumAlertsPerDay = byteToPositiveShort((byte)bArr[pos++]);
            m_AlertConfig.AlertRetries = byteToPositiveShort((byte)bArr[pos++]);
        } catch (Exception e) {
            m_ReplyStr = e.getMessage();
            return -5;
        }

        if(pos > size)
            return -1;

        return 0;
    }

    /**
     * This reply carries no result byte; the op code sits at the payload offset.
     */
    static byte ParseTCPReply(byte[] bArr, int size) {
        int pos = AQUA_MSG_DATA_POS;
        try {
            m_TCPReplyOp = (byte)bArr[pos++];
            // Only ops 1 and 4 clear m_LastResult; any other op leaves the earlier value and still
            // returns 0.
            if(m_TCPReplyOp == 0x01) {
                m_LastResult = 0;
            } else if(m_TCPReplyOp == 0x04) {
                m_LastResult = 0;
            }

        } catch (Exception e) {
            m_ReplyStr = e.getMessage();
            return -5;
        }

        if(pos > size)
            return -1;

        return 0;
    }

    /**
     * Result plus 126 bytes; pos ends at 141. A nonzero result returns -8 with the object already
     * created.
     */
    static byte ParseStatus(byte[] bArr, int size) {
        int pos = AQUA_MSG_DATA_POS;
        try {
            m_LastResult = (byte) bArr[pos++];
            if (m_StatusReply == null)
                m_StatusReply = new StatusReplyClass();

            if (m_LastResult != 0)
                return -8;

            m_StatusReply.ver_aqua_major = byteToPositiveShort((byte)bArr[pos++]);
            m_StatusReply.ver_aqua_minor = byteToPositiveShort((byte)bArr[pos++]);
            m_StatusReply.ver_hw_major = byteToPositiveShort((byte)bArr[pos++]);
            m_StatusReply.ver_hw_minor = byteToPositiveShort((byte)bArr[pos++]);
            m_StatusReply.ver_modem_major = byteToPositiveShort((byte)bArr[pos++]);
            m_StatusReply.ver_modem_minor = byteToPositiveShort((byte)bArr[pos++]);

            // Stored as soon as read, so the version gate in ParseGetComConfig uses them even if a
            // later read here fails.
            m_AquaVerMajor = m_StatusReply.ver_aqua_major;
            m_AquaVerMinor = m_StatusReply.ver_aqua_minor;

            m_StatusReply.rssi = bArr[pos++];
            m_StatusReply.AccessTechnology = twoBytesToShort(bArr, pos);
            pos += 2;

            StringBuffer stringBuffer = new StringBuffer();
            // 20-byte field; reading stops at the first NUL, and the text is trimmed.
            String temp = new String(bArr, pos, 20);
            pos += 20;
            for (int i = 0; i < temp.length(); i++) {
                char chr = temp.charAt(i);
                if('\0' == chr)
                    break;

                stringBuffer.append(chr);
            }

            String s = stringBuffer.toString();
            s = s.trim();
            stringBuffer.delete(0, stringBuffer.length());
            m_StatusReply.sim_id = s;

            StringBuffer stringBuffer2 = new StringBuffer();
            String temp2 = new String(bArr, pos, 16);
            pos += 16;
            for (int i = 0; i < temp2.length(); i++) {
                char chr = temp2.charAt(i);
                if('\0' == chr)
                    break;

                stringBuffer2.append(chr);
            }

            String s2 = stringBuffer2.toString();
            s2 = s2.trim();
            stringBuffer2.delete(0, stringBuffer2.length());
            m_StatusReply.imei = s2;

            m_StatusReply.CountryCode = (char) twoBytesToChar(bArr, pos);
            pos += 2;
            m_StatusReply.NetworkCode = (char) twoBytesToChar(bArr, pos);
            pos += 2;


            for(byte i = 0; i < 4; i++) {
                m_StatusReply.AvailCountryCode[i] = (char) twoBytesToChar(bArr, pos);
                pos += 2;
                m_StatusReply.AvailNetworkCode[i] = (char) twoBytesToChar(bArr, pos);
                pos += 2;
            }

            m_StatusReply.APN = BytesToString(bArr, pos, (byte) 33);
            pos += 33;

            m_StatusReply.LAC = (short)twoBytesToShort(bArr, pos);
            pos += 2;

            m_StatusReply.CID = FourBytesToInt(bArr, pos);
            pos += 4;

            // Read signed, unlike the other version bytes, so 0x80 and above become negative.
            m_StatusReply.ver_develop_major = (short)bArr[pos++];
            m_StatusReply.ver_develop_minor = (short)bArr[pos++];
            m_StatusReply.modemType = byteToPositiveShort((byte)bArr[pos++]);
            m_StatusReply.boardType = byteToPositiveShort((byte)bArr[pos++]);
            m_StatusReply.projectNum = (short)twoBytesToShort(bArr, pos);
            pos += 2;
            m_StatusReply.Operator = BytesToString(bArr, pos, (byte) 16);
            pos += 16;

        } catch (Exception e) {
            m_ReplyStr = e.getMessage();
            return -5;
        }

        if(pos > size)
            return -1;

        return 0;
    }


    /**
     * No result byte: the 33-byte string starts right at the payload offset and pos ends at 47;
     * the same holds for USR and PWD.
     */
    static byte ParseGetAPN(byte[] bArr, int size) {

        int pos = AQUA_MSG_DATA_POS;
        try {
            m_APN = BytesToString(bArr, pos, (byte) 33);
            pos += 33;

        } catch (Exception e) {
            m_ReplyStr = e.getMessage();
            return -5;
        }

        if(pos > size)
            return -1;

        return 0;
    }

    static byte ParseGetUSR(byte[] bArr, int size) {

        int pos = AQUA_MSG_DATA_POS;
        try {
            m_USR = BytesToString(bArr, pos, (byte) 33);
            pos += 33;

        } catch (Exception e) {
            m_ReplyStr = e.getMessage();
            return -5;
        }

        if(pos > size)
            return -1;

        return 0;
    }

    static byte ParseGetPWD(byte[] bArr, int size) {

        int pos = AQUA_MSG_DATA_POS;
        try {
            m_PWD = BytesToString(bArr, pos, (byte) 33);
            pos += 33;

        } catch (Exception e) {
            m_ReplyStr = e.getMessage();
            return -5;
        }

        if(pos > size)
            return -1;

        return 0;
    }
}
