/*
 * Holds one firmware-transfer (OTAP) request and the local file it draws from. It keeps operation
 * codes and flash area indices as constants, a 543-byte data buffer, and progress fields.
 * GetFileChecksumSize scans the whole file under the external storage root to set file_size and
 * checksum. ReadFileBlock fills data with the bytes found at FlashCurPos. Both methods open the
 * file anew on each call and report failure by returning false, and Copy duplicates a request with
 * its own buffer.
 */
package com.ixvavan.amionsiteconnect.bleModule;

import android.os.Environment;

import java.io.RandomAccessFile;

class OTAPClass
{
public final static byte AQUAMODEM_OTAP_GET_INFO_BLOCK					        = 0x00;
public final static byte AQUAMODEM_OTAP_PERFORM_CHECKSUM				        = 0x01;
public final static byte AQUAMODEM_OTAP_ERASE_AREA						        = 0x02;
public final static byte AQUAMODEM_OTAP_TRANSFER_BLOCK					        = 0x03;
public final static byte AQUAMODEM_OTAP_RESET_BOARD                             = 0x04;
public final static byte AQUAMODEM_OTAP_GET_FILE_INFO                           = 0x0B;
public final static byte AQUAMODEM_OTAP_GET_FILE_BLOCK                          = 0x0C;
public final static byte AQUAMODEM_OTAP_SET_OTAP_STATUS                         = 0x0D;
public final static byte AQUAMODEM_OTAP_PULL_OTAP                               = 0x0A;

/**
 * 512 plus 31 bytes; this sizes data, so ReadFileBlock can take at most this many bytes per call.
 */
public final static short AQUAMODEM_OTAP_MAX_DATA		= (512+31);
public final static int AQUAMODEM_OTAP_MAX_REPLY_TIME   = 10000;
public final static byte AQUAMODEM_OTAP_OPERATORS	    = 0;
public final static byte AQUAMODEM_OTAP_IMAGE1	    	= 1;
public final static byte AQUAMODEM_OTAP_IMAGE2	    	= 2;
public final static byte AQUAMODEM_OTAP_LOGIC			= 3;
public final static byte AQUAMODEM_OTAP_AREAS		    = 4;
public final static byte JAVA_SECURITY0					= (byte)0xAF;
public final static byte JAVA_SECURITY1					= (byte)0x5A;
public final static byte JAVA_SECURITY2					= (byte)0xD9;
public final static byte JAVA_SECURITY3				    = (byte)0x55 ;
public final static int  OPERATORS_START_ADDR           = 0x000000;
public final static int  IMAGE1_START_ADDR               = 0x060000;
/**
 * The start addresses are 0x40000 bytes apart, e.g. IMAGE2 minus IMAGE1 = 0x0A0000 - 0x060000 =
 * 0x40000.
 */
public final static int  IMAGE2_START_ADDR               = 0x0A0000;
public final static int  LOGIC_START_ADDR               = 0x0E0000;

byte   operation;
byte   index;
int    flashAddr;
int			dataSize;
byte[] data=new byte[AQUAMODEM_OTAP_MAX_DATA];
public OTAPClass()
    {

    }

    /**
     * Copies only the request fields, fileName and the buffer contents; file_size, checksum,
     * OTAPState, the retry fields and FlashCurPos stay at their defaults in the copy.
     */
    public OTAPClass Copy()
    {
        OTAPClass c=new OTAPClass();
        c.operation=operation;
        c.index=index;
        c.flashAddr=flashAddr;
        c.dataSize=dataSize;
        c.fileName = fileName;
        System.arraycopy(data, 0, c.data, 0, data.length);
        return c;
    }
    /**
     * Path relative to the external storage root; both file methods prepend that root and a slash.
     */
    String fileName;
    public int file_size;
    public int checksum;
    /**
     * Returns false if the file can't be opened or read, or ends before its reported length. On a
     * short read the loop stops but checksum is still packed from the bytes seen, so callers must
     * ignore it when false. An empty file gives file_size 0 and checksum 0xAF000000 with true.
     */
    public boolean GetFileChecksumSize()
    {
        String fName=Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+fileName;
        boolean Ok=true;
        try (RandomAccessFile raf = new RandomAccessFile(fName, "r")) /* open for reading */
        {
            // The int cast requires a file length below 2^31 bytes.
            file_size = (int) raf.length();
            raf.seek(0);
            int partialSum=0; byte partialXOR=0;
            byte[] tempData=new byte[1024]; int read; int aux;
            int tempSize=file_size;
            while (tempSize > 0)
            {
                // Reads at most 1024 bytes per pass, so a 2500-byte file is read as 1024, 1024 and
                // 452.
                if (tempSize > tempData.length)
                    aux = tempData.length;
                else
                    aux = tempSize;
                read = raf.read(tempData, 0, aux);
                if (read <= 0)
                {
                    Ok = false;
                    break;
                }
                for (int i = 0; i < read; i++)
                {
                    partialSum += TCPCommands.byteToPositiveShort(tempData[i]);
                    // Folding after each byte keeps the sum in the low 16 bits, so it wraps
                    // instead of spilling into the XOR byte.
                    partialSum %= 65536;
                    partialXOR ^= tempData[i];
                    partialXOR &= 0xff;
                }
                tempSize -= read;
            }
            // XOR in bits 16..23, 16-bit sum in the low word, 0xAF marker in the top byte
            checksum=partialXOR;
            // With sum 0x0102 and XOR 0xFC the result is 0xAFFC0102; the 0x00FFFFFF mask also
            // drops the sign bits a negative XOR byte brings when it is widened to int.
            checksum <<= (short)16;
            checksum+=partialSum;
            checksum&=0x00FFFFFF;
            checksum|=0xAF000000;
        }
        catch (Exception fe)
        {
            Ok=false;
        }
        return Ok;
    }

    public byte    OTAPState; //state of bin transfer
    /**
     * volatile, so a write from one thread is seen by other threads reading these fields.
     */
    public volatile long OTAP_RetryTime;
    public volatile byte OTAP_Tries;
    /**
     * File offset for the next ReadFileBlock; that method reads from here but does not move it, so
     * callers advance it themselves.
     */
    public int FlashCurPos;
    /**
     * Reads exactly len bytes from FlashCurPos into data starting at index 0, looping because one
     * read may return fewer. Returns false at end of file before len bytes or on any exception,
     * including len larger than data's 543 bytes; data may then hold part of the block.
     */
    public boolean ReadFileBlock(int len)
    {
        String fName=Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+fileName;
        boolean Ok=true; int read; int aux;
        try (RandomAccessFile raf = new RandomAccessFile(fName, "r")) /* (read-only) */
        {
            raf.seek(FlashCurPos);
            aux=0;
            while (len > 0)
            {
                read = raf.read(data, aux, len);
                if (read <= 0)
                {
                    Ok = false;
                    break;
                }
                len -= read;
                aux += read;
            }
        }
        catch (Exception fe)
        {
            Ok=false;
        }
        return Ok;
    }


}
