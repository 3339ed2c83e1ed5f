/*
 * Gates the app behind a login against a web service, then hosts one fragment at a time in
 * flContainer and drives Bluetooth LE scanning and connection through BLEDeviceManager and
 * BLEConnectionManager. Control runs from onCreate either straight to startApp or through
 * showPasswordDialog and amiLogin to startApp. startApp shows the device list and then walks the
 * location-permission checks until initBLEModule registers a local broadcast receiver and starts a
 * continuous scan. Scan results reach the DeviceList fragment through onDeviceDetected,
 * connectDevice sets deviceConnected, and that flag enables navigation items and fills the title.
 * GATT broadcasts then hand incoming bytes to whichever fragment is currently shown.
 */
package com.ixvavan.amionsiteconnect

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.support.design.widget.BottomNavigationView
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.app.AppCompatActivity
import android.support.v7.view.menu.MenuBuilder
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.PopupMenu
import android.widget.RadioGroup
import android.widget.Toast

import com.ixvavan.amionsiteconnect.bleModule.BLEConnectionManager
import com.ixvavan.amionsiteconnect.bleModule.BLEDeviceManager
import com.ixvavan.amionsiteconnect.bleModule.OnDeviceScanListener
import com.ixvavan.amionsiteconnect.bleModule.TCPCommands
import com.ixvavan.amionsiteconnect.fragments.CommConfig
import com.ixvavan.amionsiteconnect.fragments.Debug
import com.ixvavan.amionsiteconnect.fragments.DeviceList
import com.ixvavan.amionsiteconnect.fragments.DeviceStatus
import com.ixvavan.amionsiteconnect.fragments.OfflineLog
import com.ixvavan.amionsiteconnect.fragments.RSSI
import com.ixvavan.amionsiteconnect.fragments.SensorLog
import com.ixvavan.amionsiteconnect.utils.DeviceData
import com.ixvavan.amionsiteconnect.utils.Utils

import java.lang.reflect.Method
import java.util.TimerTask

import kotlinx.android.synthetic.main.activity_main.*
import org.json.JSONObject

/**
 * Implements OnDeviceScanListener so that BLEDeviceManager.setListener(this) in initBLEModule
 * delivers scan results to onDeviceDetected.
 */
class MainActivity : AppCompatActivity(), OnDeviceScanListener {
    /**
     * Set true only when BLEConnectionManager.connect accepts the address in connectDevice, and
     * set false on ACTION_GATT_DISCONNECTED; it controls which menu items are enabled and whether
     * the title shows a device ID.
     */
    private var deviceConnected = false
    /**
     * True when the saved server URL contains "staging-host"; here it only adds the "(QA)" suffix
     * to the title.
     */
    private var isQA = false

    /**
     * Assigned first thing in onCreate, before any read; keys are string resources for the login
     * flag, login time, username, password and server URL.
     */
    lateinit var settings: SharedPreferences

    /**
     * Returning true marks the item as selected. The "more" item opens a popup instead of a
     * fragment but still returns true.
     */
    private val mOnNavigationItemSelectedListener = BottomNavigationView.OnNavigationItemSelectedListener { item ->
        when (item.itemId) {
            R.id.navigation_status -> {
                loadFragment(DeviceStatus())
                return@OnNavigationItemSelectedListener true
            }
            R.id.navigation_device_list -> {
                // Picking the device list drops any current connection and restarts a continuous
                // scan before the list is shown.
                BLEConnectionManager.disconnect()
                scanDevice(true)
                loadFragment(DeviceList())
                return@OnNavigationItemSelectedListener true
            }
            R.id.navigation_comm_config -> {
                loadFragment(CommConfig())
                return@OnNavigationItemSelectedListener true
            }
            R.id.navigation_more -> {
                showPopup()
                return@OnNavigationItemSelectedListener true
            }
            R.id.navigation_debug -> {
                loadFragment(Debug())
                return@OnNavigationItemSelectedListener true
            }
        }
        // Unknown ids return false, so the bottom bar does not select them.
        return@OnNavigationItemSelectedListener false
    }

