package com.ixvavan.amionsiteconnect.bleModule;

import java.util.ArrayList;

public class TCPCommands {
    public static final String TCPCommands_DATE = "26-Nov-2018";
    public static final short TCPCommands_VER = 13;
    public static int m_DeviceID = 50;

    public static String m_USR;
    public static String m_PWD;
    public static String m_APN;

    public static final byte AQUA_SECURITY1 = 90;
    protected static final byte AQUA_SECURITY0 = (byte)0xAF;
    /**
     * The low byte is masked because AQUA_SECURITY0 is the negative byte -81. The high part is 90
     * << 8 = 23040, and adding 175 gives 23215 (0x5AAF), which still fits a short. Without the
     * mask the sum would be 22959.
     */
    protected static final short AQUA_SECURITY_WORD = (AQUA_SECURITY1 << 8) + (AQUA_SECURITY0 & 0xFF);
    /**
     * Sizes m_PointConfig and m_Point in the constructor, so a point index must stay below 128.
     */
    public static final short AQUA_MAX_POINTS = 128;

    public static final byte AQUA_START_MSG = 43; // '+'

    public static final byte POINT_DATATYPE_NOT_USED = 0;
    public static final byte POINT_DATATYPE_BYTE = 1;
    public static final byte POINT_DATATYPE_WORD = 2;
    public static final byte POINT_DATATYPE_WORD_INVERTED = 3;
    public static final byte POINT_DATATYPE_LONG = 4;
    public static final byte POINT_DATATYPE_FLOAT = 5;
    public static final byte POINT_DATA_TYPE_COIL = 6;
    public static final byte POINT_DATA_TYPE_CALCULATED = 7;
    public static final byte POINT_DATA_TYPE_WORD_INREG4 = 8;
    public static final byte POINT_DATA_TYPE_LONG_INREG4 = 9;

    // Byte positions in a message
    public static final int AQUA_MSG_SOH_POS = 0;
    protected static final int AQUA_MSG_DEVICEID1_POS = 1;
    protected static final int AQUA_MSG_DEVICEID2_POS = 2;
    protected static final int AQUA_MSG_DEVICEID3_POS = 3;
    protected static final int AQUA_MSG_DEVICEID4_POS = 4;
    /**
     * Unlike most positions, these two are not final. MsgBytesReceived reads the length through
     * them, so reassigning them moves the length field for every instance.
     */
    public static int AQUA_MSG_MSG_LEN_LSB_POS = 5;
    public static int AQUA_MSG_MSG_LEN_MSB_POS = 6;
    public static final int AQUA_MSG_MSG_NUM_POS = 7;
    protected static final int AQUA_MSG_DATE_POS = 8;
    protected static final int AQUA_MSG_MONTH_POS = 9;
    protected static final int AQUA_MSG_YEAR_POS = 10;
    protected static final int AQUA_MSG_HOUR_POS = 11;
    protected static final int AQUA_MSG_MIN_POS = 12;
    public static final int AQUA_MSG_OPCODE_POS = 13;
    /**
     * Also serves as the minimum header length, since both MsgBytesReceived and LegalCommandCheck
     * require at least this many bytes.
     */
    public static int AQUA_MSG_DATA_POS = 14;

