package com.ixvavan.amionsiteconnect.bleModule;

/**
 * The parsers read frames whose payload starts at AQUA_MSG_DATA_POS and store the results in
 * shared static fields. Each call replaces what the previous reply left there.
 */
public class TCPCommands {
    static public int AQUA_MSG_DATA_POS = 14;
    /**
     * This ID is stamped on every register log record built from a BLE reply.
     */
    static public int m_DeviceID = 50;
    static public AlertStateClass m_AlertState = null;
    static public byte m_LastResult;
    static public byte m_BLEReplyOp;
    static public byte m_BLEReplyMsgID;
    static public int m_BLELogs;
    static public short m_BLERSSI;
    static public boolean m_BLEhadLogs;
    static public short m_NumPoints;
    /**
     * Holds the exception message whenever a parser returns -5.
     */
    static public String m_ReplyStr = "";
    static public PointConfigClass[] m_PointConfig = null;
    static public SetPointConfigReplyClass m_PointCfgReply = null;

    // Result codes: 0 success, -1 frame too short, -5 exception, -7 data error

    static byte ParseGetAlertState(byte[] msg, int len) {
        int byteAtualPos = AQUA_MSG_DATA_POS;
        try {
            m_LastResult = 0;
            // A new object is created on every call, so a failed parse leaves only partly filled
            // alert state.
            m_AlertState = new AlertStateClass();
            // Byte 7 of the frame holds the message ID, and the payload starts at
            // AQUA_MSG_DATA_POS.
            m_AlertState.msgID = (byte) msg[7];
            m_AlertState.TriggerSent = msg[byteAtualPos++];
            // bit 0: general trigger block present
            if ((m_AlertState.TriggerSent & 1) != 0) {
                // TrigGeneral bit 0x80 adds 2 bitmap bytes, bit 0x100 adds 16 point error bytes
                // and bit 0x400 adds 12 bytes for three GPS floats.
                m_AlertState.trig.TrigGeneral = (char) twoBytesToChar(msg, byteAtualPos);
                byteAtualPos += 2;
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
                // Bit (i % 8) of TrigPoints[i / 8] flags point i, so the 16-byte bitmap covers 128
                // points. Only flagged points carry a compare byte: TrigPoints[0] = 0x05 means
                // points 0 and 2 each consume one byte.
                for (short i = 0; i < 128; i++) {
                    if ((m_AlertState.trig.TrigPoints[i / 8] & (1 << (i % 8))) != 0)
                        m_AlertState.PointCompare[i] = msg[byteAtualPos++];
                }
            }
        } catch (Exception e) {
            m_ReplyStr = e.getMessage();
            return -5;
        }
        // The length is checked only after parsing. A read past len that stays inside the array
        // still fills fields before -1 is returned, while a read past the array end throws and
        // returns -5.
        if (byteAtualPos > len)
            return -1;
        return 0;
    }

    //======================================================================
    // Alert State Command set
    //======================================================================

