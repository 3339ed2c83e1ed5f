/*
 * Android bound service that keeps one GATT connection to a BLE peripheral and reports its events
 * through local broadcasts. A client binds, gets the instance through LocalBinder, and calls
 * initialize() before connect(). It then subscribes to characteristics and writes to them. The
 * GATT callback broadcasts connection, service-discovery and data actions. A write longer than 20
 * bytes is split: the remainder waits in nextValues and is sent from onCharacteristicWrite.
 * Notification bytes collect in a frame buffer that resynchronises on '+', and each complete frame
 * goes to TCPCommands.DecodeCommand before it is broadcast.
 */
package com.ixvavan.amionsiteconnect.bleModule

import android.app.Service
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import android.support.v4.content.LocalBroadcastManager
import android.util.Log

@Suppress("DEPRECATION")
class BLEService : Service() {

    /**
     * Local binder which returns instance of this service
     */
    inner class LocalBinder : Binder() {
        /**
         * Gives a bound client the outer service instance, so it can call connect, write and the
         * other methods directly.
         */
        internal val service: BLEService
            get() =
                this@BLEService
    }


    override fun onBind(intent: Intent): IBinder? {
        return mBinder
    }

    /**
     * Closing here releases the GATT client when clients unbind. Setting the field to null makes
     * the next connect() open a new connection instead of reusing the closed one.
     */
    override fun onUnbind(intent: Intent): Boolean {
        // After using a given device, you should make sure that BluetoothGatt.close() is called
        // such that resources are cleaned up properly.
        if (mBluetoothGatt != null) {
            mBluetoothGatt!!.close()
            mBluetoothGatt = null
        }
        return super.onUnbind(intent)
    }

    private val mBinder = LocalBinder()

    private var mBluetoothManager: BluetoothManager? = null
    private var mBluetoothAdapter: BluetoothAdapter? = null
    /**
     * The single active connection, set by connect() for the device in mBluetoothDeviceAddress.
     */
    private var mBluetoothGatt: BluetoothGatt? = null
    private var mBluetoothDeviceAddress: String? = null

    private val bleTAG = "BLE"
    /**
     * Bytes still to send after the current 20-byte chunk. writeCharacteristic and
     * onCharacteristicWrite share it, so only one chunked write can be in progress at a time.
     */
    private var nextValues = byteArrayOf()

    /**
     * Needs initialize() to have set the adapter first. For the same address as the last call with
     * a GATT object present, it reconnects that object; otherwise it opens a new connection with
     * autoConnect false. A true result only means the attempt started, and the outcome arrives
     * later as ACTION_GATT_CONNECTED or ACTION_GATT_DISCONNECTED. Any exception, such as
     * getRemoteDevice rejecting a malformed address, yields false.
     */
    fun connect(address: String?): Boolean {
        try {

            if (mBluetoothAdapter == null || address == null) {
                Log.i(bleTAG, "BluetoothAdapter not initialized or unspecified " + "address.")
                return false
            }

            // Previously connected device.  Try to reconnect.
            if (mBluetoothDeviceAddress != null && address == mBluetoothDeviceAddress && mBluetoothGatt != null) {
                Log.i(bleTAG, "Trying to use an existing mBluetoothGatt for connection.")
                return mBluetoothGatt!!.connect()
            }

            val device = mBluetoothAdapter?.getRemoteDevice(address) ?: return false

            // Events for this connection arrive in mGattCallback below.
            mBluetoothGatt = device.connectGatt(this, false, mGattCallback)
            mBluetoothDeviceAddress = address

        } catch (ex: Exception) {
            Log.i(bleTAG, ex.message)
            return false
        }


        return true
    }