    // Message opcodes
    public static final byte AQUA_OPCODE_SERVERALERT = (byte)'A'; // 65
    public static final byte AQUA_OPCODE_SET_ALERT_CONFIG = (byte)'B'; // 66
    public static final byte AQUA_OPCODE_SET_COM_CONFIG = (byte)'C'; // 67
    public static final byte AQUA_OPCODE_SET_POINTS = (byte)'D'; // 68
    public static final byte AQUA_OPCODE_STATUS_ALL = (byte)'E'; // 69
    public static final byte AQUA_OPCODE_GROUP_DATA_ACK = (byte)'F'; // 70
    public static final byte AQUA_OPCODE_SET_GROUPS_CONFIG = (byte)'G'; // 71
    public static final byte AQUA_OPCODE_SET_IO_CONFIG = (byte)'H'; // 72
    public static final byte AQUA_OPCODE_GET_FERT_LOGS = (byte)'I'; // 73
    public static final byte AQUA_OPCODE_SET_BUS_CONFIG = (byte)'J'; // 74
    public static final byte AQUA_OPCODE_SET_CHK_TEMPLATE_CONFIG = (byte)'K'; // 75
    public static final byte AQUA_OPCODE_ALERT_DATA_ACK = (byte)'L'; // 76
    public static final byte AQUA_OPCODE_CHECKSUM_DATA_ACK = (byte)'M'; //77
    public static final byte AQUA_OPCODE_SET_APN = (byte)'N'; // 78
    public static final byte AQUA_OPCODE_SPECIAL_OPERATION = (byte)'O'; // 79
    public static final byte AQUA_OPCODE_SET_PWD = (byte)'P'; // 80
    public static final byte AQUA_OPCODE_SET_CHK_SLAVES_CONFIG = (byte)'Q'; // 81
    public static final byte AQUA_OPCODE_RD_POINTS = (byte)'R'; // 82
    public static final byte AQUA_OPCODE_SET_CLOCK = (byte)'T'; // 84
    public static final byte AQUA_OPCODE_SET_USR = (byte)'U'; // 85
    public static final byte AQUA_OPCODE_SET_MODBUS_TCP_CONFIG = (byte)'V'; // 86
    public static final byte AQUA_OPCODE_WR_POINTS = (byte)'W'; // 87
    public static final byte AQUA_OPCODE_CLR_ALERT_TRIG = (byte)'X'; // 88
    public static final byte AQUA_OPCODE_GET_USER_CHANGES = (byte)'_'; // 95
    public static final byte AQUA_OPCODE_SET_USER_CHANGES = (byte)'~'; // 126
    public static final byte AQUA_OPCODE_RESET = (byte)'0'; // 48
    public static final byte AQUA_OPCODE_AQUAMODEM_OTAP = (byte)'6'; // 54
    public static final byte AQUA_OPCODE_REREGISTER = (byte)'2'; // 50
    public static final byte AQUA_OPCODE_ALERT = (byte)'a'; // 97
    public static final byte AQUA_OPCODE_GET_ALERT_CONFIG = (byte)'b'; // 98
    public static final byte AQUA_OPCODE_GET_COM_CONFIG = (byte)'c'; // 99
    public static final byte AQUA_OPCODE_GET_POINTS = (byte)'d'; // 100
    public static final byte AQUA_OPCODE_GROUP_DATA = (byte)'f'; // 102
    public static final byte AQUA_OPCODE_GET_GROUPS_CONFIG = (byte)'g'; // 103
    public static final byte AQUA_OPCODE_GET_IO_CONFIG = (byte)'h'; // 104, IO Config
    public static final byte AQUA_OPCODE_GET_IO_STATUS = (byte)'i'; // 105, IO Status
    public static final byte AQUA_OPCODE_GET_BUS_CONFIG = (byte)'j'; // 106, Bus Configuration
    public static final byte AQUA_OPCODE_GET_CHK_TEMPLATE_CONFIG = (byte)'k'; // 107
    public static final byte AQUA_OPCODE_ALERT_DATA = (byte)'l'; // 108
    public static final byte AQUA_OPCODE_CHECKSUM_DATA = (byte)'m'; // 109
    public static final byte AQUA_OPCODE_GET_APN = (byte)'n'; // 110
    public static final byte AQUA_OPCODE_GET_PWD = (byte)'p'; // 112
    public static final byte AQUA_OPCODE_GET_CHK_SLAVES_CONFIG = (byte)'q'; // 113
    public static final byte AQUA_OPCODE_GET_STATUS = (byte)'s'; // 115
    public static final byte AQUA_OPCODE_GET_ALERT_STATE = (byte)'t'; // 116
    public static final byte AQUA_OPCODE_GET_USR = (byte)'u'; // 117
    public static final byte AQUA_OPCODE_GET_MODBUS_TCP_CONFIG = (byte)'v'; // 118
    public static final byte AQUA_OPCODE_TCP_SERVER = (byte)'@'; // 64, TCP Server message
    /**
     * Opcodes above 127 are held as negative bytes, 221 as -35 and 0xFE as -2. Compare them with a
     * raw message byte, not with a value already widened to 0..255.
     */
    public static final byte AQUA_OPCODE_GET_PRESS_CONFIG = (byte)221; // 0xDD

    public static final byte AQUA_OPCODE_BLE_MSG = (byte)0xFE; // 254, message for BLE devices

