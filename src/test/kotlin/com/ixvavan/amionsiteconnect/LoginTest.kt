/*
 * Logs in through the dialog and checks how a login is kept across restarts of the activity. A
 * wrong password leaves the dialog up with a toast, while a good one opens the device list and
 * hides the dialog. instrumentedPackages makes the app's code read Robolectric's clock, so
 * ShadowSystemClock can move time a week ahead.
 */
package com.ixvavan.amionsiteconnect

import com.ixvavan.amionsiteconnect.fragments.DeviceList
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast

/** Job 1. The app's own clock is Robolectric's here, so a week can pass. */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.ixvavan.amionsiteconnect"])
class LoginTest {
    private val flow = Flow()

    @After
    fun finish() = flow.finish()

    @Test
    fun loginIsCheckedByTheServiceAndKeptForAWeek() {
        flow.start()
        flow.logIn(password = "wrong")
        assertTrue(flow.waitFor { ShadowToast.showedToast("Wrong username/password") })
        assertNotNull(flow.dialog())
        flow.logIn()
        assertTrue(flow.waitFor { flow.screen() is DeviceList })
        assertNull(flow.dialog())

        flow.finish()
        ShadowToast.reset()
        flow.start()
        assertNull(flow.dialog())
        // A restart within the week skips the dialog and announces the kept login.
        assertTrue(ShadowToast.showedToast("Logged in"))

        flow.finish()
        // Seven days and a minute pass while no activity runs, so the next start must ask again.
        ShadowSystemClock.advanceBy(Duration.ofDays(7).plusMinutes(1))
        flow.start()
        assertNotNull(flow.dialog())
    }

    @Test
    fun qaServerMarksTheTitle() {
        flow.start()
        flow.logIn(qa = true)
        assertTrue(flow.waitFor { flow.screen() is DeviceList })
        // Choosing QA stores that server's address in settings. After a restart, the title is
        // marked (QA).
        assertEquals("https://staging-host.example:1985/MBService", flow.activity.settings.getString("web_server_url", ""))
        flow.finish()
        flow.start()
        assertEquals("Device N/A(QA)", flow.activity.supportActionBar!!.title)
    }
}
