package com.ixvavan.amionsiteconnect

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.support.design.widget.BottomNavigationView
import android.support.v4.app.Fragment
import android.widget.Button
import android.widget.EditText
import android.widget.GridView
import android.widget.TableLayout
import android.widget.TextView
import com.ixvavan.amionsiteconnect.utils.DeviceAdapter
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowPopupMenu
import stubs.Controller
import stubs.Host
import stubs.WebService

/**
 * Starts the app as Android does (the host's part from stubs/), with the controller and web-service
 * stand-ins answering, and drives it as a technician would.
 */
class Flow {
    val app = RuntimeEnvironment.getApplication()!!
    val controller: Controller
    private lateinit var run: ActivityController<MainActivity>
    val activity: MainActivity get() = run.get()

    init {
        WebService.start()
        Host.prepare(app)
        // The device list and its warning counter are shared by every adapter in this JVM
        DeviceAdapter.devices.clear()
        DeviceAdapter.tickCount = 0
        controller = Controller(app)
    }

    fun start() = apply { run = Robolectric.buildActivity(MainActivity::class.java).setup() }

    /** Ends this run of the app; its fragments go first, so no refresh timer left behind acts on them. */
    fun finish() {
        activity.supportFragmentManager.run { fragments.forEach { beginTransaction().remove(it).commitNowAllowingStateLoss() } }
        run.pause().stop().destroy()
    }

    fun dialog(): AlertDialog? = (ShadowAlertDialog.getLatestDialog() as AlertDialog?)?.takeIf { it.isShowing }

    fun logIn(user: String = "technician", password: String = "field-2026", qa: Boolean = false) {
        val dialog = dialog()!!
        dialog.findViewById<EditText>(R.id.username).setText(user)
        dialog.findViewById<EditText>(R.id.password).setText(password)
        if (qa) dialog.findViewById<Button>(R.id.rbQA).performClick()
        dialog.findViewById<Button>(R.id.loginBtn).performClick()
    }

    /** Starts the app, logs in and waits for the device list. */
    fun loggedIn() = apply {
        start()
        logIn()
        check(waitFor { screen() is com.ixvavan.amionsiteconnect.fragments.DeviceList }) { "login failed" }
    }

    /** Also taps the stand-in in the grid and waits for its status. */
    fun connected() = apply {
        loggedIn()
        tapDevice()
        check(waitFor { rows().any { it.startsWith("IMEI,") } }) { "no status" }
    }

    fun tapDevice() {
        controller.advertise()
        check(waitFor { grid().adapter?.count == 1 }) { "no device in the grid" }
        grid().adapter.getView(0, null, grid()).performClick()
    }

    /** Lets the main looper and Robolectric's clock run, in step with real time, until done. */
    fun waitFor(seconds: Long = 10, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < end) {
            idle(50)
            if (done()) return true
            Thread.sleep(20)
        }
        return false
    }

    fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    fun screen(): Fragment? = activity.supportFragmentManager.findFragmentById(R.id.flContainer)

    fun grid(): GridView = activity.findViewById(R.id.devices_grid)

    fun navigation(): BottomNavigationView = activity.findViewById(R.id.navigation)

    /** Taps a bottom navigation item. */
    fun open(item: Int) {
        navigation().selectedItemId = item
        idle(100)
    }

    /** Taps "More", then an item of its popup menu. */
    fun more(item: Int) {
        open(R.id.navigation_more)
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        check(popup.menu.findItem(item).isEnabled) { "disabled" }
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(item))
        idle(100)
    }

    /** Taps an item of the screen's options menu. */
    fun menu(item: Int) {
        shadowOf(activity).clickMenuItem(item)
        idle(100)
    }

    fun answer(button: Int = DialogInterface.BUTTON_POSITIVE) {
        dialog()!!.getButton(button).performClick()
        idle(100)
    }

    /** The shown table, a "name,value" string a row. */
    fun rows(): List<String> {
        val table = activity.findViewById<TableLayout>(R.id.the_table) ?: return emptyList()
        return (0 until table.childCount).map { i ->
            val row = table.getChildAt(i)
            "${row.findViewById<TextView>(R.id.row_name).text},${row.findViewById<TextView>(R.id.row_value).text}"
        }
    }

    fun values() = rows().map { it.substringAfter(',') }
}
