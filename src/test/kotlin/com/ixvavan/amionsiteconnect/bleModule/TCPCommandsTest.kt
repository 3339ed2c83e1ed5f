/*
 * Tests the TCPCommands frame format in both directions. Builders must give frames with a '+'
 * start, the device id, a little-endian length, the year, the opcode, the data and a closing XOR
 * byte. DecodeCommand must take well-formed replies into static fields such as m_StatusReply and
 * m_ConfigCom, and return negative codes for bad input. reply() makes the device-side frames used
 * here and in BLEServiceTest. Much TCPCommands state is static and shared, so tests set
 * m_DeviceID, m_AquaVerMinor or m_AquaVerMajor before the call that reads them.
 */
package com.ixvavan.amionsiteconnect.bleModule

import java.util.Calendar
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** A reply frame as the device sends it: header, message id 7, opcode, data, XOR checksum. */
internal fun reply(opcode: Int, vararg data: Int): ByteArray {
    // 14 header bytes, with the opcode at index 13, plus one closing checksum byte. Data starts at
    // index 14.
    val frame = ByteArray(15 + data.size)
    // Byte 7 is the message id, which the offline-log test expects back in m_BLEReplyMsgID.
    frame[7] = 7
    frame[13] = opcode.toByte()
    data.forEachIndexed { i, b -> frame[14 + i] = b.toByte() }
    // add_chksum gets the length without the checksum and must return the full length. Tests that
    // replace byte 0 with '-' and expect a refusal show that the frame starts with '+' afterwards.
    assertEquals(frame.size, TCPCommands.add_chksum(frame, 14 + data.size))
    return frame
}

/** Job 14 and the framing rules beneath every device job. */
class TCPCommandsTest {

