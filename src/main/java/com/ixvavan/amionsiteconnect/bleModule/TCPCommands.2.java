package com.ixvavan.amionsiteconnect.bleModule;

public class TCPCommands {
	/**
	 * Offset of the first byte after the opcode. Every case starts reading here.
	 */
	public static       int     AQUA_MSG_DATA_POS					=	14;

	        public static AquaDate m_MsgDate	=	new AquaDate();        
	        public static short m_LastComBytes = 0;
	        public static String m_ReplyStr = ""; // description of the last decoded reply or error
	        public static byte m_LastOpcode;
	        public static byte m_LastResult;
	        public static byte m_Index;
	        public static byte m_ClockReplyOp;
	        public static byte m_SpecialReplyOp;
	        protected static byte	m_ServerMsgID	= 0;
	        
	        public static RemoteConfigClass m_RemoteConfig = null;
	        public static PressureConfigClass m_PressureConfig = null;
	        public static RemoteStatusClass m_RemoteStatus = null;
	        
	        public static byte m_NewValves;
	        public static byte m_ValvesMask;
	        
   ///////////////////////////////////////////////////////////////////////////////
   // DecodeCommand()
   // Scans a message, and extracts parameters accordingly.
   //
   // Returns: 0 if OK, a negative error code otherwise, or the result of the parser for the opcode.
   ///////////////////////////////////////////////////////////////////////////////
   public static byte DecodeCommand( byte[] buf, int len )
   {
   	   int i;       	
   	   // Recorded before any validation, so it reflects rejected messages too.
   	   m_LastComBytes = (short) len;
       
   	   try
   	   {
	   	   // The length check only guarantees header bytes 0..13. Each case reads past that from
	   	   // buf. Reads past the end of buf are caught below and return -5, and the check at the
	   	   // end compares the final index with len.
	   	   if (len < (AQUA_MSG_DATA_POS + 0)) // cmd byte is earliest
	   	   {
	   	   	   m_ReplyStr = "not enough bytes error!";
	   		   return -1;
	   	   }
	   	   // start of header
	   	   if( buf[0] != 0x2B ) 
	   	   { m_ReplyStr = "no SOH error!"; return -3; }
	   	   
	   	   
	   	   if( len > 1500 )
	   	   { m_ReplyStr = "too many bytes error!";return -2; }
	   	   
	   	   // Validation finishes before any header field is copied. A rejected message leaves
	   	   // m_ServerMsgID, m_MsgDate and m_LastOpcode from the previous message.
	   	   if( cmd_chksum( buf,  len) != 0)
	   	   { m_ReplyStr = "checksum error!"; return -4; }

	       // Header layout: byte 0 is 0x2B, byte 7 is the message id, bytes 8..12 are date, month,
	       // year, hours and minutes, and byte 13 is the opcode. Bytes 1..6 are not read here.
	       m_ServerMsgID = (byte)buf[7];
		   m_MsgDate.date = buf[8];
		   m_MsgDate.month = buf[9];
		   m_MsgDate.year = buf[10];
		   m_MsgDate.hours = buf[11];
		   m_MsgDate.minutes = buf[12];
		   m_LastOpcode = buf[13];
		   
	       i = AQUA_MSG_DATA_POS + 0; // cmd byte is earliest
	       
	       switch(m_LastOpcode)
	       {
			   // Opcodes above 0x7F are cast to byte because the switch is on a signed byte.
			   // Without the cast, 0xCA (202) is not a valid case constant for it.
			   case (byte) 0xCA:
	               m_ReplyStr = "RemoteStatusReply!";
	               
	               m_LastResult = buf[i++];
	               if(m_LastResult == 0)
	               {
	            	   // The object is created once and reused. A reply with a nonzero result
	            	   // leaves the values from the last good reply in place.
	            	   if(m_RemoteStatus == null)
	            	   {
	            		   m_RemoteStatus = new RemoteStatusClass();
	            	   }
	            	   
	            	   m_RemoteStatus.AQUA_VERSION_MAJOR = byteToPositiveShort((byte)buf[i++]);
	            	   m_RemoteStatus.AQUA_VERSION_MINOR = byteToPositiveShort((byte)buf[i++]);
	            	   
	            	   m_RemoteStatus.wRevision_major_ver = byteToPositiveShort((byte)buf[i++]);
	            	   m_RemoteStatus.wRevision_minor_ver = byteToPositiveShort((byte)buf[i++]);
	            	   
	            	   m_RemoteStatus.wBoard_major_ver = byteToPositiveShort((byte)buf[i++]);
	            	   m_RemoteStatus.wBoard_minor_ver = byteToPositiveShort((byte)buf[i++]);
	            	   
	            	   m_RemoteStatus.wHW_major_ver = byteToPositiveShort((byte)buf[i++]);
	            	   m_RemoteStatus.wHW_minor_ver = byteToPositiveShort((byte)buf[i++]);
	            	   
	            	   // Two flowmeter pairs follow, each a 4-byte float flow and a 4-byte
	            	   // accumulator.
	            	   m_RemoteStatus.fm_flow[0] = FourBytesToFloat(buf,i);
	            	   i += 4;
	            	   m_RemoteStatus.fm_accum[0] = FourBytesToIntNormal(buf,i);
	            	   i += 4;
	
	            	   m_RemoteStatus.fm_flow[1] = FourBytesToFloat(buf,i);
	            	   i += 4;
	            	   m_RemoteStatus.fm_accum[1] = FourBytesToIntNormal(buf,i);
	            	   i += 4;
	            	   
	            	   // The full status reply ends at offset 57: result at 14, versions 15..22,
	            	   // flowmeters 23..38, analogs 39..50, then battery, flags and valves two
	            	   // bytes each.
	            	   for(byte a = 0; a < 6; ++a)
	            	   {
	            		   m_RemoteStatus.ana_inputs[a] = (short) twoBytesToShort(buf, i);
	            		   i += 2;	            		   
	            	   }
	            	   
	            	   m_RemoteStatus.battery = (short) twoBytesToShort(buf, i);
	            	   i += 2;
	            	   
	            	   short shorts_flags = (short) twoBytesToShort(buf, i);
	            	   i += 2;	            	   
	            	   // Bits 0..5 hold the shorts count. Bits 6..9 and 13..15 are single flags,
	            	   // and bits 10..12 are not read. Example: 0x8041 gives shorts = 1, bSensor
	            	   // and bReset set.
	            	   m_RemoteStatus.shorts = (short)(shorts_flags & 0x0003F);
	            	   m_RemoteStatus.bSensor = (shorts_flags & 0x0040) != 0;
	            	   m_RemoteStatus.bLoBat = (shorts_flags & 0x0080) != 0;
	            	   m_RemoteStatus.bOutErrr = (shorts_flags & 0x0100) != 0;
	            	   m_RemoteStatus.bSPCErr = (shorts_flags & 0x0200) != 0;
	            	   m_RemoteStatus.bReset = (shorts_flags & 0x8000) != 0;

	            	   m_RemoteStatus.bNoCharging = (shorts_flags & 0x2000) != 0;
	            	   m_RemoteStatus.bNoExternalPower = (shorts_flags & 0x4000) != 0;
	            	   
	            	   m_RemoteStatus.valves = (short) twoBytesToShort(buf, i);
	            	   i += 2;	

	               }
	               break;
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
	            	   m_RemoteConfig.ModbusSlaveID = byteToPositiveShort((byte)buf[i++]);
	            	   
	            	   for(byte a = 0; a < 6; ++a)
            		   {
	            		   m_RemoteConfig.AnaPullupVoltDiv[a] = (byte)buf[i++];
            		   }
	            	   
	            	   for(byte a = 0; a < 2; ++a)
            		   {
	            		   m_RemoteConfig.SPCdebounce[a] = byteToPositiveShort((byte)buf[i++]);
	            		   m_RemoteConfig.SPCpulsesToAver[a] = byteToPositiveShort((byte)buf[i++]);
	            		   m_RemoteConfig.SPCdeadSecs[a] = byteToPositiveShort((byte)buf[i++]);
            		   }
	            	   // Both flags are cleared on every successful config reply, so a reply
	            	   // without the optional block does not keep the flag from an earlier one.
	            	   m_RemoteConfig.bVaporXAdditions = false;
	            	   m_RemoteConfig.bAUSA_IOAdditions = false;
	            	   // Depends on a successful 0xCA reply having been decoded first, because its
	            	   // major version picks which optional block follows. Major 10 reads the
	            	   // VaporX block, major 5 reads the AUSA block, and any other version reads
	            	   // neither.
	            	   if(m_RemoteStatus.AQUA_VERSION_MAJOR == 10)
	            	   {
	            		   // At this point i is 32 (14 + 1 + 4 + 1 + 6 + 6). The VaporX block adds
	            		   // 2 × (4 + 4 + 1) + 4 = 22 bytes, so it ends at offset 54.
	            		   if(len > 34)	    
	            		   {
	            			   for(byte a = 0; a < 2; ++a)
	            			   {
	            				   m_RemoteConfig.HFM_K_val[a] = FourBytesToFloat(buf,i);
	            				   i += 4;
	            				   
	            				   m_RemoteConfig.HFM_Offset_val[a] = FourBytesToFloat(buf,i);
	            				   i += 4;
	
	            				   m_RemoteConfig.GallonsPerPulse[a] = byteToPositiveShort((byte)buf[i++]);	            		   
	            			   }
	            			   for(byte a = 0; a < 4; ++a)
	                		   {
	                			   m_RemoteConfig.AnalogDebounceSec[a] = byteToPositiveShort((byte)buf[i++]);
	                		   }	            			   
	            			   m_RemoteConfig.bVaporXAdditions = true;
	            		   }
	            	   }
	            	   else if(m_RemoteStatus.AQUA_VERSION_MAJOR == 5)
	            	   {
	            		   // With i at 32, this needs len above 38, which covers the three 2-byte
	            		   // fields.
	            		   if(len > (i + 6))
	            		   {	            			   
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
			   case (byte) 0xC8:
	               m_ReplyStr = "SetRemoteConfigReply!";
	               m_LastResult = buf[i++];
	               break;
			   case (byte) 0xCB:
	               m_ReplyStr = "SwOutputsReply!";
	               
	               m_LastResult = buf[i++];
	               m_NewValves = buf[i++];
	               m_ValvesMask = buf[i++];

	               break;   
	               
			   // Character opcodes are all ASCII below 0x80, so they compare equal to the signed
			   // opcode byte.
			   case   'i':
	               m_ReplyStr = "GetIOStatusReply!";
	               // Cases that hand off to a parser return its result directly. They skip the
	               // final length check and get the whole buffer and len, not the data offset.
	               return ParseGetIOStatus( buf, len );		   
	           
			   case   'I':
	               m_ReplyStr = "GetFertLogsReply!";
	               return ParseGetFertLogs( buf, len );
	               
			   case   'g':
	               m_ReplyStr = "GetGroupConfigReply!";
	               return ParseGetGroupsConfig( buf, len );
	           
			   case   'G':
	               m_ReplyStr = "SetGroupConfigReply!";
	               return ParseSetGroupsConfig( buf, len );
	           
			   case   'f':
	               m_ReplyStr = "LogGroupData!";
	               return ParseLogGroupData( buf, len );
	           
			   case	'-':
	               m_ReplyStr = "AllGSMCarriersReply!";
	               return ParseGSMCarriers( buf, len );	               
	               
			   case	'E':
	                m_ReplyStr = "AllPointsReply!";
	                return ParseStatusAll( buf, len );

				case 'c':
	                m_ReplyStr = "GetComConfigReply!";
	                return ParseGetComConfig( buf, len );	           

				case 'C':
	                m_ReplyStr = "SetComConfigReply!";
	                m_LastResult = buf[i++];
					break;    
					
				case '_':
					m_ReplyStr = "GetUserChangesReply!";
					return ParseGetUserChanges(buf, len);	           

				case '~':
					m_ReplyStr = "SetUserChangesReply!";
					m_LastResult = buf[i++];
					break;
					
				case 'D':
	                m_ReplyStr = "SetPointsReply!";
	                return ParseSetPoints( buf, len );	           
	           
				case 'a':
	                m_ReplyStr = "AlertStateReply!";
	                return ParseGetAlertState( buf, len );	           
	           
				case 't':
	                m_ReplyStr = "GetAlertStateReply!";
	                return ParseGetAlertState( buf, len );
	           
				case 'l':
	                m_ReplyStr = "AlertData!";
	                return ParseAlertData( buf, len );
	           
				case 'b':
	                m_ReplyStr = "GetAlertConfigReply!";
	                return ParseGetAlertConfig( buf, len );
	           
				case 'h':
	                m_ReplyStr = "GetIOConfigReply!";
	                return ParseGetIOConfig( buf, len );	           
	           
				// Reads the result without advancing i and returns 0 at once, so the final length
				// check is never applied here.
				case 'B':
	                m_ReplyStr = "SetAlertConfigReply!";					 
	                m_LastResult = buf[i];
					return 0;	
					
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
				
				case 's':
	                m_ReplyStr = "GetStatusReply!";
	                return ParseStatus( buf, len );	           
	           
				case 'W':
	                m_ReplyStr = "WrPointsReply!";
	                return ParseWrPoints( buf, len );
				case 'R':
	                m_ReplyStr = "RdPointsReply!";
	                return ParseRdPoints( buf, len );
				case 'd':
	                m_ReplyStr = "GetPointsReply!";
	                return ParseGetPoints( buf, len );
	           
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
				case 'j':
	                m_ReplyStr = "GetBusConfigReply!";
	                return ParseGetBusConfig( buf, len );
				case (byte) 0xDC:
	                m_ReplyStr = "SetPressureReply!";
	                m_LastResult = buf[i++];
					break;
				case (byte) 0xDD:
	                m_ReplyStr = "SetPressureReply!";
	                m_LastResult = buf[i++];
	                if(m_LastResult == 0)
	                {
	                	if(m_PressureConfig == null)
	                	{
	                		m_PressureConfig = new PressureConfigClass();
	                	}
		                // Six 2-byte thresholds and then two 1-byte timings, so the reply ends at
		                // offset 29.
		                for(byte a = 0; a < 6; ++a)
		                {
		                	m_PressureConfig.threshold[a] = (short) twoBytesToShort(buf, i); 
		                	i += 2;
		                }
		                m_PressureConfig.DelaySecs = byteToPositiveShort((byte)buf[i++]);
		                m_PressureConfig.SteadySecs = byteToPositiveShort((byte)buf[i++]);
	                }                
					break;
					
				case 'O':
	                m_ReplyStr = "SpecialOpReply!";
	                m_LastResult = buf[i++];
	                m_SpecialReplyOp = buf[i++];
					break;
					
	            case '6':
	            	m_ReplyStr = "OTAPReply!";
	            	return ParseOTAP( buf, len );        	
	                
	            case 'K':
	                m_ReplyStr = "SetChecksumTemplatesReply!";
	                m_LastResult = buf[i++];
					m_Index = buf[i++];    
					break; 


	            case 'Q':
	                m_ReplyStr = "SetChecksumSlavesReply!";
	                m_LastResult = buf[i++];
					break; 

	            case 'k':
	                m_ReplyStr = "GetChecksumTemplateReply!";
	                return ParseGetChkTemplateConfig( buf, len );
	                
	            case 'q':
	                m_ReplyStr = "GeChecksumSlavesReply!";
	                return ParseGetChkSlavesConfig( buf, len );
                	
	            // The reply text is built after the clock op byte is read, so it shows this
	            // message's op.
	            case 'T':
	            	m_LastResult = buf[i++];
	            	m_ClockReplyOp = buf[i++];
	            	m_ReplyStr = "SetClockReply Op:"+m_ClockReplyOp;
					break;

                case 'm':
                	m_ReplyStr = "LogChecksumData!";
                	return ParseLogChecksumData( buf, len );
                				
				case	(byte) 0xFE:
	                m_ReplyStr = "BLE MsgReply!";
	                return ParseBLE_msg( buf, len );

				// 0xFA is -6 as a signed byte, which keeps it apart from the framing errors
				// -1..-5.
				default:
					m_ReplyStr = "unknown Opcode!";
					return (byte) 0xFA;
					
	       }
   	   }
   	   catch(Exception e)
   	   {
   		  // getMessage() may return null, so m_ReplyStr can be null after an exception.
   		  m_ReplyStr = e.getMessage();
   		  return -5;
   	   }
   	   
	   // Only reached by cases that break. The statics have already been updated from the bytes
	   // read, even when this returns -1.
	   if( i > len )
		  return -1;
	   
   	   return 0;   	   
   }

}
