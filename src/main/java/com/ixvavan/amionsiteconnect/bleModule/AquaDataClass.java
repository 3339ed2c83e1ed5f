/*
 * Stores one value in four raw bytes and converts it between byte, word, long, float and their
 * unsigned forms. The encoding is delegated to TCPCommands helpers, except the word setters, which
 * write the bytes directly. Each getter reads the same buffer the matching setter wrote.
 */
package com.ixvavan.amionsiteconnect.bleModule;

//Holds one value in a 4 byte buffer, readable and writable as different data types
class AquaDataClass
{
	byte[] b=new byte[4];
 

	public AquaDataClass Copy()
	{
		AquaDataClass adc=new AquaDataClass();
		System.arraycopy(b, 0, adc.b, 0, b.length);
		return adc;
	}
	


	/**
	 * Byte-width setters touch only b[0], and word setters only b[0..1]. The higher bytes keep
	 * earlier contents, so a later GetLong reads a mix of old and new bytes.
	 */
	public void SetByte(byte val)
	{
		b[0]=val;
	}
	
	public byte GetByte()
	{
		return b[0];
	}
	

	public void SetUnsignedByte(short val)
	{
		b[0]=TCPCommands.ShortPositiveToByte(val);
	}
			
	public short GetUnsignedByte()
	{
		return TCPCommands.byteToPositiveShort(b[0]);
	}
	
	
	public void SetWord(int val)
	{
		// The low byte goes first: SetWord(0x1234) stores b[0]=0x34 and b[1]=0x12. Bits above 16
		// are dropped by the byte cast.
		b[0]=(byte) (val & 0xFF);
		b[1]=(byte) (val >> 8);
	}
	
	public short GetWord()
	{
		return TCPCommands.twoBytesToShort(b, 0);
	}
	

	public void SetUnsignedWord(int  val)
	{
		short vat=TCPCommands.IntPositiveToShort(val);
		b[0]=(byte) (vat & 0xFF);
		b[1]=(byte) (vat >> 8);
	}
	
	public int GetUnsignedWord()
	{
		return TCPCommands.shortToPositiveInt(TCPCommands.twoBytesToShort(b, 0));
	}
	

	public void SetLong(int val)
	{
		TCPCommands.IntToFourBytes(b,0,val);
	}
	
	public int GetLong()
	{
		return TCPCommands.FourBytesToInt(b, 0);
	}
	

	public void SetUnsignedLong(long val)
	{
		// The cast keeps the low 32 bits, so 4294967295L is stored as the int -1. GetUnsignedLong
		// turns it back into 4294967295.
		TCPCommands.IntToFourBytes(b,0,(int) val);
	}
	
	public long GetUnsignedLong()
	{
		long val=TCPCommands.FourBytesToInt(b,0);
		// Adding 2^32 maps the signed int back to 0..4294967295. For example, -2 becomes
		// 4294967294.
		return (val<0) ? val + 4294967296L : val;
	}


	public void SetFloat(float  val)
	{
		TCPCommands.FloatToFourBytes(b,0,val);
	}
	
	public float GetFloat()
	{
		return TCPCommands.FourBytesToFloat(b, 0);
	}
}
