/*
 * Drives the whole app through one Flow per test. Each test logs in and usually connects by having
 * the controller advertise and then tapping the grid cell. It then taps navigation, popup,
 * options-menu and dialog items. Finally it checks the shown table rows, toasts, preferences, and
 * what the controller or web service recorded. Replies arrive through the main looper in step with
 * real time, so most assertions poll with waitFor. A waitFor whose condition is { false } only
 * lets a fixed span of time pass. The @After method removes the fragments before destroying the
 * activity, so no timer from one test acts on the next.
 */
package com.ixvavan.amionsiteconnect

import android.bluetooth.BluetoothManager
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import com.ixvavan.amionsiteconnect.fragments.CommConfig
import com.ixvavan.amionsiteconnect.fragments.DeviceList
import com.ixvavan.amionsiteconnect.fragments.DeviceStatus
import com.ixvavan.amionsiteconnect.utils.MenuFragment
import com.ixvavan.amionsiteconnect.bleModule.TCPCommands
import java.io.File
import android.widget.EditText
import android.widget.TableLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.WebService

/** One test a job of ../shared/JOBS.md, through MainActivity with the stand-ins answering. */
@RunWith(RobolectricTestRunner::class)
class JobsTest {
    /**
     * JUnit builds a new JobsTest for each test method, so each test gets its own Flow. The Flow
     * constructor starts the web service and clears the shared DeviceAdapter list and counter
     * before start() is called.
     */
    private val flow = Flow()

    /**
     * Runs after every test, failed ones included, so an activity left running cannot leak into
     * the next test.
     */
    @After
    fun finish() = flow.finish()

    /**
     * A regex for a date and time inside log rows. It is written in an escaped Kotlin string, so
     * each \\d reaches Regex as a digit class.
     */
    private val DATE = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"

    @Test
    fun logOutAsksThenShowsTheLoginDialog() {
        flow.loggedIn()
        flow.menu(R.id.action_logout)
        // Cancelling the confirmation must leave the logged_in flag set.
        flow.answer(DialogInterface.BUTTON_NEGATIVE)
        assertTrue(flow.activity.settings.getBoolean("logged_in", false))
        flow.menu(R.id.action_logout)
        // Confirming clears the flag and the saved password. The login dialog then returns,
        // recognised by its username field.
        flow.answer()
        assertFalse(flow.activity.settings.getBoolean("logged_in", true))
        assertNull(flow.activity.settings.getString("password", null))
        assertTrue(flow.dialog()!!.findViewById<EditText>(R.id.username) != null)
    }

    @Test
    fun scanShowsAdvertisingDevicesAndDropsSilentOnes() {
        flow.loggedIn()
        // an interrupted permission request is ignored
        flow.activity.onRequestPermissionsResult(100, arrayOf(), IntArray(0))
        // No device is advertising yet, so the scan finds nothing and the app must say so. The
        // 8-second bound gives the app time to notice the empty scan.
        assertTrue(flow.waitFor(8) { ShadowToast.showedToast("Not detecting any device!") })
        flow.controller.advertise()
        // One advertisement must give exactly one cell. Its name and RSSI text are then checked
        // against what the controller sends.
        assertTrue(flow.waitFor { flow.grid().adapter.count == 1 })
        val cell = flow.grid().adapter.getView(0, null, flow.grid())
        assertEquals("AM1234", cell.findViewById<android.widget.TextView>(R.id.name).text)
        assertEquals("RSSI: -60", cell.findViewById<android.widget.TextView>(R.id.rssi).text)
        flow.controller.stopAdvertising()
        // Once advertising stops, the cell must disappear on its own. The 12-second bound leaves
        // room for the app to age out a silent device.
        assertTrue(flow.waitFor(12) { flow.grid().adapter.count == 0 })
    }

