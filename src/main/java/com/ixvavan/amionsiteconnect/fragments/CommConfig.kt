/*
 * Shows a device's communication settings as an editable table and sends edited values back over
 * BLE. Each onResume shows the progress bar and writes a get request with BLEConnectionManager.
 * showCommConfig hides the bar and rebuilds the table from a ConfigComClass. The Set action reads
 * every row back into the shared TCPCommands.m_ConfigCom, matching rows by label, and then writes
 * a set request. onCreateView must run first, because it stores the mainActivity and inflater that
 * the other methods use.
 */
package com.ixvavan.amionsiteconnect.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import com.ixvavan.amionsiteconnect.MainActivity
import com.ixvavan.amionsiteconnect.R
import com.ixvavan.amionsiteconnect.bleModule.BLEConnectionManager
import com.ixvavan.amionsiteconnect.bleModule.ConfigComClass
import com.ixvavan.amionsiteconnect.bleModule.TCPCommands
import com.ixvavan.amionsiteconnect.utils.MenuFragment
import com.ixvavan.amionsiteconnect.utils.Utils
import com.ixvavan.amionsiteconnect.utils.ipToInt
import com.ixvavan.amionsiteconnect.utils.toIpStr

class CommConfig : MenuFragment() {

    override val menuId: Int = R.menu.comm_config_actions
    /**
     * Kept from onCreateView so showCommConfig can inflate rows later; it stays null until the
     * view has been created.
     */
    private var inflater: LayoutInflater? = null

