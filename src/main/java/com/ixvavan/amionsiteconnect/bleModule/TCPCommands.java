/*
 * Encodes and decodes the framed binary messages exchanged with a controller, and keeps every
 * decoded value in static fields that the rest of the program reads afterwards. MsgBytesReceived
 * tells whether a whole frame has arrived and LegalCommandCheck validates one. DecodeCommand
 * repeats those checks, records the header's message number and date, and dispatches on the opcode
 * byte to a Parse method or an inline case. The Send methods write a payload and then call
 * add_chksum, which stamps the start byte, device ID, send date, length and XOR checksum. Builders
 * copy m_ServerMsgID, which only DecodeCommand sets, so a frame built after a decode echoes that
 * frame's message number. Several layouts depend on the firmware version that ParseStatus stores,
 * so a status reply should be decoded before IO or com config is read or written.
 */
package com.ixvavan.amionsiteconnect.bleModule;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Parses device replies into shared static objects that callers read after a 0 return. Every field
 * is read at a fixed offset, so the order of reads must match the reply layout byte for byte.
 *
 * Static parsers for device replies. Each reads a fixed layout from AQUA_MSG_DATA_POS, stores the
 * fields in these statics and returns 0 on success, -5 when a read throws (message kept in
 * m_ReplyStr), or -1 when the bytes consumed run past size.
 *
 * The parsers read frames whose payload starts at AQUA_MSG_DATA_POS and store the results in
 * shared static fields. Each call replaces what the previous reply left there.
 *
 * Builds outgoing command frames into a byte array. Every frame puts m_ServerMsgID at index 7 and
 * a one-byte command code at index 13, then writes the payload from AQUA_MSG_DATA_POS. Each frame
 * ends with add_chksum, and the position it returns is what the builders return. All other header
 * bytes are left as the caller's buffer holds them.
 *
 * Builds outgoing frames in one shared layout. Byte 7 holds m_ServerMsgID, byte 13 holds the
 * command code, and the payload starts at AQUA_MSG_DATA_POS (14). Multi-byte fields go low byte
 * first. The static config fields must be set before the matching Send call. Any exception, such
 * as a null config or a buffer that is too short, is caught, its message is left in m_ExecStr, and
 * the call returns -1, or null for the methods that return an array.
 *
 * Builders for the point, group, GSM carrier and acknowledgement messages,
 * plus the helpers that pack and unpack bytes, bits, floats, strings and dates.
 */
public class TCPCommands {
    public static final String TCPCommands_DATE = "26-Nov-2018";
    public static final short TCPCommands_VER = 13;
    /**
     * Written low byte first into header bytes 1 to 4 of every frame that add_chksum finishes.
     * Changing it affects frames built afterwards, not frames already in a buffer.
     */
    public static int m_DeviceID = 50;

    /**
     * The three GPRS strings are overwritten by ParseGetAPN, ParseGetUSR and ParseGetPWD and sent
     * by SendGPRSParam padded to GPRS_PARAM_LEN bytes. Each one must be non-null before its set
     * command is built, or the builder returns -1.
     */
    public static String m_USR;
    public static String m_PWD;
    public static String m_APN;

    public static final byte AQUA_SECURITY1 = 90;
    protected static final byte AQUA_SECURITY0 = (byte)0xAF;
    /**
     * Both security bytes combined, with AQUA_SECURITY1 as the high byte. The & 0xFF keeps the
     * negative byte AQUA_SECURITY0 from sign-extending into the high byte. The reset and
     * re-register commands send the word low byte first.
     */
    protected static final short AQUA_SECURITY_WORD = (AQUA_SECURITY1 << 8) + (AQUA_SECURITY0 & 0xFF);
    /**
     * Size of the m_PointConfig and m_Point tables the constructor allocates. SendSetPoints and
     * SendGetPoints clamp point ranges against the literal 128, which equals this value.
     */
    public static final short AQUA_MAX_POINTS = 128;

    /**
     * Checked at byte 0 by LegalCommandCheck and DecodeCommand, and written there by add_chksum as
     * the character '+'.
     */
    public static final byte AQUA_START_MSG = 43; // '+'

    /**
     * Codes for the low nibble of a point's DataType. The parsers group them by value size: 1 and
     * 6 take one byte, 2, 3 and 8 take two, 4, 7 and 9 take four, and 5 is a four-byte float. Type
     * 0 makes ParseAlertData and ParseStatusAll return -7.
     */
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
    /**
     * Device ID bytes, low byte first. add_chksum writes them through the literal indexes 1 to 4
     * rather than through these names.
     */
    protected static final int AQUA_MSG_DEVICEID1_POS = 1;
    protected static final int AQUA_MSG_DEVICEID2_POS = 2;
    protected static final int AQUA_MSG_DEVICEID3_POS = 3;
    protected static final int AQUA_MSG_DEVICEID4_POS = 4;
    /**
     * Unlike the other header positions, these two are not final. add_chksum writes the length
     * through them, and MsgBytesReceived and LegalCommandCheck read it from them, so moving one
     * moves both sides.
     */
    public static int AQUA_MSG_MSG_LEN_LSB_POS = 5;
    public static int AQUA_MSG_MSG_LEN_MSB_POS = 6;
    /**
     * DecodeCommand copies this byte into m_ServerMsgID, and every builder writes m_ServerMsgID
     * back to the same position.
     */
    public static final int AQUA_MSG_MSG_NUM_POS = 7;
    /**
     * Date bytes: DecodeCommand reads them into m_MsgDate, and add_chksum writes m_MsgSentDate
     * into the literal indexes 8 to 12.
     */
    protected static final int AQUA_MSG_DATE_POS = 8;
    protected static final int AQUA_MSG_MONTH_POS = 9;
    protected static final int AQUA_MSG_YEAR_POS = 10;
    protected static final int AQUA_MSG_HOUR_POS = 11;
    protected static final int AQUA_MSG_MIN_POS = 12;
    /**
     * DecodeCommand switches on this byte. Builders write their opcode here before add_chksum
     * runs.
     */
    public static final int AQUA_MSG_OPCODE_POS = 13;
    /**
     * Also serves as the minimum header length, since both MsgBytesReceived and LegalCommandCheck
     * require at least this many bytes.
     *
     * Offset of the first byte after the opcode. Every case starts reading here.
     *
     * Message data starts in this position
     *
     * Payload offset shared by every parser; in most replies the byte here is the device result
     * code.
     *
     * The payload starts here. The header holds the message ID at 7 and the opcode at 13.
     *
     * Not final. Every builder reads it at call time, so changing it moves the payload start for
     * all commands at once.
     *
     * Frame layout: byte 0 is '+', bytes 1-4 hold the device ID low byte first, and bytes 5-6 hold
     * the length. Byte 7 is the message ID, bytes 8-12 hold day, month, year, hour and minute,
     * byte 13 is the command letter, and data follows.
     */
    public static int AQUA_MSG_DATA_POS = 14;

    // Message opcodes
    public static final byte AQUA_OPCODE_SERVERALERT = (byte)'A'; // 65
    /**
     * Many upper-case codes set a value and their lower-case partners get it, for example B and b,
     * C and c, D and d. DecodeCommand switches on the same characters, mostly as char literals
     * rather than these names.
     */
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
    /**
     * Digit opcodes. SendResetRTUCmd and SendReRegisterRTUCmd follow '0' and '2' with the two
     * security bytes.
     */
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
    /**
     * '@' frames are decoded by ParseTCPReply. SendTCPReply builds them with a one-byte message ID
     * payload.
     */
    public static final byte AQUA_OPCODE_TCP_SERVER = (byte)'@'; // 64, TCP Server message
    /**
     * Opcodes above 127 become negative when cast to byte. DecodeCommand's cases apply the same
     * (byte) casts, so the comparisons still match.
     */
    public static final byte AQUA_OPCODE_GET_PRESS_CONFIG = (byte)221; // 0xDD

    public static final byte AQUA_OPCODE_BLE_MSG = (byte)0xFE; // 254, message for BLE devices

    public static final byte AQUA_OPCODE_GET_BANNER_REMOTE_CONFIG = (byte)0xC9; // 201, get Banner Remote Config
    public static final byte AQUA_OPCODE_GET_BANNER_REMOTE_STATUS = (byte)0xCA; // 202, get Banner Remote Status
    public static final byte AQUA_OPCODE_SET_BANNER_REMOTE_CONFIG = (byte)0xC8; // 200, set Banner Remote Config
    public static final byte AQUA_OPCODE_BANNER_REMOTE_SW_OUTPUTS = (byte)0xCB; // 203, set Banner Remote Outputs
    public static final byte AQUA_OPCODE_SET_PRESS_CONFIG = (byte)0xDC; // 220, set Pressure Config
    /**
     * '-' replies are decoded by ParseGSMCarriers, and SendGSMCarrier builds the matching request.
     */
    public static final byte AQUA_OPCODE_GSM_CARRIER = (byte)0x2D; // 45, GSM carrier

    /**
     * Operation values of an '@' reply. ParseTCPReply treats exactly these two as success.
     */
    public static final byte AQUA_OPER_ID_VALID = 0x01;
    public static final byte AQUA_OPER_SEND_KA = 0x04;
    /**
     * Per-message point limits. SendSetPoints and SendGetPoints clamp their counts to the literal
     * 26, which equals AQUA_MAX_CONFIG_MSG_POINTS.
     */
    public static final byte AQUA_MAX_CONFIG_MSG_POINTS = 26;
    public static final byte AQUA_MAX_WR_DATA_MSG_POINTS = 40;
    public static final byte AQUA_MAX_RD_DATA_MSG_POINTS = 70;

    // BLE operations
    public static final byte AMI_BLE_STOP_RSSI = 0;
    /**
     * BLE sub-operation codes. They are sent as the first payload byte of an AQUA_OPCODE_BLE_MSG
     * frame and come back in m_BLEReplyOp. SendBLE_Msg adds a value byte only for ACK_LOG_SENSOR,
     * ACK_LOG_OFFLINE, RQT_RSSI and RESET_RTU.
     */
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
    /**
     * param_type values for SendGPRSParam. Values 0 to 2 send a string and 3 to 5 only request
     * one. Any other value makes the builder return 0 without a checksum.
     */
    public static final byte AQUA_GPRS_SET_USR = 1;
    public static final byte AQUA_GPRS_SET_PWD = 2;
    public static final byte AQUA_GPRS_GET_APN = 3;
    public static final byte AQUA_GPRS_GET_USR = 4;
    public static final byte AQUA_GPRS_GET_PWD = 5;
    /**
     * Fixed width of the APN, user and password fields. StringToBytes pads to this width with
     * spaces, and BytesToString cuts at the first NUL and trims.
     */
    public static final byte GPRS_PARAM_LEN = 33;
    /**
     * Width of the operator name that ends a status reply.
     */
    public static final byte OPERATOR_PARAM_LEN = 16;

    // Message decode result codes
    public static final byte AQUA_DECODE_OK = 0;
    /**
     * As bytes these codes are negative: 0xff is -1, 0xfe -2, 0xfd -3, 0xfc -4, 0xfb -5, 0xfa -6,
     * 0xf9 -7 and 0xf8 -8. DecodeCommand and the parsers return the same numbers as literals, so
     * -7 means AQUA_DECODE_ILLEGAL_DATA and -8 means AQUA_DECODE_UNIT_ERR.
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
     * Upper bound checked by LegalCommandCheck and DecodeCommand. The 16-bit length field could
     * announce more than this.
     */
    public static final short AQUA_MAX_MSG_LEN = 1500;

    /**
     * Filled from header bytes 8 to 12 each time DecodeCommand accepts a frame. The constructor
     * replaces both date objects with fresh ones.
     */
    public static AquaDate m_MsgDate = new AquaDate();
    /**
     * Rewritten from the local clock by add_chksum each time a frame is finished, then copied into
     * bytes 8 to 12 of that frame.
     */
    public static AquaDate m_MsgSentDate = new AquaDate();

    // Aqua Controller version
    public static final short AMI_MODBUS_MAJOR_VIBE = 32;
    /**
     * IsVapor3 checks these major versions together with the VAPOR3 families.
     */
    public static final short AMI_MODBUS_MAJOR_BGRASS_VIBE = 38;
    public static final short AMI_MODBUS_MAJOR_BGRASS_VIBE_MODBUS = 39;
    public static final short AMI_MODBUS_MINOR_VER_9 = 9;
    public static final short AMI_MODBUS_MINOR_VER_2 = 2;

    /**
     * Major firmware versions as ParseStatus stores them in m_AquaVerMajor. IsVapor2, IsVapor3,
     * IsVaporA and IsVaporCDMA test against lists of these values. The IO config and IO status
     * layouts follow the first family that matches.
     */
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
     * Has the same value as VER_MAJOR_FERT_LCD_GSM, so a major version of 6 satisfies IsVapor2
     * under either name.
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
    /**
     * Sizes and type codes of BLE sensor log records. ParseBLE_msg copies 80 bytes for log type 2,
     * 412 for type 3 and 68 for any other type, which match these totals.
     */
    public static final byte AMI_VIBE_LOG_TYPE = 1;

    public static final short DXP_VIBE_TOTAL_BYTES = 80;
    public static final byte DXP_VIBE_LOG_TYPE = 2;

    public static final short POINTS_VIBE_TOTAL_BYTES = 412;
    public static final byte POINTS_VIBE_LOG_TYPE = 3;

    /**
     * Opcode of the last frame that passed DecodeCommand's checks. A frame rejected for its
     * length, start byte or checksum leaves the previous value.
     */
    public static byte m_LastOpcode; // last TCP msg opcode
    /**
     * Result code of the last reply
     */
    public static byte m_LastResult; // last TCP reply result
    /**
     * The major version starts at 1, which none of the IsVapor lists contain. Until ParseStatus
     * stores the real version, the IO parsers and builders use the base layout, and the com config
     * code leaves out the fields that need minor version 9.
     */
    public static short m_AquaVerMajor = 1; // Major version of Aqua software
    public static short m_AquaVerMinor = 0; // Minor version of Aqua software
    /**
     * Point count from the last write-points, read-points, status-all or alert-data reply.
     */
    public static short m_NumPoints = 0;
    /**
     * Length passed to the last DecodeCommand call. It is stored before any check, so rejected
     * frames update it too.
     */
    public static short m_LastComBytes = 0;

    /**
     * Filled by a 0xCB reply: m_NewValves from the byte after the result and m_ValvesMask from the
     * byte after that.
     */
    public static byte m_ValvesMask = 0;
    public static byte m_NewValves = 0;
    /**
     * Template index echoed by a 'K' reply.
     */
    public static byte m_Index = 0;
    /**
     * Operation byte of the last GSM carrier reply. ParseGSMCarriers reads carrier codes only when
     * it is 0.
     */
    public static byte m_Operation = 0;
    /**
     * Operation echoed by an 'O' reply.
     */
    public static byte m_SpecialReplyOp = 0;
    /**
     * ParseBLE_msg sets the flag from the record count of a sensor-log reply. m_BLELogs is
     * incremented once per record and nothing in this class resets it, so it counts records across
     * replies.
     */
    public static boolean m_BLEhadLogs = false;
    public static int m_BLELogs;
    /**
     * Replaced with a new array by each offline-log reply that announces registers and by each
     * sensor-log reply that has records.
     */
    public static LogPointRd[] m_BLERegLog = null;
    public static SensorLog[] m_BLESensorLog = null;
    /**
     * m_BLEReplyOp is the sub-operation of the last BLE reply. m_BLEOp is the sub-operation last
     * passed to SendBLE_Msg.
     */
    public static byte m_BLEReplyOp = 0;
    public static byte m_BLEOp = 0;
    /**
     * Signal value from a BLE RSSI reply, read as 0 to 255.
     */
    public static short m_BLERSSI = 0;
    /**
     * Header message number of the last BLE log reply that had a zero result.
     */
    public static byte m_BLEReplyMsgID = 0;

    /**
     * Operation byte echoed by a 'T' reply.
     */
    public static byte m_ClockReplyOp = 0;
    /**
     * Operation byte of the last '@' frame.
     */
    public static byte m_TCPReplyOp = 0;
    /**
     * Bus index from the last bus-config reply. Only 0 and 1 pass the check in ParseGetBusConfig.
     */
    public static byte m_BusConfigIndex = 0;
    /**
     * description of the last decoded reply or error
     *
     * Holds the exception message whenever a parser returns -5.
     */
    public static String m_ReplyStr = "";

    /**
     * Reply holders. Most parsers create their holder on first use and then overwrite it in place,
     * so a caller that keeps a reference sees later replies change it. The alert-state parser, the
     * point parsers and the fert-log parser allocate new objects instead.
     */
    public static OTAPReplyClass m_OTAPReply = null;
    public static ConfigComClass m_ConfigCom = null;
    public static AlertConfigClass m_AlertConfig = null;
    public static StatusReplyClass m_StatusReply = null;
    public static IOConfigClass m_IOConfig = null;
    public static IOStatusClass m_IOStatus = null;
    /**
     * One IO config and IO status pair per model family. ParseGetIOConfig and ParseGetIOStatus
     * fill only the pair chosen by the current major version, and SendSetIOConfig reads the config
     * of that same family.
     */
    public static Vapor2_IOConfigClass m_Vapor2_IOConfig = null;
    public static Vapor2_IOStatusClass m_Vapor2_IOStatus = null;
    public static Vapor3_IOConfigClass m_Vapor3_IOConfig = null;
    public static Vapor3_IOStatusClass m_Vapor3_IOStatus = null;
    public static VaporA_IOConfigClass m_VaporA_IOConfig = null;
    public static VaporA_IOStatusClass m_VaporA_IOStatus = null;
    /**
     * Two entries, allocated by the constructor and indexed by bus number in ParseGetBusConfig and
     * SendSetBusConfig.
     */
    public static BusConfigClass[] m_BusConfig = null;
    public static ModbusTCPConfig m_ModbusTCPConfig = null;
    public static AlertStateClass m_AlertState = null;
    /**
     * Indexed by point number. ParseGetPoints replaces entries, SendSetPoints reads them, and
     * ParseAlertData and ParseStatusAll update their current values.
     */
    public static PointConfigClass[] m_PointConfig = null;
    /**
     * Shared by set-points and get-points replies, so whichever was decoded last defines its
     * contents.
     */
    public static SetPointConfigReplyClass m_PointCfgReply = null;
    /**
     * ParseRdPoints fills it from index 0, and SendWrPoints and SendRdPoints send its first
     * entries.
     */
    public static PointClass[] m_Point = null;
    /**
     * all commands arguments
     */
    public static GSMCarrierClass m_GSMCarrier = null;
    /**
     * Filled by a 'g' reply and sent by SendSetGroups.
     */
    public static GroupsConfigClass m_GroupsConfig = null;
    /**
     * Holds the last 'f' group data frame, including its header message number.
     */
    public static LogGroupClass m_LogGroup = null;
    /**
     * Filled by a '_' reply. Its UserChange array length sets how many bytes are read and sent.
     */
    public static UserChangesClass m_UserChanges = null;

    /**
     * Only DecodeCommand sets it, from the last frame it accepted, and it starts at 0. Frames
     * built before any decode carry 0, and an acknowledgement carries the number of the frame
     * decoded just before it.
     */
    protected static byte m_ServerMsgID = 0;
    /**
     * Replaced by a new array on every fert-log reply that holds at least one log.
     */
    public static FertLogClass[] m_FertLog = null;
    /**
     * Filled by 'k' and 'q' replies and read by SendSetChecksumTemplate and SendSetChecksumSlaves.
     */
    public static ChecksumTemplateClass m_ChecksumTemplate = null;
    public static ChecksumSlaveConfigClass[]  m_ChecksumSlaveConfig = null;

    /**
     * m_RemoteConfig and m_RemoteStatus come from 0xC9 and 0xCA replies. The major version in the
     * status decides which optional block a config reply is read with.
     */
    public static RemoteConfigClass m_RemoteConfig = null;
    /**
     * Filled by a 0xDD reply.
     */
    public static PressureConfigClass m_PressureConfig = null;
    public static RemoteStatusClass m_RemoteStatus = null;
    /**
     * Shared by all builders. It holds the message of the last caught exception and is not cleared
     * on success, so stale text can remain after a good call. getMessage() may return null.
     *
     * Holds the message of the last exception caught by a Send method.
     */
    public static String m_ExecStr = "";

    /**
     * Held per instance rather than statically. SendAquaModemOTAP reads it, so it must be assigned
     * before that call.
     */
    public OTAPClass m_OTAP = null;

    final boolean m_LogMsgs = false;

    public boolean m_UseEncryption = false;

    /**
     * Each new instance replaces the shared dates and the point and bus tables, so values parsed
     * before another instance is created are dropped. ParseGetBusConfig, ParseGetPoints and the
     * point-value parsers index these arrays, so an instance must exist before such replies are
     * decoded.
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
     * True when m_AquaVerMajor is one of the CDMA families. Unlike the other family checks this is
     * an instance method, but it reads the same static version, so every instance gives the same
     * result.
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


    /**
     * True for the Vapor2 families, including the FERT_VAPOR2 and HAND variants. The IO parsers
     * test this after IsVaporA and IsVapor3.
     */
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
     * Besides the VAPOR3 families, this also matches the AMI_MODBUS major versions 32, 38 and 39.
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


