/*
 * Shows the device's offline log records in a table, loading the stored record lines from the
 * activity's settings in onResume and writing them back in onPause. Incoming BLE messages reach
 * showOfflineLog, which parses each record into a comma-separated line, adds it to the table and
 * to the in-memory set, and then acknowledges the message by its number. Menu actions clear the
 * table, email its rows, request a log, or upload the stored set and remove the uploaded lines
 * once the upload succeeds. Table rows are posted through runOnUiThread.
 */
package com.ixvavan.amionsiteconnect.fragments

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.TableLayout
import com.ixvavan.amionsiteconnect.MainActivity
import com.ixvavan.amionsiteconnect.R
import com.ixvavan.amionsiteconnect.bleModule.BLEConnectionManager
import com.ixvavan.amionsiteconnect.bleModule.TCPCommands
import com.ixvavan.amionsiteconnect.utils.MenuFragment
import com.ixvavan.amionsiteconnect.utils.Utils
import java.text.SimpleDateFormat
import java.util.Date

@SuppressLint("SimpleDateFormat")
class OfflineLog : MenuFragment() {

    override val menuId = R.menu.log_actions
    override lateinit var mainActivity: MainActivity
    /**
     * Record lines that will be persisted. It is first assigned in onResume, so touching it
     * earlier throws. Identical lines collapse into one entry.
     */
    private lateinit var offlineLog: MutableSet<String>

