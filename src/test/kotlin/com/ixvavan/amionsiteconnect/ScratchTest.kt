package com.ixvavan.amionsiteconnect

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ScratchTest {
    @Test
    fun flow() {
        org.robolectric.shadows.ShadowLog.stream = System.out
        val f = Flow().start()
        f.logIn()
        println("login " + f.waitFor { f.loginDialog() == null })
        f.connect()
        println("status " + f.waitFor { f.rows().size > 5 })
        println(f.rows())
        println(f.activity.supportActionBar?.title)
    }
}