    @Test
    fun connectOpensStatusAndADroppedLinkReturnsToTheList() {
        flow.loggedIn()
        val menu = flow.navigation().menu
        // Before any connection the status item is disabled. The same menu object is read again
        // after connecting.
        assertFalse(menu.findItem(R.id.navigation_status).isEnabled)
        flow.tapDevice()
        assertTrue(flow.waitFor { flow.screen() is DeviceStatus })
        assertTrue(flow.waitFor(5) { flow.activity.supportActionBar!!.title == "Device 1234" })
        // Once connected, every bottom navigation item is enabled and the title carries the device
        // number.
        assertTrue((0 until menu.size()).all { menu.getItem(it).isEnabled })
        // The LE scanner's shadow exposes the registered scan callbacks. An empty set means
        // scanning stopped while the link is up.
        val scanner = shadowOf(flow.activity.getSystemService(BluetoothManager::class.java).adapter.bluetoothLeScanner)
        assertTrue(scanner.scanCallbacks.isEmpty())
        flow.controller.dropLink()
        assertTrue(flow.waitFor { flow.screen() is DeviceList })
        assertFalse(menu.findItem(R.id.navigation_debug).isEnabled)
        // After the link drops, the debug item is disabled again. Exactly one callback shows that
        // scanning resumed once, not twice.
        assertEquals(1, scanner.scanCallbacks.size)
    }

    @Test
    fun statusShowsTheDeviceReply() {
        flow.connected()
        val rows = flow.rows()
        for (row in listOf("S/W Version,31.12", "H/W Version,2.1", "RSSI,-60", "SIM ID,8997201000012345678",
                "IMEI,356938035643809", "LAC,1201", "CID,2345678", "APN,internet.example",
                "Operator,Example Mobile", "Country Code,425", "Network Code,1",
                "Avial C Codes,425,425,310,0", "Avail N Codes,1,3,260,0"))
            // The row string is passed as the assertion message, so a missing row is named in the
            // failure.
            assertTrue(row, row in rows)
        flow.controller.rssi = -71
        flow.menu(R.id.action_get)
        // Changing the controller's RSSI and tapping Get must change the shown value, so the table
        // is read again from the device.
        assertTrue(flow.waitFor { "RSSI,-71" in flow.rows() })
    }

    @Test
    fun resetAsksFirstAndDropsTheLink() {
        flow.connected()
        flow.menu(R.id.action_reset)
        flow.answer(DialogInterface.BUTTON_NEGATIVE)
        // Half a second lets any stray reset reach the controller. The count must stay 0, and the
        // status screen must remain.
        flow.idle(500)
        assertEquals(0, flow.controller.resets)
        assertTrue(flow.screen() is DeviceStatus)
        flow.menu(R.id.action_reset)
        flow.answer()
        assertTrue(flow.waitFor { flow.screen() is DeviceList })
        // A confirmed reset reaches the controller exactly once. The app then goes back to the
        // list as the link drops.
        assertEquals(1, flow.controller.resets)
    }

    @Test
    fun commConfigGetFillsRowsAndSetSendsTheEdits() {
        flow.connected()
        flow.open(R.id.navigation_comm_config)
        // The table fills after opening the screen without a Get tap. The keep-alive row marks the
        // reply as loaded, and Set is then enabled.
        assertTrue(flow.waitFor { "Keep Alive Seconds,60" in flow.rows() })
        assertTrue((flow.screen() as MenuFragment).topMenu!!.findItem(R.id.action_set).isEnabled)
        assertTrue("Server IP,192.0.2.10" in flow.rows() && "Client SSID,FieldNet" in flow.rows())
        // The current port is kept so the test can prove a refused Set changes nothing, not even
        // the validly edited port.
        val port = TCPCommands.m_ConfigCom.iServerPort
        edit("Server Port", "5050")
        // 70000 does not fit the keep-alive field, which the TCPCommands tests read as a Short.
        // Set therefore shows "Invalid value" and leaves m_ConfigCom untouched.
        edit("Keep Alive Seconds", "70000")
        flow.menu(R.id.action_set)
        assertTrue(ShadowToast.showedToast("Invalid value"))
        assertEquals(port, TCPCommands.m_ConfigCom.iServerPort)
        edit("Keep Alive Seconds", "600")
        edit("Client SSID", "Barn")
        flow.menu(R.id.action_set)
        // Two seconds pass so the Set can reach the device before Get reads the values back.
        flow.waitFor(2) { false }
        flow.menu(R.id.action_get)
        assertTrue(flow.waitFor { "Keep Alive Seconds,600" in flow.rows() && "Client SSID,Barn" in flow.rows() })
    }