    public static final byte AQUA_OPCODE_GET_BANNER_REMOTE_CONFIG = (byte)0xC9; // 201, get Banner Remote Config
    public static final byte AQUA_OPCODE_GET_BANNER_REMOTE_STATUS = (byte)0xCA; // 202, get Banner Remote Status
    public static final byte AQUA_OPCODE_SET_BANNER_REMOTE_CONFIG = (byte)0xC8; // 200, set Banner Remote Config
    public static final byte AQUA_OPCODE_BANNER_REMOTE_SW_OUTPUTS = (byte)0xCB; // 203, set Banner Remote Outputs
    public static final byte AQUA_OPCODE_SET_PRESS_CONFIG = (byte)0xDC; // 220, set Pressure Config
    public static final byte AQUA_OPCODE_GSM_CARRIER = (byte)0x2D; // 45, GSM carrier

    public static final byte AQUA_OPER_ID_VALID = 0x01;
    public static final byte AQUA_OPER_SEND_KA = 0x04;
    public static final byte AQUA_MAX_CONFIG_MSG_POINTS = 26;
    public static final byte AQUA_MAX_WR_DATA_MSG_POINTS = 40;
    public static final byte AQUA_MAX_RD_DATA_MSG_POINTS = 70;

    // BLE operations
    public static final byte AMI_BLE_STOP_RSSI = 0;
    public static final byte AMI_BLE_START_RSSI = 1;
    public static final byte AMI_BLE_GET_LOG_SENSOR = 2;
    public static final byte AMI_BLE_ACK_LOG_SENSOR = 3;
    public static final byte AMI_BLE_GET_LOG_OFFLINE = 4;
    public static final byte AMI_BLE_ACK_LOG_OFFLINE = 5;
    public static final byte AMI_BLE_RQT_RSSI = 6;
    public static final byte AMI_BLE_SENDING_RSSI = 7;
    public static final byte AMI_BLE_RESET_RTU = 8;
    public static final byte AMI_BLE_INCOMING_DEBUG = 9;
    public static final byte AMI_BLE_SW_DEBUG_OFF = 0;
    public static final byte AMI_BLE_SW_DEBUG_ON = 1;

    // GPRS parameters
    public static final byte AQUA_GPRS_SET_APN = 0;
    public static final byte AQUA_GPRS_SET_USR = 1;
    public static final byte AQUA_GPRS_SET_PWD = 2;
    public static final byte AQUA_GPRS_GET_APN = 3;
    public static final byte AQUA_GPRS_GET_USR = 4;
    public static final byte AQUA_GPRS_GET_PWD = 5;
    public static final byte GPRS_PARAM_LEN = 33;
    public static final byte OPERATOR_PARAM_LEN = 16;

    // Message decode result codes
    public static final byte AQUA_DECODE_OK = 0;
    /**
     * Each of these is a negative number once held in a Java byte, from -1 for 0xff down to -8 for
     * 0xf8.
     */
    public static final byte AQUA_DECODE_TOO_FEW = (byte)0xff;
    public static final byte AQUA_DECODE_TOO_MANY = (byte)0xfe;
    public static final byte AQUA_DECODE_NO_START = (byte)0xfd;
    public static final byte AQUA_DECODE_CHECKSUM = (byte)0xfc;
    public static final byte AQUA_DECODE_EXCEPTION = (byte)0xfb;
    public static final byte AQUA_DECODE_UNKNOWN = (byte)0xfa;
    public static final byte AQUA_DECODE_ILLEGAL_DATA = (byte)0xf9;
    public static final byte AQUA_DECODE_UNIT_ERR = (byte)0xf8;

    /**
     * Upper bound on a received buffer; LegalCommandCheck rejects anything longer as TOO_MANY.
     */
    public static final short AQUA_MAX_MSG_LEN = 1500;

    public static AquaDate m_MsgDate = new AquaDate();
    public static AquaDate m_MsgSentDate = new AquaDate();

    // Aqua Controller version
    public static final short AMI_MODBUS_MAJOR_VIBE = 32;
    public static final short AMI_MODBUS_MAJOR_BGRASS_VIBE = 38;
    public static final short AMI_MODBUS_MAJOR_BGRASS_VIBE_MODBUS = 39;
    public static final short AMI_MODBUS_MINOR_VER_9 = 9;
    public static final short AMI_MODBUS_MINOR_VER_2 = 2;

