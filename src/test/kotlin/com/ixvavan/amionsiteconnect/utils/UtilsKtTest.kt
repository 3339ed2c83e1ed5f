package com.ixvavan.amionsiteconnect.utils

import org.junit.Assert.assertEquals
import org.junit.Test

/** The Server IP row of Comm Config is shown with toIpStr and sent back with ipToInt. */
class UtilsKtTest {
    @Test
    fun ipConversionsAreInverses() {
        assertEquals(-1062731510, "192.168.1.10".ipToInt())
        assertEquals("192.168.1.10", (-1062731510).toIpStr())
        assertEquals("255.0.0.1", "255.0.0.1".ipToInt().toIpStr())
        assertEquals(0, "10.0.1".ipToInt())
    }
}
