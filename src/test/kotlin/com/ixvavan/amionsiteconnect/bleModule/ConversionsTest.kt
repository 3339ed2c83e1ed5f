/*
 * Checks round trips through AquaDataClass's byte store. It also checks TCPCommands.SetAquaTime's
 * conversion of device seconds into an AquaDate. Finally it checks OTAPClass reading a file's size
 * and checksum from external storage.
 */
package com.ixvavan.amionsiteconnect.bleModule

import android.os.Environment
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The value, date and file-checksum conversions that point and OTAP messages rest on. */
@RunWith(RobolectricTestRunner::class)
class ConversionsTest {
    @Test
    fun aquaDataReadsBackWhatWasWrittenAsEachType() {
        val data = AquaDataClass()
        data.SetWord(0x1234)
        // Words are stored low byte first, so 0x1234 leaves 0x34 in b[0].
        assertEquals(0x34.toByte(), data.b[0])
        assertEquals(0x1234.toShort(), data.GetWord())
        data.SetUnsignedWord(65535)
        assertEquals(65535, data.GetUnsignedWord())
        // The two bytes of 65535 read back as a signed word give -1. Likewise, 200 read as a
        // signed byte gives -56.
        assertEquals((-1).toShort(), data.GetWord())
        data.SetUnsignedByte(200)
        assertEquals(200.toShort(), data.GetUnsignedByte())
        assertEquals((-56).toByte(), data.GetByte())
        data.SetUnsignedLong(4294967295L)
        assertEquals(4294967295L, data.GetUnsignedLong())
        assertEquals(-1, data.GetLong())
        data.SetFloat(-2.5f)
        assertEquals(-2.5f, data.GetFloat(), 0f)
    }

    @Test
    fun deviceSecondsBecomeAquaDates() {
        val date = AquaDate()
        // 366 days plus 3723 seconds (1 h 2 min 3 s) moves the stamp a full year and shows
        // 01:02:03.
        TCPCommands.SetAquaTime(date, 86400L * 366 + 3723)
        assertEquals("01:02:03 01/01/2005", date.TimeStamp())
        TCPCommands.SetAquaTime(date, -5)
        // A negative count yields the start of the epoch.
        assertEquals("00:00:00 01/01/2004", date.TimeStamp())
    }

    @Test
    fun otapFileChecksumHasTheMarkerXorAndSum() {
        File(Environment.getExternalStorageDirectory(), "image.bin").writeBytes(byteArrayOf(0x10, 0x82.toByte(), 0x7F))
        val otap = OTAPClass()
        otap.fileName = "image.bin"
        // GetFileChecksumSize returns true and fills file_size and checksum for an existing file,
        // and false when the file is absent.
        assertTrue(otap.GetFileChecksumSize())
        assertEquals(3, otap.file_size)
        assertEquals(0xAFED0111.toInt(), otap.checksum)
        otap.fileName = "missing.bin"
        assertFalse(otap.GetFileChecksumSize())
    }
}
