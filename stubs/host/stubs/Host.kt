/*
 * The host's part of starting the app, as Android does it on a phone: Bluetooth on, the location
 * permission granted as at the system prompt, and BLEService's binder registered so that
 * bindService hands it over. Stand-in code for the Robolectric host, not part of the app.
 */
package stubs

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import com.ixvavan.amionsiteconnect.bleModule.BLEService
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

object Host {
    fun prepare(app: Application) {
        val adapter = (app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        shadowOf(adapter).setEnabled(true)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        val service = Robolectric.buildService(BLEService::class.java).create().get()
        val intent = Intent(app, BLEService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, BLEService::class.java), service.onBind(intent)
        )
    }
}
