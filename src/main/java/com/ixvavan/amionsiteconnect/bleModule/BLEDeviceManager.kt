package com.ixvavan.amionsiteconnect.bleModule

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.ixvavan.amionsiteconnect.utils.DeviceData

/**
 * Scans for Bluetooth LE devices and hands every scan result to the listener as a DeviceData
 * stamped with the current time.
 */
object BLEDeviceManager {

    // A scan that is not continuous stops after this many milliseconds
    private const val SCAN_PERIOD: Long = 10000

    private var mBluetoothAdapter: BluetoothAdapter? = null
    private var mScanner: BluetoothLeScanner? = null
    private var mListener: OnDeviceScanListener? = null

    private val mScanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            mListener?.onDeviceDetected(
                DeviceData(result.device, result.rssi.toString(), System.currentTimeMillis())
            )
        }
    }

    /**
     * Returns false when the phone has no Bluetooth LE adapter.
     */
    fun init(context: Context): Boolean {
        val manager = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager?
        mBluetoothAdapter = manager?.adapter
        return mBluetoothAdapter != null
    }

    fun setListener(listener: OnDeviceScanListener) {
        mListener = listener
    }

    fun isEnabled(): Boolean {
        return mBluetoothAdapter?.isEnabled == true
    }

    /**
     * Restarts the scan; it does nothing while Bluetooth is off.
     */
    fun scanBLEDevice(isContinuesScan: Boolean) {
        stopScan()
        val scanner = mBluetoothAdapter?.bluetoothLeScanner ?: return
        scanner.startScan(mScanCallback)
        mScanner = scanner
        if (!isContinuesScan) {
            Handler(Looper.getMainLooper()).postDelayed({ stopScan() }, SCAN_PERIOD)
        }
    }

    fun stopScan() {
        mScanner?.stopScan(mScanCallback)
        mScanner = null
    }
}