    public static final short VER_MAJOR_VAPOR_LCD_GSM = 1;
    public static final short VER_MAJOR_VAPOR_WIFI_GSM = 2;
    public static final short VER_MAJOR_FERT_WIFI_GSM = 3;
    public static final short VER_MAJOR_FERT_LCD_GSM = 6;
    public static final short VER_MAJOR_MTCP_WIFI_GSM = 7;
    public static final short VER_MAJOR_PUMP_WIFI_GSM = 8;
    public static final short VER_MAJOR_VAPOR2_RXTX_GSM = 9;
    public static final short VER_MAJOR_VAPOR_LCD_HE910 = 10;
    public static final short VER_MAJOR_VAPOR_WIFI_HE910 = 12;
    public static final short VER_MAJOR_VAPOR2_WIFI_HE910 = 16;
    public static final short VER_MAJOR_VAPOR2_RXTX_HE910 = 19;
    public static final short VER_MAJOR_VAPOR_LCD_CDMA = 20;
    public static final short VER_MAJOR_LOGGER_BLE_GSM = 31;
    /**
     * Shares the value 6 with VER_MAJOR_FERT_LCD_GSM, so a unit reporting major 6 also makes
     * IsVapor2 true.
     */
    public static final short VER_MAJOR_VAPOR2_WIFI_GSM = 6;
    public static final short VER_MAJOR_VAPOR3_VTB_GSM = 36;
    public static final short VER_MAJOR_MTCP_WIFI_HE910 = 17;
    public static final short VER_MAJOR_MTCP_WIFI_CDMA = 27;
    public static final short VER_MAJOR_VAPOR_WIFI_CDMA = 22;
    public static final short VER_MAJOR_PUMP_WIFI_HE910 = 18;
    public static final short VER_MAJOR_PUMP_WIFI_CDMA = 28;
    public static final short VER_MAJOR_VAPOR2_WIFI_CDMA = 26;
    public static final short VER_MAJOR_FERT_VAPOR2_CDMA = 45;
    public static final short VER_MAJOR_FERT_VAPOR2_GSM = 35;
    public static final short VER_MAJOR_VAPOR2_HAND_GSM = 33;
    public static final short VER_MAJOR_VAPOR2_HAND_HE910 = 53;
    public static final short VER_MAJOR_VAPOR3_HAND_GSM = 37;
    public static final short VER_MAJOR_VAPOR3_HAND_HE910 = 57;
    public static final short VER_MAJOR_VAPOR3_HAND_CDMA = 47;
    public static final short VER_MAJOR_VAPOR2_HAND_CDMA = 43;
    public static final short VER_MAJOR_VAPOR3_BLE_CDMA = 44;
    public static final short VER_MAJOR_VAPOR3_BLE_GSM = 34;
    public static final short VER_MAJOR_VAPOR3_BLE_HE910 = 54;
    public static final short VER_MAJOR_FERT_LCD_HE910 = 14;
    public static final short VER_MAJOR_FERT_WIFI_CDMA = 23;
    public static final short VER_MAJOR_FERT_VAPOR2_HE910 = 15;
    public static final short VER_MAJOR_FERT_WIFI_HE910 = 13;
    public static final short VER_MAJOR_FERT_LCD_CDMA = 25;
    public static final short VER_MAJOR_VAPOR3_VTB_CDMA = 46;
    public static final short VER_MAJOR_VAPOR3_VTB_HE910 = 56;
    public static final short VER_MAJOR_VAPOR2_RXTX_CDMA = 29;
    public static final short VER_MAJOR_LOGGER_BLE_HE910 = 11;
    public static final short VER_MAJOR_LOGGER_BLE_CDMA = 21;

    // Controller Logging Type
    public static final short AMI_VIBE_TOTAL_BYTES = 68;
    public static final byte AMI_VIBE_LOG_TYPE = 1;

    public static final short DXP_VIBE_TOTAL_BYTES = 80;
    public static final byte DXP_VIBE_LOG_TYPE = 2;

    public static final short POINTS_VIBE_TOTAL_BYTES = 412;
    public static final byte POINTS_VIBE_LOG_TYPE = 3;

