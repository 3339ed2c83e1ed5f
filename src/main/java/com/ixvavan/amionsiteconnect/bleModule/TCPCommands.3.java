package com.ixvavan.amionsiteconnect.bleModule;

/**
 * Parses device replies into shared static objects that callers read after a 0 return. Every field
 * is read at a fixed offset, so the order of reads must match the reply layout byte for byte.
 */
public class TCPCommands
{
	public static int AQUA_MSG_DATA_POS = 14; // Message data starts in this position

	public static byte m_LastResult = 0;		// Result code of the last reply
	public static String m_ReplyStr = "";

	public static OTAPReplyClass m_OTAPReply = null;
	public static IOConfigClass m_IOConfig = null;
	public static IOStatusClass m_IOStatus = null;
	public static Vapor2_IOConfigClass m_Vapor2_IOConfig = null;
	public static Vapor2_IOStatusClass m_Vapor2_IOStatus = null;
	public static Vapor3_IOConfigClass m_Vapor3_IOConfig = null;
	public static Vapor3_IOStatusClass m_Vapor3_IOStatus = null;
	public static VaporA_IOConfigClass m_VaporA_IOConfig = null;
	public static VaporA_IOStatusClass m_VaporA_IOStatus = null;

	/**
	 * Returns 0 on success, -1 if the fields read run past length, and -5 on any exception. Unlike
	 * the IO parsers, it keeps parsing even when the result code is nonzero.
	 */
	private static byte ParseOTAP(byte[] response, int length)
	{
		int offset = AQUA_MSG_DATA_POS;
		int len = length;

		try
		{
			m_LastResult = (byte) response[offset++];

			if(m_OTAPReply == null)
				m_OTAPReply = new OTAPReplyClass();

			m_OTAPReply.operation = (byte) response[offset++];

			// Op 3 reads 7 more bytes (1 + 4 + 2). Ops 0 and 1 read 4 records of 12 bytes plus 2
			// bytes, 50 in all, ending at offset 66. Any other op stops at offset 16.
			if(m_OTAPReply.operation == 3)
			{
				m_OTAPReply.trans_FlashArea = (byte) response[offset++];
				m_OTAPReply.trans_FlashAddr = FourBytesToInt(response, offset);
				offset += 4;
				m_OTAPReply.trans_FlashLen = twoBytesToInt(response, offset);
				offset += 2;
			}
			else if(m_OTAPReply.operation == 0 ||
					m_OTAPReply.operation == 1)
			{

				for(byte i=0; i<4; i++)
				{
					m_OTAPReply.flashAddr[i] = FourBytesToIntNormal(response, offset);
					offset += 4;
					m_OTAPReply.flashSize[i] = FourBytesToIntNormal(response, offset);
					offset += 4;
					m_OTAPReply.flashChecksum[i] = FourBytesToIntNormal(response, offset);
					offset += 4;
				}

				m_OTAPReply.runningImage = (byte) response[offset++];
				m_OTAPReply.imageToRun = (byte) response[offset++];
			}
		}
		catch(Exception e)
		{
			// getMessage() may return null, so m_ReplyStr can be null after a -5.
			m_ReplyStr = e.getMessage();
			return -5;
		}
		// This check runs only after all reads. An array too short for the fields throws and gives
		// -5. A longer array with a small length gives -1, but the static fields have already been
		// overwritten.
		if(offset > len)
			return -1;

		return 0;
	}

