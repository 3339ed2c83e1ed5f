package com.ixvavan.amionsiteconnect

import android.app.AlertDialog
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class SmokeTest {
    @Test
    fun opens() {
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val d = ShadowAlertDialog.getLatestDialog() as AlertDialog
        assertNotNull(d.findViewById(R.id.loginBtn))
    }
}
