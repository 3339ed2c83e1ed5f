/*
 * Callback contract for reporting each scanned BLE device as DeviceData.
 */
package com.ixvavan.amionsiteconnect.bleModule

import com.ixvavan.amionsiteconnect.utils.DeviceData

interface  OnDeviceScanListener {
    fun onDeviceDetected(deviceData: DeviceData)
}