    /**
     * LocalBroadcastManager delivers the intent only to receivers registered in this process. Any
     * payload is attached under "EXTRA_DATA" as a byte array.
     */
    private fun broadcastUpdate(action: String, value: List<Byte>?) {
        val intent = Intent(action)
        if (value != null) {
            intent.putExtra("EXTRA_DATA", value.toByteArray())
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }

    /**
     * Sets local notification, then writes ENABLE_INDICATION_VALUE, or DISABLE_NOTIFICATION_VALUE
     * when not enabled, to every descriptor of the characteristic.
     */
    fun setCharacteristicIndication(
        characteristic: BluetoothGattCharacteristic, enabled: Boolean
    ) {
        try {

            if (mBluetoothAdapter == null || mBluetoothGatt == null) {
                Log.i(bleTAG, "BluetoothAdapter not initialized")
                return
            }
            mBluetoothGatt!!.setCharacteristicNotification(characteristic, enabled)
            characteristic.descriptors.forEach {
                if (it != null) {
                    it.value = if (enabled) BluetoothGattDescriptor.ENABLE_INDICATION_VALUE else BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
                    // Logged once per descriptor after the write request is issued, not after the
                    // peripheral confirms it.
                    mBluetoothGatt!!.writeDescriptor(it)
                    Log.i(bleTAG, "**SET CHARACTERISTIC INDICATION SUCCESS**")
                }
            }
        } catch (ex: Exception) {
            Log.i(bleTAG, ex.message)
        }

    }

    /**
     * Returns silently when there is no connection or when the characteristic has neither write
     * property.
     */
    fun writeCharacteristic(characteristic: BluetoothGattCharacteristic) {
        try {

            if (mBluetoothAdapter == null || mBluetoothGatt == null) {
                return
            }
            val propbits =
                characteristic.properties
            if ((propbits and BluetoothGattCharacteristic.PROPERTY_WRITE) == 0 &&
                (propbits and BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) == 0
            ) {
                return
            }
            // Values longer than 20 bytes are sent in chunks; the rest goes out after the write completes
            val maxSize = characteristic.value.size
            // Example: with a 50-byte value, bytes 0–19 are sent now and 30 bytes wait in
            // nextValues. After confirmation those 30 go out as 20 and then 10.
            if (maxSize > 20) {
                nextValues = characteristic.value.slice(IntRange(20, maxSize - 1)).toByteArray()
                characteristic.value = characteristic.value.slice(IntRange(0, 19)).toByteArray()
            } else {
                nextValues = byteArrayOf()
            }

            val success = mBluetoothGatt!!.writeCharacteristic(characteristic)
            if (!success) {
                Log.i(bleTAG, "writeCharacteristic failed")
            }
        } catch (ex: Exception) {
            Log.i(bleTAG, ex.message)
        }
    }

    /**
     * Null until connect() has created the GATT object. The list is filled only after service
     * discovery completes, which is signalled by ACTION_GATT_SERVICES_DISCOVERED.
     */
    fun getSupportedGattServices(): List<BluetoothGattService>? {
        return mBluetoothGatt?.services
    }

    /**
     * Only requests a disconnect. The GATT object is kept, so connect() to the same address can
     * reuse it, and onUnbind closes it.
     */
    fun disconnect() {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            return
        }
        mBluetoothGatt?.disconnect()
    }

    /**
     * Must return true before the other methods do anything. The manager is cached, but the
     * adapter is read again on each call. The result is false when no adapter is available.
     */
    fun initialize(): Boolean {
        if (mBluetoothManager == null) {
            mBluetoothManager =
                this.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
            if (mBluetoothManager == null) {
                Log.i(bleTAG, "Unable to initialize BluetoothManager.")
                return false
            }
        }

        mBluetoothAdapter = mBluetoothManager?.adapter
        if (mBluetoothAdapter == null) {
            Log.i(bleTAG, "Unable to obtain a BluetoothAdapter.")
            return false
        }

        return true
    }

    /**
     * Unlike setCharacteristicIndication, it writes no descriptor, so only local delivery of
     * changes is switched.
     */
    fun setCharacteristicNotification(
        characteristic: BluetoothGattCharacteristic,
        enabled: Boolean
    ) {
        try {

            if (mBluetoothAdapter == null || mBluetoothGatt == null) {
                Log.i(bleTAG, "BluetoothAdapter not initialized")
                return
            }
            mBluetoothGatt!!.setCharacteristicNotification(characteristic, enabled)

        } catch (ex: Exception) {
            Log.i(bleTAG, ex.message)
        }

    }