    /**
     * Checks a built frame field by field. Bytes 1 to 4 must be 4, 3, 2, 1, so this only passes
     * after m_DeviceID is set to 0x01020304. The length sits at bytes 5 and 6, low byte first: 167
     * is 0xA7, 0x00. XOR over the first length bytes must be zero, and LegalCommandCheck must
     * accept the frame by returning its length.
     */
    private fun assertFrame(frame: ByteArray, length: Int, opcode: Int, vararg data: Int) {
        assertEquals('+'.code.toByte(), frame[0])
        assertArrayEquals(byteArrayOf(4, 3, 2, 1), frame.copyOfRange(1, 5))
        assertEquals(length, (frame[5].toInt() and 0xff) or (frame[6].toInt() shl 8))
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 2000, frame[10].toInt())
        assertEquals(opcode.toByte(), frame[13])
        assertArrayEquals(data.map { it.toByte() }.toByteArray(), frame.copyOfRange(14, 14 + data.size))
        assertTrue(frame.copyOf(length).fold(0) { x, b -> x xor b.toInt() } == 0)
        assertEquals(length, TCPCommands().LegalCommandCheck(frame, length))
    }

    @Test
    fun sendBuildersGiveWellFormedFrames() {
        TCPCommands.m_DeviceID = 0x01020304
        // A status request has no data: 14 header bytes plus the checksum is 15.
        assertFrame(TCPCommands.SendGetStatus(), 15, 's'.code)
        assertFrame(TCPCommands.SendGetComConfig(0xFFFF), 17, 'c'.code, 0xFF, 0xFF)
        assertFrame(TCPCommands.SendBLE_Msg(6, 1), 17, 0xFE, 6, 1)
        // ops without a value leave the last byte of the 17-byte buffer unused
        assertFrame(TCPCommands.SendBLE_Msg(2, 9), 16, 0xFE, 2)
        TCPCommands.m_AquaVerMinor = 12
        TCPCommands.m_ConfigCom = ConfigComClass().apply { iKeepAliveSec = 300; ClientSSID = "Barn" }
        val config = TCPCommands.SendSetComConfig()
        // With minor version 12 the frame is 167 bytes. The data shown ends with keep-alive 300
        // stored as 0x2C, 0x01.
        assertFrame(config, 167, 'C'.code, 0, 0, 0, 0x2C, 0x01)
        // The SSID is space-padded to 32 bytes from offset 71.
        assertEquals("Barn                            ", String(config, 71, 32))
        TCPCommands.m_AquaVerMinor = 0
        // At minor version 0 the Wi-Fi fields are left out and the frame shrinks to 70 bytes.
        assertFrame(TCPCommands.SendSetComConfig(), 70, 'C'.code)
        val buffer = ByteArray(40)
        // SendSetClock writes into the caller's buffer and returns the frame length.
        assertEquals(16, TCPCommands().SendSetClock(buffer, 3))
        assertFrame(buffer, 16, 'T'.code, 3)
        assertEquals(17, TCPCommands().SendResetRTUCmd(buffer))
        assertFrame(buffer, 17, '0'.code, 0xAF, 0x5A)
    }

    @Test
    fun decodeTakesGoodRepliesIntoTheirFields() {
        // 0 means success. The reply's first data byte is stored in m_LastResult.
        assertEquals(0.toByte(), TCPCommands.DecodeCommand(reply('C'.code, 3), 16))
        assertEquals(3.toByte(), TCPCommands.m_LastResult)
        assertEquals(0.toByte(), TCPCommands.DecodeCommand(reply(0xFE, 0, 7, 0xC4), 18))
        // The 0xC4 byte is read unsigned into m_BLERSSI as 196.
        assertEquals(196.toShort(), TCPCommands.m_BLERSSI)

        // The 127 data bytes of an 's' reply, with index 0 as the result byte. The frame is 15 +
        // 127 = 142.
        val status = IntArray(127)
        status[1] = 31; status[2] = 12; status[7] = 0xC4
        "8997201000012345678".forEachIndexed { i, c -> status[10 + i] = c.code }
        // 0xA9, 0x01 low byte first is 425, which the CountryCode assertion expects. Likewise,
        // 0xB1, 0x04 below is 1201 for LAC.
        status[46] = 0xA9; status[47] = 0x01
        "apn".forEachIndexed { i, c -> status[66 + i] = c.code }
        status[99] = 0xB1; status[100] = 0x04
        "Op".forEachIndexed { i, c -> status[111 + i] = c.code }
        assertEquals(0.toByte(), TCPCommands.DecodeCommand(reply('s'.code, *status), 142))
        TCPCommands.m_StatusReply.run {
            assertEquals(31.toShort(), ver_aqua_major)
            // The same 0xC4 read signed gives rssi -60.
            assertEquals((-60).toByte(), rssi)
            assertEquals("8997201000012345678", sim_id)
            assertEquals(425, CountryCode.code)
            assertEquals("apn", APN)
            assertEquals(1201.toShort(), LAC)
            assertEquals("Op", Operator)
        }
        // Status byte 2 also updates the shared m_AquaVerMinor.
        assertEquals(12.toShort(), TCPCommands.m_AquaVerMinor)
        // a nonzero result leaves the last good status
        assertEquals((-8).toByte(), TCPCommands.DecodeCommand(reply('s'.code, *IntArray(127) { if (it == 0) 1 else 0 }), 142))
        // Operator keeps the value from the good reply.
        assertEquals("Op", TCPCommands.m_StatusReply.Operator)
    }

    @Test
    fun decodeRefusesBadInputWithItsCode() {
        val good = reply('C'.code, 0)
        // 13 bytes is shorter than any frame, so the result is -1. The lines below show -3 for a
        // wrong start byte, -2 for 1501 bytes and -4 for a changed data byte, which breaks the
        // checksum.
        assertEquals((-1).toByte(), TCPCommands.DecodeCommand(good, 13))
        assertEquals((-3).toByte(), TCPCommands.DecodeCommand(good.copyOf().also { it[0] = '-'.code.toByte() }, 16))
        assertEquals((-2).toByte(), TCPCommands.DecodeCommand(good.copyOf(1501), 1501))
        assertEquals((-4).toByte(), TCPCommands.DecodeCommand(good.copyOf().also { it[14] = 1 }, 16))
        // An unknown opcode returns AQUA_DECODE_UNKNOWN and records a text in m_ReplyStr.
        assertEquals(TCPCommands.AQUA_DECODE_UNKNOWN, TCPCommands.DecodeCommand(reply('Z'.code, 0), 16))
        assertEquals("unknown Opcode!", TCPCommands.m_ReplyStr)
        // a reply shorter than its parser reads is refused too
        assertEquals((-5).toByte(), TCPCommands.DecodeCommand(reply('s'.code, 0, 1, 2), 18))
    }

    @Test
    fun legalCommandCheckOrdersItsChecks() {
        val commands = TCPCommands()
        val good = reply('C'.code, 0)
        val unframed = good.copyOf(1600).also { it[0] = 0 }
        // Length is checked first, then the start byte, then size. So the 1600-byte buffer without
        // a start reports NO_START, while the framed copy of the same length reports TOO_MANY.
        assertEquals(TCPCommands.AQUA_DECODE_TOO_FEW.toInt(), commands.LegalCommandCheck(unframed, 13))
        assertEquals(TCPCommands.AQUA_DECODE_NO_START.toInt(), commands.LegalCommandCheck(unframed, 1600))
        assertEquals(TCPCommands.AQUA_DECODE_TOO_MANY.toInt(), commands.LegalCommandCheck(good.copyOf(1600), 1600))
        // it[15]++ alters the checksum byte itself.
        assertEquals(TCPCommands.AQUA_DECODE_CHECKSUM.toInt(), commands.LegalCommandCheck(good.copyOf().also { it[15]++ }, 16))
        // the announced size is checked and returned, not the buffer's
        assertEquals(16, commands.LegalCommandCheck(good.copyOf(40), 40))
    }

    @Test
    fun msgBytesReceivedWaitsForTheAnnouncedLength() {
        val commands = TCPCommands()
        val frame = reply('C'.code, 0, 0, 0, 0, 0)
        // Five data bytes announce 20. Below 14 bytes the length cannot be read, 19 is short, and
        // only 20 completes the frame. A null buffer is not complete.
        assertFalse(commands.MsgBytesReceived(frame, 13))
        assertFalse(commands.MsgBytesReceived(frame, 19))
        assertTrue(commands.MsgBytesReceived(frame, 20))
        assertFalse(commands.MsgBytesReceived(null, 20))
    }

    @Test
    fun commConfigSentIsReadBackByTheGetParser() {
        TCPCommands.m_AquaVerMinor = 9
        TCPCommands.m_ConfigCom = ConfigComClass().apply {
            DeviceID = 77; lServerIP = -1062731510; iServerPort = -1; iKeepAliveSec = 900
            FallbackURL = "f.example"; TriesTillFallback = 3; Enables = 9; ClientSSID = "Barn"; ClientKEY = "k"
        }
        // Data bytes 14 to 165 of the sent frame (152 bytes) are fed back as a 'c' reply after a 0
        // result byte. This makes 153 data bytes and a frame of 15 + 153 = 168.
        val sent = TCPCommands.SendSetComConfig()
        // Cleared so every value read below must come from the parser, not from the object just
        // sent.
        TCPCommands.m_ConfigCom = null
        val payload = intArrayOf(0) + sent.copyOfRange(14, 166).map { it.toInt() }
        assertEquals(0.toByte(), TCPCommands.DecodeCommand(reply('c'.code, *payload), 168))
        TCPCommands.m_ConfigCom.run {
            assertEquals(77, DeviceID)
            assertEquals(-1062731510, lServerIP)
            // A port of -1 comes back as a signed Short.
            assertEquals((-1).toShort(), iServerPort)
            assertEquals(900.toShort(), iKeepAliveSec)
            assertEquals("f.example", FallbackURL)
            assertEquals(3.toShort(), TriesTillFallback)
            assertEquals("Barn", ClientSSID)
            assertEquals("k", ClientKEY)
        }
        // older firmware: the Wi-Fi fields are neither sent nor read
        TCPCommands.m_AquaVerMinor = 8
        TCPCommands.m_ConfigCom.ClientSSID = "old"
        // copyOf(56) keeps the result byte and 55 config bytes, giving a 71-byte frame. ClientSSID
        // must stay "old" because the parser skips the Wi-Fi fields.
        assertEquals(0.toByte(), TCPCommands.DecodeCommand(reply('c'.code, *payload.copyOf(56)), 71))
        assertEquals("old", TCPCommands.m_ConfigCom.ClientSSID)
        // A nonzero result byte returns -8.
        assertEquals((-8).toByte(), TCPCommands.DecodeCommand(reply('c'.code, 1), 16))
    }

    @Test
    fun bleLogRepliesAreCountedAndSized() {
        TCPCommands.m_DeviceID = 5
        // sensor log: one entry of the default type, 68 bytes after its 8-byte head
        val sensor = intArrayOf(0, 2, 1, 0, 0, 0, 0, 1, 0, 36, 0, 0, 0, 1) + IntArray(76).also { it[4] = 25 }
        // 14 + 76 = 90 data bytes give a 105-byte frame.
        assertEquals(0.toByte(), TCPCommands.DecodeCommand(reply(0xFE, *sensor), 105))
        assertTrue(TCPCommands.m_BLEhadLogs)
        // Cutting the data to 80 bytes leaves the entry incomplete, so the frame of 95 is refused
        // with -5.
        assertEquals((-5).toByte(), TCPCommands.DecodeCommand(reply(0xFE, *sensor.copyOf(80)), 95))
        // offline log: 3 values in 2 records; the first count must cover every value
        val offline = intArrayOf(0, 4, 3, 0, 2, 0, 2, 1, 0, 0, 0, 0, 1, 0x10, 0x27, 1, 2, 0, 0, 0, 0, 1, 5, 2, 6)
        // 25 data bytes give a 40-byte frame.
        assertEquals(0.toByte(), TCPCommands.DecodeCommand(reply(0xFE, *offline), 40))
        assertEquals(7.toByte(), TCPCommands.m_BLEReplyMsgID)
        // 0x10, 0x27 low byte first is 10000, followed by the values 5 and 6.
        assertEquals(listOf(10000, 5, 6), TCPCommands.m_BLERegLog.map { it.getval() })
        assertEquals(25.toShort(), TCPCommands.m_BLESensorLog.single().temperature)
        // Lowering the first count to 2 leaves the third value uncovered, so the reply is refused.
        assertEquals((-5).toByte(), TCPCommands.DecodeCommand(reply(0xFE, *offline.also { it[2] = 2 }), 40))
    }

    @Test
    fun configRepliesAndCommandsUseTheirOwnFields() {
        // the second meter's gallons per pulse has its own slot
        TCPCommands.m_AquaVerMajor = TCPCommands.AMI_MODBUS_MAJOR_VIBE
        val io = IntArray(67).also { it[9] = 3; it[18] = 5 }
        // 67 data bytes give an 82-byte frame. io[9] and io[18] fill the two slots of
        // GallonsPerPulse.
        assertEquals(0.toByte(), TCPCommands.DecodeCommand(reply('h'.code, *io), 82))
        assertArrayEquals(byteArrayOf(3, 5), TCPCommands.m_Vapor3_IOConfig.GallonsPerPulse)
        // Restored because m_AquaVerMajor is shared with later tests.
        TCPCommands.m_AquaVerMajor = 1
        // a remote config reply needs no status reply before it
        TCPCommands.m_RemoteStatus = null
        assertEquals(0.toByte(), TCPCommands.DecodeCommand(reply(0xC9, *IntArray(18)), 33))
        // the AUSA fields are sent from the config passed in
        TCPCommands.m_RemoteConfig = null
        val remote = RemoteConfigClass().apply { bAUSA_IOAdditions = true; AUSA_IO_StartupDelay_ms = 500; AUSA_Flags = 1 }
        val buffer = ByteArray(60)
        // Bytes 31 to 36 hold the startup delay of 500 as F4 01 00 00, then AUSA_Flags 1 as two
        // bytes.
        assertEquals(38, TCPCommands().SendSetRemoteConfigCmd(buffer, remote))
        assertArrayEquals(byteArrayOf(0xF4.toByte(), 1, 0, 0, 1, 0), buffer.copyOfRange(31, 37))
        // a copied groups config shares no rows with its source
        val groups = GroupsConfigClass()
        groups.Copy().GroupStartAddr[0][0] = 7
        // A copy that shared rows would have made the source read 7.
        assertEquals(0, groups.GroupStartAddr[0][0])
    }

    @Test
    fun pointRepliesStayAlignedPastACalculatedPoint() {
        val commands = TCPCommands()
        // point 0 is calculated (type 7, signed) with two 4-byte compare values, point 1 a word
        val points = intArrayOf(1, 0, 2, 0, 3, 0, 4, 0, 0, 0x47, 0x21, 0, 0xA0, 0x86, 1, 0, 0xFB, 0xFF, 0xFF, 0xFF,
            60, 0, 0, 0, 9, 0, 4, 0, 0, 0x02, 0, 0)
        // The data is 0, 0, a count of 2, then the 32 point bytes: 35 data bytes and a 50-byte
        // frame.
        assertEquals(0.toByte(), TCPCommands.DecodeCommand(reply('d'.code, 0, 0, 2, *points), 50))
        // A0 86 01 00 and FB FF FF FF, read low byte first, give 100000 and -5.
        assertEquals(100000, TCPCommands.m_PointConfig[0].compare_vals[0].GetLong())
        assertEquals(-5, TCPCommands.m_PointConfig[0].compare_vals[1].GetLong())
        assertEquals(60, TCPCommands.m_PointConfig[1].samplerate)
        val packet = ByteArray(100)
        assertEquals(50, commands.SendSetPoints(packet, 0, 2, false))
        // Sending points 0 and 1 rebuilds the same 32 bytes at offsets 17 to 48, so building and
        // parsing agree on the layout.
        assertArrayEquals(points.map { it.toByte() }.toByteArray(), packet.copyOfRange(17, 49))
        // an alert for a point without a config skips its value
        assertEquals(0.toByte(), TCPCommands.DecodeCommand(reply('l'.code, 2, 1, 2, 2, 5, 7, 7, 1, 0x2C, 1), 25))
        // 0x2C, 0x01 is 300 and lands in point 1's curVal.
        assertEquals(300.toShort(), TCPCommands.m_PointConfig[1].curVal.GetWord())
        // read points: a calculated value takes 4 bytes
        val read = intArrayOf(0, 2, 2, 0, 1, 0x47, 0xA0, 0x86, 1, 0, 9, 0, 4, 0x02, 0x2C, 1)
        // 16 data bytes give a 31-byte frame. Point 0's calculated value takes 4 bytes before
        // point 1's word.
        assertEquals(0.toByte(), TCPCommands.DecodeCommand(reply('R'.code, *read), 31))
        assertEquals(100000, TCPCommands.m_Point[0].`val`.GetLong())
        assertEquals(300.toShort(), TCPCommands.m_Point[1].`val`.GetWord())
    }
}
