/*
 * Shows RSSI readings received over BLE as timestamped table rows. The Start and Stop menu items
 * send the RSSI request with a start or stop argument, and showRSSI adds a row for each incoming
 * message of the RSSI-report type. Rows are neither stored nor posted to the UI thread, so callers
 * of showRSSI must already be on it.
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

class RSSI : MenuFragment() {

    override val menuId = R.menu.rssi_actions
    override lateinit var mainActivity: MainActivity

    private var inflater: LayoutInflater? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.fragment_table, container, false)
        // Throws ClassCastException unless the fragment is hosted by MainActivity.
        mainActivity = context as MainActivity
        this.inflater = inflater
        mainActivity.setTitle("RSSI")
        return view
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        /**
         * close  keyboard if opened
         */
        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Uses the table's window token to hide the keyboard. requireView throws if the view has
        // not been created yet.
        imm.hideSoftInputFromWindow(requireView().findViewById<TableLayout>(R.id.the_table).windowToken, 0)
        when (item.itemId) {
            R.id.action_clear -> {
                requireView().findViewById<TableLayout>(R.id.the_table).removeAllViews()
                //clearing shows on top of table a Clear string
                addRssiLine("Clear")
            }
            R.id.action_start -> {
                // The Start row is added before the request is written, while the Stop row below
                // is added after it.
                addRssiLine("Start")
                BLEConnectionManager.writeGatt(TCPCommands.SendBLE_Msg(TCPCommands.AMI_BLE_RQT_RSSI, TCPCommands.AMI_BLE_START_RSSI))
            }
            R.id.action_stop -> {
                BLEConnectionManager.writeGatt(TCPCommands.SendBLE_Msg(TCPCommands.AMI_BLE_RQT_RSSI, TCPCommands.AMI_BLE_STOP_RSSI))
                addRssiLine("Stop")
            }
        }
        return true
    }

    //auxiliary function for add row to table of RSSI
    @SuppressLint("SimpleDateFormat")
    private fun addRssiLine(msg: String) {
        Utils.addTableRow(
            inflater,
            requireView().findViewById(R.id.the_table),
            R.layout.status_row,
            SimpleDateFormat("HH:mm:ss").format(Date()),
            msg,
            true
        )
    }

    //auxiliary function for Bluetooth received Rssi string
    fun showRSSI(sr: ByteArray?) {
        // A size greater than DATA_POS + 2 guarantees that both the type byte at DATA_POS + 1 and
        // the value at DATA_POS + 2 exist.
        if (sr != null && sr.size > TCPCommands.AQUA_MSG_DATA_POS + 2 &&
            //here we check if the Dos command is RSSI to display its value in table
            sr[TCPCommands.AQUA_MSG_DATA_POS + 1] == TCPCommands.AMI_BLE_SENDING_RSSI
        ) {
            // The value is a signed Kotlin Byte, so a received 0xC4 shows as -60.
            addRssiLine("RSSI: ${sr[TCPCommands.AQUA_MSG_DATA_POS + 2]}")
        }
    }
}
