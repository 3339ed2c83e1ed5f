package com.ixvavan.amionsiteconnect.bleModule;

public class TCPCommands
{
	/**
	 * The payload starts here. The header holds the message ID at 7 and the opcode at 13.
	 */
	public static int AQUA_MSG_DATA_POS = 14;

	protected static byte m_ServerMsgID = 0;
	public static byte m_Operation;
	public static byte m_LastResult;
	
	public static byte m_BLEOp;
	
	public static String m_ReplyStr = "";
	public static short m_NumPoints = 0;
	public static PointConfigClass m_PointConfig[] = null;
	public static PointClass m_Point[] = null;

	public static GSMCarrierClass m_GSMCarrier=null;
	public static GroupsConfigClass m_GroupsConfig=null;
	public static LogGroupClass m_LogGroup=null;
	public static UserChangesClass m_UserChanges=null;
	public static ChecksumTemplateClass m_ChecksumTemplate=null;
	public static ChecksumSlaveConfigClass m_ChecksumSlaveConfig[]=null;
	
	
	public static RemoteConfigClass m_RemoteConfig=null;

	public static String m_ExecStr = "";
	

	/**
	 * Return codes: 0 means parsed, -1 means reading went past posRel, and -5 means an exception
	 * whose message is left in m_ReplyStr.
	 */
	static byte ParseRdPoints(byte buf[], int posRel)
	{
		int x=0, n=0, pos=AQUA_MSG_DATA_POS;

		try
		{
			m_LastResult = buf[pos++];
			m_NumPoints = byteToPositiveShort(buf[pos++]);
			// On a non-zero result or zero points, only two bytes have been read, and they are
			// still checked against posRel.
			if (m_LastResult != 0 || m_NumPoints <= 0)
			{
				if (pos > posRel) return (byte)-1;
				return 0;
			}

			for (n=0; n < m_NumPoints; n++)
			{
				m_Point[n] = new PointClass();

				m_Point[n].b.StartAddress = twoBytesToInt(buf, pos);
				pos += 2;
				m_Point[n].b.ModbusID = byteToPositiveShort(buf[pos++]);
				// The flag byte packs DataType in bits 0-3, ByteOrder in bits 4-5, signed in bit 6
				// and bus index in bit 7. For example, 0x45 gives type 5, order 0, signed. The
				// sign extension from byte to int leaves these masks unaffected.
				x = buf[pos++];
				m_Point[n].b.DataType = (byte)(x & 0x0F);
				m_Point[n].b.ByteOrder = (byte)((x >> 4) & 0x03);
				m_Point[n].b.bSigned = ((x & 0x40) != 0);
				m_Point[n].b.UseBusIndex1 = ((x & 0x80) != 0);
				
								
				switch(m_Point[n].b.DataType)		// DATA TYPE
				{
				case 1: case 6:	// INT8/UINT8/BYTE 
					{
						if (m_Point[n].b.bSigned) m_Point[n].val.SetByte((byte)buf[pos++]);
						else m_Point[n].val.SetUnsignedByte(byteToPositiveShort((byte)buf[pos++]));
						break;
					}
				case 2: case 8:	// INT16/UINT16/WORD
					{
						if (m_Point[n].b.bSigned) m_Point[n].val.SetWord(twoBytesToInt(buf, pos));
						else m_Point[n].val.SetUnsignedWord(twoBytesToInt(buf, pos));						
						pos += 2;
						break;
					}
					// Type 3 is always stored as a signed word, whatever bSigned says.
					case 3:
					{
						m_Point[n].val.SetWord(twoBytesToInt(buf, pos));
						pos += 2;
						break;
					}
				case 4: case 9:	// INT32/UINT32/DWORD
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
				// An unknown type consumes no value bytes, so any following point is read from
				// this offset.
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
				// The count and length bytes are signed, so a length of 0x80 or more is negative
				// and the inner loop reads nothing.
				int packetPoints=buf[pos++];	// value size in bytes of each point in this packet
				int packetLen=buf[pos++];
				for (p=0; p<packetLen; p++)
				{
					short pIndex=byteToPositiveShort(buf[pos++]);
					if (pIndex>128) return -7;
					// Returns -7 for type 0, or when the packet's value size does not match the
					// point's type. The point is looked up by its index, not by its order in the
					// packet.
					switch(m_PointConfig[pIndex].b.DataType)
					{
					case 0:
						return (byte)-7;

					case 1:
					case 6:
						if (packetPoints!=1) return (byte)-7;
						if (m_PointConfig[pIndex].b.bSigned) m_PointConfig[pIndex].curVal.SetByte((byte)buf[pos++]);
						else m_PointConfig[pIndex].curVal.SetUnsignedByte(byteToPositiveShort((byte)buf[pos++]));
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
					// Flags the point as updated, even for a type that reads no value.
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

	
	static byte ParseGSMCarriers(byte buf[], int posRel)
	{
		int pos=AQUA_MSG_DATA_POS;
		
		try
		{
			m_LastResult = buf[pos++];
			m_Operation = buf[pos++];
			// Only operation 0 carries the country and network codes. Any other operation consumes
			// just the result and operation bytes.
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

	
	static byte ParseGetGroupsConfig(byte buf[], int posRel)
	{
		int pos=AQUA_MSG_DATA_POS;
		
		try
		{
			if (m_GroupsConfig == null) m_GroupsConfig = new GroupsConfigClass();
			m_GroupsConfig.err=m_LastResult = buf[pos++];
			if (m_LastResult==0)
			{
				// The payload is 8 groups of 16 × (2-byte address + 1-byte count), plus a slave
				// byte and a bus byte. That is 8 × 50 = 400 bytes, followed by 32 bytes of
				// logNormal and 32 of logAlert.
				for (byte y=0; y<8; y++)
				{
					for (byte i=0; i<16; i++)
					{
						m_GroupsConfig.GroupStartAddr[y][i] = twoBytesToInt(buf, pos);
						pos += 2;
						m_GroupsConfig.GroupNumOfPoints[y][i] = byteToPositiveShort((byte)buf[pos++]);
					}
					m_GroupsConfig.GroupSlaveAddr[y] = byteToPositiveShort((byte)buf[pos++]);
					m_GroupsConfig.GroupBusID[y] = (byte)buf[pos++];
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

	static byte ParseLogGroupData(byte buf[], int posRel)
	{
		int pos=AQUA_MSG_DATA_POS;
		
		try
		{
			if (m_LogGroup==null) m_LogGroup = new LogGroupClass();
			m_LogGroup.err=m_LastResult = buf[pos++];
			
			// Byte 7 is the header slot that the Send methods fill with m_ServerMsgID.
			m_LogGroup.msgID=buf[7];	// message ID from the header
			
			if (m_LastResult==0)
			{
				m_LogGroup.GroupIndex = buf[pos++];
				// The count is a signed byte, so 0x80 and above give a negative count and no
				// RegData.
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

	static byte ParseGetUserChanges(byte buf[], int posRel)
	{
		int pos=AQUA_MSG_DATA_POS;
		
		try
		{
			m_LastResult = buf[pos++];
			if (m_UserChanges==null) m_UserChanges = new UserChangesClass();
			if (m_LastResult==0)
			{
				// The number of bytes read is fixed by the length of the UserChange array, not by
				// the message.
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

	
	static byte ParseGetChkTemplateConfig(byte buf[], int posRel)
	{
		int pos=AQUA_MSG_DATA_POS;
		
		try
		{
			m_LastResult = buf[pos++];
			if (m_ChecksumTemplate==null) m_ChecksumTemplate = new ChecksumTemplateClass();
			// Index is read even when the result is non-zero, so the -1 overrun check covers two
			// bytes.
			m_ChecksumTemplate.Index = buf[pos++];
			if (m_LastResult==0)
			{
				// All 64 start addresses (128 bytes) come first, then all 64 counts. The lines are
				// created only in the first loop.
				for (byte i=0; i<64; i++)
				{
					m_ChecksumTemplate.line[i] = new ChecksumTemplateLineClass();
					m_ChecksumTemplate.line[i].StartAddr = twoBytesToInt(buf, pos);
					pos += 2;
				}
				for (byte i=0; i<64; i++) m_ChecksumTemplate.line[i].NumPoints = byteToPositiveShort((byte)buf[pos++]);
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

	static byte ParseGetChkSlavesConfig(byte buf[], int posRel)
	{
		int pos=AQUA_MSG_DATA_POS;
		
		try
		{
			m_LastResult = buf[pos++];
			
			if (m_ChecksumSlaveConfig==null) m_ChecksumSlaveConfig = new ChecksumSlaveConfigClass[8];
			if (m_LastResult==0)
			{
				// Eight slaves of 3 bytes each, 24 bytes in all. The array is allocated once and
				// then refilled.
				for (byte i=0; i<8; i++)
				{
					m_ChecksumSlaveConfig[i] = new ChecksumSlaveConfigClass();
					m_ChecksumSlaveConfig[i].SlaveID = byteToPositiveShort((byte)buf[pos++]);
					m_ChecksumSlaveConfig[i].BusIndex = (byte)buf[pos++];
					m_ChecksumSlaveConfig[i].TemplateNum = (byte)buf[pos++];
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
	 * Returns null on an exception, with the message in m_ExecStr.
	 */
	public static byte[] SendBLE_Msg(byte aqua_op, byte value8)
	{
		// Holds the header through byte 13, the BLE op at 14 and an optional value at 15.
		byte[] buf = new byte[17];
		int pos=AQUA_MSG_DATA_POS;

		m_BLEOp=aqua_op;
		
		try
		{

			buf[7] = m_ServerMsgID;

			buf[13] = (byte)0xFE;	// opcode
			
			buf[pos++] = m_BLEOp;

			// Only ops 3, 5, 6 and 8 carry value8. For other ops it is ignored.
			switch (m_BLEOp)
			{
			case 3:
			case 5:
			case 6:
			case 8:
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
	 * Fills the caller's buffer and returns the position from add_chksum, or -1 on an exception.
	 * The other Send methods follow the same pattern.
	 */
	public int SendGetRemoteStatus(byte buf[])
	{
		int pos=AQUA_MSG_DATA_POS;		
		
		try
		{
			buf[7] = m_ServerMsgID;

			buf[13] = (byte)0xCA;	// opcode
			
			pos = add_chksum(buf,pos);
		}
		catch(Exception e)
		{
			m_ExecStr = e.getMessage();
			pos = -1;
		}
		return pos;
	}

	public int SendGetRemoteConfig(byte buf[])
	{
		int pos=AQUA_MSG_DATA_POS;		
		
		try
		{
			buf[7] = m_ServerMsgID;

			buf[13] = (byte)0xC9;	// opcode
			
			pos = add_chksum(buf,pos);
		}
		catch(Exception e)
		{
			m_ExecStr = e.getMessage();
			pos = -1;
		}
		return pos;
	}

	
	public int SendGetRemotePressureConfig(byte buf[])
	{
		int pos=AQUA_MSG_DATA_POS;		
		
		try
		{
			buf[7] = m_ServerMsgID;

			buf[13] = (byte)0xDD;	// opcode
			
			pos = add_chksum(buf,pos);
		}
		catch(Exception e)
		{
			m_ExecStr = e.getMessage();
			pos = -1;
		}
		return pos;
	}

	
	public int SendSetRemoteConfigCmd(byte buf[], RemoteConfigClass o_RemoteConfig)
	{
		int pos=AQUA_MSG_DATA_POS;		
		
		try
		{
			buf[7] = m_ServerMsgID;

			buf[13] = (byte)0xC8;	// opcode
			
			pos=IntToFourBytes(buf, pos, o_RemoteConfig.NetworkID);
			
			buf[pos++] = ShortPositiveToByte(o_RemoteConfig.ModbusSlaveID);
			
			for (byte n=0; n<6; n++) buf[pos++] = (byte)o_RemoteConfig.AnaPullupVoltDiv[n];			

			// Each pass writes three bytes, but the third is stored at buf[pos] without advancing,
			// and the loop's own pos++ steps past it. Adding ++ there would skip a byte.
			for (byte n=0; n<2; n++,pos++)
			{
				buf[pos++] = ShortPositiveToByte(o_RemoteConfig.SPCdebounce[n]);
				buf[pos++] = ShortPositiveToByte(o_RemoteConfig.SPCpulsesToAver[n]);
				buf[pos] = ShortPositiveToByte(o_RemoteConfig.SPCdeadSecs[n]);
			}

			if (o_RemoteConfig.bVaporXAdditions)
				{
				// The same pattern applies here. Each of the two entries is two floats, then one
				// GallonsPerPulse byte that the loop header steps over.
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
				buf[pos++] = (byte) (m_RemoteConfig.AUSA_IO_StartupDelay_ms & 0xFF);
				buf[pos++] = (byte) ((m_RemoteConfig.AUSA_IO_StartupDelay_ms >> 8) & 0xFF);
				
				buf[pos++] = (byte) (m_RemoteConfig.AUSA_IO_CyclesTillAnalog & 0xFF);
				buf[pos++] = (byte) ((m_RemoteConfig.AUSA_IO_CyclesTillAnalog >> 8) & 0xFF);
				
				buf[pos++] = (byte) (m_RemoteConfig.AUSA_Flags & 0xFF);
				buf[pos++] = (byte) ((m_RemoteConfig.AUSA_Flags >> 8) & 0xFF);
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

	
}