    /**
     * These reply and state fields are static, so every TCPCommands instance reads and overwrites
     * the same values.
     */
    public static byte m_LastOpcode; // last TCP msg opcode
    public static byte m_LastResult; // last TCP reply result
    public static short m_AquaVerMajor = 1; // Major version of Aqua software
    public static short m_AquaVerMinor = 0; // Minor version of Aqua software
    public static short m_NumPoints = 0;
    public static short m_LastComBytes = 0;

    public static byte m_ValvesMask = 0;
    public static byte m_NewValves = 0;
    public static byte m_Index = 0;
    public static byte m_Operation = 0;
    public static byte m_SpecialReplyOp = 0;
    public static boolean m_BLEhadLogs = false;
    public static int m_BLELogs;
    public static byte m_BLEReplyOp = 0;
    public static byte m_BLEOp = 0;
    public static short m_BLERSSI = 0;
    public static byte m_BLEReplyMsgID = 0;

    public static byte m_ClockReplyOp = 0;
    public static byte m_TCPReplyOp = 0;
    public static byte m_BusConfigIndex = 0;
    public static String m_ReplyStr = "";

    public static OTAPReplyClass m_OTAPReply = null;
    public static ConfigComClass m_ConfigCom = null;
    public static AlertConfigClass m_AlertConfig = null;
    public static StatusReplyClass m_StatusReply = null;
    public static IOConfigClass m_IOConfig = null;
    public static IOStatusClass m_IOStatus = null;
    public static Vapor2_IOConfigClass m_Vapor2_IOConfig = null;
    public static Vapor2_IOStatusClass m_Vapor2_IOStatus = null;
    public static Vapor3_IOConfigClass m_Vapor3_IOConfig = null;
    public static Vapor3_IOStatusClass m_Vapor3_IOStatus = null;
    public static VaporA_IOConfigClass m_VaporA_IOConfig = null;
    public static VaporA_IOStatusClass m_VaporA_IOStatus = null;
    public static BusConfigClass[] m_BusConfig = null;
    public static ModbusTCPConfig m_ModbusTCPConfig = null;
    public static AlertStateClass m_AlertState = null;
    public static PointConfigClass[] m_PointConfig = null;
    public static SetPointConfigReplyClass m_PointCfgReply = null;
    public static PointClass[] m_Point = null;
    public static GSMCarrierClass m_GSMCarrier = null;
    public static GroupsConfigClass m_GroupsConfig = null;
    public static LogGroupClass m_LogGroup = null;
    public static UserChangesClass m_UserChanges = null;

    protected static byte m_ServerMsgID = 0;
    public static FertLogClass[] m_FertLog = null;
    public static ChecksumTemplateClass m_ChecksumTemplate = null;
    public static ChecksumSlaveConfigClass[]  m_ChecksumSlaveConfig = null;

    public static RemoteConfigClass m_RemoteConfig = null;
    public static PressureConfigClass m_PressureConfig = null;
    public static RemoteStatusClass m_RemoteStatus = null;
    public static String m_ExecStr = "";

    public OTAPClass m_OTAP = null;

    final boolean m_LogMsgs = false;

    public boolean m_UseEncryption = false;