    /**
     * True only for the three LOGGER_BLE major versions 11, 21 and 31. The IO parsers and
     * SendSetIOConfig test this family first.
     */
    public static Boolean IsVaporA() {
        return ( (TCPCommands.m_AquaVerMajor == VER_MAJOR_LOGGER_BLE_HE910) ||
                (TCPCommands.m_AquaVerMajor == VER_MAJOR_LOGGER_BLE_CDMA) ||
                (TCPCommands.m_AquaVerMajor == VER_MAJOR_LOGGER_BLE_GSM)
        );
    }


    // True once the whole message announced by its length bytes has arrived
    public boolean MsgBytesReceived(byte[] ptrMsg, int MsgLen) {
        // Stays false until at least AQUA_MSG_DATA_POS bytes are present, then compares MsgLen
        // with the length the header announces. Example: bytes 5 and 6 of 0x46 and 0x00 announce
        // 70, so the result turns true once MsgLen reaches 70.
        boolean ret = false;
        try {
            if (MsgLen >= AQUA_MSG_DATA_POS) {
                short lsb = byteToPositiveShort(ptrMsg[AQUA_MSG_MSG_LEN_LSB_POS]);
                // The length is stored low byte first. byteToPositiveShort keeps a byte such as
                // 0xC8 at 200 instead of -56 before it is shifted or combined.
                int i = (byteToPositiveShort(ptrMsg[AQUA_MSG_MSG_LEN_MSB_POS]) << 8) | lsb;
                if (MsgLen >= i)
                    ret = true;
            }
        } catch (Exception e) {
            // Reached when reading a header byte throws. The result then stays false.
            m_ExecStr = e.getMessage();
        }
        return ret;
    }


    // Returns the message size on success, or a negative AQUA_DECODE_* code
    public int LegalCommandCheck(byte[] ptrMsg, int MsgLen) {
        try {
            // The checks run in a fixed order, so a short frame reports TOO_FEW even when its
            // start byte is also wrong.
            if (MsgLen < AQUA_MSG_DATA_POS) {
                m_ReplyStr = "not enough bytes error!";
                return AQUA_DECODE_TOO_FEW;
            } else if (ptrMsg[AQUA_MSG_SOH_POS] != AQUA_START_MSG) {
                m_ReplyStr = "no SOH error!";
                return AQUA_DECODE_NO_START;
            } else if (MsgLen > AQUA_MAX_MSG_LEN) {
                m_ReplyStr = "too many bytes error!";
                return AQUA_DECODE_TOO_MANY;
            } else {
                // The checksum covers the announced size, not MsgLen, so bytes after the frame in
                // the buffer are ignored. An announced size larger than the buffer throws and
                // returns AQUA_DECODE_EXCEPTION.
                short MsgSize = twoBytesToShort(ptrMsg, AQUA_MSG_MSG_LEN_LSB_POS);
                int chksum = cmd_chksum(ptrMsg, MsgSize);

                if (chksum != 0) {
                    m_ReplyStr = "checksum error!";
                    return AQUA_DECODE_CHECKSUM;
                } else {
                    // The returned size is the exact frame length that DecodeCommand needs as its
                    // len.
                    return MsgSize;
                }
            }
        } catch (Exception e) {
            m_ReplyStr = e.getMessage();
            return AQUA_DECODE_EXCEPTION;
        }
    }


    /**
     * Copies the first MsgSize list elements into an array before decoding. The copy is outside
     * any try, so a list shorter than MsgSize throws to the caller instead of producing an error
     * code.
     */
    static public  byte DecodeCommand(ArrayList<Byte> ptrMsgArray, int MsgSize) {
        byte[] ptr = new byte[MsgSize];
        for (int i=0; i<ptr.length; i++) {
            ptr[i] = ptrMsgArray.get(i);
        }
        return DecodeCommand(ptr, MsgSize);
    }
	        
   ///////////////////////////////////////////////////////////////////////////////
   // DecodeCommand()
   // Scans a message, and extracts parameters accordingly.
   //
   // Returns: 0 if OK, a negative error code otherwise, or the result of the parser for the opcode.
   ///////////////////////////////////////////////////////////////////////////////
   public static byte DecodeCommand( byte[] buf, int len )
   {
   	   int i;       	
   	   // Stored before validation, so a rejected frame still updates m_LastComBytes.
   	   m_LastComBytes = (short) len;
       
   	   try
   	   {
	   	   // The literal codes match the AQUA_DECODE_* constants: -1 too few, -3 no start, -2 too
	   	   // many, -4 checksum.
	   	   if (len < (AQUA_MSG_DATA_POS + 0)) // cmd byte is earliest
	   	   {
	   	   	   m_ReplyStr = "not enough bytes error!";
	   		   return -1;
	   	   }
	   	   // start of header
	   	   if( buf[AQUA_MSG_SOH_POS] != AQUA_START_MSG ) 
	   	   { m_ReplyStr = "no SOH error!"; return -3; }
	   	   
	   	   
	   	   if( len > AQUA_MAX_MSG_LEN )
	   	   { m_ReplyStr = "too many bytes error!";return -2; }
	   	   
	   	   // len must be the exact frame length, because cmd_chksum compares the XOR of the first
	   	   // len-1 bytes with byte len-1. A buffer passed with extra trailing bytes fails here.
	   	   if( cmd_chksum( buf,  len) != 0)
	   	   { m_ReplyStr = "checksum error!"; return -4; }

	       // Header fields are stored before the opcode is examined, so even a frame with an
	       // unknown opcode changes m_ServerMsgID and m_MsgDate.
	       m_ServerMsgID = buf[AQUA_MSG_MSG_NUM_POS];
		   m_MsgDate.date = buf[AQUA_MSG_DATE_POS];
		   m_MsgDate.month = buf[AQUA_MSG_MONTH_POS];
		   m_MsgDate.year = buf[AQUA_MSG_YEAR_POS];
		   m_MsgDate.hours = buf[AQUA_MSG_HOUR_POS];
		   m_MsgDate.minutes = buf[AQUA_MSG_MIN_POS];
		   m_LastOpcode = buf[AQUA_MSG_OPCODE_POS];
		   
	       // i advances only in the cases handled inline. The i > len test after the switch
	       // applies to cases that break, not to those that return a parser's result.
	       i = AQUA_MSG_DATA_POS + 0; // cmd byte is earliest
	       
	       switch(m_LastOpcode)
	       {
			   // 0xCA remote status. After the result byte come 8 version bytes, two flow and
			   // total pairs of 4 bytes each, six 2-byte analog inputs, the battery, a flag word
			   // and a valve word: 42 bytes in all.
			   case (byte) 0xCA:
	               m_ReplyStr = "RemoteStatusReply!";
	               
	               m_LastResult = buf[i++];
	               // Only a zero result carries data. Otherwise m_RemoteStatus keeps the values of
	               // the previous reply.
	               if(m_LastResult == 0)
	               {
	            	   if(m_RemoteStatus == null)
	            	   {
	            		   m_RemoteStatus = new RemoteStatusClass();
	            	   }
	            	   
	            	   // The AQUA_VERSION_MAJOR stored here decides which optional block the next
	            	   // 0xC9 reply is read with.
	            	   m_RemoteStatus.AQUA_VERSION_MAJOR = byteToPositiveShort(buf[i++]);
	            	   m_RemoteStatus.AQUA_VERSION_MINOR = byteToPositiveShort(buf[i++]);
	            	   
	            	   m_RemoteStatus.wRevision_major_ver = byteToPositiveShort(buf[i++]);
	            	   m_RemoteStatus.wRevision_minor_ver = byteToPositiveShort(buf[i++]);
	            	   
	            	   m_RemoteStatus.wBoard_major_ver = byteToPositiveShort(buf[i++]);
	            	   m_RemoteStatus.wBoard_minor_ver = byteToPositiveShort(buf[i++]);
	            	   
	            	   m_RemoteStatus.wHW_major_ver = byteToPositiveShort(buf[i++]);
	            	   m_RemoteStatus.wHW_minor_ver = byteToPositiveShort(buf[i++]);
	            	   
	            	   // Flows are IEEE floats. Totals go through FourBytesToIntNormal, which
	            	   // gives the same low-byte-first integer as FourBytesToInt.
	            	   m_RemoteStatus.fm_flow[0] = FourBytesToFloat(buf,i);
	            	   i += 4;
	            	   m_RemoteStatus.fm_accum[0] = FourBytesToIntNormal(buf,i);
	            	   i += 4;
	
	            	   m_RemoteStatus.fm_flow[1] = FourBytesToFloat(buf,i);
	            	   i += 4;
	            	   m_RemoteStatus.fm_accum[1] = FourBytesToIntNormal(buf,i);
	            	   i += 4;
	            	   
	            	   for(byte a = 0; a < 6; ++a)
	            	   {
	            		   m_RemoteStatus.ana_inputs[a] = twoBytesToShort(buf, i);
	            		   i += 2;	            		   
	            	   }
	            	   
	            	   m_RemoteStatus.battery = twoBytesToShort(buf, i);
	            	   i += 2;
	            	   
	            	   // Worked example: a flag word of 0x80C1 gives shorts 1 from the low six
	            	   // bits and sets bSensor (0x40), bLoBat (0x80) and bReset (0x8000). The
	            	   // other flags are false. Bits 0x0400 to 0x1000 are not read.
	            	   short shorts_flags = twoBytesToShort(buf, i);
	            	   i += 2;	            	   
	            	   m_RemoteStatus.shorts = (short)(shorts_flags & 0x0003F);
	            	   m_RemoteStatus.bSensor = (shorts_flags & 0x0040) != 0;
	            	   m_RemoteStatus.bLoBat = (shorts_flags & 0x0080) != 0;
	            	   m_RemoteStatus.bOutErr = (shorts_flags & 0x0100) != 0;
	            	   m_RemoteStatus.bSPCErr = (shorts_flags & 0x0200) != 0;
	            	   m_RemoteStatus.bReset = (shorts_flags & 0x8000) != 0;

	            	   m_RemoteStatus.bNoCharging = (shorts_flags & 0x2000) != 0;
	            	   m_RemoteStatus.bNoExternalPower = (shorts_flags & 0x4000) != 0;
	            	   
	            	   // Last field. With a zero result i ends at 57, so len must be at least 57
	            	   // for the break path to return 0.
	            	   m_RemoteStatus.valves = twoBytesToShort(buf, i);
	            	   i += 2;	

	               }
	               break;
			   // 0xC9 remote config. The base part is a 4-byte network ID, the slave ID, six
			   // divider bytes and three bytes for each of two pulse counters, which leaves i at
			   // 32 before any optional block.
			   case (byte) 0xC9:
	               m_ReplyStr = "GetRemoteConfigReply!";
	               m_LastResult = buf[i++];
	               if(m_LastResult == 0)
	               {
	            	   if(m_RemoteConfig == null)
	            	   {
	            		   m_RemoteConfig = new RemoteConfigClass();
	            	   }
	            	   
	            	   m_RemoteConfig.NetworkID = FourBytesToIntNormal(buf,i);
	            	   i += 4;
	            	   m_RemoteConfig.ModbusSlaveID = byteToPositiveShort(buf[i++]);
	            	   
	            	   for(byte a = 0; a < 6; ++a)
            		   {
	            		   // Divider bytes stay signed, unlike the neighbouring fields that go
	            		   // through byteToPositiveShort.
	            		   m_RemoteConfig.AnaPullupVoltDiv[a] = buf[i++];
            		   }
	            	   
	            	   for(byte a = 0; a < 2; ++a)
            		   {
	            		   m_RemoteConfig.SPCdebounce[a] = byteToPositiveShort(buf[i++]);
	            		   m_RemoteConfig.SPCpulsesToAver[a] = byteToPositiveShort(buf[i++]);
	            		   m_RemoteConfig.SPCdeadSecs[a] = byteToPositiveShort(buf[i++]);
            		   }
	            	   // Both flags are cleared first so they always describe this reply.
	            	   // SendSetRemoteConfigCmd sends an optional block only when its flag is set,
	            	   // so a round trip sends back the blocks that were read.
	            	   m_RemoteConfig.bVaporXAdditions = false;
	            	   m_RemoteConfig.bAUSA_IOAdditions = false;
	            	   // The major version of the last successful 0xCA reply picks which optional
	            	   // block follows. Major 10 reads the VaporX block, major 5 reads the AUSA
	            	   // block, and any other version, or none decoded yet, reads neither.
	            	   if(m_RemoteStatus != null && m_RemoteStatus.AQUA_VERSION_MAJOR == 10)
	            	   {
	            		   // The VaporX block is 22 bytes: two sets of K value, offset and gallons
	            		   // per pulse, then four debounce bytes. It is read only when the frame
	            		   // has more than 34 bytes.
	            		   if(len > 34)	    
	            		   {
	            			   for(byte a = 0; a < 2; ++a)
	            			   {
	            				   m_RemoteConfig.HFM_K_val[a] = FourBytesToFloat(buf,i);
	            				   i += 4;
	            				   
	            				   m_RemoteConfig.HFM_Offset_val[a] = FourBytesToFloat(buf,i);
	            				   i += 4;
	
	            				   m_RemoteConfig.GallonsPerPulse[a] = byteToPositiveShort(buf[i++]);	            		   
	            			   }
	            			   for(byte a = 0; a < 4; ++a)
	                		   {
	                			   m_RemoteConfig.AnalogDebounceSec[a] = byteToPositiveShort(buf[i++]);
	                		   }	            			   
	            			   m_RemoteConfig.bVaporXAdditions = true;
	            		   }
	            	   }
	            	   else if(m_RemoteStatus != null && m_RemoteStatus.AQUA_VERSION_MAJOR == 5)
	            	   {
	            		   // With i at 32, this test needs len of at least 39. That leaves room
	            		   // for the six AUSA bytes at 32 to 37 plus the checksum byte at 38.
	            		   if(len > (i + 6))
	            		   {	            			   
	            			   // twoBytesToInt gives each of these three fields a range of 0 to
	            			   // 65535.
	            			   m_RemoteConfig.AUSA_IO_StartupDelay_ms = twoBytesToInt(buf, i);
	            			   i += 2;	            			   
	            			   m_RemoteConfig.AUSA_IO_CyclesTillAnalog = twoBytesToInt(buf, i);
	            			   i += 2;	            			   
	            			   m_RemoteConfig.AUSA_Flags = twoBytesToInt(buf, i);
	            			   i += 2;	            			   	            			   	            			   
	            			   m_RemoteConfig.bAUSA_IOAdditions = true;
	            		   }	            		   
	            	   }
	               }
	               break;   
			   // Replies that only acknowledge a set carry one result byte. The shared i > len
			   // test still runs after the break.
			   case (byte) 0xC8:
	               m_ReplyStr = "SetRemoteConfigReply!";
	               m_LastResult = buf[i++];
	               break;
			   // 0xCB reply: the result, then the new valve byte and the mask byte, both kept as
			   // signed bytes.
			   case (byte) 0xCB:
	               m_ReplyStr = "SwOutputsReply!";
	               
	               m_LastResult = buf[i++];
	               m_NewValves = buf[i++];
	               m_ValvesMask = buf[i++];

	               break;   
	               
			   // Cases that return pass the whole frame to a parser. The parser restarts at
			   // AQUA_MSG_DATA_POS and applies its own length test.
			   case   'i':
	               m_ReplyStr = "GetIOStatusReply!";
	               return ParseGetIOStatus( buf, len );		   
	           
			   // Fert logs are parsed into a new m_FertLog array.
			   case   'I':
	               m_ReplyStr = "GetFertLogsReply!";
	               return ParseGetFertLogs( buf, len );
	               
			   // 'g' carries the full group table, and 'G' only its result.
			   case   'g':
	               m_ReplyStr = "GetGroupConfigReply!";
	               return ParseGetGroupsConfig( buf, len );
	           
			   case   'G':
	               m_ReplyStr = "SetGroupConfigReply!";
	               return ParseSetGroupsConfig( buf, len );
	           
			   // 'f' is a data frame rather than a reply, and its header message number is kept in
			   // m_LogGroup.
			   case   'f':
	               m_ReplyStr = "LogGroupData!";
	               return ParseLogGroupData( buf, len );
	           
			   case	'-':
	               m_ReplyStr = "AllGSMCarriersReply!";
	               return ParseGSMCarriers( buf, len );	               
	               
			   // 'E' updates current values in m_PointConfig, which therefore must already hold
			   // configs for the indexed points.
			   case	'E':
	                m_ReplyStr = "AllPointsReply!";
	                return ParseStatusAll( buf, len );

				// The com config layout depends on m_AquaVerMinor, which only ParseStatus sets.
				case 'c':
	                m_ReplyStr = "GetComConfigReply!";
	                return ParseGetComConfig( buf, len );	           

				case 'C':
	                m_ReplyStr = "SetComConfigReply!";
	                m_LastResult = buf[i++];
					break;    
					
				// The byte count of a user-changes reply comes from UserChangesClass.
				case '_':
					m_ReplyStr = "GetUserChangesReply!";
					return ParseGetUserChanges(buf, len);	           

				case '~':
					m_ReplyStr = "SetUserChangesReply!";
					m_LastResult = buf[i++];
					break;
					
				// 'D' and 'd' share m_PointCfgReply, but only 'd' fills point configs.
				case 'D':
	                m_ReplyStr = "SetPointsReply!";
	                return ParseSetPoints( buf, len );	           
	           
				// 'a' and 't' share one layout, so both fill m_AlertState.
				case 'a':
	                m_ReplyStr = "AlertStateReply!";
	                return ParseGetAlertState( buf, len );	           
	           
				case 't':
	                m_ReplyStr = "GetAlertStateReply!";
	                return ParseGetAlertState( buf, len );
	           
				// Alert data updates the current values of configured points.
				case 'l':
	                m_ReplyStr = "AlertData!";
	                return ParseAlertData( buf, len );
	           
				case 'b':
	                m_ReplyStr = "GetAlertConfigReply!";
	                return ParseGetAlertConfig( buf, len );
	           
				// The IO config layout depends on the major version, which is why a status reply
				// should come first.
				case 'h':
	                m_ReplyStr = "GetIOConfigReply!";
	                return ParseGetIOConfig( buf, len );	           
	           
				// Reads the result without advancing i and returns at once, so no length test is
				// applied to this case.
				case 'B':
	                m_ReplyStr = "SetAlertConfigReply!";					 
	                m_LastResult = buf[i];
					return 0;	
					
				// APN, user and password replies hold only the 33-byte string, with no result
				// byte.
				case 'n':
	                m_ReplyStr = "GetAPNConfigReply!";
	                return ParseGetAPN( buf, len );	           

				case 'N':
	                m_ReplyStr = "SetAPNConfigReply!";
	                m_LastResult = buf[i++];
					break;   

		        case 'U':
	                m_ReplyStr = "SetUSRConfigReply!";
	                m_LastResult = buf[i++];
					break;   

		        case 'u':
	                m_ReplyStr = "GetUSRConfigReply!";
	                return ParseGetUSR( buf, len );	           
				
		        case 'V':
	                m_ReplyStr = "SetModbusTCPConfigReply!";
	                m_LastResult = buf[i++];
					break;   

		        case 'v':
	                m_ReplyStr = "GetModbusTCPConfigReply!";
	                return ParseGetModbusTCPConfig( buf, len );
				
				case 'X':
	                m_ReplyStr = "ClearAlertTriggersReply!";
	                m_LastResult = buf[i++];
					break;   

				case 'P':
	                m_ReplyStr = "SetPWDConfigReply!";
	                m_LastResult = buf[i++];
					break;   

		        case 'p':
	                m_ReplyStr = "GetPWDConfigReply!";
	                return ParseGetPWD( buf, len );	           
				
				// Decoding a status reply updates m_AquaVerMajor and m_AquaVerMinor, which later
				// decodes and builds depend on.
				case 's':
	                m_ReplyStr = "GetStatusReply!";
	                return ParseStatus( buf, len );	           
	           
				// 'W', 'R' and 'd' share the m_NumPoints and m_PointCfgReply fields.
				case 'W':
	                m_ReplyStr = "WrPointsReply!";
	                return ParseWrPoints( buf, len );
				case 'R':
	                m_ReplyStr = "RdPointsReply!";
	                return ParseRdPoints( buf, len );
				case 'd':
	                m_ReplyStr = "GetPointsReply!";
	                return ParseGetPoints( buf, len );
	           
				// ParseTCPReply sets m_LastResult only for operation 1 or 4.
				case '@':
	                m_ReplyStr = "TCPReply!";
	                return ParseTCPReply( buf, len );
				case 'H':
	                m_ReplyStr = "SetIOConfigReply!";
	                m_LastResult = buf[i++];
					break;	
					
				case '0':
	                m_ReplyStr = "ResetReply!";
	                m_LastResult = buf[i++];
					break;
				case '2':
	                m_ReplyStr = "ReRegisterReply!";
	                m_LastResult = buf[i++];
					break;
				case 'J':
	                m_ReplyStr = "SetBusConfigReply!";
	                m_LastResult = buf[i++];
					break;
				// The index in the reply selects which m_BusConfig entry is filled.
				case 'j':
	                m_ReplyStr = "GetBusConfigReply!";
	                return ParseGetBusConfig( buf, len );
				case (byte) 0xDC:
	                m_ReplyStr = "SetPressureReply!";
	                m_LastResult = buf[i++];
					break;
				// 0xDD pressure config: six 2-byte thresholds and two one-byte times, 14 bytes
				// after the result. They are read only when the result is 0.
				case (byte) 0xDD:
	                m_ReplyStr = "SetPressureReply!";
	                m_LastResult = buf[i++];
	                if(m_LastResult == 0)
	                {
	                	if(m_PressureConfig == null)
	                	{
	                		m_PressureConfig = new PressureConfigClass();
	                	}
		                for(byte a = 0; a < 6; ++a)
		                {
		                	m_PressureConfig.threshold[a] = twoBytesToShort(buf, i); 
		                	i += 2;
		                }
		                m_PressureConfig.DelaySecs = byteToPositiveShort(buf[i++]);
		                m_PressureConfig.SteadySecs = byteToPositiveShort(buf[i++]);
	                }                
					break;
					
				// 'O' reply: the result, then the operation code.
				case 'O':
	                m_ReplyStr = "SpecialOpReply!";
	                m_LastResult = buf[i++];
	                m_SpecialReplyOp = buf[i++];
					break;
					
	            // OTAP replies vary by operation, see ParseOTAP.
	            case '6':
	            	m_ReplyStr = "OTAPReply!";
	            	return ParseOTAP( buf, len );        	
	                
	            // 'K' echoes the result and the template index.
	            case 'K':
	                m_ReplyStr = "SetChecksumTemplatesReply!";
	                m_LastResult = buf[i++];
					m_Index = buf[i++];    
					break; 


	            case 'Q':
	                m_ReplyStr = "SetChecksumSlavesReply!";
	                m_LastResult = buf[i++];
					break; 

	            // 'k' and 'q' fill the checksum template and slave tables that the matching Set
	            // builders send back.
	            case 'k':
	                m_ReplyStr = "GetChecksumTemplateReply!";
	                return ParseGetChkTemplateConfig( buf, len );
	                
	            case 'q':
	                m_ReplyStr = "GeChecksumSlavesReply!";
	                return ParseGetChkSlavesConfig( buf, len );
                	
	            // 'T' carries the result and an operation byte. m_ReplyStr is built after the
	            // reads so it includes that operation.
	            case 'T':
	            	m_LastResult = buf[i++];
	            	m_ClockReplyOp = buf[i++];
	            	m_ReplyStr = "SetClockReply Op:"+m_ClockReplyOp;
					break;

                // 'm' frames carry only a result byte in ParseLogChecksumData.
                case 'm':
                	m_ReplyStr = "LogChecksumData!";
                	return ParseLogChecksumData( buf, len );
                				
				// BLE replies are parsed by sub-operation in ParseBLE_msg.
				case	(byte) 0xFE:
	                m_ReplyStr = "BLE MsgReply!";
	                return ParseBLE_msg( buf, len );

				// Returns -6, the value of AQUA_DECODE_UNKNOWN. The header fields have already
				// been stored by this point.
				default:
					m_ReplyStr = "unknown Opcode!";
					return (byte) 0xFA;
					
	       }
   	   }
   	   catch(Exception e)
   	   {
   		  // Any index error from a short buffer ends here with -5, the value of
   		  // AQUA_DECODE_EXCEPTION.
   		  m_ReplyStr = e.getMessage();
   		  return -5;
   	   }
   	   
	   // i > len means the layout ran past the frame. The fields have already been written by
	   // then, so -1 tells the caller they may hold bytes from beyond the frame.
	   if( i > len )
		  return -1;
	   
   	   return 0;   	   
   }


