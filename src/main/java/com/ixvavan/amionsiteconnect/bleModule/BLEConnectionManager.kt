/*
 * Keeps one process-wide link to a bound BLEService and sends byte arrays to a single GATT
 * characteristic through it. initBLEService binds the service, and the connection callback stores
 * the instance that connect, disconnect and writes then use. After the device's services are
 * known, findBLEGattService looks for the characteristic and caches it, and writeGatt writes to
 * that cached characteristic. unBindBLEService releases the binding and clears the stored service.
 */
package com.ixvavan.amionsiteconnect.bleModule

import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.util.Log

object BLEConnectionManager {

    private val TAG = "BLEConnectionManager"
    private var mBLEService: BLEService? = null
    /**
     * Records whether bindService accepted the request, so unbinding is only attempted after a
     * bind that went through.
     */
    private var isBind: Boolean = false
    /**
     * Set by findBLEGattService; while null, writeGatt does nothing.
     */
    private var characteristics: BluetoothGattCharacteristic? = null

    private val mServiceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(componentName: ComponentName, service: IBinder) {
            mBLEService = (service as BLEService.LocalBinder).service
            // A failed initialize is only logged, and the service reference is still kept for
            // later calls.
            if (!mBLEService!!.initialize()) {
                Log.e(TAG, "Unable to initialize")
            }
        }

        override fun onServiceDisconnected(componentName: ComponentName) {
            mBLEService = null
        }
    }

    fun initBLEService(context: Context) {
        try {
            // Binding completes asynchronously, so mBLEService stays null until onServiceConnected
            // runs; calls made before then do nothing or return false.
            if (mBLEService == null) {
                isBind = context.bindService(
                    Intent(context, BLEService::class.java),
                    mServiceConnection, Context.BIND_AUTO_CREATE
                )
            }

        } catch (e: Exception) {
            Log.e(TAG, e.message)
        }
    }

    fun unBindBLEService(context: Context) {
        if (isBind) {
            context.unbindService(mServiceConnection)
            isBind = false
        }
        // Cleared even when no bind was recorded, so a later initBLEService call binds again.
        mBLEService = null
    }

    /**
     * Returns false when no service is bound; otherwise it returns whatever BLEService.connect
     * reports.
     */
    fun connect(deviceAddress: String): Boolean {
        var connectionState = false
        if (mBLEService != null) {
            connectionState = mBLEService!!.connect(deviceAddress)
        }
        return connectionState
    }

    fun disconnect() {
        if (mBLEService != null) {
            mBLEService!!.disconnect()
        }
    }

    fun writeGatt(value: ByteArray) {
        if (characteristics != null) {
            // The value is stored on the characteristic object itself and then passed to the
            // service to write.
            characteristics!!.value = value
            writeBLECharacteristic(characteristics)
        }
    }

    private fun writeBLECharacteristic(characteristic: BluetoothGattCharacteristic?) {
        if (characteristic == null || mBLEService == null) return
        mBLEService?.writeCharacteristic(characteristic)
    }

    fun findBLEGattService() {
        if (mBLEService == null) return
        var bleGattService: BluetoothGattService? = null
        var gattCharacteristic: BluetoothGattCharacteristic? = null
        // Reset first, so a characteristic from an earlier search is never reused when this search
        // finds no match.
        characteristics = null
        val gattServices = mBLEService!!.getSupportedGattServices()
        if (gattServices != null) {
            for (gattService in gattServices) {
                val gattServiceUUID =
                    gattService.uuid.toString()
                // The UUID comparison ignores case.
                if (gattServiceUUID.equals("0000ffe0-0000-1000-8000-00805f9b34fb", true)) {
                    bleGattService = gattService
                    val characteristicsList: List<BluetoothGattCharacteristic> =
                        bleGattService.characteristics
                    for (gattCharacteristics in characteristicsList) {
                        // A characteristic with no UUID keeps the empty string, which never
                        // matches the target UUID.
                        var uuid = ""
                        if (gattCharacteristics.uuid != null) {
                            uuid = gattCharacteristics.uuid.toString()
                        }
                        if (uuid.equals("0000ffe1-0000-1000-8000-00805f9b34fb", true)) {
                            gattCharacteristic = gattCharacteristics
                            characteristics = setProperties(gattCharacteristic)
                            break
                        }
                    }
                    // Only the first matching service is searched
                    break
                }
            }
        }
    }

    /**
     * Turns on notification or indication when the characteristic supports them, then picks its
     * write type. The checks run in order, so a later matching bit replaces the write type set by
     * an earlier one. For example, a characteristic with both WRITE and WRITE_NO_RESPONSE ends up
     * with WRITE_TYPE_NO_RESPONSE.
     */
    private fun setProperties(characteristic: BluetoothGattCharacteristic): BluetoothGattCharacteristic {
        val properties = characteristic.properties
        val notifyBit = BluetoothGattCharacteristic.PROPERTY_NOTIFY and properties
        if (notifyBit > 0) mBLEService?.setCharacteristicNotification(characteristic, true)
        val indicationBit = BluetoothGattCharacteristic.PROPERTY_INDICATE and properties
        if (indicationBit > 0) mBLEService?.setCharacteristicIndication(characteristic, true)
        val writeBit = BluetoothGattCharacteristic.PROPERTY_WRITE and properties
        if (writeBit > 0) characteristic.writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
        val writeNoResponseBit =
            BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE and properties
        if (writeNoResponseBit > 0)  characteristic.writeType =
            BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
        val readBit =
            BluetoothGattCharacteristic.PROPERTY_READ and properties
        if (readBit > 0)characteristic.writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
        return characteristic
    }
}
