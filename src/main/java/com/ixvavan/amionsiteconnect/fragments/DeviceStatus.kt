/*
 * Shows a device's status reply as a two-column table and lets the user request a new reply or
 * reset the device over BLE. Each request shows the progress bar and sends a get-status command
 * through BLEConnectionManager after a delay on a Timer thread. showStatus takes the parsed reply,
 * hides the progress bar, clears the table and adds one row per field. onCreateView must run
 * first, because it sets mainActivity and the cached inflater that the other methods use.
 */
package com.ixvavan.amionsiteconnect.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TableLayout

import com.ixvavan.amionsiteconnect.MainActivity
import com.ixvavan.amionsiteconnect.R
import com.ixvavan.amionsiteconnect.bleModule.BLEConnectionManager
import com.ixvavan.amionsiteconnect.bleModule.StatusReplyClass
import com.ixvavan.amionsiteconnect.bleModule.TCPCommands
import com.ixvavan.amionsiteconnect.utils.MenuFragment
import com.ixvavan.amionsiteconnect.utils.Utils

import java.util.Timer

import kotlin.concurrent.schedule

class DeviceStatus : MenuFragment() {

    /**
     * Set in onCreateView by casting the host context. Because it is lateinit, reading it in
     * onResume, getStatus or showStatus before onCreateView throws.
     */
    override lateinit var mainActivity : MainActivity
    override val menuId : Int = R.menu.status_actions

    /**
     * Cached so that showStatus can inflate rows through Utils.addTableRow. It stays null until
     * onCreateView runs.
     */
    private var inflater: LayoutInflater? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_table, container, false)
        mainActivity = context as MainActivity
        this.inflater = inflater
        mainActivity.setTitle("Status")
        return view
    }


    override fun onResume() {
        super.onResume()
        // Every resume sends a fresh request after 2000 ms, so returning to this screen always
        // refreshes the table.
        getStatus(2000)
    }

    /**
     * The progress bar is shown at once, but only showStatus hides it again. Each call creates its
     * own Timer, so repeated calls can queue several requests.
     */
    private fun getStatus(delay: Long) {
        mainActivity.setProgressBar(View.VISIBLE)
        val timer = Timer()
        // The write runs on the Timer's background thread, not the main thread. Cancelling the
        // timer after its single task lets that thread end.
        timer.schedule(delay) { BLEConnectionManager.writeGatt(TCPCommands.SendGetStatus()); timer.cancel() }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_get -> {
                // A delay of 0 still sends through the timer thread, just without waiting.
                getStatus(0)
                true
            }
            R.id.action_reset -> {
                // The reset message is written only from the confirming button; the other button
                // just closes the dialog without sending anything.
                Utils.blackAlert(context!!, "Reset Device", "Are you sure?",
                    { dialog -> dialog.dismiss();  BLEConnectionManager.writeGatt(TCPCommands.SendBLE_Msg(TCPCommands.AMI_BLE_RESET_RTU, TCPCommands.AQUA_SECURITY1)) },
                    { dialog -> dialog.dismiss() })
                // Every branch returns true, so this fragment reports all menu items as handled,
                // including unknown ones.
                true
            }
            else -> true
        }
    }


    /**
     * The table is cleared before the null check, so a null reply leaves it empty with the
     * progress bar hidden.
     */
    fun showStatus(sr: StatusReplyClass?) {
        mainActivity.setProgressBar(View.GONE)
        requireView().findViewById<TableLayout>(R.id.the_table).removeAllViews()
        if (sr != null) {
            // This value is the phone's epoch milliseconds when the row is drawn, not a time taken
            // from the reply.
            Utils.addTableRow(inflater, requireView().findViewById<TableLayout>(R.id.the_table), R.layout.status_row,"Time Stamp", "${System.currentTimeMillis()}")
            // Each version pair is shown as major.minor; for example, major 3 and minor 12 give
            // "3.12".
            Utils.addTableRow(inflater, requireView().findViewById<TableLayout>(R.id.the_table), R.layout.status_row,"S/W Version", "${sr.ver_aqua_major}.${sr.ver_aqua_minor}")
            Utils.addTableRow(inflater, requireView().findViewById<TableLayout>(R.id.the_table), R.layout.status_row,"H/W Version", "${sr.ver_hw_major}.${sr.ver_hw_minor}")
            Utils.addTableRow(inflater, requireView().findViewById<TableLayout>(R.id.the_table), R.layout.status_row,"Modem Version", "${sr.ver_modem_major}.${sr.ver_modem_minor}")
            Utils.addTableRow(inflater, requireView().findViewById<TableLayout>(R.id.the_table), R.layout.status_row,"Dev Version", "${sr.ver_develop_major}.${sr.ver_develop_minor}")
            Utils.addTableRow(inflater, requireView().findViewById<TableLayout>(R.id.the_table), R.layout.status_row,"Access Tech.", "${sr.AccessTechnology}")
            Utils.addTableRow(inflater, requireView().findViewById<TableLayout>(R.id.the_table), R.layout.status_row,"LAC", "${sr.LAC}")
            Utils.addTableRow(inflater, requireView().findViewById<TableLayout>(R.id.the_table), R.layout.status_row,"CID", "${sr.CID}")
            Utils.addTableRow(inflater, requireView().findViewById<TableLayout>(R.id.the_table), R.layout.status_row,"Modem Type", "${sr.modemType}")
            Utils.addTableRow(inflater, requireView().findViewById<TableLayout>(R.id.the_table), R.layout.status_row,"Board Type", "${sr.boardType}")
            Utils.addTableRow(inflater, requireView().findViewById<TableLayout>(R.id.the_table), R.layout.status_row,"Project Num", "${sr.projectNum}")
            Utils.addTableRow(inflater, requireView().findViewById<TableLayout>(R.id.the_table), R.layout.status_row,"Operator", sr.Operator)
            Utils.addTableRow(inflater, requireView().findViewById<TableLayout>(R.id.the_table), R.layout.status_row,"RSSI", "${sr.rssi}")
            Utils.addTableRow(inflater, requireView().findViewById<TableLayout>(R.id.the_table), R.layout.status_row,"SIM ID", sr.sim_id)
            Utils.addTableRow(inflater, requireView().findViewById<TableLayout>(R.id.the_table), R.layout.status_row,"IMEI", sr.imei)

            // Only the numeric code property of each code object is shown here.
            Utils.addTableRow(inflater, requireView().findViewById<TableLayout>(R.id.the_table), R.layout.status_row,"Country Code", "${sr.CountryCode.code}")
            Utils.addTableRow(inflater, requireView().findViewById<TableLayout>(R.id.the_table), R.layout.status_row,"Network Code", "${sr.NetworkCode.code}")
            // The available codes are joined with commas, for example "425,426". An empty list
            // gives an empty cell.
            Utils.addTableRow(inflater, requireView().findViewById<TableLayout>(R.id.the_table), R.layout.status_row,"Avial C Codes",
                sr.AvailCountryCode.joinToString(separator = ",") { it.code.toString() } )
            Utils.addTableRow(inflater, requireView().findViewById<TableLayout>(R.id.the_table), R.layout.status_row,"Avail N Codes",
                sr.AvailNetworkCode.joinToString(separator = ",") { it.code.toString() } )

            Utils.addTableRow(inflater, requireView().findViewById<TableLayout>(R.id.the_table), R.layout.status_row,"APN", sr.APN)
        }
    }
}
