package com.ixvavan.amionsiteconnect

import android.app.AlertDialog
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.GridView
import android.widget.TableLayout
import android.widget.TextView
import com.ixvavan.amionsiteconnect.utils.DeviceAdapter
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import stubs.Controller
import stubs.Host
import stubs.WebService
import java.time.Duration

/** Starts the app as its users do, with the stand-ins answering, and drives it like a user. */
class Flow {
    val app = RuntimeEnvironment.getApplication()
    val controller: Controller
    lateinit var run: ActivityController<MainActivity>
    val activity: MainActivity get() = run.get()

    init {
        WebService.start()
        Host.prepare(app)
        DeviceAdapter.devices.clear()
        controller = Controller(app)
    }

    fun start(): Flow {
        run = Robolectric.buildActivity(MainActivity::class.java).setup()
        return this
    }

    fun loginDialog(): AlertDialog? = (ShadowAlertDialog.getLatestDialog() as AlertDialog?)?.takeIf { it.isShowing }

    fun logIn(user: String = "technician", password: String = "field-2026", qa: Boolean = false) {
        val dialog = loginDialog()!!
        dialog.findViewById<EditText>(R.id.username).setText(user)
        dialog.findViewById<EditText>(R.id.password).setText(password)
        if (qa) dialog.findViewById<Button>(R.id.rbQA).performClick()
        dialog.findViewById<Button>(R.id.loginBtn).performClick()
    }

    /** Lets the main looper and Robolectric's clock run, in step with real time, until done. */
    fun waitFor(seconds: Long = 10, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return true
            Thread.sleep(20)
        }
        return false
    }

    fun grid(): GridView = activity.findViewById(R.id.devices_grid)

    fun connect() {
        controller.advertise()
        check(waitFor { grid().adapter?.count == 1 }) { "no device in the grid" }
        val grid = grid()
        grid.adapter.getView(0, null, grid).performClick()
    }

    fun rows(): List<String> {
        val table = activity.findViewById<TableLayout>(R.id.the_table) ?: return emptyList()
        return (0 until table.childCount).map { i ->
            val row = table.getChildAt(i)
            "${row.findViewById<TextView>(R.id.row_name).text},${row.findViewById<TextView>(R.id.row_value).text}"
        }
    }
}