    /**
     * Request codes used to recognise the permission request and the Bluetooth-enable request.
     */
    private val requestLOCATIONPERMISSION = 100
    private val requestENABLEBT = 101
    private val mainTAG = "OnsiteConnect"
    /**
     * Milliseconds in a day, 86,400,000; seven of them, 604,800,000, still fit in an Int.
     */
    private val oneDay = 24 * 60 * 60 * 1000

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Stays hidden until a login request or setProgressBar shows it.
        progressBar.visibility = View.GONE

        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener)

        settings = getSharedPreferences("OnsiteConnect", Context.MODE_PRIVATE)
        val isLoggedIn = settings.getBoolean(getString(R.string.logged_in), false)
        val loginTime = settings.getLong(getString(R.string.login_time), 0)
        val url = settings.getString(getString(R.string.web_server_url), "")
        // Recomputed from the saved server choice so that the QA title suffix persists across
        // restarts.
        isQA = url!!.contains("staging-host")
        // A stored login stays valid for one week
        if (isLoggedIn && (System.currentTimeMillis() - loginTime) <= (7 * oneDay)) {
            Utils.yellowToast(this, "Logged in")
            startApp()
        } else {
            showPasswordDialog()
        }
    }

    /**
     * Unbinds and disconnects BLE, then drops the receiver; the unregister call is wrapped so a
     * failure is only logged.
     */
    override fun onDestroy() {
        super.onDestroy()
        BLEConnectionManager.unBindBLEService(this)
        BLEConnectionManager.disconnect()
        unRegisterServiceReceiver()
    }

    @SuppressLint("RestrictedApi")
    override fun onPrepareOptionsPanel(view: View?, menu: Menu?): Boolean {
        // Make the options menu show item icons
        if (menu is MenuBuilder) {
            val m: Method = menu.javaClass.getDeclaredMethod(
                    "setOptionalIconsVisible", java.lang.Boolean.TYPE)
            m.isAccessible = true
            m.invoke(menu, true)
        }
        return super.onPrepareOptionsPanel(view, menu)
    }

    /**
     * Loads the device list before asking for permission; initBLEModule then runs here or later
     * from onRequestPermissionsResult after the user answers.
     */
    private fun startApp() {
        selectFragment(navigation.menu.findItem(R.id.navigation_device_list))
        checkLocationPermission()
    }

    /**
     * The dialog cannot be cancelled and is dismissed only after a successful login, so a failed
     * attempt leaves it open for another try.
     */
    @SuppressLint("InflateParams")
    private fun showPasswordDialog() {
        val view = LayoutInflater.from(this@MainActivity).inflate(R.layout.login_dialog, null)
        val alertDialog = AlertDialog.Builder(this@MainActivity, R.style.AlertDialog)
                .setCancelable(false)
                .setView(view)
                .setTitle("Login")
                .show()
        view.findViewById<Button>(R.id.loginBtn).setOnClickListener {
            val usernameET = view.findViewById<EditText>(R.id.username)
            val username = usernameET.text.toString()
            val passwordET = view.findViewById<EditText>(R.id.password)
            val password = passwordET.text.toString()


            val serverGroup = view.findViewById<RadioGroup>(R.id.serverGroup)
            val url = if (serverGroup.checkedRadioButtonId == R.id.rbQA) {
                "https://staging-host.example:1985/MBService"
            } else {
                "https://primary-host.example:1985/MBService"
            }
            // Saved before amiLogin is called because amiLogin reads the server URL back from
            // settings rather than taking it as an argument.
            settings.edit().putString(getString(R.string.web_server_url), url).apply()
            isQA = url.contains("staging-host")

            progressBar.visibility = View.VISIBLE
            // The result callback may arrive on another thread, so every UI change is wrapped in
            // runOnUiThread.
            amiLogin(username, password){
                success -> runOnUiThread {
                    progressBar.visibility = View.GONE
                    if (success){
                        // The stored time starts the one-week window that onCreate checks on the
                        // next launch.
                        settings.edit()
                                .putBoolean(getString(R.string.logged_in), true)
                                .putLong(getString(R.string.login_time), System.currentTimeMillis())
                                .putString(getString(R.string.username), username)
                                .putString(getString(R.string.password), password)
                                .apply()
                        alertDialog.dismiss()
                        startApp()
                    }else{
                        Utils.yellowToast(this, "Wrong username/password")
                    }
                }
            }
        }
    }


    /**
     * Confirming clears the logged-in flag and the password but keeps the username and server
     * choice, then shows the login dialog again; the BLE connection is left as it is.
     */
    fun logOut() {
        Utils.blackAlert(this, "Logout", "Are you sure?", {
            it.dismiss()
            settings.edit()
                    .putBoolean(getString(R.string.logged_in), false)
                    .remove(getString(R.string.password))
                    .apply()
            showPasswordDialog()
        }) {
            it.dismiss()
        }
    }

    /**
     * Posts a JSON body such as {"username":"u","password":"p"} to the saved URL; success means
     * exactly result code 200, and any other code gives false.
     */
    private fun amiLogin(username: String, password: String, callback: (Boolean) -> Unit) {
        val webServerUrl = settings.getString(getString(R.string.web_server_url), "https://primary-host.example:1985/MBService")
        val body = JSONObject().put("username", username).put("password", password).toString()
        Utils.postRequest(webServerUrl!!, "", body, "Login") { resultCode, _ -> callback(resultCode == 200) }
    }

    /**
     * For example, with deviceConnected true, m_DeviceID 12 and isQA true the title reads "Device
     * 12(QA)"; when disconnected it reads "Device N/A". A first call schedules one repeat two
     * seconds later with first false, which refreshes the title once more and schedules nothing
     * further.
     */
    internal fun setTitle(sub: String, first: Boolean = true) {
        supportActionBar?.title = "Device ${if (deviceConnected) TCPCommands.m_DeviceID else "N/A"}${if (isQA) "(QA)" else ""}"
        supportActionBar?.subtitle = sub
        if (first) {
            val timer = java.util.Timer()
            timer.schedule(object : TimerTask() {
                override fun run() {
                    runOnUiThread { setTitle(sub, false) }
                    timer.cancel()
                }
            }, 2000)
        }
    }

    /**
     * Can be called from any thread because the visibility change is posted to the UI thread.
     */
    internal fun setProgressBar(visibility: Int) {
        runOnUiThread {
            progressBar.visibility = visibility
        }
        // A shown progress bar is hidden again after five seconds
        if (visibility == View.VISIBLE) {
            val timer = java.util.Timer()
            timer.schedule(object : TimerTask() {
                override fun run() {
                    runOnUiThread {
                        progressBar.visibility = View.GONE
                    }
                    timer.cancel()
                }
            }, 5000)
        }
    }

    private fun showPopup() {
        // Anchored on the "more" item of the bottom bar so the popup opens above it.
        val menu = PopupMenu(this, navigation.findViewById(R.id.navigation_more))
        menu.inflate(R.menu.navigation_menu_more)
        // The first popup entry needs a connected device; the others are always enabled.
        menu.menu.getItem(0).isEnabled = deviceConnected
        menu.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.navigation_rssi -> {
                    loadFragment(RSSI())
                }
                R.id.navigation_offline_log -> {
                    loadFragment(OfflineLog())
                }
                R.id.navigation_sensor_log -> {
                    loadFragment(SensorLog())
                }
            }
            // Every click is reported as handled, whichever item it was.
            true
        }
        // Force the popup menu to show item icons
        try {
            val field = PopupMenu::class.java.getDeclaredField("mPopup")
            field.isAccessible = true
            val popup = field.get(menu)
            popup.javaClass.getDeclaredMethod("setForceShowIcon", Boolean::class.java)
                    .invoke(popup, true)
        } catch (e: Exception) {
            Log.e("Main", "Error showing menu icons.", e)
        } finally {
            // Placed in finally so the popup still opens, without icons, when the reflection
            // fails.
            menu.show()
        }
    }

    /**
     * Scan results are dropped unless the device list is the current fragment, and they are also
     * skipped while its adapter is null.
     */
    override fun onDeviceDetected(deviceData: DeviceData) {
        val fragment = supportFragmentManager.findFragmentById(R.id.flContainer)
        if (fragment is DeviceList) {
            print("Device detected $deviceData")
            fragment.devicesAdapter?.addDevice(deviceData)
        }
    }

    /**
     * With no device connected only the items at the listed positions stay enabled; for example
     * index 0 and index 4 remain usable while index 1 is disabled. Once connected, every item is
     * enabled.
     */
    private fun enableNavigationMenu() {
        val menuCount = navigation.menu.size()
        // Items at these positions stay usable without a connected device
        for (i in 0 until menuCount) {
            val menuItem = navigation.menu.getItem(i)
            menuItem.isEnabled = deviceConnected || i in intArrayOf(0, 4, 6, 7)
        }
    }

    /**
     * Refreshes item states first so each fragment change reflects the current deviceConnected.
     * replace keeps exactly one fragment in flContainer, which the GATT receiver inspects, and the
     * back stack lets Back return to the previous screen.
     */
    private fun loadFragment(fragment: Fragment) {
        enableNavigationMenu()
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.flContainer, fragment)
        transaction.addToBackStack(null)
        transaction.commit()
    }

    /**
     * Checks the item directly without going through the navigation listener, so showing the
     * device list from here neither disconnects nor rescans; any id other than these two only
     * marks the item checked.
     */
    private fun selectFragment(item: MenuItem) {
        item.isChecked = true
        when (item.itemId) {
            R.id.navigation_status -> {
                loadFragment(DeviceStatus())
            }
            R.id.navigation_device_list -> {
                loadFragment(DeviceList())
            }
        }
    }

    /**
     * Before Android M the permission is granted at install, so BLE starts right away; from M on,
     * coarse location must be granted at runtime before BLE scanning yields results.
     */
    private fun checkLocationPermission() {
        if (isAboveMarshmallow()) {
            if (isLocationPermissionEnabled()) {
                initBLEModule()
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.ACCESS_COARSE_LOCATION)) {
                displayRationale()
            } else {
                requestLocationPermission()
            }
        } else {
            initBLEModule()
        }
    }

    private fun requestLocationPermission() {
        ActivityCompat.requestPermissions(this,
                arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION),
                requestLOCATIONPERMISSION)
    }

    /**
     * Cancelling leaves BLE uninitialised until startApp runs again.
     */
    private fun displayRationale() {
        AlertDialog.Builder(this)
                .setMessage(getString(R.string.location_permission_disabled))
                .setPositiveButton(getString(R.string.ok)) { _, _ -> requestLocationPermission() }
                .setNegativeButton(getString(R.string.cancel)) { _, _ -> }
                .show()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            requestLOCATIONPERMISSION -> if (permissions.size == 1 && grantResults.size == 1) {
                // Denial only shows a toast, so BLE stays off for this session.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initBLEModule()
                } else {
                    Toast.makeText(this, R.string.location_permission_not_granted, Toast.LENGTH_SHORT).show()
                }
            } else if (permissions.isNotEmpty() || grantResults.isNotEmpty()) {
                // Only an interrupted request, which comes back with both arrays empty, is ignored
                throw RuntimeException("Error on requesting location permission.")
            }
        }
    }

    private fun isLocationPermissionEnabled(): Boolean {
        return ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
    }

    private fun isAboveMarshmallow(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
    }

    /**
     * If init fails, nothing else is set up. The receiver is registered before the service starts
     * so early GATT broadcasts are caught.
     */
    private fun initBLEModule() {
        if (!BLEDeviceManager.init(this)) {
            Toast.makeText(this, "BLE NOT SUPPORTED", Toast.LENGTH_SHORT).show()
            return
        }
        registerServiceReceiver()
        BLEDeviceManager.setListener(this)
        // The enable request does not wait for the user's answer; the service is initialised and
        // the scan starts straight away either way.
        if (!BLEDeviceManager.isEnabled()) {
            val enableIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            startActivityForResult(enableIntent, requestENABLEBT)
        }
        BLEConnectionManager.initBLEService(this)
        scanDevice(true)
    }

    private fun registerServiceReceiver() {
        LocalBroadcastManager.getInstance(this).registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter())
    }

    /**
     * These plain action strings must match the ones the BLE service broadcasts, or the receiver
     * never fires.
     */
    private fun makeGattUpdateIntentFilter(): IntentFilter {
        val intentFilter = IntentFilter()
        intentFilter.addAction("ACTION_GATT_CONNECTED")
        intentFilter.addAction("ACTION_GATT_DISCONNECTED")
        intentFilter.addAction("ACTION_GATT_SERVICES_DISCOVERED")
        intentFilter.addAction("ACTION_DATA_AVAILABLE")
        intentFilter.addAction("ACTION_DATA_WRITTEN")
        return intentFilter
    }

    /**
     * Both the connected and the services-discovered broadcasts ask the connection manager to look
     * up the GATT service. A disconnect clears the flag, resumes scanning and returns to the
     * device list.
     */
    private val mGattUpdateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                "ACTION_GATT_CONNECTED" -> {
                    Log.i(mainTAG, "ACTION_GATT_CONNECTED ")
                    BLEConnectionManager.findBLEGattService()
                }
                "ACTION_GATT_DISCONNECTED" -> {
                    deviceConnected = false
                    Log.i(mainTAG, "ACTION_GATT_DISCONNECTED ")
                    scanDevice(true)
                    selectFragment(navigation.menu.findItem(R.id.navigation_device_list))
                }
                "ACTION_DATA_WRITTEN" -> {
                    Log.i(mainTAG, "ACTION_DATA_WRITTEN ")
                }
                "ACTION_GATT_SERVICES_DISCOVERED" -> {
                    Log.i(mainTAG, "ACTION_GATT_SERVICES_DISCOVERED ")
                    BLEConnectionManager.findBLEGattService()
                }
                "ACTION_DATA_AVAILABLE" -> {
                    // The current fragment decides who receives the data; if no listed fragment
                    // type is shown, the bytes are ignored.
                    val fragment = supportFragmentManager.findFragmentById(R.id.flContainer)
                    val data = intent.getByteArrayExtra("EXTRA_DATA") ?: return
                    // Messages of seven bytes or fewer are dropped for every fragment.
                    if(data.size<=7) return
                    // The opcode byte tells the reply type: 's' status, 'c' communication config
                    when (fragment) {
                        is DeviceStatus -> {
                            // Status and config screens are fed the values already parsed into
                            // TCPCommands, not the raw bytes; the length check guards the opcode
                            // index.
                            if (data.size > TCPCommands.AQUA_MSG_OPCODE_POS && data[TCPCommands.AQUA_MSG_OPCODE_POS] == TCPCommands.AQUA_OPCODE_GET_STATUS) {
                                fragment.showStatus(TCPCommands.m_StatusReply)
                            }
                        }
                        is CommConfig -> {
                            if (data.size > TCPCommands.AQUA_MSG_OPCODE_POS && data[TCPCommands.AQUA_MSG_OPCODE_POS] == TCPCommands.AQUA_OPCODE_GET_COM_CONFIG) {
                                fragment.showCommConfig(TCPCommands.m_ConfigCom)
                            }
                        }
                        is Debug -> {
                            // Debug, RSSI and both log screens receive the raw bytes for each
                            // message longer than seven bytes.
                            fragment.showDebug(data)
                        }
                        is RSSI -> {
                            fragment.showRSSI(data)
                        }
                        is SensorLog -> {
                            fragment.showSensorLog(data)
                        }
                        is OfflineLog -> {
                            fragment.showOfflineLog(data)
                        }
                    }
                }
            }
        }
    }

    /**
     * Any exception during unregistering is logged rather than propagated out of onDestroy.
     */
    private fun unRegisterServiceReceiver() {
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mGattUpdateReceiver)
        } catch (e: Exception) {
            Log.e(mainTAG, e.message)
        }

    }

    private fun scanDevice(isContinuesScan: Boolean) {
        // Every call in this class passes true, requesting a continuous scan.
        BLEDeviceManager.scanBLEDevice(isContinuesScan)
    }

    /**
     * Scanning is stopped before connecting. A device without a name shows an error and is not
     * connected.
     */
    fun connectDevice(device: BluetoothDevice) {
        BLEDeviceManager.stopScan()
        if (device.name != null) {
            // The device ID is the name after its first two characters, so a name "AB123" gives
            // 123; it is set before connecting so the title can show it.
            TCPCommands.m_DeviceID = Integer.parseInt(device.name.drop(2))
            BLEConnectionManager.initBLEService(this)
            if (BLEConnectionManager.connect(device.address)) {
                // A true result from connect marks the device as connected immediately; a later
                // disconnect broadcast clears the flag again.
                deviceConnected = true
                selectFragment(navigation.menu.findItem(R.id.navigation_status))
                Toast.makeText(this, "DEVICE CONNECTED", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(this, "DEVICE CONNECTION FAILED", Toast.LENGTH_SHORT).show()
            }
        } else {
            Toast.makeText(this, "ERROR", Toast.LENGTH_SHORT).show()
        }
    }
}
