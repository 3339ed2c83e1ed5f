/*
 * Lists nearby Bluetooth devices for a ListView. addDevice fills or refreshes entries by name, and
 * a background timer removes stale ones. Building the adapter with a MainActivity starts a
 * five-second fixed-rate task. Only while the DeviceList fragment sits in flContainer, that task
 * prunes stale entries, may show a warning and asks the list to redraw on the UI thread. getView
 * binds each row's name and RSSI and sets a click that stops the timer and passes the device to
 * MainActivity.connectDevice. devices, tickCount and refreshTimer live in the companion, so every
 * adapter instance shares them.
 */
package com.ixvavan.amionsiteconnect.utils

import android.annotation.SuppressLint
import android.content.Context
import android.support.v4.app.FragmentManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.ixvavan.amionsiteconnect.MainActivity
import com.ixvavan.amionsiteconnect.R
import com.ixvavan.amionsiteconnect.fragments.DeviceList
import java.util.Timer
import java.util.TimerTask

class DeviceAdapter : BaseAdapter {

    /**
     * Null only when built with the no-argument constructor, which also schedules no timer.
     */
    private var mainActivity: MainActivity? = null

    companion object {
        var tickCount = 0
        /**
         * Holds the most recently scheduled task so that a row click can cancel it.
         */
        private var refreshTimer: TimerTask? = null
        val devices = ArrayList<DeviceData>()
    }

    constructor() : super()
    constructor(mContext: MainActivity) : this() {
        mainActivity = mContext

        val timer = Timer()

        // While the device list is shown, drops devices not seen for 2 seconds and refreshes the list
        val task = object : TimerTask() {
            override fun run() {
                val fragmentManager: FragmentManager? = mContext.supportFragmentManager
                // Ticks while any other fragment is shown do nothing, and they do not advance
                // tickCount either.
                if (fragmentManager?.findFragmentById(R.id.flContainer) is DeviceList) {
                    try {

                        // filter builds a separate list first, so removing from devices while
                        // looping over that copy does not disturb the loop. The list is locked
                        // because scan results add to it and rows read it on the UI thread.
                        synchronized(devices) {
                            devices.filter {
                                // An entry last updated at 10000 ms is removed by any tick at
                                // 12001 ms or later.
                                System.currentTimeMillis() - it.updateTime > 2000
                            }.forEach {
                                devices.remove(it)
                            }
                        }

                        // tickCount rises on every tick while the list is shown, so the warning
                        // appears at most every third tick (counts 0, 3, 6), 15 seconds apart.
                        if (devices.size < 1 && tickCount % 3 == 0) {

                            mContext.runOnUiThread( object : Runnable
                            {
                                override fun run() {

                                    Utils.yellowToast(mContext, "Not detecting any device!")
                                }

                            })
                        }

                        tickCount += 1

                        mContext.runOnUiThread( object : Runnable
                        {
                            override fun run() {

                                this@DeviceAdapter.notifyDataSetChanged()
                            }

                        })

                    } catch (ignored: Exception) {
                    }
                }
            }
        }

        // The first tick comes 5 seconds after construction, then one every 5 seconds.
        timer.scheduleAtFixedRate(task, 5000, 5000)
        refreshTimer = task
    }

    override fun getCount(): Int {
        return devices.size
    }

    override fun getItem(position: Int): Any? {
        return null
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    @SuppressLint("SetTextI18n")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val holder: DeviceHolder?
        var row = convertView

        if (row == null) {
            val inflater = mainActivity?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            row = inflater.inflate(R.layout.device, parent, false)
            // The holder caches both TextViews in the row's tag, so recycled rows skip the
            // lookups.
            holder = DeviceHolder(row)
            row.tag = holder

        } else {
            holder = row.tag as DeviceHolder
        }

        // The timer can shrink the list between getCount and getView. A missing position leaves a
        // recycled row with its old text and click listener.
        val item = synchronized(devices) { devices.getOrNull(position) }
        if (item != null) {
            holder.name.text = item.device.name
            holder.rssi.text = "RSSI: ${item.rssi}"

            // The listener captures the DeviceData object itself, not the position.
            row.setOnClickListener {
                deviceClicked(item)
            }
        }


        return row
    }

    private fun deviceClicked(device: DeviceData) {
        // Only the constructor schedules a task, so pruning and refreshing stay stopped unless a
        // new adapter is built.
        refreshTimer?.cancel()
        refreshTimer = null
        mainActivity?.runOnUiThread( object : Runnable
        {
            override fun run() {

                mainActivity?.connectDevice(device.device)
            }

        })
    }

    fun addDevice(deviceData: DeviceData) {
        synchronized(devices) {
            // Entries match on device name, so two devices with the same name share one entry.
            val device = devices.firstOrNull {
                it.device.name == deviceData.device.name
            }

            if (device != null) {
                device.rssi = deviceData.rssi
                device.updateTime = System.currentTimeMillis()
            } else {
                // Stores a fresh object stamped with the current time, so the caller's updateTime
                // is ignored.
                devices.add(DeviceData(deviceData.device, deviceData.rssi, System.currentTimeMillis()))
            }
        }

        // Unlike the timer, this notifies on the caller's thread instead of posting to the UI
        // thread.
        notifyDataSetChanged()
    }

    private class DeviceHolder(row: View?) {
        /**
         * A null row, or a layout without this id, makes the cast throw.
         */
        val name: TextView = row?.findViewById(R.id.name) as TextView
        val rssi: TextView = row?.findViewById(R.id.rssi) as TextView
    }

}
