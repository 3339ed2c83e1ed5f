/*
 * A scanned Bluetooth device, its RSSI text and last-seen time.
 */
package com.ixvavan.amionsiteconnect.utils

import android.bluetooth.BluetoothDevice

class DeviceData(val device: BluetoothDevice, var rssi: String, var updateTime: Long)