    override lateinit var mainActivity:MainActivity

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_table, container, false)
        // The cast requires the host to be a MainActivity and throws ClassCastException under any
        // other activity.
        mainActivity = context as MainActivity
        this.inflater = inflater
        mainActivity.setTitle("Comm Config")
        return view
    }


    override fun onResume() {
        super.onResume()
        // The config is requested again each time the fragment comes back, so unsent edits are
        // replaced once showCommConfig runs with the reply.
        getCommConfig()
    }

    private fun getCommConfig() {
        // The bar stays visible until showCommConfig hides it; writeGatt returns without waiting
        // for any reply.
        mainActivity.setProgressBar(View.VISIBLE)
        BLEConnectionManager.writeGatt(TCPCommands.SendGetComConfig(0xFFFF))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The cast needs the fragment to be attached; with no context the null result fails the
        // non-null cast and throws.
        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The keyboard is closed before any action so the table is fully visible again.
        imm.hideSoftInputFromWindow(requireView().findViewById<TableLayout>(R.id.the_table).windowToken, 0)
        when (item.itemId) {
            R.id.action_get -> getCommConfig()
            R.id.action_set -> {
                // A value that does not convert leaves the config as it was and sends nothing
                val saved = TCPCommands.m_ConfigCom.Copy()
                // Rows are assigned one at a time straight into the shared object, so fields
                // before a bad row have already changed when the exception is thrown.
                try {
                    // The row count is read once before the loop, so rows added during the loop
                    // are not visited.
                    val rowCount = requireView().findViewById<TableLayout>(R.id.the_table).childCount
                    for (i in 0 until rowCount){
                        val tr  = requireView().findViewById<TableLayout>(R.id.the_table).getChildAt(i)
                        // Only TableRow children are read; any other child of the table is
                        // skipped.
                        if (tr is TableRow){
                            val value = (tr.findViewById<EditText>(R.id.row_value)).text.toString()
                            val name = tr.findViewById<TextView>(R.id.row_name).text
                            // Rows are matched to fields by their label text, so each label here must
                            // match the one written in showCommConfig exactly; a row with any other
                            // label, such as "Time Stamp", is skipped. Numeric values go through
                            // toInt, toShort or toByte, which throw on empty text or out of range
                            // input (a Short holds -32768..32767, a Byte -128..127, so "200".toByte()
                            // throws).
                            when (name){
                                "Device ID" -> TCPCommands.m_ConfigCom.DeviceID = value.toInt()
                                "Server IP" -> TCPCommands.m_ConfigCom.lServerIP = value.ipToInt()
                                "Server Port" -> TCPCommands.m_ConfigCom.iServerPort = value.toShort()
                                "UDP Server ACK" -> TCPCommands.m_ConfigCom.iUDPServerAck = value.toShort()
                                "Keep Alive Seconds" -> TCPCommands.m_ConfigCom.iKeepAliveSec = value.toShort()
                                "Connection Mode" -> TCPCommands.m_ConfigCom.iConnectionMode = value.toByte()
                                "Transport Mode" -> TCPCommands.m_ConfigCom.iTransportMode = value.toByte()
                                "Modem Mode" -> TCPCommands.m_ConfigCom.iModemMode = value.toByte()
                                "Set Clock Min Diff" -> TCPCommands.m_ConfigCom.iSetClockMinDiff = value.toByte()
                                "Server Connect Min" -> TCPCommands.m_ConfigCom.server_connect_min = value.toShort()
                                "Max Hourly Connects" -> TCPCommands.m_ConfigCom.max_hourly_connects = value.toShort()
                                "Fallback URL" -> TCPCommands.m_ConfigCom.FallbackURL = value
                                "Fallback Port" -> TCPCommands.m_ConfigCom.FallbackPort = value.toShort()
                                "Tries Til Fallback" -> TCPCommands.m_ConfigCom.TriesTillFallback = value.toShort()
                                "Enables" -> TCPCommands.m_ConfigCom.Enables = value.toByte()
                                "Client SSID" -> TCPCommands.m_ConfigCom.ClientSSID = value
                                "Client Key" -> TCPCommands.m_ConfigCom.ClientKEY = value
                                "Client Security" -> TCPCommands.m_ConfigCom.ClientSecurity = value.toByte()
                            }

                        }
                    }
                } catch (e: NumberFormatException) {
                    // Putting the snapshot back undoes earlier assignments too: if Device ID is
                    // "5" and Server Port is "70000", toShort throws and Device ID returns to its
                    // old value.
                    TCPCommands.m_ConfigCom = saved
                    Utils.yellowToast(mainActivity, "Invalid value")
                    // Returning here means no set request is written when any row fails to
                    // convert.
                    return true
                }

                // Reached only when every row converted, so the request is written once per Set
                // tap.
                BLEConnectionManager.writeGatt(TCPCommands.SendSetComConfig())
            }
        }
        // True is returned for every item, including ids not handled above, so the menu event
        // always counts as consumed.
        return true
    }

    /**
     * With a null sr only the progress bar is hidden, and the current table is left as it is.
     */
    fun showCommConfig(sr: ConfigComClass?) {
        mainActivity.setProgressBar(View.GONE)
        sr?.run {
            // The old rows are cleared first so that repeated replies do not stack duplicate rows.
            requireView().findViewById<TableLayout>(R.id.the_table).removeAllViews()
            // The first menu item is enabled once data has arrived; if topMenu is null or has no
            // first item, the safe calls do nothing.
            topMenu?.getItem(0)?.isEnabled = true
            // The Time Stamp is the phone's own clock in milliseconds at display time, not a
            // device field, and Set never sends it because its label has no branch there.
            Utils.addTableRow(inflater, requireView().findViewById(R.id.the_table), R.layout.status_row, "Time Stamp", System.currentTimeMillis().toString())
            Utils.addTableRow(inflater, requireView().findViewById(R.id.the_table), R.layout.config_row, "Device ID", this.DeviceID.toString())
            // The IP is shown as text by toIpStr, and Set turns it back into a number with
            // ipToInt.
            Utils.addTableRow(inflater, requireView().findViewById(R.id.the_table), R.layout.config_row, "Server IP", this.lServerIP.toIpStr())
            Utils.addTableRow(inflater, requireView().findViewById(R.id.the_table), R.layout.config_row, "Server Port", this.iServerPort.toString())
            Utils.addTableRow(inflater, requireView().findViewById(R.id.the_table), R.layout.config_row, "UDP Server ACK", this.iUDPServerAck.toString())
            Utils.addTableRow(inflater, requireView().findViewById(R.id.the_table), R.layout.config_row, "Keep Alive Seconds", this.iKeepAliveSec.toString())
            Utils.addTableRow(inflater, requireView().findViewById(R.id.the_table), R.layout.config_row, "Connection Mode", this.iConnectionMode.toString())
            Utils.addTableRow(inflater, requireView().findViewById(R.id.the_table), R.layout.config_row, "Transport Mode", this.iTransportMode.toString())
            Utils.addTableRow(inflater, requireView().findViewById(R.id.the_table), R.layout.config_row, "Modem Mode", this.iModemMode.toString())
            Utils.addTableRow(inflater, requireView().findViewById(R.id.the_table), R.layout.config_row, "Set Clock Min Diff", this.iSetClockMinDiff.toString())
            Utils.addTableRow(inflater, requireView().findViewById(R.id.the_table), R.layout.config_row, "Server Connect Min", this.server_connect_min.toString())
            Utils.addTableRow(inflater, requireView().findViewById(R.id.the_table), R.layout.config_row, "Max Hourly Connects", this.max_hourly_connects.toString())
            Utils.addTableRow(inflater, requireView().findViewById(R.id.the_table), R.layout.config_row, "Fallback URL", this.FallbackURL)
            Utils.addTableRow(inflater, requireView().findViewById(R.id.the_table), R.layout.config_row, "Fallback Port", this.FallbackPort.toString())
            Utils.addTableRow(inflater, requireView().findViewById(R.id.the_table), R.layout.config_row, "Tries Til Fallback", this.TriesTillFallback.toString())
            Utils.addTableRow(inflater, requireView().findViewById(R.id.the_table), R.layout.config_row, "Enables", this.Enables.toString())
            Utils.addTableRow(inflater, requireView().findViewById(R.id.the_table), R.layout.config_row, "Client SSID", this.ClientSSID)
            Utils.addTableRow(inflater, requireView().findViewById(R.id.the_table), R.layout.config_row, "Client Key", this.ClientKEY)
            // Client Security is the last row; its label must stay the same as the Set branch for
            // its edits to be sent.
            Utils.addTableRow(inflater, requireView().findViewById(R.id.the_table), R.layout.config_row, "Client Security", this.ClientSecurity.toString())
        }
    }
}