    /**
     * The constructor reassigns static fields, so each new instance replaces the dates, point
     * arrays and bus config array seen through earlier ones. The new arrays hold only null slots:
     * AQUA_MAX_POINTS (128) each for points and point configs, and 2 for bus configs.
     */
    public TCPCommands() {
        try {
            TCPCommands.m_MsgDate = new AquaDate();
            TCPCommands.m_MsgSentDate = new AquaDate();
            TCPCommands.m_PointConfig = new PointConfigClass[AQUA_MAX_POINTS];
            TCPCommands.m_Point = new PointClass[AQUA_MAX_POINTS];
            m_BusConfig = new BusConfigClass[2];
        }catch(Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Only the major version is compared, and m_AquaVerMinor plays no part. Unlike the other Is*
     * checks, this one is called on an instance.
     */
    public Boolean IsVaporCDMA() {
        return ( (TCPCommands.m_AquaVerMajor == VER_MAJOR_VAPOR_LCD_CDMA) ||
                (TCPCommands.m_AquaVerMajor == VER_MAJOR_VAPOR_WIFI_CDMA) ||
                (TCPCommands.m_AquaVerMajor == VER_MAJOR_FERT_LCD_CDMA) ||
                (TCPCommands.m_AquaVerMajor == VER_MAJOR_FERT_WIFI_CDMA) ||
                (TCPCommands.m_AquaVerMajor == VER_MAJOR_PUMP_WIFI_CDMA) ||
                (TCPCommands.m_AquaVerMajor == VER_MAJOR_MTCP_WIFI_CDMA) ||
                (TCPCommands.m_AquaVerMajor == VER_MAJOR_VAPOR2_WIFI_CDMA) ||
                (TCPCommands.m_AquaVerMajor == VER_MAJOR_VAPOR2_RXTX_CDMA) ||
                (TCPCommands.m_AquaVerMajor == VER_MAJOR_LOGGER_BLE_CDMA) ||

                (TCPCommands.m_AquaVerMajor == VER_MAJOR_VAPOR3_BLE_CDMA) ||
                (TCPCommands.m_AquaVerMajor == VER_MAJOR_FERT_VAPOR2_CDMA) ||
                (TCPCommands.m_AquaVerMajor == VER_MAJOR_VAPOR2_HAND_CDMA) ||
                (TCPCommands.m_AquaVerMajor == VER_MAJOR_VAPOR3_HAND_CDMA) ||
                (TCPCommands.m_AquaVerMajor == VER_MAJOR_VAPOR3_VTB_CDMA)
        );
    }


    public static Boolean IsVapor2() {
        return ( (TCPCommands.m_AquaVerMajor == VER_MAJOR_VAPOR2_WIFI_HE910) ||
                (TCPCommands.m_AquaVerMajor == VER_MAJOR_VAPOR2_WIFI_GSM) ||
                (TCPCommands.m_AquaVerMajor == VER_MAJOR_VAPOR2_WIFI_CDMA) ||
                (TCPCommands.m_AquaVerMajor == VER_MAJOR_VAPOR2_RXTX_HE910) ||
                (TCPCommands.m_AquaVerMajor == VER_MAJOR_VAPOR2_RXTX_CDMA) ||
                (TCPCommands.m_AquaVerMajor == VER_MAJOR_VAPOR2_RXTX_GSM) ||
                (TCPCommands.m_AquaVerMajor == VER_MAJOR_FERT_VAPOR2_HE910) ||
                (TCPCommands.m_AquaVerMajor == VER_MAJOR_FERT_VAPOR2_CDMA) ||
                (TCPCommands.m_AquaVerMajor == VER_MAJOR_FERT_VAPOR2_GSM) ||
                (TCPCommands.m_AquaVerMajor == VER_MAJOR_VAPOR2_HAND_HE910) ||
                (TCPCommands.m_AquaVerMajor == VER_MAJOR_VAPOR2_HAND_CDMA) ||
                (TCPCommands.m_AquaVerMajor == VER_MAJOR_VAPOR2_HAND_GSM)
        );
    }


    /**
     * Besides the VAPOR3 majors, the Modbus majors 32, 38 and 39 also count as Vapor3.
     */
    public static Boolean IsVapor3() {
        return ( (TCPCommands.m_AquaVerMajor == AMI_MODBUS_MAJOR_VIBE) ||
                (TCPCommands.m_AquaVerMajor == AMI_MODBUS_MAJOR_BGRASS_VIBE) ||
                (TCPCommands.m_AquaVerMajor == AMI_MODBUS_MAJOR_BGRASS_VIBE_MODBUS) ||
                (TCPCommands.m_AquaVerMajor == VER_MAJOR_VAPOR3_BLE_CDMA) ||
                (TCPCommands.m_AquaVerMajor == VER_MAJOR_VAPOR3_BLE_GSM) ||
                (TCPCommands.m_AquaVerMajor == VER_MAJOR_VAPOR3_BLE_HE910) ||
                (TCPCommands.m_AquaVerMajor == VER_MAJOR_VAPOR3_VTB_HE910) ||
                (TCPCommands.m_AquaVerMajor == VER_MAJOR_VAPOR3_VTB_CDMA) ||
                (TCPCommands.m_AquaVerMajor == VER_MAJOR_VAPOR3_VTB_GSM) ||
                (TCPCommands.m_AquaVerMajor == VER_MAJOR_VAPOR3_HAND_HE910) ||
                (TCPCommands.m_AquaVerMajor == VER_MAJOR_VAPOR3_HAND_CDMA) ||
                (TCPCommands.m_AquaVerMajor == VER_MAJOR_VAPOR3_HAND_GSM)
        );
    }


    public static Boolean IsVaporA() {
        return ( (TCPCommands.m_AquaVerMajor == VER_MAJOR_LOGGER_BLE_HE910) ||
                (TCPCommands.m_AquaVerMajor == VER_MAJOR_LOGGER_BLE_CDMA) ||
                (TCPCommands.m_AquaVerMajor == VER_MAJOR_LOGGER_BLE_GSM)
        );
    }


    // True once the whole message announced by its length bytes has arrived
    public boolean MsgBytesReceived(byte[] ptrMsg, int MsgLen) {
        boolean ret = false;
        try {
            // Nothing is decided until a full header of AQUA_MSG_DATA_POS (14) bytes is present.
            // This also keeps the reads at positions 5 and 6 inside the received part.
            if (MsgLen >= AQUA_MSG_DATA_POS) {
                short lsb = byteToPositiveShort(ptrMsg[AQUA_MSG_MSG_LEN_LSB_POS]);
                // The length is stored low byte first, at positions 5 and 6. For example, 0x2C
                // then 0x01 gives 0x012C = 300. It is the size of the whole message, so the test
                // below compares it with every byte received so far.
                int i = (byteToPositiveShort(ptrMsg[AQUA_MSG_MSG_LEN_MSB_POS]) << 8) | lsb;
                if (MsgLen >= i)
                    ret = true;
            }
        } catch (Exception e) {
            // A buffer shorter than MsgLen, or a null one, lands here and reports false, the same
            // as a message still arriving. Only m_ExecStr shows the difference, and m_ReplyStr is
            // left untouched.
            m_ExecStr = e.getMessage();
        }
        return ret;
    }


    // Returns the message size on success, or a negative AQUA_DECODE_* code
    public int LegalCommandCheck(byte[] ptrMsg, int MsgLen) {
        try {
            // The order of the checks decides which code is reported. A short buffer is TOO_FEW
            // before the start byte is looked at, and a wrong start byte reports NO_START even
            // when the buffer is also over AQUA_MAX_MSG_LEN.
            if (MsgLen < AQUA_MSG_DATA_POS) {
                m_ReplyStr = "not enough bytes error!";
                // The byte codes widen to negative ints: 0xff becomes -1, 0xfe -2, 0xfd -3, 0xfc
                // -4 and 0xfb -5. So they never collide with a positive message size.
                return AQUA_DECODE_TOO_FEW;
            } else if (ptrMsg[AQUA_MSG_SOH_POS] != AQUA_START_MSG) {
                m_ReplyStr = "no SOH error!";
                return AQUA_DECODE_NO_START;
            } else if (MsgLen > AQUA_MAX_MSG_LEN) {
                m_ReplyStr = "too many bytes error!";
                return AQUA_DECODE_TOO_MANY;
            } else {
                // cmd_chksum is given the announced MsgSize, not MsgLen, and only a result of 0
                // passes. The announced size is what is returned on success.
                short MsgSize = twoBytesToShort(ptrMsg, AQUA_MSG_MSG_LEN_LSB_POS);
                int chksum = cmd_chksum(ptrMsg, MsgSize);

                if (chksum != 0) {
                    m_ReplyStr = "checksum error!";
                    return AQUA_DECODE_CHECKSUM;
                } else {
                    return MsgSize;
                }
            }
        } catch (Exception e) {
            m_ReplyStr = e.getMessage();
            // getMessage can return null, so m_ReplyStr may be null after this path.
            return AQUA_DECODE_EXCEPTION;
        }
    }


    /**
     * Copies the first MsgSize bytes into an array and hands them to the array overload; list
     * entries past MsgSize are ignored. None of these are caught here: a list shorter than MsgSize
     * throws IndexOutOfBoundsException, a null element throws NullPointerException on unboxing,
     * and a negative MsgSize throws NegativeArraySizeException.
     */
    static public  byte DecodeCommand(ArrayList<Byte> ptrMsgArray, int MsgSize) {
        byte[] ptr = new byte[MsgSize];
        for (int i=0; i<ptr.length; i++) {
            ptr[i] = ptrMsgArray.get(i);
        }
        return DecodeCommand(ptr, MsgSize);
    }
}