	/**
	 * Reads the result and the operation, then a body chosen by the operation. Operation 3 gives
	 * flash area, a 4-byte address and a 2-byte length. Operations 0 and 1 give four 12-byte image
	 * entries plus the running and next image bytes. Other operations carry nothing more. The
	 * holder persists, so fields of a body that is absent keep older values.
	 */
	private static byte ParseOTAP(byte[] response, int length)
	{
		int offset = AQUA_MSG_DATA_POS;
		int len = length;

		try
		{
			m_LastResult = response[offset++];

			if(m_OTAPReply == null)
				m_OTAPReply = new OTAPReplyClass();

			m_OTAPReply.operation = response[offset++];

			if(m_OTAPReply.operation == 3)
			{
				m_OTAPReply.trans_FlashArea = response[offset++];
				m_OTAPReply.trans_FlashAddr = FourBytesToInt(response, offset);
				offset += 4;
				m_OTAPReply.trans_FlashLen = twoBytesToInt(response, offset);
				offset += 2;
			}
			else if(m_OTAPReply.operation == 0 ||
					m_OTAPReply.operation == 1)
			{

				// Each image takes an address, a size and a checksum, 12 bytes, so this loop
				// consumes 48 bytes.
				for(byte i=0; i<4; i++)
				{
					m_OTAPReply.flashAddr[i] = FourBytesToIntNormal(response, offset);
					offset += 4;
					m_OTAPReply.flashSize[i] = FourBytesToIntNormal(response, offset);
					offset += 4;
					m_OTAPReply.flashChecksum[i] = FourBytesToIntNormal(response, offset);
					offset += 4;
				}

				m_OTAPReply.runningImage = response[offset++];
				m_OTAPReply.imageToRun = response[offset++];
			}
		}
		catch(Exception e)
		{
			m_ReplyStr = e.getMessage();
			return -5;
		}
		if(offset > len)
			return -1;

		return 0;
	}

	/**
	 * A nonzero device result is returned as the method's own result and leaves the config
	 * untouched. With a zero result the layout follows the family of m_AquaVerMajor: VaporA 80
	 * bytes, Vapor3 66, Vapor2 36 and the base layout 27. SendSetIOConfig writes each layout in
	 * the same order.
	 */
	static byte ParseGetIOConfig(byte[] response, int length)
	{
		int offset = AQUA_MSG_DATA_POS;
		int len = length;

		try
		{
			m_LastResult = response[offset++];
			if(m_LastResult != 0)
				return m_LastResult;

			// Family objects are created on first use and reused, so their fields keep the last
			// reply of that family.
			if(IsVaporA())
			{
				if(m_VaporA_IOConfig == null)
					m_VaporA_IOConfig = new VaporA_IOConfigClass();

				for(byte i=0; i<2; i++)
				{
					m_VaporA_IOConfig.HFM_K_val[i] = FourBytesToFloat(response, offset);
					offset += 4;
					m_VaporA_IOConfig.HFM_Offset_val[i] = FourBytesToFloat(response, offset);
					offset += 4;
					// GallonsPerPulse stays a signed byte here, while the base layout widens it to
					// 0 to 255.
					m_VaporA_IOConfig.GallonsPerPulse[i] = response[offset++];
				}
				for(byte i=0; i<6; i++)
				{
					// twoBytesToChar keeps debounce values unsigned, 0 to 65535.
					m_VaporA_IOConfig.input_debounce[i] = twoBytesToChar(response, offset);
					offset += 2;
				}
				for(byte i=0; i<2; i++)
				{
					m_VaporA_IOConfig.LFM_debounce[i] = twoBytesToChar(response, offset);
					offset += 2;
				}
				for(byte i=0; i<6; i++)
					m_VaporA_IOConfig.input_mode[i] = response[offset++];
				for(byte i=0; i<2; i++)
					m_VaporA_IOConfig.WM_mode[i] = response[offset++];
				for(byte i=0; i<6; i++)
					m_VaporA_IOConfig.PullupDiv[i] = response[offset++];

				m_VaporA_IOConfig.BLE = twoBytesToShort(response, offset);
				offset += 2;

				for(byte i=0; i<6; i++)
				{
					m_VaporA_IOConfig.SensorScaleMin[i] = twoBytesToShort(
							response, offset);
					offset += 2;
				}
				for(byte i=0; i<6; i++)
				{
					m_VaporA_IOConfig.SensorScaleMax[i] = twoBytesToShort(
							response, offset);
					offset += 2;
				}
				for(byte i=0; i<6; i++)
				{
					// Any nonzero byte counts as enabled. SendSetIOConfig writes 1 or 0.
					m_VaporA_IOConfig.EnableAnaScaling[i] = (response[offset++] != 0);
				}

			}
			else if(IsVapor3())
			{
				if(m_Vapor3_IOConfig == null)
					m_Vapor3_IOConfig = new Vapor3_IOConfigClass();

				for(byte i=0; i<2; i++)
				{
					m_Vapor3_IOConfig.HFM_K_val[i] = FourBytesToFloat(response, offset);
					offset += 4;
					m_Vapor3_IOConfig.HFM_Offset_val[i] = FourBytesToFloat(response, offset);
					offset += 4;
					m_Vapor3_IOConfig.GallonsPerPulse[i] = response[offset++];
				}
				for(byte i=0; i<4; i++)
				{
					m_Vapor3_IOConfig.input_debounce[i] = twoBytesToChar(response, offset);
					offset += 2;
				}
				for(byte i=0; i<2; i++)
				{
					m_Vapor3_IOConfig.LFM_debounce[i] = twoBytesToChar(response, offset);
					offset += 2;
				}
				for(byte i=0; i<4; i++)
					m_Vapor3_IOConfig.input_mode[i] = response[offset++];
				for(byte i=0; i<2; i++)
					m_Vapor3_IOConfig.WM_mode[i] = response[offset++];

				m_Vapor3_IOConfig.BLE = twoBytesToShort(response, offset);
				offset += 2;

				for(byte i=0; i<4; i++)
				{
					m_Vapor3_IOConfig.SensorScaleMin[i] = twoBytesToShort(
							response, offset);
					offset += 2;
				}
				for(byte i=0; i<4; i++)
				{
					m_Vapor3_IOConfig.SensorScaleMax[i] = twoBytesToShort(
							response, offset);
					offset += 2;
				}
				for(byte i=0; i<4; i++)
					m_Vapor3_IOConfig.EnableAnaScaling[i] = (response[offset++] != 0);

				// Relay fields exist only in the Vapor3 layout: an enable word followed by three
				// 2-byte times.
				m_Vapor3_IOConfig.RelayEnables = twoBytesToShort(response, offset);
				offset += 2;
				// Relay timing
				for(byte i=0; i<3; i++)
				{
					m_Vapor3_IOConfig.RelaySecs[i] = twoBytesToShort(response, offset);
					offset += 2;
				}
			}
			else if(IsVapor2())
			{
				if(m_Vapor2_IOConfig == null)
					m_Vapor2_IOConfig = new Vapor2_IOConfigClass();

				// Vapor2 has a single K value and offset, six debounces, then two modes and two
				// gallons-per-pulse bytes, followed by four scaling words and two option words.
				m_Vapor2_IOConfig.HFM_K_val = FourBytesToFloat(response, offset);
				offset += 4;
				m_Vapor2_IOConfig.HFM_Offset_val = FourBytesToFloat(response, offset);
				offset += 4;

				for(byte i=0; i<6; i++)
				{
					m_Vapor2_IOConfig.input_debounce[i] = twoBytesToChar(response, offset);
					offset += 2;
				}
				m_Vapor2_IOConfig.input_mode[0] = (response[offset++]);
				m_Vapor2_IOConfig.input_mode[1] = (response[offset++]);
				m_Vapor2_IOConfig.GallonsPerPulse[0] = (response[offset++]);
				m_Vapor2_IOConfig.GallonsPerPulse[1] = (response[offset++]);
				m_Vapor2_IOConfig.SensorScaleMin[0] = twoBytesToShort(response, offset);
				offset += 2;
				m_Vapor2_IOConfig.SensorScaleMin[1] = twoBytesToShort(response, offset);
				offset += 2;
				m_Vapor2_IOConfig.SensorScaleMax[0] = twoBytesToShort(response, offset);
				offset += 2;
				m_Vapor2_IOConfig.SensorScaleMax[1] = twoBytesToShort(response, offset);
				offset += 2;

				m_Vapor2_IOConfig.Bluetooth = twoBytesToShort(response, offset);
				offset += 2;
				m_Vapor2_IOConfig.LocalRF = twoBytesToShort(response, offset);
				offset += 2;
			}
			else
			{
				if(m_IOConfig == null)
					m_IOConfig = new IOConfigClass();

				m_IOConfig.HFM_K_val = FourBytesToFloat(response, offset);
				offset += 4;
				m_IOConfig.HFM_Offset_val = FourBytesToFloat(response, offset);
				offset += 4;

				for(byte i=0; i<3; i++)
				{
					m_IOConfig.input_debounce[i] = twoBytesToChar(response, offset);
					offset += 2;
				}
				for(byte i=0; i<3; i++)
					m_IOConfig.input_mode[i] = (response[offset++]);

				m_IOConfig.relay_interface = (response[offset++]);
				m_IOConfig.GallonsPerPulse = byteToPositiveShort(
						(response[offset++]));
				// The base layout carries scaling for analog inputs 1 and 2 only. Index 0 of each
				// array is neither read nor sent.
				m_IOConfig.AnaScaleMin[1] = twoBytesToShort(response, offset);
				offset += 2;
				m_IOConfig.AnaScaleMin[2] = twoBytesToShort(response, offset);
				offset += 2;
				m_IOConfig.AnaScaleMax[1] = twoBytesToShort(response, offset);
				offset += 2;
				m_IOConfig.AnaScaleMax[2] = twoBytesToShort(response, offset);
				offset += 2;
			}
		}
		catch(Exception e) {
			m_ReplyStr = e.getMessage();
			return -5;
		}
		if(offset > len)
			return -1;

		return 0;
	}

	/**
	 * Uses the same family selection as ParseGetIOConfig, so both follow the same m_AquaVerMajor.
	 * Payload sizes after the result are VaporA 51 bytes, Vapor3 30, Vapor2 26 and base 15. A
	 * nonzero result is returned as the method result.
	 */
	static byte ParseGetIOStatus(byte[] response, int length)
	{
		int offset = AQUA_MSG_DATA_POS;
		int len = length;

		try
		{
			m_LastResult = response[offset++];
			if(m_LastResult != 0)
				return m_LastResult;

			if(IsVaporA())
			{
				if(m_VaporA_IOStatus == null)
					m_VaporA_IOStatus = new VaporA_IOStatusClass();

				for(byte i=0; i<2; i++)
				{
					// For each meter, Accumulation is a 32-bit count read low byte first and Flow
					// is an IEEE float.
					m_VaporA_IOStatus.Accumulation[i] = FourBytesToInt(response, offset);
					offset += 4;
					m_VaporA_IOStatus.Flow[i] = FourBytesToFloat(response, offset);
					offset += 4;
				}
				for(byte i=0; i<6; i++)
				{
					m_VaporA_IOStatus.Sensor[i] = twoBytesToShort(response, offset);
					offset += 2;
				}
				m_VaporA_IOStatus.Battery = twoBytesToShort(response, offset);
				offset += 2;
				m_VaporA_IOStatus.Vin = twoBytesToShort(response, offset);
				offset += 2;
				m_VaporA_IOStatus.Thermistor = twoBytesToShort(response, offset);
				offset += 2;

				m_VaporA_IOStatus.DigitalInputs = (response[offset++]);
				m_VaporA_IOStatus.ValveShorts = (response[offset++]);
				m_VaporA_IOStatus.Valves = (response[offset++]);

				for(byte i=0; i<6; i++)
				{
					m_VaporA_IOStatus.ValveTimer[i] = twoBytesToShort(response, offset);
					offset += 2;
				}

				m_VaporA_IOStatus.StatusState = twoBytesToShort(response, offset);
				offset += 2;
			}

			else if(IsVapor3())
			{
				if(m_Vapor3_IOStatus == null)
					m_Vapor3_IOStatus = new Vapor3_IOStatusClass();

				for(byte i=0; i<2; i++)
				{
					m_Vapor3_IOStatus.Accumulation[i] = FourBytesToInt(response, offset);
					offset += 4;
					m_Vapor3_IOStatus.Flow[i] = FourBytesToFloat(response, offset);
					offset += 4;
				}
				for(byte i=0; i<4; i++)
				{
					m_Vapor3_IOStatus.Sensor[i] = twoBytesToShort(response, offset);
					offset += 2;
				}
				m_Vapor3_IOStatus.Battery = twoBytesToShort(response, offset);
				offset += 2;

				m_Vapor3_IOStatus.DigitalInputs = (response[offset++]);

				m_Vapor3_IOStatus.StatusState = twoBytesToShort(response, offset);
				offset += 2;

				// Only bit 0 of the last byte is used.
				m_Vapor3_IOStatus.Relay = (response[offset++] & 0x01) != 0;
			}
			else if(IsVapor2())
			{
				if(m_Vapor2_IOStatus == null)
					m_Vapor2_IOStatus = new Vapor2_IOStatusClass();

				// One byte carries both relays, bit 0 for relay 0 and bit 1 for relay 1. The index
				// advances only after the second read.
				m_Vapor2_IOStatus.Relay[0] = (response[offset] & 0x01) != 0;
				m_Vapor2_IOStatus.Relay[1] = (response[offset++] & 0x02) != 0;
				m_Vapor2_IOStatus.Sensor1 = twoBytesToShort(response, offset);
				offset += 2;
				m_Vapor2_IOStatus.Sensor2 = twoBytesToShort(response, offset);
				offset += 2;
				m_Vapor2_IOStatus.Battery = twoBytesToShort(response, offset);
				offset += 2;

				// Power byte: bit 0 is external power and bit 1 is charging.
				m_Vapor2_IOStatus.bExtPower = (response[offset] & 0x01) != 0;
				m_Vapor2_IOStatus.bCharging = (response[offset++] & 0x02) != 0;
				// Worked example: a status word of 0x0005 sets bP1RUN and bAlarm1 and clears the
				// other four flags. Bits above 0x0020 are not read.
				int valve = twoBytesToShort(response, offset);
				offset += 2;
				m_Vapor2_IOStatus.bP1RUN = (valve & 0x0001) != 0;
				m_Vapor2_IOStatus.bP2RUN = (valve & 0x0002) != 0;
				m_Vapor2_IOStatus.bAlarm1 = (valve & 0x0004) != 0;
				m_Vapor2_IOStatus.bAlarm2 = (valve & 0x0008) != 0;
				m_Vapor2_IOStatus.bAlarm3 = (valve & 0x0010) != 0;
				m_Vapor2_IOStatus.bAlarm4 = (valve & 0x0020) != 0;

				for(byte i=0; i<2; i++)
				{
					m_Vapor2_IOStatus.Accumulation[i] = FourBytesToInt(response, offset);
					offset += 4;
					m_Vapor2_IOStatus.Flow[i] = FourBytesToFloat(response, offset);
					offset += 4;
				}
			}
			else
			{
				if(m_IOStatus == null)
					m_IOStatus = new IOStatusClass();

				// Base layout: a relay byte, three 2-byte inputs, a 4-byte accumulation and a
				// float flow.
				m_IOStatus.Relay[0] = (response[offset] & 0x01) != 0;
				m_IOStatus.Relay[1] = (response[offset++] & 0x02) != 0;

				for(byte i=0; i<3; i++)
				{
					m_IOStatus.Input[i] = twoBytesToChar(response, offset);
					offset += 2;
				}

				m_IOStatus.Accumulation = FourBytesToInt(response, offset);
				offset += 4;
				m_IOStatus.Flow = FourBytesToFloat(response, offset);
				offset += 4;
			}
		}
		catch(Exception e)
		{
			m_ReplyStr = e.getMessage();
			return -5;
		}
		if(offset > len)
			return -1;

		return 0;
	}