    private var inflater: LayoutInflater? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.fragment_table, container, false)
        // Throws ClassCastException unless the hosting activity is MainActivity.
        mainActivity = context as MainActivity
        // Kept for addOfflineLine, which passes it to Utils.addTableRow to inflate each row.
        this.inflater = inflater

        mainActivity.setTitle("Offline Log")
        return view
    }

    override fun onResume() {
        super.onResume()
        // Kept and saved as copies: the set that preferences return must not be changed, and
        // saving that same object back would not count as a change.
        offlineLog = mainActivity.run {
            settings.getStringSet(getString(R.string.offline_log), mutableSetOf())!!.toMutableSet()
        }
        mainActivity.runOnUiThread {
            mainActivity.findViewById<TableLayout>(R.id.the_table)
                .removeAllViews()
            // Lines sort as plain strings. Because each line starts with the device id and a
            // yyyy-MM-dd HH:mm:ss time, one device's records come out in time order. Passing false
            // keeps them from being added to the set a second time.
            for (line in offlineLog.toSortedSet())
                addOfflineLine(false, line)
        }
    }

    override fun onPause() {
        // Runs before super.onPause so that records parsed while the screen was shown are
        // persisted.
        saveSettings()
        super.onPause()
    }

    private fun saveSettings() {
        mainActivity.settings.edit()
            .putStringSet(getString(R.string.offline_log), offlineLog.toSet()).apply()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        /**
         * close  keyboard if opened
         */
        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(
            requireView().findViewById<TableLayout>(R.id.the_table).windowToken, 0
        )

        when (item.itemId) {
            R.id.action_clear -> {
                requireView().findViewById<TableLayout>(R.id.the_table)
                    .removeAllViews()
                // Only the table is cleared. The stored set is untouched, so the records reappear
                // on the next resume.
                addOfflineLine(false, "Clear")
            }

            R.id.action_mail -> Utils.emailData(
                mainActivity,
                "Device ${TCPCommands.m_DeviceID} Offline Log",
                requireView().findViewById<TableLayout>(R.id.the_table)
            )

            R.id.action_next_log -> {
                addOfflineLine(false, "Next")
                BLEConnectionManager
                    .writeGatt(TCPCommands.SendBLE_Msg(TCPCommands.AMI_BLE_GET_LOG_OFFLINE, 0))
            }
            R.id.action_upload -> {
                // The snapshot fixes exactly which lines get removed after success.
                val uploaded = offlineLog.toMutableSet()
                Utils.sendLogToServer(mainActivity, uploaded, "OfflineLog") { resp ->
                    mainActivity.runOnUiThread {
                        if (resp) clearTable("Log Uploaded Successfully")
                        else Utils.yellowToast(mainActivity, "Upload Log Data Failed!")
                    }
                    // The uploaded records are dropped only after a successful upload, so a failed
                    // upload keeps them for retry and records that came in meanwhile stay.
                    if (resp) {
                        offlineLog.removeAll(uploaded)
                        saveSettings()
                    }
                }
            }
        }
        return true
    }

    //auxiliary function acting like clear function
    private fun clearTable(msg: String) {
        requireView().findViewById<TableLayout>(R.id.the_table).removeAllViews()
        addOfflineLine(false, msg)
    }

    //auxiliary function for add row to table of OfflineLog
    private fun addOfflineLine(store: Boolean, line: String) {
        mainActivity.runOnUiThread {
            Utils.addTableRow(
                inflater,
                requireView().findViewById(R.id.the_table),
                R.layout.status_row,
                SimpleDateFormat("HH:mm:ss").format(Date()),
                line,
                true
            )
        }
        // Only parsed records pass true, so status rows such as Clear or Next are never persisted.
        if (store) offlineLog.add(line)
    }

    fun showOfflineLog(sr: ByteArray?) {
        // At least 20 bytes are required because the record count sits at bytes 18 and 19 and
        // records start at byte 20. Messages of any other type are ignored and get no
        // acknowledgement.
        if (sr != null && sr.size >= 20 &&
            sr.size > TCPCommands.AQUA_MSG_DATA_POS + 1 &&
            sr.size > TCPCommands.AQUA_MSG_MSG_NUM_POS &&
            sr[TCPCommands.AQUA_MSG_DATA_POS + 1] == TCPCommands.AMI_BLE_GET_LOG_OFFLINE
        ) {
            val logLen = TCPCommands.twoBytesToInt(sr, 18)
            var idx = 20
            records@ for (i in 0 until logLen) {
                // Each record needs a 6-byte header made of the id, the value count and a 4-byte
                // time.
                if (idx + 6 > sr.size) break
                // id is also the byte width of each value in the record
                val id = sr[idx++]
                val len = sr[idx++]
                // Bytes are signed, so an id byte of 0x80 or above stops parsing.
                if (id < 0) break
                // Time is a fixed millisecond offset plus the 4-byte seconds count times 1000.
                val rtc = Date(1072915200000L +
                        (TCPCommands.FourBytesToInt(sr, idx)).toLong() * 1000)
                idx += 4

                var str = ""

                for (k in 0 until len) {
                    // Each value takes one prefix byte plus id bytes. For example, id 2 with len 3
                    // needs 9 bytes after the header. A shortfall abandons this record and the
                    // rest, but the acknowledgement is still sent.
                    if (idx + 1 + id > sr.size) break@records
                    str += sr[idx++].toInt().toString() + ","
                    // For an id other than 1, 2 or 4 the value is written as 0, while idx still
                    // advances by id.
                    val v =
                        when (id.toInt()) {
                            1 ->
                                sr[idx].toInt()
                            2 ->
                                TCPCommands.twoBytesToInt(sr, idx)
                            4 ->
                                TCPCommands.FourBytesToInt(sr, idx)
                            else -> 0
                        }
                    idx += id
                    str += "$v,"
                }
                // The line reads deviceId,yyyy-MM-dd HH:mm:ss,prefix,value,... and ends with a
                // comma.
                addOfflineLine(
                    true, """${TCPCommands.m_DeviceID},${
                        SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(rtc)
                    },$str"""
                )
            }

            // get next log
            BLEConnectionManager
                .writeGatt(
                    TCPCommands.SendBLE_Msg(
                        TCPCommands.AMI_BLE_ACK_LOG_OFFLINE, sr[TCPCommands.AQUA_MSG_MSG_NUM_POS]
                    )
                )
        }
    }
}
