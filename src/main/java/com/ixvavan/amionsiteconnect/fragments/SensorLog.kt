/*
 * Shows sensor log lines received over BLE in a table, keeps them in a string set saved to the
 * activity's settings, and lets the user clear, email, request or upload them. The set is loaded
 * on resume and written back on pause and after a successful upload. It grows as showSensorLog
 * parses reply packets into comma-separated rows through addSensorLine. Each matching reply is
 * acknowledged to the device with its message number.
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
import android.widget.Toast
import com.ixvavan.amionsiteconnect.MainActivity
import com.ixvavan.amionsiteconnect.R
import com.ixvavan.amionsiteconnect.bleModule.BLEConnectionManager
import com.ixvavan.amionsiteconnect.bleModule.TCPCommands
import com.ixvavan.amionsiteconnect.utils.MenuFragment
import com.ixvavan.amionsiteconnect.utils.Utils
import java.text.SimpleDateFormat
import java.util.Date

@SuppressLint("SimpleDateFormat")
class SensorLog : MenuFragment() {
    /**
     * Being a set, it keeps an identical line only once.
     */
    private lateinit var sensorLog: MutableSet<String>
    override val menuId=R.menu.log_actions
    private lateinit var inflater:LayoutInflater
    override lateinit var mainActivity : MainActivity
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view=inflater.inflate(R.layout.fragment_table, container, false)
        // mainActivity and inflater are set here and used by onResume and addSensorLine, so those
        // must not run before the view is created.
        mainActivity= context as MainActivity
        this.inflater=inflater
        mainActivity.setTitle("Sensor Log")
        return view
    }

    override fun onResume() {
        mainActivity.run {
            // Kept and saved as copies: the set that preferences return must not be changed, and
            // saving that same object back would not count as a change.
            sensorLog = settings.getStringSet(
                getString(R.string.sensor_log),
                LinkedHashSet()
            )!!.toMutableSet()

            runOnUiThread {
                mainActivity.findViewById<TableLayout>(R.id.the_table).removeAllViews()
                sensorLog.forEach {
                    // Replayed with store false so the loaded lines are not added to the set
                    // again; each row gets the current time, not the time it was first received.
                    addSensorLine(false, it)

                }
            }
        }
        super.onResume()
    }
    override fun onPause() {
        // Saving on every pause keeps the rows parsed since resume.
        saveSettings()
        super.onPause()
    }
    fun saveSettings(){
        mainActivity.settings.edit()
            .putStringSet(
                getString(R.string.sensor_log),
                sensorLog.toSet()
            ).apply()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Hides the keyboard before any action; the handler returns true for every item, even one
        // it does not match.
        val imm: InputMethodManager =  context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(requireView().findViewById<TableLayout>(R.id.the_table).windowToken, 0)

        when (item.itemId) {
            R.id.action_clear -> {
                clearTable("Clear")
            }
            R.id.action_mail -> {
                Utils.emailData(mainActivity,"Device ${TCPCommands.m_DeviceID} Sensor Log",requireView().findViewById<TableLayout>(R.id.the_table) )
            }
            R.id.action_next_log -> {
                // The marker row is shown but not stored, then the sensor log request is sent with
                // argument 0.
                addSensorLine(false,"Next")
                val msg = TCPCommands.SendBLE_Msg(TCPCommands.AMI_BLE_GET_LOG_SENSOR, 0)
                BLEConnectionManager.writeGatt(msg)
            }
            R.id.action_upload -> {
                // The snapshot lets the callback remove only the lines that were sent, even if new
                // lines arrive during the upload.
                val uploaded = sensorLog.toMutableSet()
                Utils.sendLogToServer(mainActivity, uploaded,"TriAxial"){
                    success->
                    mainActivity.runOnUiThread {
                        if (success)
                            clearTable("Log Uploaded Successfully")
                        else
                            Utils.yellowToast(mainActivity, "Upload Log Data Failed!")
                    }
                    // Runs outside the UI block; saving without the uploaded rows keeps them from
                    // reloading on resume, while rows that came in meanwhile stay.
                    if(success){
                        sensorLog.removeAll(uploaded)
                        saveSettings()
                    }
                }
            }
        }

        return true
    }
    fun clearTable(msg:String){
        requireView().findViewById<TableLayout>(R.id.the_table).removeAllViews()
        addSensorLine(false,msg)
    }

    fun addSensorLine(store:Boolean,line:String){
        mainActivity.runOnUiThread{
            val tableLayout=requireView().findViewById<TableLayout>(R.id.the_table)
            // The time column is taken when the block runs on the UI thread.
            val time=SimpleDateFormat("HH:mm:ss").format(Date())
            Utils.addTableRow(inflater,tableLayout,R.layout.status_row,time,line,true)
        }
        // The set changes at once, while the row is drawn later on the UI thread.
        if(store) {
            sensorLog.add(line)
        }
    }

    fun showSensorLog(sr: ByteArray?)
    {
        // Only packets whose byte after AQUA_MSG_DATA_POS is the sensor-log command are handled;
        // any other packet is ignored and not acknowledged.
        if(sr != null && sr.size > TCPCommands.AQUA_MSG_DATA_POS+1 && sr[TCPCommands.AQUA_MSG_DATA_POS+1] == TCPCommands.AMI_BLE_GET_LOG_SENSOR) {
            // A packet shorter than 36 bytes only shows a toast, but it is still acknowledged
            // below.
            if(sr.size<36)
                Toast.makeText(mainActivity, "No Data", Toast.LENGTH_SHORT).show()
            else {
                var nLabels:Int
                var nData:Int
                var cpos:Int
                var nLogNum:Int
                var val1:Int
                var samplePeriod:Int
                var sensorReading:String
                nLabels = TCPCommands.twoBytesToInt(sr,21)
                // Reads the label count at 21, the value count at 23 minus 2, the first log number
                // at 25 and a one-byte sample period at 27; rows start at 28.
                nData = TCPCommands.twoBytesToInt(sr,23)-2
                nLogNum = TCPCommands.twoBytesToInt(sr,25)
                samplePeriod = sr[27].toInt()
                cpos = 28
                // Each row is a 4-byte time, two 2-byte values and nData more 2-byte values. For
                // example, a count of 5 at offset 23 gives nData 3 and rowSize 8+6=14. A negative
                // nData gives rowSize 8 and no extra values.
                val rowSize = 8 + 2 * nData.coerceAtLeast(0)
                for(i in 0 until nLabels) {
                    // Stops at the first row that would run past the end of the packet, so a short
                    // packet yields fewer rows than nLabels.
                    if (cpos + rowSize > sr.size)
                        break
                    val1 = TCPCommands.FourBytesToInt(sr, cpos)
                    cpos += 4
                    val timeFormat="yyyy-MM-dd HH:mm:ss"
                    // timestamps are seconds since 2004-01-01 00:00:00 UTC
                    sensorReading ="${SimpleDateFormat(timeFormat).format(Date(1072915200000 + val1*1000L))},$samplePeriod,"
                    val1 = TCPCommands.twoBytesToInt(sr, cpos)
                    cpos += 2
                    sensorReading +="$val1,"
                    val1 = TCPCommands.twoBytesToInt(sr, cpos)
                    cpos += 2
                    sensorReading +="$val1,"
                    for(j in 0 until nData) {
                        val1 = TCPCommands.twoBytesToInt(sr, cpos)
                        cpos += 2
                        sensorReading +="$val1,"
                    }
                    // Each row holds the device ID, log number nLogNum+i, the time, the sample
                    // period and then every value, each followed by a comma.
                    addSensorLine(true, "${TCPCommands.m_DeviceID},${nLogNum+i},$sensorReading")
                }
            }
            // Acknowledges every matching packet with its received message number, whether or not
            // it held data.
            val msg = TCPCommands.SendBLE_Msg(TCPCommands.AMI_BLE_ACK_LOG_SENSOR,  sr[TCPCommands.AQUA_MSG_MSG_NUM_POS])
            BLEConnectionManager.writeGatt(msg)
        }
    }

}