    /**
     * Uses the index of the row in rows() as the table child index. This works because rows()
     * lists the children in order.
     */
    private fun edit(name: String, value: String) {
        val table = flow.activity.findViewById<TableLayout>(R.id.the_table)
        val row = flow.rows().indexOfFirst { it.startsWith("$name,") }
        table.getChildAt(row).findViewById<EditText>(R.id.row_value).setText(value)
    }

    @Test
    fun debugConsoleShowsTheDeviceOutputWhileStarted() {
        flow.connected()
        flow.open(R.id.navigation_debug)
        flow.menu(R.id.action_start)
        // Waiting for "tick 2" shows that output keeps arriving, not just a single line.
        assertTrue(flow.waitFor { flow.values().any { it.startsWith("tick 2 rssi -60") } })
        // The last row is the app's own Start entry, stamped HH:mm:ss. Rows are therefore listed
        // newest first, with the oldest at the bottom.
        assertTrue(flow.rows().last().matches(Regex("\\d\\d:\\d\\d:\\d\\d,Start")))
        flow.menu(R.id.action_stop)
        flow.waitFor(1) { false }
        val lines = flow.rows().size
        flow.waitFor(3) { false }
        // The count is taken one second after Stop. Three more seconds must add no rows.
        assertEquals(lines, flow.rows().size)
        flow.menu(R.id.action_clear)
        // Clear empties the table except for its own Clear entry.
        assertEquals(listOf("Clear"), flow.values())
    }

    @Test
    fun rssiMonitorListsReportsWhileStarted() {
        flow.loggedIn()
        flow.open(R.id.navigation_more)
        // The RSSI item of the More popup is disabled until a device is connected.
        assertFalse(org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu().menu.findItem(R.id.navigation_rssi).isEnabled)
        flow.tapDevice()
        flow.waitFor { flow.screen() is DeviceStatus }
        flow.more(R.id.navigation_rssi)
        flow.menu(R.id.action_start)
        // At least two identical reports show that the monitor repeats while started.
        assertTrue(flow.waitFor { flow.values().count { it == "RSSI: -60" } >= 2 })
        flow.menu(R.id.action_stop)
        flow.menu(R.id.action_clear)
        flow.waitFor(2) { false }
        // After Stop and Clear, two quiet seconds confirm that no late report slips in after the
        // Clear row.
        assertEquals(listOf("Clear"), flow.values())
    }

    @Test
    fun sensorLogRowsAreShownKeptAndAcknowledged() {
        flow.connected()
        flow.more(R.id.navigation_sensor_log)
        flow.menu(R.id.action_next_log)
        // One Next Log tap is expected to show two entries for device 1234.
        assertTrue(flow.waitFor { flow.values().count { it.startsWith("1234,") } == 2 })
        val readings = (100..133).joinToString(",")
        // The first row holds device 1234, entry 1, a date, three fields, then the 34 readings 100
        // to 133. Every field ends with a comma.
        assertTrue(flow.values().first().matches(Regex("1234,1,$DATE,1,216,1199,$readings,")))
        // The acknowledgement is checked on the controller side, through its sensorEntries count.
        assertTrue(flow.waitFor { flow.controller.sensorEntries.size == 3 })
        flow.open(R.id.navigation_debug)
        flow.more(R.id.navigation_sensor_log)
        // Leaving for Debug and coming back must show the same two rows, so they survive the
        // fragment being replaced.
        assertEquals(2, flow.values().count { it.startsWith("1234,") })
        flow.menu(R.id.action_next_log)
        // A second fetch adds two more rows to the kept ones.
        assertTrue(flow.waitFor { flow.values().count { it.startsWith("1234,") } == 4 })
        flow.open(R.id.navigation_debug)
        // All four rows must reach the preferences file on disk.
        assertTrue(flow.waitFor { savedRows() == 4 })
    }