    private val mGattCallback = object : BluetoothGattCallback() {
        // Reassembly buffer for incoming frames, sized 700 up front. rxTime_ms holds the time of
        // the last notification.
        private var rxBuff = ArrayList<Byte>(700)
        private var rxTime_ms: Long = System.currentTimeMillis()

        // Only the connected and disconnected states produce a broadcast; any other state is
        // ignored.
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            var intentAction: String
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                intentAction = "ACTION_GATT_CONNECTED"
                Log.i(bleTAG, "**ACTION_SERVICE_CONNECTED**$status")

                broadcastUpdate(intentAction, null)
                // Attempts to discover services after successful connection.
                gatt.discoverServices()

                mBluetoothGatt?.discoverServices()

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                intentAction = "ACTION_GATT_DISCONNECTED"
                broadcastUpdate(intentAction, null)
            }
        }

        // On failure only a log is written, and clients get no broadcast.
        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                val intentAction = "ACTION_GATT_SERVICES_DISCOVERED"
                Log.i(bleTAG, "**ACTION_SERVICE_DISCOVERED**$status")
                broadcastUpdate(intentAction, null)

            } else {
                Log.i(bleTAG, "onServicesDiscovered received: $status")
            }
        }

        /* onCharacteristicWrite for TCP BLE */
        override fun onCharacteristicWrite(
            gatt: BluetoothGatt,
            characteristic: BluetoothGattCharacteristic,
            status: Int
        ) {
            // Only a successful write moves on to the next chunk. If a chunk fails, nextValues
            // stays pending until the next writeCharacteristic call overwrites it.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                val bytes = characteristic.getValue()
                // Hex text for the log. For example, bytes 0x0A and 0xFF give "0AFF", and 4 / 2
                // reports 2 bytes.
                val rxHex = bytes.joinToString(separator = "") { it.toInt().and(0xff).toString(16).padStart(2, '0').toUpperCase()}

                Log.i(
                    bleTAG, "**ACTION_DATA_WRITTEN** " + rxHex + ", " + (rxHex.length / 2)
                )

                // Check if there is more data to send
                if (nextValues.isNotEmpty()) {
                    characteristic.value = nextValues
                    // Goes back through the chunking, so a remainder longer than 20 bytes is split
                    // again.
                    writeCharacteristic(characteristic)
                }
            }
        }

        // characteristic notify
        override fun onCharacteristicChanged(
            gatt: BluetoothGatt,
            characteristic: BluetoothGattCharacteristic?
        ) {
            if (characteristic != null) {
                // Locks on the callback object so the buffer and timestamp change together.
                synchronized(this)
                {
                    val rxTime = System.currentTimeMillis()

                    // A gap of more than 1200 ms since the previous notification throws away any
                    // partial frame.
                    if ((rxTime - rxTime_ms) > 1200) {
                        rxBuff = ArrayList(700)
                    }
                    rxTime_ms = rxTime

                    // Once 1500 bytes are buffered, new bytes are dropped until frames are
                    // consumed. Bytes before the first '+' are skipped, so the buffer always
                    // starts with '+'.
                    if (rxBuff.size < 1500) {
                        characteristic.value.forEach {
                            if (rxBuff.size == 0) {
                                if (it == '+'.toByte()) {
                                    rxBuff.add(it)
                                }
                            } else {
                                rxBuff.add(it)
                            }
                        }
                    }

                    // Waits until the bytes through the MSB position are present, then reads the
                    // frame length starting at the LSB position.
                    if (rxBuff.size > TCPCommands.AQUA_MSG_MSG_LEN_MSB_POS) {
                        var decodeLen: Int = TCPCommands.twoBytesToInt(
                            rxBuff,
                            TCPCommands.AQUA_MSG_MSG_LEN_LSB_POS
                        )
                        // A length above 600 or not above AQUA_MSG_DATA_POS is taken as a false
                        // start: drop this '+' and resynchronise on the next one.
                        if (decodeLen > 600 || decodeLen <= TCPCommands.AQUA_MSG_DATA_POS) {
                            rxBuff.removeAt(0)
                            while (rxBuff.size > 0) {
                                if (rxBuff[0] == '+'.toByte()) {
                                    break
                                } else {
                                    rxBuff.removeAt(0)
                                }
                            }

                            if (rxBuff.size > TCPCommands.AQUA_MSG_MSG_LEN_MSB_POS) {
                                decodeLen = TCPCommands.twoBytesToInt(
                                    rxBuff,
                                    TCPCommands.AQUA_MSG_MSG_LEN_LSB_POS
                                )
                            } else {
                                // A value of -1 makes the check below fail, so the buffer waits
                                // for more bytes.
                                decodeLen = -1
                            }
                        }

                        // decodeLen counts the whole frame from the '+', since exactly that many
                        // bytes are sliced and removed. Example: with decodeLen 40 and 55 bytes
                        // buffered, 40 bytes are handled and 15 remain, which are then trimmed up
                        // to the next '+'.
                        if (rxBuff.size >= decodeLen && decodeLen > TCPCommands.AQUA_MSG_DATA_POS) {
                            val rslt: Byte =
                                TCPCommands.DecodeCommand(rxBuff, decodeLen)
                            // Only frames for which DecodeCommand returns 0 are broadcast. Other
                            // frames are still removed from the buffer.
                            if (rslt == 0.toByte()) {
                                broadcastUpdate(
                                    "ACTION_DATA_AVAILABLE",
                                    rxBuff.slice(IntRange(0, decodeLen - 1))
                                )
                            }

                            // One frame is handled per notification. A second complete frame left
                            // in the buffer waits until the next notification arrives.
                            for (x in 0 until decodeLen) {
                                rxBuff.removeAt(0)
                            }

                            while (rxBuff.size > 0) {
                                if (rxBuff[0] == '+'.toByte()) {
                                    break
                                } else {
                                    rxBuff.removeAt(0)
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
