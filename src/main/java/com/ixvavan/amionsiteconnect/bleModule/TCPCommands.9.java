package com.ixvavan.amionsiteconnect.bleModule;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/*
 * Builders for the point, group, GSM carrier and acknowledgement messages,
 * plus the helpers that pack and unpack bytes, bits, floats, strings and dates.
 */
public class TCPCommands {

	/**
	 * Frame layout: byte 0 is '+', bytes 1-4 hold the device ID low byte first, and bytes 5-6 hold
	 * the length. Byte 7 is the message ID, bytes 8-12 hold day, month, year, hour and minute,
	 * byte 13 is the command letter, and data follows.
	 */
	public static int AQUA_MSG_DATA_POS = 14;
	public static int AQUA_MSG_MSG_LEN_LSB_POS = 5;
	public static int AQUA_MSG_MSG_LEN_MSB_POS = 6;

    static public int m_DeviceID= 50;
	protected static byte m_ServerMsgID;
	public static AquaDate m_MsgSentDate=new AquaDate();

    static public PointClass[] m_Point=null;

    // all commands arguments
    static public GSMCarrierClass m_GSMCarrier=null;
    static public GroupsConfigClass m_GroupsConfig=null;

    /**
     * Holds the message of the last exception caught by a Send method.
     */
    static public String m_ExecStr="";