    static byte ParseAlertData(byte[] msg, int len) {
        int byteAtualPos = AQUA_MSG_DATA_POS;
        try {
            m_LastResult = 0;
            // Parsing goes on only when the point count is nonzero. Otherwise only one byte is
            // consumed.
            m_NumPoints = byteToPositiveShort(msg[byteAtualPos++]);
            if (m_LastResult == 0 && m_NumPoints > 0) {
                short numGroups = byteToPositiveShort(msg[byteAtualPos++]);
                byte dataLen;
                byte numPoints;
                // Each group has a header of dataLen and numPoints. Each point then takes an index
                // byte followed by dataLen value bytes.
                for (short i = 0; i < numGroups; i++) {
                    dataLen = msg[byteAtualPos++];
                    numPoints = msg[byteAtualPos++];
                    for (byte p = 0; p < numPoints; p++) {
                        short theInputIndex = byteToPositiveShort(msg[byteAtualPos++]);
                        // An index above 128 ends the parse with a data error.
                        if (theInputIndex > 128)
                            return -7;
                        // The point configs must already be filled, normally by ParseGetPoints. If
                        // m_PointConfig is still null, the access throws and the parse returns -5.
                        if (m_PointConfig[theInputIndex] == null)
                            continue;
                        // dataLen must match the width of the point's DataType, or -7 is returned.
                        // Type 0 is always rejected.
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
                        // Flags the point as holding a value that has not been consumed yet.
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
        int byteAtualPos = AQUA_MSG_DATA_POS;
        try {
            if (m_PointCfgReply == null)
                m_PointCfgReply = new SetPointConfigReplyClass();
            // The device error is mirrored into m_LastResult. The reply object is reused across
            // calls, so each parse overwrites it.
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
        int byteAtualPos = AQUA_MSG_DATA_POS;
        try {
            // The reply object is shared with ParseSetPoints and overwritten here.
            if (m_PointCfgReply == null)
                m_PointCfgReply = new SetPointConfigReplyClass();
            m_LastResult = m_PointCfgReply.err = msg[byteAtualPos++];
            m_PointCfgReply.startIndex = msg[byteAtualPos++];
            m_PointCfgReply.numPoints = msg[byteAtualPos++];
            // On a device error only the 3-byte header is read and the existing point configs are
            // left as they were. The length check is not reached in this case.
            if (m_PointCfgReply.err != 0)
                return 0;

            // Each point record has an 11-byte fixed part: samplerate 2, lograte 2, StartAddress
            // 2, ModbusID 1, action 1, stable_cycles 1, type 1 and operators 2. It is followed by
            // dataLen compare values sized by DataType.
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
                short DataType = msg[byteAtualPos++];
                // The type byte packs bits 0-3 as DataType, bits 4-5 as ByteOrder, bit 6 as signed
                // and bit 7 as UseBusIndex1. For example, 0x52 gives type 2, order 1, signed and
                // no bus index.
                m_PointConfig[ci].b.DataType = (byte) (DataType & 0xf);
                m_PointConfig[ci].b.ByteOrder = (byte) ((DataType >> 4) & 3);
                m_PointConfig[ci].b.bSigned = ((DataType & 0x40) != 0);
                m_PointConfig[ci].b.UseBusIndex1 = ((DataType & 0x80) != 0);
                // two operators per byte: low nibble first, then high nibble
                for (byte i = 0; i < 4; i++) {
                    if ((i & 1) != 0) {
                        DataType = byteToPositiveShort(msg[byteAtualPos++]);
                        m_PointConfig[ci].oper[i] = (byte) (DataType >> 4);
                    } else {
                        DataType = byteToPositiveShort(msg[byteAtualPos]);
                        m_PointConfig[ci].oper[i] = (byte) (DataType & 0xf);
                    }
                }
                Byte dataLen = 0;
                // Counts only the leading nonzero operators, stopping at the first zero. Operators
                // {1, 2, 0, 3} give 2 compare values to read below.
                for (byte j = 0; j < 4; j++) {
                    if (m_PointConfig[ci].oper[j] != 0)
                        dataLen++;
                    else
                        break;
                }
                switch (m_PointConfig[ci].b.DataType) {
                    case 1:
                    case 6:
                    case 7:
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

    static byte ParseBLE_msg(byte[] msg, int len) {
        int byteAtualPos = AQUA_MSG_DATA_POS;
        try {
            // Every BLE reply starts with a result byte and then an op byte. An op not listed
            // below consumes only these two bytes.
            m_LastResult = (byte) msg[byteAtualPos++];
            m_BLEReplyOp = (byte) msg[byteAtualPos++];
            switch (m_BLEReplyOp) {
                case (byte) 0x04:
                    // When the result is nonzero, only the result and op bytes are consumed.
                    if (m_LastResult != 0)
                        break;
                    m_BLEReplyMsgID = (byte) msg[7];    // save message ID for response message
                    {
                        // The first count sizes the result array. The second count is the number
                        // of time-stamped groups, each holding registerCount entries.
                        short numberOfRegisteres = twoBytesToShort(msg, byteAtualPos);
                        byteAtualPos += 2;
                        if (numberOfRegisteres > 0) {
                            LogPointRd[] theVal = new LogPointRd[numberOfRegisteres];
                            numberOfRegisteres = twoBytesToShort(msg, byteAtualPos);
                            byteAtualPos += 2;
                            int byteStartAt = 0;
                            for (short i = 0; i < numberOfRegisteres; i++) {
                                AquaDate logtime = new AquaDate();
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
                case (byte) 0x07:    // RSSI
                    m_BLERSSI = byteToPositiveShort(msg[byteAtualPos++]);
                    break;
                case (byte) 0x06:    // conn Param
                {
                    // The byte is consumed so that the read position stays aligned.
                    byte disconnected = (byte) msg[byteAtualPos++];
                }
                break;
                case (byte) 0x02: {
                    // When the result is nonzero, only the result and op bytes are consumed.
                    if (m_LastResult != 0)
                        break;
                    m_BLEReplyMsgID = (byte) msg[7];    // save message ID for response message
                    byte numberofDevice = (byte) msg[byteAtualPos++];
                    int log_time = FourBytesToInt(msg, byteAtualPos);
                    byteAtualPos += 4;
                    int numberOfLogs = twoBytesToInt(msg, byteAtualPos);
                    byteAtualPos += 2;
                    // A log count of zero or less skips the header fields that follow it.
                    if (numberOfLogs <= 0) {
                        m_BLEhadLogs = false;
                    } else {
                        m_BLEhadLogs = true;
                        // The log size, offset and entry type are read once and apply to every log
                        // in this reply.
                        short logSize = twoBytesToShort(msg, byteAtualPos);    // get the log size
                        byteAtualPos += 2;
                        int logOffset = twoBytesToInt(msg, byteAtualPos);
                        byteAtualPos += 2;
                        byte logEntgryType = (byte) msg[byteAtualPos++];
                        short SS;
                        int i;
                        for (i = 0; i < numberOfLogs; i++) {
                            SensorLog theLog = new SensorLog(log_time, (short) logEntgryType, logSize);
                            AquaDate logtime = new AquaDate();
                            // Each log's offset is logOffset plus its position in this reply, so
                            // consecutive logs get consecutive offsets.
                            theLog.setOffset(((int) (logOffset + i)));
                            long logtimTmp = FourBytesToInt(msg, byteAtualPos);
                            byteAtualPos += 4;
                            SetAquaTime(logtime, logtimTmp);
                            theLog.setTimeStamp(logtime);
                            theLog.setTime(logtime);
                            short Temp = twoBytesToShort(msg, byteAtualPos);
                            byteAtualPos += 2;
                            theLog.setTemperature((short) Temp);
                            SS = twoBytesToShort(msg, byteAtualPos);
                            byteAtualPos += 2;
                            theLog.setVin(SS);

                            // The body length depends on the entry type: 80 bytes for 0x02, 412
                            // for 0x03 and 68 otherwise. A BUSBIN log therefore consumes 4 + 2 + 2
                            // + 80 = 88 bytes.
                            switch (logEntgryType) {
                                case (byte) 0x02:    //BUSBIN
                                {
                                    // binMsg is logSize * 2 bytes long. If that is shorter than
                                    // the copied length, arraycopy throws and the parse returns
                                    // -5.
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
                            // This counter is never reset in this class, so it grows across
                            // replies.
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

    static byte ParseWrPoints(byte[] msg, int len) {
        int byteAtualPos = AQUA_MSG_DATA_POS;
        try {
            // The reply holds a result byte and a point count, 2 bytes in all.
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
}