    @Test
    fun offlineLogRecordsAreShownSortedKeptAndAcknowledged() {
        flow.connected()
        flow.more(R.id.navigation_offline_log)
        flow.menu(R.id.action_next_log)
        // An empty offlineRecords list on the controller shows that every record was fetched and
        // acknowledged.
        assertTrue(flow.waitFor { flow.controller.offlineRecords.isEmpty() })
        flow.open(R.id.navigation_debug)
        flow.more(R.id.navigation_offline_log)
        val records = flow.values()
        assertEquals(5, records.size)
        // Rows are shown in descending string order, so the list equals its own reverse-sorted
        // copy.
        assertEquals(records.sorted().reversed(), records)
        assertTrue(records.first().matches(Regex("1234,$DATE,1,1000,2,0,")))
        // Queues one more record, so the next fetch brings the kept rows to 6.
        flow.controller.offlineRecords.add(Triple(2, 600_200_000, listOf(3 to 7)))
        flow.menu(R.id.action_next_log)
        assertTrue(flow.waitFor { flow.controller.offlineRecords.isEmpty() })
        flow.open(R.id.navigation_debug)
        assertTrue(flow.waitFor { savedRows() == 6 })
    }

    /** The log rows in the preferences file on disk, which a restarted app reads. */
    private fun savedRows(): Int {
        // Each saved log row is a <string> element starting with the device number, so counting
        // that prefix counts the rows. A missing file counts as 0.
        val file = File(flow.app.dataDir, "shared_prefs/OnsiteConnect.xml")
        return if (file.exists()) Regex("<string>1234,").findAll(file.readText()).count() else 0
    }

    @Test
    fun mailSendsTheTableAsNameValueLines() {
        flow.connected()
        flow.more(R.id.navigation_offline_log)
        // Clear leaves one row, so the mail body is exactly that row.
        flow.menu(R.id.action_clear)
        flow.menu(R.id.action_mail)
        val intent: Intent = shadowOf(flow.activity).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, intent.action)
        // The body is the part of the mailto data after "&body=", URI-decoded, and ends with a
        // newline per row.
        val body = Uri.decode(intent.dataString!!.substringAfter("&body="))
        assertTrue(body.matches(Regex("\\d\\d:\\d\\d:\\d\\d,Clear\n")))
    }

    @Test
    fun uploadSendsTheKeptRowsAndDropsThemOnSuccess() {
        flow.connected()
        flow.more(R.id.navigation_sensor_log)
        flow.menu(R.id.action_next_log)
        assertTrue(flow.waitFor { flow.controller.sensorEntries.size == 3 })
        val password = flow.activity.settings.getString("password", "")
        // A changed saved password makes the web service refuse the upload, and the rows must
        // stay.
        flow.activity.settings.edit().putString("password", "changed").commit()
        flow.menu(R.id.action_upload)
        assertTrue(flow.waitFor { ShadowToast.showedToast("Upload Log Data Failed!") })
        assertEquals(2, flow.values().count { it.startsWith("1234,") })
        flow.activity.settings.edit().putString("password", password).commit()
        // Upload lines written by earlier tests are counted, so only this test's line is checked.
        val before = if (WebService.uploads.exists()) WebService.uploads.readLines().size else 0
        flow.menu(R.id.action_upload)
        // On success the table is replaced by a single message row.
        assertTrue(flow.waitFor { flow.values() == listOf("Log Uploaded Successfully") })
        flow.open(R.id.navigation_debug)
        flow.more(R.id.navigation_sensor_log)
        assertEquals(listOf<String>(), flow.values().filter { it.startsWith("1234,") })
        val upload = WebService.uploads.readLines().drop(before).single()
        // The upload is a single tab-separated line whose data joins the two kept rows with ", ".
        assertTrue(upload, upload.startsWith("TriAxial\t1234,0,") && upload.contains(", 1234,1,"))
    }
}
