/*
 * Shows a timestamped debug log table for the connected BLE device. Menu actions switch the
 * device's debug output on or off by writing a command through BLEConnectionManager, clear the
 * table, or email its rows. showDebug appends text taken from incoming device messages. Every row
 * goes through addDebugLine, which stamps it with the current HH:mm:ss time. onCreateView must run
 * first, because it sets mainActivity and the stored inflater that the other methods rely on.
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

class Debug : MenuFragment() {
    override val menuId = R.menu.debug_actions
    override lateinit var mainActivity: MainActivity
    /**
     * Kept from onCreateView so that rows added later, outside view creation, can inflate their
     * layout.
     */
    private var inflater: LayoutInflater? = null

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.fragment_table, container, false)
        mainActivity = context as MainActivity
        this.inflater = inflater
        mainActivity.setTitle("Debug")
        return v
    }

    /**
     * Hides the soft keyboard using the table's window token before acting on the item, and
     * returns true even for item ids that no branch matches.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        (context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
                requireView().findViewById<TableLayout>(R.id.the_table).windowToken, 0
        )

        when (item.itemId) {
            R.id.action_start -> {
                addDebugLine("Start")
                BLEConnectionManager.writeGatt(TCPCommands.SendBLE_Msg(TCPCommands.AMI_BLE_SW_DEBUG_ON, 0))
            }
            R.id.action_stop -> {
                BLEConnectionManager.writeGatt(TCPCommands.SendBLE_Msg(TCPCommands.AMI_BLE_SW_DEBUG_OFF, 0))
                addDebugLine("Stop")
            }
            R.id.action_mail -> Utils.emailData(
                    mainActivity,
                    "Device ${TCPCommands.m_DeviceID} Debug",
                    requireView().findViewById(R.id.the_table)
            )
            R.id.action_clear -> {
                // Removes every existing row, then adds a "Clear" row, so the table is never left
                // empty after clearing.
                requireView().findViewById<TableLayout>(R.id.the_table).removeAllViews()
                addDebugLine("Clear")
            }
        }
        return true
    }

    @SuppressLint("SimpleDateFormat")
    private fun addDebugLine(str: String){
        Utils.addTableRow(
            inflater,
            requireView().findViewById(R.id.the_table),
            R.layout.status_row,
            SimpleDateFormat("HH:mm:ss").format(Date()),
            str,
            true
        )
    }

    fun showDebug(sr: ByteArray?) {
        // Ignores null input and any message whose byte just after the data position is not the
        // incoming-debug code.
        if (sr != null && sr[TCPCommands.AQUA_MSG_DATA_POS + 1] == TCPCommands.AMI_BLE_INCOMING_DEBUG) {
            // Text starts four bytes past the data position and drops the final byte. For example,
            // if the data position were 5 in a 20-byte message, indices 9 through 18 would be
            // kept.
            val line = sr.sliceArray(TCPCommands.AQUA_MSG_DATA_POS + 4 until sr.size - 1)
            // keep printable ASCII only
            val str = String(line).filter { it in ' '..'\u007f' }
            addDebugLine(str)
        }
    }
}