	static byte ParseGetIOConfig(byte[] response, int length)
	{
		int offset = AQUA_MSG_DATA_POS;
		int len = length;

		try
		{
			m_LastResult = (byte) response[offset++];
			// A nonzero device code is returned as is and no fields are touched, so the objects
			// keep the values from the last good reply.
			if(m_LastResult != 0)
				return m_LastResult;

			// The first matching device check wins, and anything unmatched is parsed with the base
			// layout.
			if(IsVaporA())
			{
				if(m_VaporA_IOConfig == null)
					m_VaporA_IOConfig = new VaporA_IOConfigClass();

				// VaporA reads 80 data bytes after the result code, ending at offset 95.
				for(byte i=0; i<2; i++)
				{
					m_VaporA_IOConfig.HFM_K_val[i] = FourBytesToFloat(response, offset);
					offset += 4;
					m_VaporA_IOConfig.HFM_Offset_val[i] = FourBytesToFloat(response, offset);
					offset += 4;
					m_VaporA_IOConfig.GallonsPerPulse[i] = (byte) response[offset++];
				}
				for(byte i=0; i<6; i++)
				{
					m_VaporA_IOConfig.input_debounce[i] = twoBytesToChar(response, offset);
					offset += 2;
				}
				for(byte i=0; i<2; i++)
				{
					m_VaporA_IOConfig.LFM_debounce[i] = twoBytesToChar(response, offset);
					offset += 2;
				}
				for(byte i=0; i<6; i++)
					m_VaporA_IOConfig.input_mode[i] = (byte) response[offset++];
				for(byte i=0; i<2; i++)
					m_VaporA_IOConfig.WM_mode[i] = (byte) response[offset++];
				for(byte i=0; i<6; i++)
					m_VaporA_IOConfig.PullupDiv[i] = (byte) response[offset++];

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
					m_VaporA_IOConfig.EnableAnaScaling[i] = ((byte)response[offset++] != 0);
				}

			}
			else if(IsVapor3())
			{
				if(m_Vapor3_IOConfig == null)
					m_Vapor3_IOConfig = new Vapor3_IOConfigClass();

				// Vapor3 reads 66 data bytes, ending at offset 81.
				for(byte i=0; i<2; i++)
				{
					m_Vapor3_IOConfig.HFM_K_val[i] = FourBytesToFloat(response, offset);
					offset += 4;
					m_Vapor3_IOConfig.HFM_Offset_val[i] = FourBytesToFloat(response, offset);
					offset += 4;
					m_Vapor3_IOConfig.GallonsPerPulse[0] = (byte) response[offset++];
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
					m_Vapor3_IOConfig.input_mode[i] = (byte) response[offset++];
				for(byte i=0; i<2; i++)
					m_Vapor3_IOConfig.WM_mode[i] = (byte) response[offset++];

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
					m_Vapor3_IOConfig.EnableAnaScaling[i] = ((byte)response[offset++] != 0);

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

				// Vapor2 reads 36 data bytes, ending at offset 51.
				m_Vapor2_IOConfig.HFM_K_val = FourBytesToFloat(response, offset);
				offset += 4;
				m_Vapor2_IOConfig.HFM_Offset_val = FourBytesToFloat(response, offset);
				offset += 4;

				for(byte i=0; i<6; i++)
				{
					m_Vapor2_IOConfig.input_debounce[i] = twoBytesToChar(response, offset);
					offset += 2;
				}
				m_Vapor2_IOConfig.input_mode[0] = (byte) (response[offset++]);
				m_Vapor2_IOConfig.input_mode[1] = (byte) (response[offset++]);
				m_Vapor2_IOConfig.GallonsPerPulse[0] = (byte) (response[offset++]);
				m_Vapor2_IOConfig.GallonsPerPulse[1] = (byte) (response[offset++]);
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

				// The base layout reads 27 data bytes, ending at offset 42.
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
					m_IOConfig.input_mode[i] = (byte) (response[offset++]);

				m_IOConfig.relay_interface = (byte) (response[offset++]);
				m_IOConfig.GallonsPerPulse = byteToPositiveShort(
						(byte) (response[offset++]));
				// Only indices 1 and 2 are filled here. Index 0 is never written by this parser.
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
		// A nonzero return from here on means a short or failed reply, not a device code.
		if(offset > len)
			return -1;

		return 0;
	}

	static byte ParseGetIOStatus(byte[] response, int length)
	{
		int offset = AQUA_MSG_DATA_POS;
		int len = length;

		try
		{
			m_LastResult = (byte) response[offset++];
			if(m_LastResult != 0)
				return m_LastResult;

			if(IsVaporA())
			{
				if(m_VaporA_IOStatus == null)
					m_VaporA_IOStatus = new VaporA_IOStatusClass();

				// VaporA status reads 51 data bytes, ending at offset 66.
				for(byte i=0; i<2; i++)
				{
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

				m_VaporA_IOStatus.DigitalInputs = (byte) (response[offset++]);
				m_VaporA_IOStatus.ValveShorts = (byte) (response[offset++]);
				m_VaporA_IOStatus.Valves = (byte) (response[offset++]);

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

				// Vapor3 status reads 30 data bytes, ending at offset 45.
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

				m_Vapor3_IOStatus.DigitalInputs = (byte) (response[offset++]);

				m_Vapor3_IOStatus.StatusState = twoBytesToShort(response, offset);
				offset += 2;

				m_Vapor3_IOStatus.Relay = ((byte)response[offset++] & 0x01) != 0;
			}
			else if(IsVapor2())
			{
				if(m_Vapor2_IOStatus == null)
					m_Vapor2_IOStatus = new Vapor2_IOStatusClass();

				// Both relay bits come from one byte. The offset advances only on the second read,
				// so keep the post-increment there.
				m_Vapor2_IOStatus.Relay[0] = ((byte)response[offset] & 0x01) != 0;
				m_Vapor2_IOStatus.Relay[1] = ((byte)response[offset++] & 0x02) != 0;
				m_Vapor2_IOStatus.Sensor1 = twoBytesToShort(response, offset);
				offset += 2;
				m_Vapor2_IOStatus.Sensor2 = twoBytesToShort(response, offset);
				offset += 2;
				m_Vapor2_IOStatus.Battery = twoBytesToShort(response, offset);
				offset += 2;

				// Power flags share one byte the same way: bit 0 is external power, bit 1 is
				// charging.
				m_Vapor2_IOStatus.bExtPower = ((byte)response[offset] & 0x01) != 0;
				m_Vapor2_IOStatus.bCharging = ((byte)response[offset++] & 0x02) != 0;
				// Bits 0 to 5 of this word map to the six flags below, and higher bits are
				// ignored. For example, 0x0005 sets bP1RUN and bAlarm1.
				int valve = twoBytesToShort(response, offset);
				offset += 2;
				m_Vapor2_IOStatus.bP1RUN = (valve & 0x0001) != 0;
				m_Vapor2_IOStatus.bP2RUN = (valve & 0x0002) != 0;
				m_Vapor2_IOStatus.bAlarm1 = (valve & 0x0004) != 0;
				m_Vapor2_IOStatus.bAlarm2 = (valve & 0x0008) != 0;
				m_Vapor2_IOStatus.bAlarm3 = (valve & 0x0010) != 0;
				m_Vapor2_IOStatus.bAlarm4 = (valve & 0x0020) != 0;

				// The two meter records follow, 8 bytes each. The whole reply is 26 data bytes,
				// ending at offset 41.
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

				// Both relay bits share one byte, with the offset advanced only on the second
				// read.
				m_IOStatus.Relay[0] = ((byte)response[offset] & 0x01) != 0;
				m_IOStatus.Relay[1] = ((byte)response[offset++] & 0x02) != 0;

				// Base status reads 15 data bytes, ending at offset 30.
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

}