    /**
     * Each log entry is 72 bytes: four pump records of 14 bytes, an irrigation record of 10, a
     * 4-byte timestamp and 2 skipped bytes. With a zero result and two logs, 144 bytes follow the
     * count byte.
     */
    static byte ParseGetFertLogs(byte[] msg, int size) {

        int pos = AQUA_MSG_DATA_POS;
        try {
            m_LastResult = msg[pos++];
            if (m_LastResult != 0)
                return m_LastResult;

            // The count is a signed byte. A value of 0x80 or more reads as negative and returns 0
            // with the previous m_FertLog left in place, so at most 127 logs are read.
            short logs = (short)msg[pos++];
            if(logs <= 0)
                return 0;

            // A new array per reply, so a reference held from an earlier call keeps the old logs.
            m_FertLog = new FertLogClass[logs];
            for (short i = 0; i < logs; i++) {
                m_FertLog[i] = new FertLogClass();

                for (byte j = 0; j < 4; j++) {

                    if(m_FertLog[i].Pump[j] == null)
                        m_FertLog[i].Pump[j] = new PumpLogClass();

                    // Times are 32-bit counts of seconds from the epoch used by SetAquaTime. A
                    // count of 0x80000000 or more is negative as an int, and SetAquaTime maps any
                    // negative value to the epoch itself.
                    int time = FourBytesToInt(msg, pos);
                    pos += 4;
                    SetAquaTime(m_FertLog[i].Pump[j].start, (long)time);

                    time = FourBytesToInt(msg, pos);
                    pos += 4;
                    SetAquaTime(m_FertLog[i].Pump[j].stop, (long)time);

                    // ATFx10 is a 4-byte value and TFSx10 a signed 2-byte value, both stored as
                    // received.
                    m_FertLog[i].Pump[j].ATFx10 = FourBytesToInt(msg, pos);
                    pos += 4;

                    m_FertLog[i].Pump[j].TFSx10 = twoBytesToShort(msg, pos);
                    pos += 2;
                }

                if(m_FertLog[i].Irr == null)
                    m_FertLog[i].Irr = new IrrLogClass();

                int time = FourBytesToInt(msg, pos);
                pos += 4;
                SetAquaTime(m_FertLog[i].Irr.start, (long)time);

                time = FourBytesToInt(msg, pos);
                pos += 4;
                SetAquaTime(m_FertLog[i].Irr.stop, (long)time);

                m_FertLog[i].Irr.pressure = twoBytesToShort(msg, pos);
                pos += 2;

                time = FourBytesToInt(msg, pos);
                pos += 4;
                SetAquaTime(m_FertLog[i].timestamp, (long)time);

                pos += 2; // two trailing bytes per log entry are skipped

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
     * Payload after the result: bus index, 4-byte baud, four framing bytes, read and write
     * register limits and three 2-byte times, 17 bytes in all. The entry for that index is filled
     * in place.
     */
    static byte ParseGetBusConfig(byte[] msg, int size) {

        int pos = AQUA_MSG_DATA_POS;
        try {
            m_LastResult = msg[pos++];
            if (m_LastResult != 0)
                return m_LastResult;

            m_BusConfigIndex = msg[pos++];
            // -7 is AQUA_DECODE_ILLEGAL_DATA. The check keeps the index inside the two-entry
            // m_BusConfig.
            if(m_BusConfigIndex >= 2 || m_BusConfigIndex < 0)
               return -7;

            // m_BusConfig itself is created by the constructor. Without an instance the array
            // access throws and the parse returns -5.
            if(m_BusConfig[m_BusConfigIndex] == null)
                m_BusConfig[m_BusConfigIndex] = new BusConfigClass();

            m_BusConfig[m_BusConfigIndex].Baud =  FourBytesToInt(msg, pos);
            pos += 4;
            m_BusConfig[m_BusConfigIndex].DataBits = msg[pos++];
            m_BusConfig[m_BusConfigIndex].Parity = msg[pos++];
            m_BusConfig[m_BusConfigIndex].StopBits = msg[pos++];
            m_BusConfig[m_BusConfigIndex].CommPort = msg[pos++];
            m_BusConfig[m_BusConfigIndex].ModbusMaxRdRegs = byteToPositiveShort(msg[pos++]);
            m_BusConfig[m_BusConfigIndex].ModbusMaxWrRegs = byteToPositiveShort(msg[pos++]);
            m_BusConfig[m_BusConfigIndex].ModbusMaxRdReplyTime = twoBytesToChar(msg, pos);
            pos += 2;
            m_BusConfig[m_BusConfigIndex].ModbusMaxWrReplyTime = twoBytesToChar(msg, pos);
            pos += 2;
            m_BusConfig[m_BusConfigIndex].ModbusDelayTime = twoBytesToChar(msg, pos);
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
     * Payload after the result: timeout, options, three 4-byte addresses and a port, 18 bytes.
     * SendSetModbusTCPConfig writes them in the same order.
     */
    static byte ParseGetModbusTCPConfig(byte[] msg, int size) {

        int pos = AQUA_MSG_DATA_POS;
        try {
            m_LastResult = msg[pos++];
            if (m_LastResult != 0)
                return m_LastResult;

            if(m_ModbusTCPConfig == null)
                m_ModbusTCPConfig = new ModbusTCPConfig();

            m_ModbusTCPConfig.MasterTimeout = twoBytesToShort(msg, pos);
            pos += 2;
            m_ModbusTCPConfig.EthernetOptions = twoBytesToShort(msg, pos);
            pos += 2;
            // Addresses are assembled low byte first by FourBytesToInt, so intToIp prints the last
            // received byte first.
            m_ModbusTCPConfig.Gateway_IP = FourBytesToInt(msg, pos);
            pos += 4;
            m_ModbusTCPConfig.our_IP = FourBytesToInt(msg, pos);
            pos += 4;
            m_ModbusTCPConfig.PLC_IP = FourBytesToInt(msg, pos);
            pos += 4;
            m_ModbusTCPConfig.PLC_Port = twoBytesToShort(msg, pos);
            pos += 2;

        } catch (Exception e) {
            m_ReplyStr = e.getMessage();
            return -5;
        }

        if(pos > size)
            return -1;

        return 0;
    }

    static byte ParseGetComConfig(byte[] msg, int size) {

        int pos = AQUA_MSG_DATA_POS;
        try {
            m_LastResult = msg[pos++];
            // Created before the result is checked, so even an error reply leaves a non-null
            // object for SendSetComConfig.
            if(m_ConfigCom == null)
                m_ConfigCom = new ConfigComClass();

            // -8 equals AQUA_DECODE_UNIT_ERR. The device's own result stays in m_LastResult.
            if(m_LastResult != 0)
                return -8;

            // The fixed part runs from transport mode to TriesTillFallback, 55 bytes including the
            // 33-byte fallback URL, in the order SendSetComConfig writes.
            m_ConfigCom.iTransportMode = msg[pos++];
            m_ConfigCom.iUDPServerAck = twoBytesToShort(msg, pos);
            pos += 2;
            m_ConfigCom.iKeepAliveSec = twoBytesToShort(msg, pos);
            pos += 2;
            m_ConfigCom.lServerIP = FourBytesToInt(msg, pos);
            pos += 4;
            m_ConfigCom.iServerPort = twoBytesToShort(msg, pos);
            pos += 2;
            m_ConfigCom.DeviceID = FourBytesToInt(msg, pos);
            pos += 4;
            m_ConfigCom.iModemMode = msg[pos++];
            m_ConfigCom.iSetClockMinDiff = msg[pos++];
            m_ConfigCom.server_connect_min = byteToPositiveShort(msg[pos++]);
            m_ConfigCom.max_hourly_connects = byteToPositiveShort(msg[pos++]);

            StringBuffer stringBuffer = new StringBuffer();
            // new String(byte[], int, int) decodes with the platform default charset. The loop
            // keeps characters up to the first NUL, and trim removes the space padding that
            // StringToBytes adds.
            String temp = new String(msg, pos, 33);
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

            m_ConfigCom.FallbackPort = twoBytesToShort(msg, pos);
            pos += 2;
            m_ConfigCom.TriesTillFallback =  byteToPositiveShort(msg[pos++]);

            // The client SSID and key fields are read only when ParseStatus has stored a minor
            // version of 9 or more. SendSetComConfig uses the same test to size its frame.
            if(m_AquaVerMinor >= 9) {
                m_ConfigCom.Enables = msg[pos++];
                m_ConfigCom.ClientSecurity = msg[pos++];
                m_ConfigCom.ClientSSID = BytesToString(msg, pos, (byte)32);
                pos += 32;
                m_ConfigCom.ClientKEY = BytesToString(msg, pos, (byte)63);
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
     * Payload after the result: a 2-byte general trigger mask, 16 bytes of point bits and two
     * one-byte limits, 20 bytes in the order SendSetAlertConfig writes.
     */
    static byte ParseGetAlertConfig(byte[] msg, int size) {

        int pos = AQUA_MSG_DATA_POS;
        try {
            m_LastResult = msg[pos++];
            if (m_LastResult != 0)
                return m_LastResult;

            if(m_AlertConfig == null)
                m_AlertConfig = new AlertConfigClass();

            m_AlertConfig.trig.TrigGeneral = twoBytesToChar(msg, pos);
            pos += 2;

            for(byte i = 0; i < 16; i++) {
                m_AlertConfig.trig.TrigPoints[i] = msg[pos++];
            }

            m_AlertConfig.MaximumAlertsPerDay = byteToPositiveShort(msg[pos++]);
            m_AlertConfig.AlertRetries = byteToPositiveShort(msg[pos++]);
        } catch (Exception e) {
            m_ReplyStr = e.getMessage();
            return -5;
        }

        if(pos > size)
            return -1;

        return 0;
    }

    /**
     * The operation byte is the whole payload. Any operation other than 1 or 4 leaves m_LastResult
     * as the previous reply set it.
     */
    static byte ParseTCPReply(byte[] msg, int size) {
        int pos = AQUA_MSG_DATA_POS;
        try {
            m_TCPReplyOp = msg[pos++];
            // 0x01 and 0x04 equal AQUA_OPER_ID_VALID and AQUA_OPER_SEND_KA.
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
     * The payload after the result is 126 bytes, so a full status frame, checksum included, is at
     * least 142 bytes.
     */
    static byte ParseStatus(byte[] msg, int size) {
        int pos = AQUA_MSG_DATA_POS;
        try {
            m_LastResult = msg[pos++];
            if (m_StatusReply == null)
                m_StatusReply = new StatusReplyClass();

            // A nonzero result returns -8 before the versions are read, so m_AquaVerMajor keeps
            // its earlier value.
            if (m_LastResult != 0)
                return -8;

            m_StatusReply.ver_aqua_major = byteToPositiveShort(msg[pos++]);
            m_StatusReply.ver_aqua_minor = byteToPositiveShort(msg[pos++]);
            m_StatusReply.ver_hw_major = byteToPositiveShort(msg[pos++]);
            m_StatusReply.ver_hw_minor = byteToPositiveShort(msg[pos++]);
            m_StatusReply.ver_modem_major = byteToPositiveShort(msg[pos++]);
            m_StatusReply.ver_modem_minor = byteToPositiveShort(msg[pos++]);

            // Stored as soon as the six version bytes are read. Even a reply that later fails with
            // -1 or -5 therefore switches the IsVapor checks, the IO layouts and the com config
            // layout.
            m_AquaVerMajor = m_StatusReply.ver_aqua_major;
            m_AquaVerMinor = m_StatusReply.ver_aqua_minor;

            // rssi stays a signed byte.
            m_StatusReply.rssi = msg[pos++];
            m_StatusReply.AccessTechnology = twoBytesToShort(msg, pos);
            pos += 2;

            StringBuffer stringBuffer = new StringBuffer();
            // 20 bytes of SIM ID and then 16 of IMEI, each cut at the first NUL and trimmed.
            String temp = new String(msg, pos, 20);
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
            String temp2 = new String(msg, pos, 16);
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

            m_StatusReply.CountryCode = twoBytesToChar(msg, pos);
            pos += 2;
            m_StatusReply.NetworkCode = twoBytesToChar(msg, pos);
            pos += 2;


            // Four pairs of available country and network codes, 16 bytes.
            for(byte i = 0; i < 4; i++) {
                m_StatusReply.AvailCountryCode[i] = twoBytesToChar(msg, pos);
                pos += 2;
                m_StatusReply.AvailNetworkCode[i] = twoBytesToChar(msg, pos);
                pos += 2;
            }

            m_StatusReply.APN = BytesToString(msg, pos, GPRS_PARAM_LEN);
            pos += GPRS_PARAM_LEN;

            m_StatusReply.LAC = twoBytesToShort(msg, pos);
            pos += 2;

            m_StatusReply.CID = FourBytesToInt(msg, pos);
            pos += 4;

            // The development version bytes are cast directly from signed bytes, so values of 0x80
            // and up become negative, unlike the other version fields.
            m_StatusReply.ver_develop_major = (short)msg[pos++];
            m_StatusReply.ver_develop_minor = (short)msg[pos++];
            m_StatusReply.modemType = byteToPositiveShort(msg[pos++]);
            m_StatusReply.boardType = byteToPositiveShort(msg[pos++]);
            m_StatusReply.projectNum = twoBytesToShort(msg, pos);
            pos += 2;
            m_StatusReply.Operator = BytesToString(msg, pos, OPERATOR_PARAM_LEN);
            pos += OPERATOR_PARAM_LEN;

        } catch (Exception e) {
            m_ReplyStr = e.getMessage();
            return -5;
        }

        if(pos > size)
            return -1;

        return 0;
    }


    /**
     * This reply has no result byte. The 33-byte string starts at AQUA_MSG_DATA_POS, and
     * m_LastResult is left unchanged.
     */
    static byte ParseGetAPN(byte[] msg, int size) {

        int pos = AQUA_MSG_DATA_POS;
        try {
            m_APN = BytesToString(msg, pos, GPRS_PARAM_LEN);
            pos += GPRS_PARAM_LEN;

        } catch (Exception e) {
            m_ReplyStr = e.getMessage();
            return -5;
        }

        if(pos > size)
            return -1;

        return 0;
    }

    /**
     * Same layout as ParseGetAPN, for the user name.
     */
    static byte ParseGetUSR(byte[] msg, int size) {

        int pos = AQUA_MSG_DATA_POS;
        try {
            m_USR = BytesToString(msg, pos, GPRS_PARAM_LEN);
            pos += GPRS_PARAM_LEN;

        } catch (Exception e) {
            m_ReplyStr = e.getMessage();
            return -5;
        }

        if(pos > size)
            return -1;

        return 0;
    }

    /**
     * Same layout as ParseGetAPN, for the password.
     */
    static byte ParseGetPWD(byte[] msg, int size) {

        int pos = AQUA_MSG_DATA_POS;
        try {
            m_PWD = BytesToString(msg, pos, GPRS_PARAM_LEN);
            pos += GPRS_PARAM_LEN;

        } catch (Exception e) {
            m_ReplyStr = e.getMessage();
            return -5;
        }

        if(pos > size)
            return -1;

        return 0;
    }

    // Result codes: 0 success, -1 frame too short, -5 exception, -7 data error

    static byte ParseGetAlertState(byte[] msg, int len) {
        int byteAtualPos = AQUA_MSG_DATA_POS;
        try {
            // The frame has no result byte, so success is forced. The first payload byte is the
            // TriggerSent mask, and m_AlertState is a new object on every call.
            m_LastResult = 0;
            m_AlertState = new AlertStateClass();
            // msgID is the header message number from byte 7.
            m_AlertState.msgID = msg[AQUA_MSG_MSG_NUM_POS];
            m_AlertState.TriggerSent = msg[byteAtualPos++];
            // bit 0: general trigger block present
            if ((m_AlertState.TriggerSent & 1) != 0) {
                m_AlertState.trig.TrigGeneral = twoBytesToChar(msg, byteAtualPos);
                byteAtualPos += 2;
                // General mask bits select optional blocks in this order: 0x80 adds two bitmap
                // bytes, 0x100 adds 16 point error bytes and 0x400 adds three GPS floats. Each
                // block is present only when its bit is set, so the order of these tests must
                // match the frame.
                if ((m_AlertState.trig.TrigGeneral & 0x80) != 0) {
                    m_AlertState.ChkChangeBitmap = msg[byteAtualPos++];
                    m_AlertState.ChkErrBitmap = msg[byteAtualPos++];
                }
                if ((m_AlertState.trig.TrigGeneral & 0x100) != 0)
                    for (byte i = 0; i < 16; i++) {
                        m_AlertState.PointErr[i] = msg[byteAtualPos++];
                    }
                if ((m_AlertState.trig.TrigGeneral & 0x400) != 0) {
                    m_AlertState.GPSLatitude = FourBytesToFloat(msg, byteAtualPos);
                    byteAtualPos += 4;
                    m_AlertState.GPSLongitude = FourBytesToFloat(msg, byteAtualPos);
                    byteAtualPos += 4;
                    m_AlertState.GPSAltitude = FourBytesToFloat(msg, byteAtualPos);
                    byteAtualPos += 4;
                }
            }
            // bit 1: point compare block present
            if ((m_AlertState.TriggerSent & 2) != 0) {
                for (byte i = 0; i < 16; i++)
                    m_AlertState.trig.TrigPoints[i] = msg[byteAtualPos++];
                // One compare byte follows for each set bit among the 128 point bits. Example:
                // with TrigPoints[0] of 0x05 and all others 0, bytes are read only for points 0
                // and 2.
                for (short i = 0; i < 128; i++) {
                    if ((m_AlertState.trig.TrigPoints[i / 8] & (1 << (i % 8))) != 0)
                        m_AlertState.PointCompare[i] = msg[byteAtualPos++];
                }
            }
        } catch (Exception e) {
            m_ReplyStr = e.getMessage();
            return -5;
        }
        if (byteAtualPos > len)
            return -1;
        return 0;
    }

    //======================================================================
    // Alert State Command set
    //======================================================================

    static byte ParseAlertData(byte[] msg, int len) {
        // Layout: a total point byte, a group count, then for each group a value size, a point
        // count and, per point, an index byte followed by the value. m_LastResult is forced to 0
        // because the frame has no result byte, so only a nonzero total leads into the groups.
        int byteAtualPos = AQUA_MSG_DATA_POS;
        try {
            m_LastResult = 0;
            m_NumPoints = byteToPositiveShort(msg[byteAtualPos++]);
            if (m_LastResult == 0 && m_NumPoints > 0) {
                short numGroups = byteToPositiveShort(msg[byteAtualPos++]);
                byte dataLen;
                byte numPoints;
                for (short i = 0; i < numGroups; i++) {
                    // dataLen is the byte size of every value in this group. It is checked against
                    // the size implied by each point's configured type.
                    dataLen = msg[byteAtualPos++];
                    numPoints = msg[byteAtualPos++];
                    for (byte p = 0; p < numPoints; p++) {
                        short theInputIndex = byteToPositiveShort(msg[byteAtualPos++]);
                        if (theInputIndex > 128)
                            return -7;
                        // The point configs must already be filled, normally by ParseGetPoints. If
                        // m_PointConfig is still null, the access throws and the parse returns -5.
                        // The value of a point without a config is skipped.
                        if (m_PointConfig[theInputIndex] == null) {
                            byteAtualPos += dataLen;
                            continue;
                        }
                        // Type 0 or a size mismatch returns -7. The size groups match
                        // ParseGetPoints, and bSigned picks the signed or unsigned setter except
                        // for types 3 and 5.
                        switch (m_PointConfig[theInputIndex].b.DataType) {
                            case 0:
                                return -7;

                            case 1:
                            case 6:
                                if (dataLen != 1)
                                    return -7;
                                if (m_PointConfig[theInputIndex].b.bSigned)
                                    m_PointConfig[theInputIndex].curVal.SetByte(msg[byteAtualPos++]);
                                else
                                    m_PointConfig[theInputIndex].curVal.SetUnsignedByte(byteToPositiveShort(msg[byteAtualPos++]));
                                break;
                            case 2:
                            case 8:
                                if (dataLen != 2)
                                    return -7;
                                if (m_PointConfig[theInputIndex].b.bSigned)
                                    m_PointConfig[theInputIndex].curVal.SetWord(twoBytesToInt(msg, byteAtualPos));
                                else
                                    m_PointConfig[theInputIndex].curVal.SetUnsignedWord(twoBytesToInt(msg, byteAtualPos));
                                byteAtualPos += 2;
                                break;
                            case 3:
                                if (dataLen != 2)
                                    return -7;
                                m_PointConfig[theInputIndex].curVal.SetWord(twoBytesToInt(msg, byteAtualPos));
                                byteAtualPos += 2;
                                break;
                            case 4:
                            case 7:
                            case 9:
                                if (dataLen != 4)
                                    return -7;
                                if (m_PointConfig[theInputIndex].b.bSigned)
                                    m_PointConfig[theInputIndex].curVal.SetLong(FourBytesToInt(msg, byteAtualPos));
                                else
                                    m_PointConfig[theInputIndex].curVal.SetUnsignedLong(FourBytesToInt(msg, byteAtualPos));
                                byteAtualPos += 4;
                                break;
                            case 5:
                                if (dataLen != 4)
                                    return -7;
                                m_PointConfig[theInputIndex].curVal.SetFloat(FourBytesToFloat(msg, byteAtualPos));
                                byteAtualPos += 4;
                                break;
                        }
                        // newVal marks the point as updated. Nothing in this class clears it.
                        m_PointConfig[theInputIndex].newVal = true;
                    }
                }
            }
        } catch (Exception e) {
            m_ReplyStr = e.getMessage();
            return -5;
        }
        if (byteAtualPos > len)
            return -1;
        return 0;
    }

    //======================================================================
    // Set Points Command set
    //======================================================================

    static byte ParseSetPoints(byte[] msg, int len) {
        // The reply echoes the result, start index and count into m_PointCfgReply, which
        // get-points replies also use.
        int byteAtualPos = AQUA_MSG_DATA_POS;
        try {
            if (m_PointCfgReply == null)
                m_PointCfgReply = new SetPointConfigReplyClass();
            m_LastResult = m_PointCfgReply.err = msg[byteAtualPos++];
            m_PointCfgReply.startIndex = msg[byteAtualPos++];
            m_PointCfgReply.numPoints = msg[byteAtualPos++];
        } catch (Exception e) {
            m_ReplyStr = e.getMessage();
            return -5;
        }
        if (byteAtualPos > len)
            return -1;
        return 0;
    }

    //======================================================================
    // Get Points Command set
    //======================================================================

    static byte ParseGetPoints(byte[] msg, int len) {
        // Each point takes 12 fixed bytes, then one compare value per leading nonzero operator,
        // sized by its data type. A nonzero device result returns 0, so callers must check
        // m_LastResult.
        int byteAtualPos = AQUA_MSG_DATA_POS;
        try {
            if (m_PointCfgReply == null)
                m_PointCfgReply = new SetPointConfigReplyClass();
            m_LastResult = m_PointCfgReply.err = msg[byteAtualPos++];
            m_PointCfgReply.startIndex = msg[byteAtualPos++];
            m_PointCfgReply.numPoints = msg[byteAtualPos++];
            if (m_PointCfgReply.err != 0)
                return 0;

            // Entries from startIndex to startIndex+numPoints-1 are replaced with new objects.
            // This drops the current values that the alert and status-all parsers stored there.
            for (short ci = (short) m_PointCfgReply.startIndex; ci < m_PointCfgReply.startIndex + m_PointCfgReply.numPoints; ci++) {
                m_PointConfig[ci] = new PointConfigClass();
                m_PointConfig[ci].samplerate = twoBytesToInt(msg, byteAtualPos);
                byteAtualPos += 2;
                m_PointConfig[ci].lograte = twoBytesToInt(msg, byteAtualPos);
                byteAtualPos += 2;
                m_PointConfig[ci].b.StartAddress = twoBytesToInt(msg, byteAtualPos);
                byteAtualPos += 2;
                m_PointConfig[ci].b.ModbusID = byteToPositiveShort(msg[byteAtualPos++]);
                m_PointConfig[ci].action = msg[byteAtualPos++];
                m_PointConfig[ci].stable_cycles = byteToPositiveShort(msg[byteAtualPos++]);
                // Worked example: a type byte of 0x52 gives type 2, byte order 1, signed, bus
                // index 0.
                short DataType = msg[byteAtualPos++];
                m_PointConfig[ci].b.DataType = (byte) (DataType & 0xf);
                m_PointConfig[ci].b.ByteOrder = (byte) ((DataType >> 4) & 3);
                m_PointConfig[ci].b.bSigned = ((DataType & 0x40) != 0);
                m_PointConfig[ci].b.UseBusIndex1 = ((DataType & 0x80) != 0);
                // two operators per byte: low nibble first, then high nibble
                for (byte i = 0; i < 4; i++) {
                    // Even i reads without advancing and odd i advances, so four operators use two
                    // bytes. Example: 0x21 then 0x00 give operators 1, 2, 0 and 0.
                    if ((i & 1) != 0) {
                        DataType = byteToPositiveShort(msg[byteAtualPos++]);
                        m_PointConfig[ci].oper[i] = (byte) (DataType >> 4);
                    } else {
                        DataType = byteToPositiveShort(msg[byteAtualPos]);
                        m_PointConfig[ci].oper[i] = (byte) (DataType & 0xf);
                    }
                }
                Byte dataLen = 0;
                // Counting stops at the first zero operator. Operators 1, 2, 0, 0 give two compare
                // values, which is four bytes for a word type.
                for (byte j = 0; j < 4; j++) {
                    if (m_PointConfig[ci].oper[j] != 0)
                        dataLen++;
                    else
                        break;
                }
                switch (m_PointConfig[ci].b.DataType) {
                    case 1:
                    case 6:
                        for (byte j = 0; j < dataLen; j++) {
                            if (m_PointConfig[ci].b.bSigned) {
                                m_PointConfig[ci].compare_vals[j].SetByte(msg[byteAtualPos++]);
                            } else {
                                m_PointConfig[ci].compare_vals[j].SetUnsignedByte(byteToPositiveShort(msg[byteAtualPos++]));
                            }
                        }
                        break;
                    case 2:
                    case 8:
                        for (byte j = 0; j < dataLen; j++) {
                            if (m_PointConfig[ci].b.bSigned) {
                                m_PointConfig[ci].compare_vals[j].SetWord(twoBytesToInt(msg, byteAtualPos));
                            } else {
                                m_PointConfig[ci].compare_vals[j].SetUnsignedWord(twoBytesToInt(msg, byteAtualPos));
                            }
                            byteAtualPos += 2;
                        }
                        break;
                    case 3:
                        for (byte j = 0; j < dataLen; j++) {
                            m_PointConfig[ci].compare_vals[j].SetWord(twoBytesToInt(msg, byteAtualPos));
                            byteAtualPos += 2;
                        }
                        break;
                    case 4:
                    case 7:
                    case 9:
                        for (byte j = 0; j < dataLen; j++) {
                            if (m_PointConfig[ci].b.bSigned) {
                                m_PointConfig[ci].compare_vals[j].SetLong(FourBytesToInt(msg, byteAtualPos));
                            } else {
                                m_PointConfig[ci].compare_vals[j].SetUnsignedLong(FourBytesToInt(msg, byteAtualPos));
                            }
                            byteAtualPos += 4;
                        }
                        break;
                    case 5:
                        for (byte j = 0; j < dataLen; j++) {
                            m_PointConfig[ci].compare_vals[j].SetFloat(FourBytesToFloat(msg, byteAtualPos));
                            byteAtualPos += 4;
                        }
                        break;
                }
            }
        } catch (Exception e) {
            m_ReplyStr = e.getMessage();
            return -5;
        }
        if (byteAtualPos > len)
            return -1;
        return 0;
    }

    /**
     * Reads the result and the sub-operation, then a body chosen by the sub-operation.
     * Sub-operations other than the four handled consume nothing more.
     */
    static byte ParseBLE_msg(byte[] msg, int len) {
        int byteAtualPos = AQUA_MSG_DATA_POS;
        try {
            m_LastResult = msg[byteAtualPos++];
            m_BLEReplyOp = msg[byteAtualPos++];
            switch (m_BLEReplyOp) {
                case AMI_BLE_GET_LOG_OFFLINE:
                    if (m_LastResult != 0)
                        break;
                    m_BLEReplyMsgID = msg[AQUA_MSG_MSG_NUM_POS];    // save message ID for response message
                    {
                        // The first count sizes m_BLERegLog and the second sets how many records
                        // follow. Each record appends its registers to the array, so the first
                        // count must cover the total number of registers.
                        short numberOfRegisters = twoBytesToShort(msg, byteAtualPos);
                        byteAtualPos += 2;
                        if (numberOfRegisters > 0) {
                            LogPointRd[] theVal = m_BLERegLog = new LogPointRd[numberOfRegisters];
                            numberOfRegisters = twoBytesToShort(msg, byteAtualPos);
                            byteAtualPos += 2;
                            int byteStartAt = 0;
                            for (short i = 0; i < numberOfRegisters; i++) {
                                AquaDate logtime = new AquaDate();
                                // Record layout: value size, register count, 4-byte time, then for
                                // each register an index byte and the value. Sizes 1, 2 and 4 are
                                // read. Any other size stores 0 and reads no value bytes.
                                byte DataTypeReq = msg[byteAtualPos++];
                                byte registerCount = msg[byteAtualPos++];
                                long logtimTmp = FourBytesToInt(msg, byteAtualPos);
                                byteAtualPos += 4;
                                SetAquaTime(logtime, logtimTmp);
                                for (byte r = 0; r < registerCount; r++) {
                                    theVal[byteStartAt] = new LogPointRd();
                                    theVal[byteStartAt].setDeviceID(m_DeviceID);
                                    theVal[byteStartAt].setEntryIndex(byteToPositiveShort(msg[byteAtualPos++]));
                                    theVal[byteStartAt].setTime(logtime);
                                    int readVal = 0;
                                    // DataTypeReq is the value size in bytes
                                    switch (DataTypeReq) {

                                        case 2:
                                            readVal = twoBytesToInt(msg, byteAtualPos);
                                            byteAtualPos += 2;
                                            break;
                                        case 4:
                                            readVal = FourBytesToInt(msg, byteAtualPos);
                                            byteAtualPos += 4;
                                            break;
                                        case 1:
                                            readVal = byteToPositiveShort(msg[byteAtualPos++]);
                                            break;
                                    }
                                    theVal[byteStartAt].setval(readVal);
                                    byteStartAt++;
                                }
                            }
                        }
                    }
                    break;
                case AMI_BLE_SENDING_RSSI:    // RSSI
                    // One unsigned byte, 0 to 255.
                    m_BLERSSI = byteToPositiveShort(msg[byteAtualPos++]);
                    break;
                // Value 6 equals AMI_BLE_RQT_RSSI. The reply's byte is read and discarded.
                case (byte) 0x06:    // conn Param
                {
                    byte disconnected = msg[byteAtualPos++];
                }
                break;
                case AMI_BLE_GET_LOG_SENSOR: {
                    if (m_LastResult != 0)
                        break;
                    m_BLEReplyMsgID = msg[AQUA_MSG_MSG_NUM_POS];    // save message ID for response message
                    // Sensor log header: a device count byte, a 4-byte log time and a 2-byte
                    // record count. When records exist, a 2-byte log size, a 2-byte starting
                    // offset and the entry type follow.
                    byte numberofDevice = msg[byteAtualPos++];
                    int log_time = FourBytesToInt(msg, byteAtualPos);
                    byteAtualPos += 4;
                    int numberOfLogs = twoBytesToInt(msg, byteAtualPos);
                    byteAtualPos += 2;
                    if (numberOfLogs <= 0) {
                        m_BLEhadLogs = false;
                    } else {
                        m_BLEhadLogs = true;
                        short logSize = twoBytesToShort(msg, byteAtualPos);    // get the log size
                        byteAtualPos += 2;
                        int logOffset = twoBytesToInt(msg, byteAtualPos);
                        byteAtualPos += 2;
                        byte logEntryType = msg[byteAtualPos++];
                        short SS;
                        int i;
                        m_BLESensorLog = new SensorLog[numberOfLogs];
                        // Each record is a 4-byte time, temperature, input voltage and a binary
                        // block of 80 bytes for type 2, 412 for type 3 or 68 otherwise. The
                        // destination is logSize*2 bytes, which must be at least the block size,
                        // or the copy throws and the parse returns -5.
                        for (i = 0; i < numberOfLogs; i++) {
                            SensorLog theLog = m_BLESensorLog[i] = new SensorLog(log_time, (short) logEntryType, logSize);
                            AquaDate logtime = new AquaDate();
                            // Record offsets count up from logOffset, one per record.
                            theLog.setOffset(((logOffset + i)));
                            long logtimTmp = FourBytesToInt(msg, byteAtualPos);
                            byteAtualPos += 4;
                            SetAquaTime(logtime, logtimTmp);
                            theLog.setTimeStamp(logtime);
                            theLog.setTime(logtime);
                            short Temp = twoBytesToShort(msg, byteAtualPos);
                            byteAtualPos += 2;
                            theLog.setTemperature(Temp);
                            SS = twoBytesToShort(msg, byteAtualPos);
                            byteAtualPos += 2;
                            theLog.setVin(SS);

                            switch (logEntryType) {
                                case (byte) 0x02:    //BUSBIN
                                {
                                    byte[] binMsg = new byte[logSize * 2];
                                    System.arraycopy(msg, byteAtualPos, binMsg, 0, 80);
                                    byteAtualPos += 80;
                                    theLog.setDataBIN(binMsg);
                                }
                                break;
                                case (byte) 0x03:    //MDMBIN
                                {
                                    byte[] binMsg = new byte[logSize * 2];
                                    System.arraycopy(msg, byteAtualPos, binMsg, 0, 412);
                                    byteAtualPos += 412;
                                    theLog.setDataBIN(binMsg);
                                }
                                break;
                                default: {
                                    byte[] binMsg = new byte[logSize * 2];
                                    System.arraycopy(msg, byteAtualPos, binMsg, 0, 68);
                                    byteAtualPos += 68;
                                    theLog.setDataBIN(binMsg);
                                }
                            }
                            m_BLELogs++;
                        }
                    }
                }
                break;
            }
        } catch (Exception e) {
            m_ReplyStr = e.getMessage();
            return -5;
        }
        if (byteAtualPos > len)
            return -1;
        return 0;
    }

    /**
     * Write reply: the result, then a point count read as 0 to 255.
     */
    static byte ParseWrPoints(byte[] msg, int len) {
        int byteAtualPos = AQUA_MSG_DATA_POS;
        try {
            m_LastResult = msg[byteAtualPos++];
            m_NumPoints = byteToPositiveShort(msg[byteAtualPos++]);
        } catch (Exception e) {
            m_ReplyStr = e.getMessage();
            return -5;
        }
        if (byteAtualPos > len)
            return -1;
        return 0;
    }
	

	/**
	 * posRel is the frame length used in the final test. Each point echoes its 2-byte address,
	 * slave ID and type byte, then a value sized by the type. Types outside 1 to 9 carry no value
	 * bytes.
	 */
	static byte ParseRdPoints(byte buf[], int posRel)
	{
		int x=0, n=0, pos=AQUA_MSG_DATA_POS;

		try
		{
			m_LastResult = buf[pos++];
			m_NumPoints = byteToPositiveShort(buf[pos++]);
			// A nonzero result or zero points still applies the length test to the two bytes read.
			if (m_LastResult != 0 || m_NumPoints <= 0)
			{
				if (pos > posRel) return (byte)-1;
				return 0;
			}

			for (n=0; n < m_NumPoints; n++)
			{
				// Entries are replaced from index 0, so m_Point holds this reply's points first.
				// Entries beyond the count keep older objects.
				m_Point[n] = new PointClass();

				m_Point[n].b.StartAddress = twoBytesToInt(buf, pos);
				pos += 2;
				m_Point[n].b.ModbusID = byteToPositiveShort(buf[pos++]);
				x = buf[pos++];
				m_Point[n].b.DataType = (byte)(x & 0x0F);
				m_Point[n].b.ByteOrder = (byte)((x >> 4) & 0x03);
				m_Point[n].b.bSigned = ((x & 0x40) != 0);
				m_Point[n].b.UseBusIndex1 = ((x & 0x80) != 0);
				
								
				switch(m_Point[n].b.DataType)		// DATA TYPE
				{
				case 1: case 6:	// INT8/UINT8/BYTE 
					{
						if (m_Point[n].b.bSigned) m_Point[n].val.SetByte(buf[pos++]);
						else m_Point[n].val.SetUnsignedByte(byteToPositiveShort(buf[pos++]));
						break;
					}
				case 2: case 8:	// INT16/UINT16/WORD
					{
						if (m_Point[n].b.bSigned) m_Point[n].val.SetWord(twoBytesToInt(buf, pos));
						else m_Point[n].val.SetUnsignedWord(twoBytesToInt(buf, pos));						
						pos += 2;
						break;
					}
					case 3:
					{
						m_Point[n].val.SetWord(twoBytesToInt(buf, pos));
						pos += 2;
						break;
					}
				case 4: case 7: case 9:	// INT32/UINT32/DWORD
					{
						if (m_Point[n].b.bSigned) m_Point[n].val.SetLong(FourBytesToInt(buf, pos));
						else m_Point[n].val.SetUnsignedLong(FourBytesToInt(buf, pos));									
						pos += 4;
						break;
					}
				case 5:	// FLOAT 
					{
						m_Point[n].val.SetFloat(FourBytesToFloat(buf, pos));
						pos += 4;
						break;
					}
				default:
					break;
				}
			}	// points loop
			
			if (pos > posRel) return (byte)-1;
			return 0;
		}
		catch(Exception e)
		{
			m_ReplyStr = e.getMessage();
			return (byte)-5;
		}
	}

	/**
	 * LenSt counts the result and point-count bytes so the early exit can test the frame length. A
	 * packet count follows, then for each packet a value size, a point count and index-value
	 * pairs. Example: 01 02 02 03 lo hi 05 lo hi updates points 3 and 5 with 2-byte values. Each
	 * indexed point's type is read from m_PointConfig.
	 */
	static byte ParseStatusAll(byte buf[], int posRel)
	{
		int LenSt = 0, p = 0;

		try
		{
			m_LastResult = buf[AQUA_MSG_DATA_POS];
			LenSt++;
			m_NumPoints = byteToPositiveShort(buf[AQUA_MSG_DATA_POS+1]);
			LenSt++;

			if (m_LastResult != 0 || m_NumPoints <= 0)
			{
				if (AQUA_MSG_DATA_POS+LenSt > posRel) return (byte)-1;
				return 0;
			}
			int pos=AQUA_MSG_DATA_POS+LenSt;

			short x=byteToPositiveShort(buf[pos++]);
			
			for (int i=0; i < x; i++)
			{
				int packetPoints=buf[pos++];	// value size in bytes of each point in this packet
				int packetLen=buf[pos++];
				for (p=0; p<packetLen; p++)
				{
					short pIndex=byteToPositiveShort(buf[pos++]);
					if (pIndex>128) return -7;
					switch(m_PointConfig[pIndex].b.DataType)
					{
					case 0:
						return (byte)-7;

					case 1:
					case 6:
						if (packetPoints!=1) return (byte)-7;
						if (m_PointConfig[pIndex].b.bSigned) m_PointConfig[pIndex].curVal.SetByte(buf[pos++]);
						else m_PointConfig[pIndex].curVal.SetUnsignedByte(byteToPositiveShort(buf[pos++]));
						break;

					case 2:
					case 8:
						if (packetPoints!=2) return (byte)-7;
						if (m_PointConfig[pIndex].b.bSigned) m_PointConfig[pIndex].curVal.SetWord(twoBytesToInt(buf, pos));
						else m_PointConfig[pIndex].curVal.SetUnsignedWord(twoBytesToInt(buf, pos));						
						pos += 2;
						break;

					case 3:
						if (packetPoints!=2) return (byte)-7;
						m_PointConfig[pIndex].curVal.SetWord(twoBytesToInt(buf, pos));
						pos += 2;
						break;
						
					case 4:
					case 7:
					case 9:
						if (packetPoints!=4) return (byte)-7;
						if (m_PointConfig[pIndex].b.bSigned) m_PointConfig[pIndex].curVal.SetLong(FourBytesToInt(buf, pos));
						else m_PointConfig[pIndex].curVal.SetUnsignedLong(FourBytesToInt(buf, pos));									
						pos += 4;
						break;

					case 5:
						if (packetPoints!=4) return (byte)-7;
						m_PointConfig[pIndex].curVal.SetFloat(FourBytesToFloat(buf, pos));
						pos += 4;
						break;
					default:
						break;
					}
					// Same update marker as in ParseAlertData.
					m_PointConfig[pIndex].newVal = true;
				}
			}
			
			if (pos > posRel) return (byte)-1;
			return 0;
		}
		catch(Exception e)
		{
			m_ReplyStr = e.getMessage();
			return (byte)-5;
		}
	}

	
	/**
	 * Operation 0 carries the 2-byte country and network codes. Other operations carry only the
	 * result and the operation.
	 */
	static byte ParseGSMCarriers(byte buf[], int posRel)
	{
		int pos=AQUA_MSG_DATA_POS;
		
		try
		{
			m_LastResult = buf[pos++];
			m_Operation = buf[pos++];
			if (m_Operation==0)
			{
				if (m_GSMCarrier == null) m_GSMCarrier = new GSMCarrierClass();
				m_GSMCarrier.CountryCode = twoBytesToChar(buf, pos);
				pos += 2;
				m_GSMCarrier.NetworkCode = twoBytesToChar(buf, pos);
				pos += 2;			
			}
			
			if (pos > posRel) return (byte)-1;
			return 0;
						
		}
		catch(Exception e)
		{
			m_ReplyStr = e.getMessage();
			return (byte)-5;
		}		
	}

	/**
	 * Result byte only.
	 */
	static byte ParseSetGroupsConfig(byte buf[], int posRel)
	{
		int pos=AQUA_MSG_DATA_POS;
		
		try
		{
			m_LastResult = buf[pos++];
				
			if (pos > posRel) return (byte)-1;
			return 0;
						
		}
		catch(Exception e)
		{
			m_ReplyStr = e.getMessage();
			return (byte)-5;
		}		
	}

	
	/**
	 * Eight groups, each of 16 address-count triples plus slave and bus bytes, make 400 bytes.
	 * Then come 16 normal and 16 alert log words, 464 bytes in total, in the layout SendSetGroups
	 * writes.
	 */
	static byte ParseGetGroupsConfig(byte buf[], int posRel)
	{
		int pos=AQUA_MSG_DATA_POS;
		
		try
		{
			if (m_GroupsConfig == null) m_GroupsConfig = new GroupsConfigClass();
			m_GroupsConfig.err=m_LastResult = buf[pos++];
			if (m_LastResult==0)
			{
				for (byte y=0; y<8; y++)
				{
					for (byte i=0; i<16; i++)
					{
						m_GroupsConfig.GroupStartAddr[y][i] = twoBytesToInt(buf, pos);
						pos += 2;
						m_GroupsConfig.GroupNumOfPoints[y][i] = byteToPositiveShort(buf[pos++]);
					}
					m_GroupsConfig.GroupSlaveAddr[y] = byteToPositiveShort(buf[pos++]);
					m_GroupsConfig.GroupBusID[y] = buf[pos++];
				}

				for (byte g=0; g<16; g++) { m_GroupsConfig.logNormal[g] = twoBytesToInt(buf, pos); pos += 2; }
				for (byte g=0; g<16; g++) { m_GroupsConfig.logAlert[g] = twoBytesToInt(buf, pos); pos += 2; }
				
			}
				
			if (pos > posRel) return (byte)-1;
			return 0;
						
		}
		catch(Exception e)
		{
			m_ReplyStr = e.getMessage();
			return (byte)-5;
		}		

	}

	/**
	 * Group data: group index and register count, then that many 2-byte registers. The count is a
	 * signed byte, so 0x80 or more reads as negative and keeps the previous RegData.
	 */
	static byte ParseLogGroupData(byte buf[], int posRel)
	{
		int pos=AQUA_MSG_DATA_POS;
		
		try
		{
			if (m_LogGroup==null) m_LogGroup = new LogGroupClass();
			m_LogGroup.err=m_LastResult = buf[pos++];
			
			m_LogGroup.msgID=buf[AQUA_MSG_MSG_NUM_POS];	// message ID from the header
			
			if (m_LastResult==0)
			{
				m_LogGroup.GroupIndex = buf[pos++];
				m_LogGroup.NumOfRegs = (short)buf[pos++];
				if (m_LogGroup.NumOfRegs > 0)
				{
					m_LogGroup.RegData = new short[m_LogGroup.NumOfRegs];
					for (short n=0; n<m_LogGroup.NumOfRegs; n++)
					{
						m_LogGroup.RegData[n] = twoBytesToShort(buf, pos);
						pos += 2;
					}
				}
			}

			if (pos > posRel) return (byte)-1;
			return 0;
		}
		catch(Exception e)
		{
			m_ReplyStr = e.getMessage();
			return (byte)-5;
		}
	}
	

	/**
	 * Checksum data frames are taken as a result byte only.
	 */
	static byte ParseLogChecksumData(byte buf[], int posRel)
	{
		int pos=AQUA_MSG_DATA_POS;
		
		try
		{
			m_LastResult = buf[pos++];
			
			if (pos > posRel) return (byte)-1;
			return 0;
		}
		catch(Exception e)
		{
			m_ReplyStr = e.getMessage();
			return (byte)-5;
		}

	}

	/**
	 * Reads one byte per element of UserChange, the same count SendSetUserChangesCmd sends.
	 */
	static byte ParseGetUserChanges(byte buf[], int posRel)
	{
		int pos=AQUA_MSG_DATA_POS;
		
		try
		{
			m_LastResult = buf[pos++];
			if (m_UserChanges==null) m_UserChanges = new UserChangesClass();
			if (m_LastResult==0)
			{
				for (byte i=0; i < m_UserChanges.UserChange.length; i++) m_UserChanges.UserChange[i] = buf[pos++];
			}
			
			if (pos > posRel) return (byte)-1;
			return 0;
		}
		catch(Exception e)
		{
			m_ReplyStr = e.getMessage();
			return (byte)-5;
		}	
	}

	
	/**
	 * The index is read before the result test, so it updates even on an error. A zero result
	 * carries 64 start addresses and then 64 counts, 192 bytes, in the order
	 * SendSetChecksumTemplate writes. Each line object is new.
	 */
	static byte ParseGetChkTemplateConfig(byte buf[], int posRel)
	{
		int pos=AQUA_MSG_DATA_POS;
		
		try
		{
			m_LastResult = buf[pos++];
			if (m_ChecksumTemplate==null) m_ChecksumTemplate = new ChecksumTemplateClass();
			m_ChecksumTemplate.Index = buf[pos++];
			if (m_LastResult==0)
			{
				for (byte i=0; i<64; i++)
				{
					m_ChecksumTemplate.line[i] = new ChecksumTemplateLineClass();
					m_ChecksumTemplate.line[i].StartAddr = twoBytesToInt(buf, pos);
					pos += 2;
				}
				for (byte i=0; i<64; i++) m_ChecksumTemplate.line[i].NumPoints = byteToPositiveShort(buf[pos++]);
			}
			
			if (pos > posRel) return (byte)-1;
			return 0;
		}
		catch(Exception e)
		{
			m_ReplyStr = e.getMessage();
			return (byte)-5;
		}

	}

	/**
	 * Eight slaves of three bytes each: slave ID, bus index and template number.
	 */
	static byte ParseGetChkSlavesConfig(byte buf[], int posRel)
	{
		int pos=AQUA_MSG_DATA_POS;
		
		try
		{
			m_LastResult = buf[pos++];
			
			if (m_ChecksumSlaveConfig==null) m_ChecksumSlaveConfig = new ChecksumSlaveConfigClass[8];
			if (m_LastResult==0)
			{
				for (byte i=0; i<8; i++)
				{
					m_ChecksumSlaveConfig[i] = new ChecksumSlaveConfigClass();
					m_ChecksumSlaveConfig[i].SlaveID = byteToPositiveShort(buf[pos++]);
					m_ChecksumSlaveConfig[i].BusIndex = buf[pos++];
					m_ChecksumSlaveConfig[i].TemplateNum = buf[pos++];
				}
			}
						
			if (pos > posRel) return (byte)-1;
			return 0;
		}
		catch(Exception e)
		{
			m_ReplyStr = e.getMessage();
			return (byte)-5;
		}
	}
	
	
	/**
	 * Builds into its own 17-byte array and returns it, or null on an exception. Sub-operations 3,
	 * 5, 6 and 8 add value8 for a 17-byte frame. Others give 16 bytes and leave the last array
	 * byte 0, so the length bytes, not the array length, give the frame size.
	 */
	public static byte[] SendBLE_Msg(byte aqua_op, byte value8)
	{
		byte[] buf = new byte[17];
		int pos=AQUA_MSG_DATA_POS;

		// Recorded before the frame is built, even if building then fails.
		m_BLEOp=aqua_op;
		
		try
		{

			buf[AQUA_MSG_MSG_NUM_POS] = m_ServerMsgID;

			buf[AQUA_MSG_OPCODE_POS] = AQUA_OPCODE_BLE_MSG;	// opcode
			
			buf[pos++] = m_BLEOp;

			switch (m_BLEOp)
			{
			case AMI_BLE_ACK_LOG_SENSOR:
			case AMI_BLE_ACK_LOG_OFFLINE:
			case AMI_BLE_RQT_RSSI:
			case AMI_BLE_RESET_RTU:
				buf[pos++] = value8;
				break;
			}

			pos = add_chksum(buf,pos);
		}
		catch(Exception e)
		{
			m_ExecStr = e.getMessage();
			buf = null;
		}
		return buf;
	}
	
	/**
	 * Header-only request. With a buffer of 15 or more bytes it returns 15. A buffer of exactly 14
	 * bytes returns 0, because add_chksum needs room for the checksum. A shorter buffer throws at
	 * byte 13 and returns -1.
	 */
	public int SendGetRemoteStatus(byte buf[])
	{
		int pos=AQUA_MSG_DATA_POS;		
		
		try
		{
			buf[AQUA_MSG_MSG_NUM_POS] = m_ServerMsgID;

			buf[AQUA_MSG_OPCODE_POS] = AQUA_OPCODE_GET_BANNER_REMOTE_STATUS;	// opcode
			
			pos = add_chksum(buf,pos);
		}
		catch(Exception e)
		{
			m_ExecStr = e.getMessage();
			pos = -1;
		}
		return pos;
	}

	/**
	 * Header-only request, answered by a 0xC9 reply.
	 */
	public int SendGetRemoteConfig(byte buf[])
	{
		int pos=AQUA_MSG_DATA_POS;		
		
		try
		{
			buf[AQUA_MSG_MSG_NUM_POS] = m_ServerMsgID;

			buf[AQUA_MSG_OPCODE_POS] = AQUA_OPCODE_GET_BANNER_REMOTE_CONFIG;	// opcode
			
			pos = add_chksum(buf,pos);
		}
		catch(Exception e)
		{
			m_ExecStr = e.getMessage();
			pos = -1;
		}
		return pos;
	}

	
	/**
	 * Header-only request, answered by a 0xDD reply.
	 */
	public int SendGetRemotePressureConfig(byte buf[])
	{
		int pos=AQUA_MSG_DATA_POS;		
		
		try
		{
			buf[AQUA_MSG_MSG_NUM_POS] = m_ServerMsgID;

			buf[AQUA_MSG_OPCODE_POS] = AQUA_OPCODE_GET_PRESS_CONFIG;	// opcode
			
			pos = add_chksum(buf,pos);
		}
		catch(Exception e)
		{
			m_ExecStr = e.getMessage();
			pos = -1;
		}
		return pos;
	}

	
	/**
	 * The payload mirrors the 0xC9 reply without its result byte: 17 base bytes, plus 22 when
	 * bVaporXAdditions is set and 6 when bAUSA_IOAdditions is set. The base frame is therefore 32
	 * bytes.
	 */
	public int SendSetRemoteConfigCmd(byte buf[], RemoteConfigClass o_RemoteConfig)
	{
		int pos=AQUA_MSG_DATA_POS;		
		
		try
		{
			buf[AQUA_MSG_MSG_NUM_POS] = m_ServerMsgID;

			buf[AQUA_MSG_OPCODE_POS] = AQUA_OPCODE_SET_BANNER_REMOTE_CONFIG;	// opcode
			
			pos=IntToFourBytes(buf, pos, o_RemoteConfig.NetworkID);
			
			buf[pos++] = ShortPositiveToByte(o_RemoteConfig.ModbusSlaveID);
			
			for (byte n=0; n<6; n++) buf[pos++] = o_RemoteConfig.AnaPullupVoltDiv[n];			

			// buf[pos] writes the third byte without advancing, and the loop's pos++ moves past
			// it, so each counter takes three bytes.
			for (byte n=0; n<2; n++,pos++)
			{
				buf[pos++] = ShortPositiveToByte(o_RemoteConfig.SPCdebounce[n]);
				buf[pos++] = ShortPositiveToByte(o_RemoteConfig.SPCpulsesToAver[n]);
				buf[pos] = ShortPositiveToByte(o_RemoteConfig.SPCdeadSecs[n]);
			}

			if (o_RemoteConfig.bVaporXAdditions)
				{
				// Same pattern: two floats, then the gallons byte at pos, which the loop header
				// steps past. That makes nine bytes per meter.
				for (byte n=0; n<2; n++,pos++)
				{
					pos=FloatToFourBytes(buf,pos,o_RemoteConfig.HFM_K_val[n]);
					pos=FloatToFourBytes(buf,pos,o_RemoteConfig.HFM_Offset_val[n]);
					buf[pos] = ShortPositiveToByte(o_RemoteConfig.GallonsPerPulse[n]);
				}
				for (byte n=0; n<4; n++) buf[pos++] = ShortPositiveToByte(o_RemoteConfig.AnalogDebounceSec[n]);
			}

			if (o_RemoteConfig.bAUSA_IOAdditions)
			{
				// AUSA fields go out low byte first, each as two bytes.
				buf[pos++] = (byte) (o_RemoteConfig.AUSA_IO_StartupDelay_ms & 0xFF);
				buf[pos++] = (byte) ((o_RemoteConfig.AUSA_IO_StartupDelay_ms >> 8) & 0xFF);
				
				buf[pos++] = (byte) (o_RemoteConfig.AUSA_IO_CyclesTillAnalog & 0xFF);
				buf[pos++] = (byte) ((o_RemoteConfig.AUSA_IO_CyclesTillAnalog >> 8) & 0xFF);
				
				buf[pos++] = (byte) (o_RemoteConfig.AUSA_Flags & 0xFF);
				buf[pos++] = (byte) ((o_RemoteConfig.AUSA_Flags >> 8) & 0xFF);
			}
			
			pos = add_chksum(buf,pos);
		}
		catch(Exception e)
		{
			m_ExecStr = e.getMessage();
			pos = -1;
		}
		return pos;
	}

	

    /*********************************************************************
    /*   	Get Status - Command
    /*********************************************************************/
    public static byte[]  SendGetStatus() {
        // Static, and builds into a new 15-byte array: 14 header bytes plus the checksum. The
        // reply, decoded by ParseStatus, sets the firmware version that other layouts depend on.
        byte[] TxBuffer = new byte[15];
        int pos = AQUA_MSG_DATA_POS;

        try {
            TxBuffer[AQUA_MSG_MSG_NUM_POS] 	= m_ServerMsgID;   //message id position
            TxBuffer[AQUA_MSG_OPCODE_POS] 	= AQUA_OPCODE_GET_STATUS;             //command position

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
        // One payload byte, Day, for a 16-byte frame. The 'T' reply echoes a result and an
        // operation.
        int pos=AQUA_MSG_DATA_POS;

        try {
            TxBuffer[AQUA_MSG_MSG_NUM_POS] 	= m_ServerMsgID;
            TxBuffer[AQUA_MSG_OPCODE_POS] 	= AQUA_OPCODE_SET_CLOCK;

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
        // AQUA_SECURITY0 and then AQUA_SECURITY1 follow the opcode, which is AQUA_SECURITY_WORD
        // low byte first.
        int pos=AQUA_MSG_DATA_POS;

        try {
            TxBuffer[AQUA_MSG_MSG_NUM_POS] 	= m_ServerMsgID;
            TxBuffer[AQUA_MSG_OPCODE_POS] 	= AQUA_OPCODE_RESET;

            TxBuffer[pos++]		= AQUA_SECURITY0;
            TxBuffer[pos++]		= AQUA_SECURITY1;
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
        // Same two security bytes as the reset command, under opcode '2'.
        int pos=AQUA_MSG_DATA_POS;

        try {
            TxBuffer[AQUA_MSG_MSG_NUM_POS] 	= m_ServerMsgID;
            TxBuffer[AQUA_MSG_OPCODE_POS] 	= AQUA_OPCODE_REREGISTER;

            TxBuffer[pos++]		= AQUA_SECURITY0;
            TxBuffer[pos++]		= AQUA_SECURITY1;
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
        // Header-only request, answered by a '_' reply.
        int pos=AQUA_MSG_DATA_POS;

        try {
            TxBuffer[AQUA_MSG_MSG_NUM_POS] 	= m_ServerMsgID;
            TxBuffer[AQUA_MSG_OPCODE_POS] 	= AQUA_OPCODE_GET_USER_CHANGES;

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
        // Sends each UserChange byte. A null rData throws and returns -1.
        int pos=AQUA_MSG_DATA_POS;

        try {
            TxBuffer[AQUA_MSG_MSG_NUM_POS] 	= m_ServerMsgID;
            TxBuffer[AQUA_MSG_OPCODE_POS] 	= AQUA_OPCODE_SET_USER_CHANGES;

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
        // The MsgID payload byte is separate from header byte 7, which still receives
        // m_ServerMsgID.
        int pos=AQUA_MSG_DATA_POS;

        try {
            TxBuffer[AQUA_MSG_MSG_NUM_POS] 	= m_ServerMsgID;
            TxBuffer[AQUA_MSG_OPCODE_POS] 	= AQUA_OPCODE_TCP_SERVER;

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
        // Header-only request. Its 'h' reply is read in the layout of the current family.
        int pos=AQUA_MSG_DATA_POS;

        try {
            TxBuffer[AQUA_MSG_MSG_NUM_POS] 	= m_ServerMsgID;
            TxBuffer[AQUA_MSG_OPCODE_POS] 	= AQUA_OPCODE_GET_IO_CONFIG;
            pos=add_chksum(TxBuffer, pos);
        } catch(Exception e) {
            m_ExecStr=e.getMessage(); return -1;	//may update m_ExecStr
        }

        return pos;
    }

    public int SendGetIOStatus(byte []TxBuffer) {
        // Header-only request. Its 'i' reply is read in the layout of the current family.
        int pos=AQUA_MSG_DATA_POS;

        try {
            TxBuffer[AQUA_MSG_MSG_NUM_POS] 	= m_ServerMsgID;
            TxBuffer[AQUA_MSG_OPCODE_POS] 	= AQUA_OPCODE_GET_IO_STATUS;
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
        // Header-only request. Its 'I' reply fills a new m_FertLog.
        int pos=AQUA_MSG_DATA_POS;

        try {
            TxBuffer[AQUA_MSG_MSG_NUM_POS] 	= m_ServerMsgID;
            TxBuffer[AQUA_MSG_OPCODE_POS] 	= AQUA_OPCODE_GET_FERT_LOGS;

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
        // Chooses the layout with the same IsVapor tests as ParseGetIOConfig and reads the
        // matching static config object. That object must already have been read or built for the
        // current major version, or the null access throws and the method returns -1.
        int pos=AQUA_MSG_DATA_POS;

        try {
            TxBuffer[AQUA_MSG_MSG_NUM_POS] 	= m_ServerMsgID;
            TxBuffer[AQUA_MSG_OPCODE_POS] 	= AQUA_OPCODE_SET_IO_CONFIG;

            if(IsVaporA()){
                for(byte i = 0; i < 2; i++){
                    pos=FloatToFourBytes(TxBuffer, pos, m_VaporA_IOConfig.HFM_K_val[i]);
                    pos=FloatToFourBytes(TxBuffer, pos, m_VaporA_IOConfig.HFM_Offset_val[i]);
                    TxBuffer[pos++]=m_VaporA_IOConfig.GallonsPerPulse[i];
                }

                // input debounces
                for(byte i = 0; i < 6; i++){
                    // Shifting a char right by 8 leaves only the high byte, so the MSB needs no
                    // mask.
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
                // ShortPositiveToByte sends 0 to 255 as one byte.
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
        // One payload byte, the bus number exactly as given, for a 16-byte frame.
        int pos=AQUA_MSG_DATA_POS;

        try {
            TxBuffer[AQUA_MSG_MSG_NUM_POS] 	= m_ServerMsgID;
            TxBuffer[AQUA_MSG_OPCODE_POS] 	= AQUA_OPCODE_GET_BUS_CONFIG;   //get bus cmd
            TxBuffer[pos++]             = bus;      //bus number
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
        // bus indexes m_BusConfig directly, so it must be 0 or 1 and that entry must be filled.
        // The payload is the bus byte plus the 16 bytes ParseGetBusConfig reads after the index.
        int pos=AQUA_MSG_DATA_POS;

        try {
            TxBuffer[AQUA_MSG_MSG_NUM_POS] 	= m_ServerMsgID;
            TxBuffer[AQUA_MSG_OPCODE_POS] 	= AQUA_OPCODE_SET_BUS_CONFIG;   //set bus cmd
            TxBuffer[pos++]             = bus;      //bus number
            // update values
            pos                         = IntToFourBytes(TxBuffer,pos,m_BusConfig[bus].Baud);
            TxBuffer[pos++]             = m_BusConfig[bus].DataBits;
            TxBuffer[pos++]             = m_BusConfig[bus].Parity;
            TxBuffer[pos++]             = m_BusConfig[bus].StopBits;
            TxBuffer[pos++]             = m_BusConfig[bus].CommPort;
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

        // Header-only request, answered by a 'v' reply.
        int pos=AQUA_MSG_DATA_POS;

        try {
            TxBuffer[AQUA_MSG_MSG_NUM_POS] 	= m_ServerMsgID;
            TxBuffer[AQUA_MSG_OPCODE_POS] 	= AQUA_OPCODE_GET_MODBUS_TCP_CONFIG;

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
        // The payload mirrors the 0xDD reply: six thresholds low byte first, then the delay and
        // steady times as one byte each, 14 bytes.
        int pos = AQUA_MSG_DATA_POS;

        try {

            TxBuffer[AQUA_MSG_MSG_NUM_POS] 	= m_ServerMsgID;
            TxBuffer[AQUA_MSG_OPCODE_POS] 	= AQUA_OPCODE_SET_PRESS_CONFIG;

            for (byte i = 0; i < 6; i++) {
                TxBuffer[pos++] = (byte) (pPData.threshold[i] & 0xff);
                TxBuffer[pos++] = (byte) (pPData.threshold[i] >> 8);
            }
            TxBuffer[pos++] = ShortPositiveToByte(pPData.DelaySecs);
            TxBuffer[pos++] = ShortPositiveToByte(pPData.SteadySecs);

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
        // Two payload bytes: the switch value, then the fan value.
        int pos = AQUA_MSG_DATA_POS;

        try {
            TxBuffer[AQUA_MSG_MSG_NUM_POS] 	= m_ServerMsgID;
            TxBuffer[AQUA_MSG_OPCODE_POS] 	= AQUA_OPCODE_BANNER_REMOTE_SW_OUTPUTS;

            TxBuffer[pos++] = pSWVal;
            TxBuffer[pos++] = pFanVal;

            pos = add_chksum(TxBuffer, pos);
        } catch (Exception e) {
            m_ExecStr = e.getMessage();
            return -1;    //may update m_ExecStr
        }

        return pos;
    }


    /**
     * Writes from m_ModbusTCPConfig the 18 bytes that ParseGetModbusTCPConfig reads.
     */
    public int SendSetModbusTCPConfig(byte[] client_buffer){
        int j = AQUA_MSG_DATA_POS;

        try {

            client_buffer[AQUA_MSG_MSG_NUM_POS] = m_ServerMsgID;
            // AquaSent: Command/Response byte
            client_buffer[AQUA_MSG_OPCODE_POS] = AQUA_OPCODE_SET_MODBUS_TCP_CONFIG;

            client_buffer[j++] = (byte)(m_ModbusTCPConfig.MasterTimeout&0xFF);
            client_buffer[j++] = (byte)(m_ModbusTCPConfig.MasterTimeout>>8);

            client_buffer[j++] = (byte)(m_ModbusTCPConfig.EthernetOptions&0xFF);
            client_buffer[j++] = (byte)(m_ModbusTCPConfig.EthernetOptions>>8);

            j = IntToFourBytes(client_buffer, j, m_ModbusTCPConfig.Gateway_IP);
            j = IntToFourBytes(client_buffer, j, m_ModbusTCPConfig.our_IP);
            j = IntToFourBytes(client_buffer, j, m_ModbusTCPConfig.PLC_IP);

            client_buffer[j++] = (byte)(m_ModbusTCPConfig.PLC_Port&0xFF);
            client_buffer[j++] = (byte)(m_ModbusTCPConfig.PLC_Port>>8);

            j = add_chksum(client_buffer, j);
        } catch (Exception e){
            m_ExecStr = e.getMessage();
            return -1;
        }

        return j;
    }

    /**
     * One payload byte selecting the template.
     */
    public int SendGetChecksumTemplate(byte[] client_buffer, byte tmp_num){
        int j = AQUA_MSG_DATA_POS;

        try {

            client_buffer[AQUA_MSG_MSG_NUM_POS] = m_ServerMsgID;
            // AquaSent: Command/Response byte
            client_buffer[AQUA_MSG_OPCODE_POS] = AQUA_OPCODE_GET_CHK_TEMPLATE_CONFIG;

            client_buffer[j++] = tmp_num;

            j = add_chksum(client_buffer, j);
        } catch (Exception e){
            m_ExecStr = e.getMessage();
            return -1;
        }

        return j;
    }

    /**
     * Writes the template number, 64 addresses low byte first and 64 counts from
     * m_ChecksumTemplate. That is 193 payload bytes and a 208-byte frame, and every line must be
     * non-null.
     */
    public int SendSetChecksumTemplate(byte[] client_buffer, byte tmp_num){
        int i, j = AQUA_MSG_DATA_POS;

        try {

            client_buffer[AQUA_MSG_MSG_NUM_POS] = m_ServerMsgID;
            // AquaSent: Command/Response byte
            client_buffer[AQUA_MSG_OPCODE_POS] = AQUA_OPCODE_SET_CHK_TEMPLATE_CONFIG;

            client_buffer[j++] = tmp_num;

            for(i = 0; i < 64; i++){
                client_buffer[j++] = (byte)(m_ChecksumTemplate.line[i].StartAddr&0xFF);
                client_buffer[j++] = (byte)((m_ChecksumTemplate.line[i].StartAddr>>8)&0xFF);
            }

            for(i = 0; i < 64; i++){
                client_buffer[j++] = ShortPositiveToByte(m_ChecksumTemplate.line[i].NumPoints);
            }

            j = add_chksum(client_buffer, j);

        } catch (Exception e){
            m_ExecStr = e.getMessage();
            return -1;
        }

        return j;
    }

    /**
     * Header-only request, answered by a 'q' reply.
     */
    public int SendGetChecksumSlaves(byte[] client_buffer){
        int j = AQUA_MSG_DATA_POS;

        try {

            client_buffer[AQUA_MSG_MSG_NUM_POS] = m_ServerMsgID;
            // AquaSent: Command/Response byte
            client_buffer[AQUA_MSG_OPCODE_POS] = AQUA_OPCODE_GET_CHK_SLAVES_CONFIG;

            j = add_chksum(client_buffer, j);

        } catch (Exception e){
            m_ExecStr = e.getMessage();
            return -1;
        }

        return j;
    }

    /**
     * Writes 24 bytes from the eight m_ChecksumSlaveConfig entries: slave ID, bus index and
     * template number for each.
     */
    public int SendSetChecksumSlaves(byte[] client_buffer){
        int i, j = AQUA_MSG_DATA_POS;

            try {

            client_buffer[AQUA_MSG_MSG_NUM_POS] = m_ServerMsgID;
            // AquaSent: Command/Response byte
            client_buffer[AQUA_MSG_OPCODE_POS] = AQUA_OPCODE_SET_CHK_SLAVES_CONFIG;

            for(i = 0; i < 8; i++){
                client_buffer[j++] = ShortPositiveToByte(m_ChecksumSlaveConfig[i].SlaveID);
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

    /**
     * action bit 0 adds the general trigger word and bit 1 adds the 16 point bitmap bytes.
     * Example: action 3 gives 19 payload bytes and a 34-byte frame.
     */
    public int SendClearAlertTrig(byte[] client_buffer, AlertTrigClass m_atc, byte action){
        int i, j = AQUA_MSG_DATA_POS;

            try {

            client_buffer[AQUA_MSG_MSG_NUM_POS] = m_ServerMsgID;
            // AquaSent: Command/Response byte
            client_buffer[AQUA_MSG_OPCODE_POS] = AQUA_OPCODE_CLR_ALERT_TRIG;

            client_buffer[j++] = action;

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

    /**
     * Header-only request. The 't' reply fills a new m_AlertState.
     */
    public int SendGetAlertState(byte[] client_buffer){
        int j = AQUA_MSG_DATA_POS;

        try {

            client_buffer[AQUA_MSG_MSG_NUM_POS] = m_ServerMsgID;
            // AquaSent: Command/Response byte
            client_buffer[AQUA_MSG_OPCODE_POS] = AQUA_OPCODE_GET_ALERT_STATE;

            j = add_chksum(client_buffer, j);

        } catch (Exception e){
            m_ExecStr = e.getMessage();
            return -1;
        }

        return j;
    }

    /**
     * Static, and sizes its own array: 14 header bytes, 55 config bytes and the checksum make 70.
     * Firmware minor version 9 or more adds 97 bytes of client settings, for 167. m_ConfigCom must
     * be set, for example by a 'c' reply.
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

            client_buffer[AQUA_MSG_MSG_NUM_POS] = m_ServerMsgID;
            // AquaSent: Command/Response byte
            client_buffer[AQUA_MSG_OPCODE_POS] = AQUA_OPCODE_SET_COM_CONFIG;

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

            // This is the DeviceID held in m_ConfigCom, separate from the m_DeviceID that
            // add_chksum writes into the header.
            j = IntToFourBytes(client_buffer, j, m_ConfigCom.DeviceID);

            client_buffer[j++] = m_ConfigCom.iModemMode;

            client_buffer[j++] = m_ConfigCom.iSetClockMinDiff;

            client_buffer[j++] = ShortPositiveToByte(m_ConfigCom.server_connect_min);
            client_buffer[j++] = ShortPositiveToByte(m_ConfigCom.max_hourly_connects);

            // FallbackURL
            j = StringToBytes(client_buffer, j, m_ConfigCom.FallbackURL, (byte)33);

            // AquaSent: Low byte of FallbackPort
            client_buffer[j++] = (byte)(m_ConfigCom.FallbackPort&0xFF);
            client_buffer[j++] = (byte)(m_ConfigCom.FallbackPort>>8);

            // AquaSent: TriesTillFallback
            client_buffer[j++] = (byte)m_ConfigCom.TriesTillFallback;


                if(m_AquaVerMinor >= 9){

                client_buffer[j++] = m_ConfigCom.Enables;
                client_buffer[j++] = m_ConfigCom.ClientSecurity;

                // The strings are padded with spaces to 32 and 63 bytes.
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

    /**
     * Static, and builds a 17-byte frame: the header, a 2-byte index low byte first and the
     * checksum. Only the low 16 bits of index are sent.
     */
    public static byte[] SendGetComConfig(int index) {

            byte[] comConfigRequest = new byte[17];

            int j = AQUA_MSG_DATA_POS;

            try {
                comConfigRequest[AQUA_MSG_MSG_NUM_POS] = m_ServerMsgID;
                comConfigRequest[AQUA_MSG_OPCODE_POS] = AQUA_OPCODE_GET_COM_CONFIG;

                comConfigRequest[j++] = (byte)(index&0xFF);
                comConfigRequest[j++] = (byte)(index>>8);

                j = add_chksum(comConfigRequest, j);

            } catch (Exception e) {
                m_ExecStr = e.getMessage();
                return null;
            }
        return comConfigRequest;
    }

    /**
     * Header-only request, answered by a 'b' reply.
     */
    public int SendGetAlertConfig(byte[] client_buffer){
        int j = AQUA_MSG_DATA_POS;

        try {

            client_buffer[AQUA_MSG_MSG_NUM_POS] = m_ServerMsgID;
            // AquaSent: Command/Response byte
            client_buffer[AQUA_MSG_OPCODE_POS] = AQUA_OPCODE_GET_ALERT_CONFIG;

            j = add_chksum(client_buffer, j);

        } catch (Exception e){
            m_ExecStr = e.getMessage();
            return -1;
        }

        return j;
    }

    /**
     * Writes from m_AlertConfig the 20 bytes that ParseGetAlertConfig reads.
     */
    public int SendSetAlertConfig(byte[] client_buffer){
        int i, j = AQUA_MSG_DATA_POS;

        try {

            client_buffer[AQUA_MSG_MSG_NUM_POS] = m_ServerMsgID;
            // AquaSent: Command/Response byte
            client_buffer[AQUA_MSG_OPCODE_POS] = AQUA_OPCODE_SET_ALERT_CONFIG;

            client_buffer[j++] = (byte)(m_AlertConfig.trig.TrigGeneral&0xFF);
            client_buffer[j++] = (byte)((m_AlertConfig.trig.TrigGeneral>>8));
            for(i = 0; i < 16; i++)
                client_buffer[j++] = m_AlertConfig.trig.TrigPoints[i];

            client_buffer[j++] = ShortPositiveToByte(m_AlertConfig.MaximumAlertsPerDay);
            client_buffer[j++] = ShortPositiveToByte(m_AlertConfig.AlertRetries);
            // Add checksum
            j = add_chksum(client_buffer, j);

        } catch (Exception e){
            m_ExecStr = e.getMessage();
            return -1;
        }

        return j;
    }

    /**
     * parm goes out as three bytes low first, so bits above 23 are dropped. Example: 0x012345 is
     * sent as 45 23 01.
     */
    public int SendSpecial(byte[] client_buffer, SpecialOperationClass m_SpecialOp){
        int j = AQUA_MSG_DATA_POS;

        try {

            client_buffer[AQUA_MSG_MSG_NUM_POS] = m_ServerMsgID;
            // AquaSent: Command/Response byte
            client_buffer[AQUA_MSG_OPCODE_POS] = AQUA_OPCODE_SPECIAL_OPERATION;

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

    /**
     * Set types add the string padded to 33 bytes, for a 48-byte frame. Get types send the header
     * only, 15 bytes. An unknown type returns 0 after byte 7 is written but before any checksum.
     */
    public int SendGPRSParam(byte[] packet, byte param_type){
        int j = AQUA_MSG_DATA_POS;

        try {

            packet[AQUA_MSG_MSG_NUM_POS] = m_ServerMsgID;
            // AquaSent: Command/Response byte

            switch(param_type)
            {
                case AQUA_GPRS_SET_APN: // set APN
                    packet[AQUA_MSG_OPCODE_POS] = AQUA_OPCODE_SET_APN;
                    j = StringToBytes(packet, j, m_APN, GPRS_PARAM_LEN);
                    break;
                case AQUA_GPRS_SET_USR: // set user
                    packet[AQUA_MSG_OPCODE_POS] = AQUA_OPCODE_SET_USR;
                    j = StringToBytes(packet, j, m_USR, GPRS_PARAM_LEN);
                    break;
                case AQUA_GPRS_SET_PWD: // set password
                    packet[AQUA_MSG_OPCODE_POS] = AQUA_OPCODE_SET_PWD;
                    j = StringToBytes(packet, j, m_PWD, GPRS_PARAM_LEN);
                    break;
                case AQUA_GPRS_GET_APN: // get APN
                    packet[AQUA_MSG_OPCODE_POS] = AQUA_OPCODE_GET_APN;
                    break;
                case AQUA_GPRS_GET_USR: // get user
                    packet[AQUA_MSG_OPCODE_POS] = AQUA_OPCODE_GET_USR;
                    break;
                case AQUA_GPRS_GET_PWD: // get password
                    packet[AQUA_MSG_OPCODE_POS] = AQUA_OPCODE_GET_PWD;
                    break;
                default: return 0;
            }

            j = add_chksum(packet, j);

        } catch (Exception e){
            m_ExecStr = e.getMessage();
            return -1;
        }

        return j;
    }

    /**
     * Four fixed bytes follow the opcode, then m_OTAP.operation and its fields. Operations 1 and 2
     * add the index, a 4-byte address and a 4-byte size. Operation 3 adds the index, the address,
     * a 2-byte size and the data. Operation 4 adds the index, and 0 adds nothing. Any other
     * operation returns -1 without a checksum.
     */
    public int SendAquaModemOTAP(byte[] ota_buffer){
        int j = AQUA_MSG_DATA_POS;

        try {

            ota_buffer[AQUA_MSG_MSG_NUM_POS] = m_ServerMsgID;
            // AquaSent: Command/Response byte
            ota_buffer[AQUA_MSG_OPCODE_POS] = AQUA_OPCODE_AQUAMODEM_OTAP;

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

                    // dataSize bytes of m_OTAP.data follow, so the data array must hold at least
                    // that many.
                    for(int i=0; i < m_OTAP.dataSize; i++)
                        ota_buffer[j++] = m_OTAP.data[i];

                    break;

                case 4:

                    ota_buffer[j++] = m_OTAP.index;

                    break;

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

    /**
     * Clamps the count to 26 and to the end of the 128-point table. Example: a start of 120 with
     * 20 points sends 8. The payload is start, count and the filter byte, then for each point the
     * 12 fixed bytes and compare values that ParseGetPoints reads.
     */
    public int SendSetPoints(byte[] packet, short start_point, short num_points, Boolean all_bus_slaves) {

        int val_count, i, j = AQUA_MSG_DATA_POS;

        short k;

        try {

           // A start of exactly 128 passes this check, and the count is then clamped to 0, so the
           // frame carries no points.
           if(start_point > 128) {
                m_ExecStr = "StartPointsError!";
                return -1;
            }
            if(num_points > 26)
                num_points = 26;
            if(start_point + num_points > 128) // sending more points than capacity
                num_points = (short)(128 - start_point);

            packet[AQUA_MSG_MSG_NUM_POS] = m_ServerMsgID;
            // AquaSent: Command/Response byte
            packet[AQUA_MSG_OPCODE_POS] = AQUA_OPCODE_SET_POINTS;

            packet[j++] = (byte)start_point;
            packet[j++] = (byte)num_points;

            // AquaSent: Bus/Slave filter
            packet[j++] = (byte)(all_bus_slaves? 1 : 0);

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
                packet[j++] = ShortPositiveToByte(m_PointConfig[pn].stable_cycles);

                // Type in the low nibble, byte order in bits 4 and 5, then 0x40 for signed and
                // 0x80 for bus 1. This reverses the decoding in ParseGetPoints.
                byte tmp = (byte)(m_PointConfig[pn].b.DataType | (m_PointConfig[pn].b.ByteOrder<<4));
                if(m_PointConfig[pn].b.bSigned)
                    tmp |= 0x40;
                if(m_PointConfig[pn].b.UseBusIndex1)
                    tmp |= 0x80;

                packet[j++] = tmp;

                // Four operators packed two per byte, low nibble first
                for(i=0; i < 4; i++){
                    // Even i sets byte j to the low nibble. Odd i ORs in the high nibble and
                    // advances. Operators 1, 2, 0, 0 become 0x21 and 0x00.
                    if((i&0x1) != 0){
                        packet[j++] |= (byte)(m_PointConfig[pn].oper[i]<<4);
                    }else{
                        packet[j] = (byte)(m_PointConfig[pn].oper[i]&0x0F);
                    }
                }

                // AquaSent: Copy comparison values:
                // one value per operator up to the first empty one
                val_count = 0;
                while(val_count < 4 && m_PointConfig[pn].oper[val_count] != 0)
                    val_count++;


                switch(m_PointConfig[pn].b.DataType){
                    case 1:
                    case 6:
                        // one byte per value
                        for(i=0; i < val_count; i++){
                            if(m_PointConfig[pn].b.bSigned)
                                packet[j++] = m_PointConfig[pn].compare_vals[i].GetByte();
                            else
                                packet[j++] = ShortPositiveToByte(m_PointConfig[pn].compare_vals[i].GetUnsignedByte());
                        }
                        break;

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

                    case 3:
                        for(i=0; i < val_count; i++){
                            short tmp_dw = m_PointConfig[pn].compare_vals[i].GetWord();
                            packet[j++] = (byte)(tmp_dw&0xFF);
                            packet[j++] = (byte)((tmp_dw>>8)&0xFF);
                        }
                        break;

                    case 4:
                    case 7:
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


	/**
	 * Clamps the range the same way as SendSetPoints and sends start and count. MsgSize stays -1
	 * if building throws.
	 */
	public int SendGetPoints(byte[] tx_rx,short StartPoint,short DataLen)
    {
        int pos;
        byte NumOfPoints;
        pos=AQUA_MSG_DATA_POS;
        int MsgSize=-1;

        try
        {
            // Check length
            if(StartPoint>128)
            {
                m_ExecStr="StartPointsError!";
                return(-1);
            }
            if(DataLen>26)
                DataLen=26;
            //
            if((StartPoint+DataLen)>128)
                NumOfPoints=(byte)(128-StartPoint);
            else
                NumOfPoints=(byte)DataLen;


            tx_rx[AQUA_MSG_MSG_NUM_POS]=m_ServerMsgID;
            tx_rx[AQUA_MSG_OPCODE_POS]=AQUA_OPCODE_GET_POINTS;

            tx_rx[pos++]=(byte)StartPoint;
            tx_rx[pos++]=NumOfPoints;
         // Add chksum etc
        MsgSize=add_chksum(tx_rx,pos);
        }
        catch(Exception e)
        {
            m_ExecStr=e.getMessage();
        }
        return(MsgSize);
    }

    // sends the first NumOfPoints entries of the point table "m_Point"
    public int SendWrPoints(byte[] tx_rx,byte NumOfPoints)
    {
        int i,pos;
        int MsgSize;
        pos=AQUA_MSG_DATA_POS;

        try
        {
            tx_rx[AQUA_MSG_MSG_NUM_POS]=m_ServerMsgID;
            tx_rx[AQUA_MSG_OPCODE_POS]=AQUA_OPCODE_WR_POINTS;

            // A count byte, then one descriptor per point taken from m_Point starting at index 0.
            tx_rx[pos++]=NumOfPoints;

            for(i=0;i<NumOfPoints;i++)
            {
                tx_rx[pos++]=(byte)(m_Point[i].b.StartAddress&0xff);
                tx_rx[pos++]=(byte)((m_Point[i].b.StartAddress>>8)&0xff);
                tx_rx[pos++]=TCPCommands.ShortPositiveToByte(m_Point[i].b.ModbusID);

                // Add Byte Order, Data Type and Signed
                byte temp;
                temp=(byte)(m_Point[i].b.DataType|(m_Point[i].b.ByteOrder<<4));
                if(m_Point[i].b.bSigned)
                		temp|=0x40;
                if(m_Point[i].b.UseBusIndex1)
                	temp|=0x80;
                 tx_rx[pos++]=temp;

                // Each point sends its address, slave ID and type byte, then a value and a mask.
                // Types 2, 3 and 8 take 2 bytes each, types 1 and 6 take 1 byte each, types 4 and
                // 9 take 4 bytes each, and type 5 sends a float with no mask. Other types,
                // including 7, send no value.
                switch(m_Point[i].b.DataType)
                {
                    default:
                        break;
                    // 16-bit value and mask
                    case 2:
                    case 3:
                    case 8:
                        {
                            short temp1=m_Point[i].val.GetWord();
                            short temp2=m_Point[i].val_mask.GetWord();
                            tx_rx[pos++]=(byte)(temp1&0xff);
                            tx_rx[pos++]=(byte)((temp1>>8)&0xff);
                            tx_rx[pos++]=(byte)(temp2&0xff);
                            tx_rx[pos++]=(byte)((temp2>>8)&0xff);
                        }
                    break;
                    // 8-bit value and mask
                    case 1:
                    case 6:
                        // Byte types send GetByte for both value and mask, whatever bSigned holds.
                        tx_rx[pos++]=m_Point[i].val.GetByte();
                        tx_rx[pos++]=m_Point[i].val_mask.GetByte();
                    break;
                    // 32-bit value and mask
                    case 4:
                    case 9:
                        {
                            int temp1=m_Point[i].val.GetLong();
                            int temp2=m_Point[i].val_mask.GetLong();
                            pos=TCPCommands.IntToFourBytes(tx_rx, pos, temp1);
                            pos=TCPCommands.IntToFourBytes(tx_rx, pos, temp2);
                        }
                    break;
                    // float value, no mask
                     case 5:
                        pos=TCPCommands.FloatToFourBytes(tx_rx, pos, m_Point[i].val.GetFloat());
                    break;
                }
            }
            // Add chksum bytes
            MsgSize=add_chksum(tx_rx,pos);
        }
        catch(Exception e)
        {
            m_ExecStr=e.getMessage();
            return(-1);
        }
        return(MsgSize);
    }

    // Asks the device to send point values
    public int SendRdPoints(byte[] tx_rx,byte NumOfPoints)
    {
        int i,pos;
        int MsgSize;
        pos=AQUA_MSG_DATA_POS;

        try
        {
            tx_rx[AQUA_MSG_MSG_NUM_POS]=m_ServerMsgID;
            tx_rx[AQUA_MSG_OPCODE_POS]=AQUA_OPCODE_RD_POINTS;

            // Create command
            tx_rx[pos++]=NumOfPoints;

            // Only the four-byte point descriptors go out. ParseRdPoints reads them back together
            // with their values.
            for(i=0;i<NumOfPoints;i++)
            {
                tx_rx[pos++]=(byte)(m_Point[i].b.StartAddress&0xff);
                tx_rx[pos++]=(byte)((m_Point[i].b.StartAddress>>8)&0xff);
                tx_rx[pos++]=TCPCommands.ShortPositiveToByte(m_Point[i].b.ModbusID);

                // Add Byte Order, Data Type and Signed
                byte temp;
                temp=(byte)(m_Point[i].b.DataType|(m_Point[i].b.ByteOrder<<4));
                if(m_Point[i].b.bSigned)
                		temp|=0x40;
                if(m_Point[i].b.UseBusIndex1)
                	temp|=0x80;
                 tx_rx[pos++]=temp;
            }
            // Add chksum bytes
            MsgSize=add_chksum(tx_rx,pos);
        }
        catch(Exception e)
        {
            m_ExecStr=e.getMessage();
            return(-1);
        }
        return(MsgSize);
    }


    // Asks for all the points to be sent over
    public int SendStatusAllPoints(byte[] tx_rx)
    {
        int pos;
        int MsgSize;
        pos=AQUA_MSG_DATA_POS;

        try
        {
            // Header only. The 'E' reply is parsed by ParseStatusAll.
            tx_rx[AQUA_MSG_MSG_NUM_POS]=m_ServerMsgID;
            tx_rx[AQUA_MSG_OPCODE_POS]=AQUA_OPCODE_STATUS_ALL;

            // Add chksum bytes
            MsgSize=add_chksum(tx_rx,pos);
        }
        catch(Exception e)
        {
            m_ExecStr=e.getMessage();
        return(-1);
        }
        return(MsgSize);
    }

    // Sends GSM config settings; any function other than 0 or 1 builds nothing
    public int SendGSMCarrier(byte[] tx_rx,byte function)
    {
        int pos;
        int MsgSize;
        pos=AQUA_MSG_DATA_POS;

        try
        {
            tx_rx[AQUA_MSG_MSG_NUM_POS]=m_ServerMsgID;
            tx_rx[AQUA_MSG_OPCODE_POS]=AQUA_OPCODE_GSM_CARRIER;

            // function 0 gives a 16-byte frame, and function 1 adds the two codes from
            // m_GSMCarrier for 20 bytes.
            if(function==0)
                tx_rx[pos++]=0;
            else if(function==1)
            {
                tx_rx[pos++]=1;
                tx_rx[pos++]=(byte)(m_GSMCarrier.CountryCode&0xff);
                tx_rx[pos++]=(byte)(m_GSMCarrier.CountryCode>>8);
                tx_rx[pos++]=(byte)(m_GSMCarrier.NetworkCode&0xff);
                tx_rx[pos++]=(byte)(m_GSMCarrier.NetworkCode>>8);
            }
            else
                return(0);
            // Add chksum bytes
            MsgSize=add_chksum(tx_rx,pos);
        }
        catch(Exception e)
        {
            m_ExecStr=e.getMessage();
        return(-1);
        }
        return(MsgSize);
    }

    // Sets up whole group config
    public int SendSetGroups(byte[] tx_rx,GroupsConfigClass gcc)
    {
        int j,i,pos;
        int MsgSize;
        pos=AQUA_MSG_DATA_POS;

        try
        {
            // The 464 bytes are written from the static m_GroupsConfig in the order
            // ParseGetGroupsConfig reads, making a 479-byte frame.
            tx_rx[AQUA_MSG_MSG_NUM_POS]=m_ServerMsgID;
            tx_rx[AQUA_MSG_OPCODE_POS]=AQUA_OPCODE_SET_GROUPS_CONFIG;

            // Create command
            for(i=0;i<8;i++)
            {
                for(j=0;j<16;j++)
                {
                    tx_rx[pos++]=(byte)(m_GroupsConfig.GroupStartAddr[i][j]&0xff);
                    tx_rx[pos++]=(byte)((m_GroupsConfig.GroupStartAddr[i][j]>>8)&0xff);
                    tx_rx[pos++]=TCPCommands.ShortPositiveToByte(m_GroupsConfig.GroupNumOfPoints[i][j]);
                }
                tx_rx[pos++]=TCPCommands.ShortPositiveToByte(m_GroupsConfig.GroupSlaveAddr[i]);
                tx_rx[pos++]=m_GroupsConfig.GroupBusID[i];
            }
            // Setup Normal LogInfo Config
            for(i=0;i<16;i++)
            {
                tx_rx[pos++]=(byte)(m_GroupsConfig.logNormal[i]&0xff);
                tx_rx[pos++]=(byte)((m_GroupsConfig.logNormal[i]>>8)&0xff);
            }

            // Setup Alert LogInfo Config for 16 points
            for(i=0;i<16;i++)
            {
                tx_rx[pos++]=(byte)(m_GroupsConfig.logAlert[i]&0xff);
                tx_rx[pos++]=(byte)((m_GroupsConfig.logAlert[i]>>8)&0xff);
            }

            // Add chksum bytes
            MsgSize=add_chksum(tx_rx,pos);
        }
        catch(Exception e)
        {
            m_ExecStr=e.getMessage();
        return(-1);
        }
        return(MsgSize);
    }

    // send command to get groups config
    public int SendGetGroups(byte[] tx_rx)
    {
        int pos;
        int MsgSize;
        pos=AQUA_MSG_DATA_POS;

        try
        {
            // Header-only request, answered by a 'g' reply.
            tx_rx[AQUA_MSG_MSG_NUM_POS]=m_ServerMsgID;
            tx_rx[AQUA_MSG_OPCODE_POS]=AQUA_OPCODE_GET_GROUPS_CONFIG;

            // Add chksum bytes
            MsgSize=add_chksum(tx_rx,pos);
        }
        catch(Exception e)
        {
            m_ExecStr=e.getMessage();
        return(-1);
        }
        return(MsgSize);
    }

    /**
     * One status byte. Byte 7 carries m_ServerMsgID, the number of the last decoded frame, so the
     * acknowledgement refers to that frame only if no other frame is decoded first.
     */
    public int SendGroupDataAck(byte[] tx_rx,byte OK_notOK)
    {
        int pos;
        int MsgSize;
        pos=AQUA_MSG_DATA_POS;

        try
        {
            tx_rx[AQUA_MSG_MSG_NUM_POS]=m_ServerMsgID;
            tx_rx[AQUA_MSG_OPCODE_POS]=AQUA_OPCODE_GROUP_DATA_ACK;

            tx_rx[pos++]=OK_notOK;

            // Add chksum bytes
            MsgSize=add_chksum(tx_rx,pos);
        }
        catch(Exception e)
        {
            m_ExecStr=e.getMessage();
        return(-1);
        }
        return(MsgSize);
    }


    /**
     * Same one-byte form under opcode 'A'.
     */
    public int SendAlertAck(byte[] tx_rx,byte OK_notOK)
    {
        int pos;
        int MsgSize;
        pos=AQUA_MSG_DATA_POS;

        try
        {
            tx_rx[AQUA_MSG_MSG_NUM_POS]=m_ServerMsgID;
            tx_rx[AQUA_MSG_OPCODE_POS]=AQUA_OPCODE_SERVERALERT;

            tx_rx[pos++]=OK_notOK;

            // Add chksum bytes
            MsgSize=add_chksum(tx_rx,pos);
        }
        catch(Exception e)
        {
            m_ExecStr=e.getMessage();
        return(-1);
        }
        return(MsgSize);
    }


    /**
     * Same one-byte form under opcode 'M'.
     */
    public int SendChecksumDataAck(byte[] tx_rx,byte OK_notOK)
    {
        int pos;
        int MsgSize;
        pos=AQUA_MSG_DATA_POS;

        try
        {
            tx_rx[AQUA_MSG_MSG_NUM_POS]=m_ServerMsgID;
            tx_rx[AQUA_MSG_OPCODE_POS]=AQUA_OPCODE_CHECKSUM_DATA_ACK;

            tx_rx[pos++]=OK_notOK;

            // Add chksum bytes
            MsgSize=add_chksum(tx_rx,pos);
        }
        catch(Exception e)
        {
            m_ExecStr=e.getMessage();
        return(-1);
        }
        return(MsgSize);
    }


    /**
     * XORs bytes 0 to len-2 and compares the result with byte len-1, returning 0 on a match and 1
     * otherwise. Example: a 15-byte frame matches when byte 14 equals the XOR of bytes 0 to 13.
     * len must be at least 1.
     */
    static byte cmd_chksum(byte[] tx_rx,int len)
    {
	    int i;
        byte chkSum=0;
        for(i=0;i<(len-1);i++)
            chkSum^=tx_rx[i];
	    if(chkSum!=tx_rx[len-1])
		    return((byte)1);
        return(0);
    }

    /**
     * Finishes a frame whose payload ends at len. It fills the start byte, device ID, send date
     * and length len+1, then XORs bytes 0 to len-1 into byte len and returns len+1. The header is
     * written before the XOR so the checksum covers it. If the array cannot hold len+1 bytes it
     * returns 0 and writes nothing. Example: len 14 stores 15 in bytes 5 and 6.
     */
    static int add_chksum(byte[] tx_rx,int len)
    {
	    short i;
        short msgLen=(short)(len+1);
	    byte chkSum=0;

        if(tx_rx.length<msgLen)
        	return(0);

        tx_rx[0]='+';
        tx_rx[1]=(byte)(m_DeviceID&0xff);
        tx_rx[2]=(byte)((m_DeviceID>>8)&0xff);
        tx_rx[3]=(byte)((m_DeviceID>>16)&0xff);
        tx_rx[4]=(byte)((m_DeviceID>>24)&0xff);

        // Local clock time, read through GetAquaDate.
        GetAquaDate(m_MsgSentDate);
        tx_rx[8]=m_MsgSentDate.date;
        tx_rx[9]=m_MsgSentDate.month;
        tx_rx[10]=m_MsgSentDate.year;
        tx_rx[11]=m_MsgSentDate.hours;
        tx_rx[12]=m_MsgSentDate.minutes;
        
        tx_rx[TCPCommands.AQUA_MSG_MSG_LEN_LSB_POS]=(byte)(msgLen&0xff);
        tx_rx[TCPCommands.AQUA_MSG_MSG_LEN_MSB_POS]=(byte)((msgLen>>8)&0xff);

        //  Calculate checksum now
        for(i=0;i<len;i++)
            chkSum^=tx_rx[i];
        tx_rx[len]=chkSum;
        return(len+1);
    }

    /**
     * The character's decimal code, for example 'A' gives 65.
     */
    public String CharToString(char c)
    {
        return (java.lang.Integer.toString((int)c));
    }

    /**
     * The byte in bits 24 to 31 is printed first and the byte in bits 0 to 7 last, with dots
     * between.
     */
    public String intToIp(int i) {

       return ( (i >> 24 ) & 0xFF) + "." +
                   ((i >> 16 ) & 0xFF) + "." +
                   ((i >> 8 ) & 0xFF) + "." +
                   ( i & 0xFF) ;
    }

    /**
     * Low byte first into a signed short: 0x34 then 0x12 give 0x1234, and 0xFF then 0xFF give -1.
     */
    public static short twoBytesToShort(byte msg[],int pos)
    {
    	short ms,ls;
		ls=TCPCommands.byteToPositiveShort(msg[pos++]);
		ms=TCPCommands.byteToPositiveShort(msg[pos++]);
		ms=(short)((ms<<8)|ls);
		return(ms);
    }

    /**
     * List version of twoBytesToInt, giving 0 to 65535.
     */
    public static int twoBytesToInt(java.util.ArrayList<Byte> msg,int pos)
    {
    	int ms,ls;
		ls=TCPCommands.byteToPositiveShort(msg.get(pos++));
		ms=TCPCommands.byteToPositiveShort(msg.get(pos++));
		ms=((ms<<8)|ls);
		return(ms);
    }


    /**
     * Same as twoBytesToShort but returned as a char, so 0xFF 0xFF gives 65535.
     */
    private static char twoBytesToChar(byte msg[],int pos)
    {
    	short ms,ls;
		ls=TCPCommands.byteToPositiveShort(msg[pos++]);
		ms=TCPCommands.byteToPositiveShort(msg[pos++]);
		ms=(short)((ms<<8)|ls);
		return((char)ms);
    }

    /**
     * Unsigned 16-bit value: 0xFF 0xFF gives 65535, not -1.
     */
    public static int twoBytesToInt(byte msg[],int pos)
    {
    	int ms,ls;
		ls=TCPCommands.byteToPositiveShort(msg[pos++]);
		ms=TCPCommands.byteToPositiveShort(msg[pos++]);

		ms=((ms<<8)|ls);
    	return(ms);
    }

    /**
     * Assembles four bytes low first: 0x78, 0x56, 0x34, 0x12 give 0x12345678. A top byte of 0x80
     * or more makes the int negative.
     */
    public static int FourBytesToInt(byte msg[],int pos)
    {
    	int ms,ls;
		ls=TCPCommands.byteToPositiveShort(msg[pos++]);
		ms=TCPCommands.byteToPositiveShort(msg[pos++]);
		ms=((ms<<8)|ls);
		ls=TCPCommands.byteToPositiveShort(msg[pos++]);
		ms=((ls<<16)|ms);
		ls=TCPCommands.byteToPositiveShort(msg[pos++]);
		ms=((ls<<24)|ms);
		return(ms);
    }

    /**
     * Gives the same result as FourBytesToInt, using & 0xff instead of byteToPositiveShort.
     */
    public static int FourBytesToIntNormal(byte msg[],int pos)
    {
    	int ms,ls;
		ls=(msg[pos++]&0xff);
		ms=(msg[pos++]&0xff);
		ms=((ms<<8)|ls);
		ls=(msg[pos++]&0xff);
		ms=((ls<<16)|ms);
		ls=(msg[pos++]&0xff);
		ms=((ls<<24)|ms);
		return(ms);
    }

    /**
     * Writes val low byte first and returns pos + 4, the next free index.
     */
    public static int IntToFourBytes(byte msg[],int pos,int val)
    {
    	msg[pos++]=(byte)(val&0xff);
        msg[pos++]=(byte)((val>>8)&0xff);
        msg[pos++]=(byte)((val>>16)&0xff);
        msg[pos++]=(byte)((val>>24)&0xff);
        return(pos);
    }

    /**
     * Writes the IEEE 754 bits low byte first. Example: 1.0f, with bits 0x3F800000, becomes 00 00
     * 80 3F.
     */
    public static int FloatToFourBytes(byte msg[],int pos,float val)
    {
    	int temp=Float.floatToIntBits(val);
    	msg[pos++]=(byte)(temp&0xff);
        msg[pos++]=(byte)((temp>>8)&0xff);
        msg[pos++]=(byte)((temp>>16)&0xff);
        msg[pos++]=(byte)((temp>>24)&0xff);
        return(pos);
    }

    /**
     * Inverse of FloatToFourBytes.
     */
    public static float FourBytesToFloat(byte msg[],int pos)
    {
    	int ms,ls;
		ls=TCPCommands.byteToPositiveShort(msg[pos++]);
		ms=TCPCommands.byteToPositiveShort(msg[pos++]);
		ms=((ms<<8)|ls);
		ls=TCPCommands.byteToPositiveShort(msg[pos++]);
		ms=((ls<<16)|ms);
		ls=TCPCommands.byteToPositiveShort(msg[pos++]);
		ms=((ls<<24)|ms);
		return(Float.intBitsToFloat(ms));
    }

	/**
	 * Decodes MaxBytes bytes with the platform default charset, keeps the characters before the
	 * first NUL and trims surrounding spaces, which removes StringToBytes padding. MaxBytes is a
	 * byte, so a field is at most 127 bytes.
	 */
	private static String BytesToString(byte msg[],int pos,byte MaxBytes)
	{
		int i;
		StringBuffer sb_str = new StringBuffer();
        String str=new String(msg,pos,MaxBytes);
		for(i=0;i<str.length();i++)
		{
			char c=str.charAt(i);
			if(c==0)
				break;
			
			sb_str.append(c);
		}
		String str_new = sb_str.toString();
		str_new=str_new.trim();
		sb_str.delete(0, sb_str.length());
		return(str_new);
	}

	/**
	 * Writes exactly MaxBytes bytes. Characters beyond MaxBytes are dropped, shorter strings are
	 * padded with spaces, and each char keeps only its low 8 bits. A null string throws, and the
	 * calling builder turns that into -1.
	 */
	private static int StringToBytes(byte msg[],int pos,String str_new,byte MaxBytes)
	{
		int i;
		
		short strLen=(short)str_new.length();
		char c;
		for(i=0;i<MaxBytes;i++)
		{
			if(i<strLen)
			{
				c=str_new.charAt(i);
				msg[pos++]=(byte)c;
			}
			else
				msg[pos++]=(byte)' ';
		}
		return(pos);
	}

	/**
	 * Sets bit point_addr % 8 of byte point_addr / 8, so 10 sets bit 2 of byte 1. Returns false
	 * when that byte lies past the array.
	 */
	public static boolean SetBitmask(byte bitsMask[],byte point_addr)
	{
		int index;
		index=point_addr/8;
		if(index>=bitsMask.length)
		    return(false);

		bitsMask[index]|=(byte)(1<<(point_addr%8));
		return(true);
	}

	/**
	 * Clears the bit that SetBitmask sets, with the same range test.
	 */
	public static boolean ClrBitmask(byte bitsMask[],byte point_addr)
	{
		int index;
		index=point_addr/8;
		if(index>=bitsMask.length)
		    return(false);

		bitsMask[index]&=(byte)~(1<<(point_addr%8));
		return(true);
	}

	/**
	 * Takes a short, so addresses above 127 can be tested. With a 16-byte mask, 130 gives index 16
	 * and returns false.
	 */
	public static boolean IsBitmaskSet(byte bitsMask[],short point_addr)
	{
		int index;
		index=(point_addr/8);
		if(index>=bitsMask.length)
		    return(false);

		if((bitsMask[index]&((byte)(1<<(point_addr%8))))!=0)
			return(true);
		return(false);
	}

	/**
	 * Fills aq from the default time zone: the year minus 2000, the month as 1 to 12, and wday as
	 * Calendar.DAY_OF_WEEK, which is 1 for Sunday.
	 */
	public static void GetAquaDate(AquaDate aq)
    {
    	Calendar c = Calendar.getInstance();
        aq.date=(byte)c.get(Calendar.DATE);
        aq.month=(byte)(1+c.get(Calendar.MONTH));
        aq.year=(byte)(c.get(Calendar.YEAR)-2000);
        aq.hours=(byte)c.get(Calendar.HOUR_OF_DAY);
        aq.minutes=(byte)c.get(Calendar.MINUTE);
        aq.seconds=(byte)c.get(Calendar.SECOND);
        aq.wday=(byte)c.get(Calendar.DAY_OF_WEEK);
    }

    // The device counts seconds from 1 Jan 2004 UTC (1072915200 s after the Unix epoch)
    public static void SetAquaTime(AquaDate aq,long SecsAfterJan012004)
    {
    	try
    	{
            // Negative counts are clamped to the epoch itself. The fields are read in UTC, unlike
            // GetAquaDate, so 86400 gives midnight one day after the epoch. Exceptions are
            // swallowed.
            long milliseconds;
            if(SecsAfterJan012004<0)
                milliseconds=(long)1072915200*1000;
            else
                milliseconds=(SecsAfterJan012004+1072915200)*1000;

            Date date= new Date(milliseconds);

            Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
            cal.setTimeInMillis(date.getTime());

            // Keeps only the last two digits of the year.
            aq.year=(byte)(cal.get(Calendar.YEAR)%100);
            aq.month=(byte)(cal.get(Calendar.MONTH)+1);
            aq.date=(byte)cal.get(Calendar.DATE);
            aq.wday=(byte)cal.get(Calendar.DAY_OF_WEEK);
            aq.minutes=(byte)cal.get(Calendar.MINUTE);
            aq.seconds=(byte)cal.get(Calendar.SECOND);
            aq.hours=(byte)cal.get(Calendar.HOUR_OF_DAY);
        }
    	catch(Exception e)
        {}
    }

    // To convert from positive 0x0000-0xffff in Java to 16 bit signed -32768 to +32767
	public static short IntPositiveToShort(int t)
    {
        // Maps 0 to 0xFFFF onto a signed short, so 0xFFFE gives -2. Negative input gives -1.
        if(t<0)
            return((short)-1);
        if(t>0x7fff)
            return((short)(t-0x10000));
        return((short)t);
    }

    // To convert from positive in Java to 8 bit signed
	public static byte ShortPositiveToByte(short t)
    {
        // Maps 0 to 255 onto a signed byte, so 200 gives -56. Negative input gives -1, which is
        // sent as 0xFF.
        if(t<0)
            return((byte)-1);
        if(t>0x7f)
            return((byte)(t-0x100));
        return((byte)t);
    }
    
 // To convert from 8 bit signed -128 to +127 to positive 0x00-0xff in Java
	public static short byteToPositiveShort(byte t)
    {
        // Inverse of ShortPositiveToByte: -56 gives 200 and -1 gives 255.
        short temp=t;
        if(temp<0)
            return((short)(temp+256));
        return(temp);
    }

    public static int shortToPositiveInt(short s)
    {
        // Widens a short to 0 to 65535, so -1 gives 65535.
        int t=(int)s;
        if(t<0)
            return(t+0x10000);
        return(t);
    }
	

}//End of TCPCommands