	/**
	 * Returns -1 when StartPoint is above 128 or an exception occurs, otherwise the frame length,
	 * always 17.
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
            // At most 26 points per request, and the range never goes past point 128. For example,
            // StartPoint 120 with DataLen 26 asks for 8 points.
            if(DataLen>26)
                DataLen=26;
            //
            if((StartPoint+DataLen)>128)
                NumOfPoints=(byte)(128-StartPoint);
            else
                NumOfPoints=(byte)DataLen;


            // The message ID and command letter are set here. add_chksum fills in the rest of the
            // header.
            tx_rx[7]=m_ServerMsgID;
            tx_rx[13]='d';

            tx_rx[pos++]=(byte)StartPoint;
            tx_rx[pos++]=(byte)NumOfPoints;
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
        // Returns -1 and keeps the exception message if the table has fewer than NumOfPoints
        // entries or the buffer overflows. Returns 0 if only the checksum byte does not fit.
        int i,pos;
        int MsgSize;
        pos=AQUA_MSG_DATA_POS;

        try
        {
            tx_rx[7]=m_ServerMsgID;
            tx_rx[13]='W';

            tx_rx[pos++]=(byte)NumOfPoints;

            for(i=0;i<NumOfPoints;i++)
            {
                tx_rx[pos++]=(byte)(m_Point[i].b.StartAddress&0xff);
                tx_rx[pos++]=(byte)((m_Point[i].b.StartAddress>>8)&0xff);
                tx_rx[pos++]=TCPCommands.ShortPositiveToByte(m_Point[i].b.ModbusID);

                // Add Byte Order, Data Type and Signed
                byte temp;
                // The data type sits in the low bits and the byte order is shifted up by 4. Bit 6
                // marks a signed value and bit 7 selects bus index 1. For example, type 3, order
                // 1, signed gives 0x53.
                temp=(byte)(m_Point[i].b.DataType|(m_Point[i].b.ByteOrder<<4));
                if(m_Point[i].b.bSigned)
                		temp|=0x40;
                if(m_Point[i].b.UseBusIndex1)
                	temp|=0x80;
                 tx_rx[pos++]=temp;

                // Each point uses 4 fixed bytes plus a part that depends on its type. Types 2, 3
                // and 8 add 4 bytes, types 1 and 6 add 2, types 4 and 9 add 8, type 5 adds 4, and
                // any other type adds nothing.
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
                        tx_rx[pos++]=(byte)m_Point[i].val.GetByte();
                        tx_rx[pos++]=(byte)m_Point[i].val_mask.GetByte();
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
            tx_rx[7]=m_ServerMsgID;
            tx_rx[13]='R';

            // Create command
            tx_rx[pos++]=(byte)NumOfPoints;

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
        // Carries no data, so the frame is always 15 bytes.
        int pos;
        int MsgSize;
        pos=AQUA_MSG_DATA_POS;

        try
        {
            tx_rx[7]=m_ServerMsgID;
            tx_rx[13]='E';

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
            tx_rx[7]=m_ServerMsgID;
            tx_rx[13]='-';

            // For other function values the command letter and message ID are already in the
            // buffer, but no length or checksum is added, and 0 is returned.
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
        // Takes its data from the static m_GroupsConfig. There are 8 groups of (16 x 3 + 2) bytes,
        // which is 400, then 64 bytes of log settings. The buffer must therefore hold 14 + 464 + 1
        // = 479 bytes.
        int j,i,pos;
        int MsgSize;
        pos=AQUA_MSG_DATA_POS;

        try
        {
            tx_rx[7]=m_ServerMsgID;
            tx_rx[13]='G';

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
            tx_rx[7]=m_ServerMsgID;
            tx_rx[13]='g';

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
     * One status byte, so the frame is 16 bytes.
     */
    public int SendGroupDataAck(byte[] tx_rx,byte OK_notOK)
    {
        int pos;
        int MsgSize;
        pos=AQUA_MSG_DATA_POS;

        try
        {
            tx_rx[7]=m_ServerMsgID;
            tx_rx[13]='F';

            tx_rx[pos++]=(byte)OK_notOK;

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


    public int SendAlertAck(byte[] tx_rx,byte OK_notOK)
    {
        int pos;
        int MsgSize;
        pos=AQUA_MSG_DATA_POS;

        try
        {
            tx_rx[7]=m_ServerMsgID;
            tx_rx[13]='A';

            tx_rx[pos++]=(byte)OK_notOK;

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


    public int SendChecksumDataAck(byte[] tx_rx,byte OK_notOK)
    {
        int pos;
        int MsgSize;
        pos=AQUA_MSG_DATA_POS;

        try
        {
            tx_rx[7]=m_ServerMsgID;
            tx_rx[13]='M';

            tx_rx[pos++]=(byte)OK_notOK;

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
     * Returns 0 when the last byte of the first len bytes equals the XOR of the bytes before it,
     * and 1 otherwise. len must be at least 1.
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
     * Finishes a frame whose data ends just before index len: it fills the header, stores the XOR
     * of bytes 0..len-1 at index len and returns the frame length len+1. It returns 0, writing
     * nothing, when the buffer has no room for the checksum byte. For example, a frame with two
     * data bytes has len 16 and returns 17.
     */
    static int add_chksum(byte[] tx_rx,int len)
    {
	    short i;
        short msgLen=(short)(len+1);
	    byte chkSum=0;

        if(tx_rx.length<msgLen)
        	return(0);

        // The header and date must be written before the checksum loop so that the checksum covers
        // them. Every Send method therefore calls this method last.
        tx_rx[0]='+';
        tx_rx[1]=(byte)(m_DeviceID&0xff);
        tx_rx[2]=(byte)((m_DeviceID>>8)&0xff);
        tx_rx[3]=(byte)((m_DeviceID>>16)&0xff);
        tx_rx[4]=(byte)((m_DeviceID>>24)&0xff);

        GetAquaDate(m_MsgSentDate);
        tx_rx[8]=m_MsgSentDate.date;
        tx_rx[9]=m_MsgSentDate.month;
        tx_rx[10]=m_MsgSentDate.year;
        tx_rx[11]=m_MsgSentDate.hours;
        tx_rx[12]=m_MsgSentDate.minutes;
        
        // The length field counts the checksum byte too. It is the same value the method returns.
        tx_rx[TCPCommands.AQUA_MSG_MSG_LEN_LSB_POS]=(byte)(msgLen&0xff);
        tx_rx[TCPCommands.AQUA_MSG_MSG_LEN_MSB_POS]=(byte)((msgLen>>8)&0xff);

        //  Calculate checksum now
        for(i=0;i<len;i++)
            chkSum^=tx_rx[i];
        tx_rx[len]=chkSum;
        return(len+1);
    }

    public String CharToString(char c)
    {
        // Gives the decimal character code, so 'A' gives "65".
        return (java.lang.Integer.toString((int)c));
    }

    public String intToIp(int i) {

       // The most significant byte is printed first.
       return ( (i >> 24 ) & 0xFF) + "." +
                   ((i >> 16 ) & 0xFF) + "." +
                   ((i >> 8 ) & 0xFF) + "." +
                   ( i & 0xFF) ;
    }

    /**
     * Little-endian. Values above 0x7fff come back negative.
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
     * Little-endian, giving 0..65535.
     */
    public static int twoBytesToInt(java.util.ArrayList<Byte> msg,int pos)
    {
    	int ms,ls;
		ls=TCPCommands.byteToPositiveShort(msg.get(pos++));
		ms=TCPCommands.byteToPositiveShort(msg.get(pos++));
		ms=(int)((ms<<8)|ls);
		return(ms);
    }


    private static char twoBytesToChar(byte msg[],int pos)
    {
    	short ms,ls;
		ls=TCPCommands.byteToPositiveShort(msg[pos++]);
		ms=TCPCommands.byteToPositiveShort(msg[pos++]);
		ms=(short)((ms<<8)|ls);
		return((char)ms);
    }

    public static int twoBytesToInt(byte msg[],int pos)
    {
    	int ms,ls;
		ls=TCPCommands.byteToPositiveShort(msg[pos++]);
		ms=TCPCommands.byteToPositiveShort(msg[pos++]);

		ms=(int)((ms<<8)|ls);
    	return(ms);
    }

    /**
     * Little-endian: the byte at pos is the least significant.
     */
    public static int FourBytesToInt(byte msg[],int pos)
    {
    	int ms,ls;
		ls=TCPCommands.byteToPositiveShort(msg[pos++]);
		ms=TCPCommands.byteToPositiveShort(msg[pos++]);
		ms=(int)((ms<<8)|ls);
		ls=TCPCommands.byteToPositiveShort(msg[pos++]);
		ms=(int)((ls<<16)|ms);
		ls=TCPCommands.byteToPositiveShort(msg[pos++]);
		ms=(int)((ls<<24)|ms);
		return(ms);
    }

    /**
     * Same byte order and result as FourBytesToInt.
     */
    public static int FourBytesToIntNormal(byte msg[],int pos)
    {
    	int ms,ls;
		ls=(int)(msg[pos++]&0xff);
		ms=(int)(msg[pos++]&0xff);
		ms=(int)((ms<<8)|ls);
		ls=(int)(msg[pos++]&0xff);
		ms=(int)((ls<<16)|ms);
		ls=(int)(msg[pos++]&0xff);
		ms=(int)((ls<<24)|ms);
		return(ms);
    }

    public static int IntToFourBytes(byte msg[],int pos,int val)
    {
    	msg[pos++]=(byte)(val&0xff);
        msg[pos++]=(byte)((val>>8)&0xff);
        msg[pos++]=(byte)((val>>16)&0xff);
        msg[pos++]=(byte)((val>>24)&0xff);
        return(pos);
    }

    public static int FloatToFourBytes(byte msg[],int pos,float val)
    {
    	int temp=Float.floatToIntBits(val);
    	msg[pos++]=(byte)(temp&0xff);
        msg[pos++]=(byte)((temp>>8)&0xff);
        msg[pos++]=(byte)((temp>>16)&0xff);
        msg[pos++]=(byte)((temp>>24)&0xff);
        return(pos);
    }

    public static float FourBytesToFloat(byte msg[],int pos)
    {
    	int ms,ls;
		ls=TCPCommands.byteToPositiveShort(msg[pos++]);
		ms=TCPCommands.byteToPositiveShort(msg[pos++]);
		ms=(int)((ms<<8)|ls);
		ls=TCPCommands.byteToPositiveShort(msg[pos++]);
		ms=(int)((ls<<16)|ms);
		ls=TCPCommands.byteToPositiveShort(msg[pos++]);
		ms=(int)((ls<<24)|ms);
		return(Float.intBitsToFloat(ms));
    }

	private static String BytesToString(byte msg[],int pos,byte MaxBytes)
	{
		int i;
		StringBuffer sb_str = new StringBuffer();
        // Decodes with the platform default charset. The text stops at the first NUL and
        // surrounding whitespace is trimmed.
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

	private static int StringToBytes(byte msg[],int pos,String str_new,byte MaxBytes)
	{
		int i;
		
		short strLen=(short)str_new.length();
		char c;
		// Always writes exactly MaxBytes bytes. Longer strings are cut off and shorter ones are
		// padded with spaces. Only the low 8 bits of each char are kept.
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

	public static boolean SetBitmask(byte bitsMask[],byte point_addr)
	{
		int index;
		// Point 13 maps to byte 1, bit 5. An address beyond the mask returns false and nothing
		// changes.
		index=point_addr/8;
		if(index>=bitsMask.length)
		    return(false);

		bitsMask[index]|=(byte)(1<<(point_addr%8));
		return(true);
	}

	public static boolean ClrBitmask(byte bitsMask[],byte point_addr)
	{
		int index;
		index=point_addr/8;
		if(index>=bitsMask.length)
		    return(false);

		bitsMask[index]&=(byte)~(1<<(point_addr%8));
		return(true);
	}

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

	public static void GetAquaDate(AquaDate aq)
    {
    	// Unlike SetAquaTime, this uses the default local time zone. Month runs 1-12, the year is
    	// counted from 2000, and wday follows Calendar, so Sunday is 1.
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
    public static void SetAquaTime(AquaDate aq,long SecsAfterJan051970)
    {
    	try
    	{
            long milliseconds;
            // A negative count is taken as zero seconds, the device's starting instant.
            if(SecsAfterJan051970<0)
                milliseconds=(long)1072915200*1000;
            else
                milliseconds=(long)(SecsAfterJan051970+1072915200)*1000;

            Date date= new Date(milliseconds);

            Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
            cal.setTimeInMillis(date.getTime());

            // The year is kept as two digits, so 2104 and 2004 both give 4.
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
        // Expects 0..0xffff. For example, 0xffff gives -1, 0x8000 gives -32768, and any negative
        // input gives -1.
        if(t<0)
            return((short)-1);
        if(t>0x7fff)
            return((short)(t-0x10000));
        return((short)t);
    }

    // To convert from positive in Java to 8 bit signed
	public static byte ShortPositiveToByte(short t)
    {
        if(t<0)
            return((byte)-1);
        // Expects 0..255. For example, 200 gives -56.
        if(t>0x7f)
            return((byte)(t-0x100));
        return((byte)t);
    }
    
 // To convert from 8 bit signed -128 to +127 to positive 0x00-0xff in Java
	public static short byteToPositiveShort(byte t)
    {
        // For example, byte -1 gives 255 and -128 gives 128.
        short temp=t;
        if(temp<0)
            return((short)(temp+256));
        return((short)temp);
    }

    public static int shortToPositiveInt(short s)
    {
        int t=(int)s;
        if(t<0)
            return(t+0x10000);
        return(t);
    }
	

}
