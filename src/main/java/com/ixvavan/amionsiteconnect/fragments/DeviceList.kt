/*
 * Shows the grid of devices to choose from and offers a logout action that the activity carries
 * out. A new DeviceAdapter is built on every resume and attached to the grid, so the list is
 * rebuilt each time the fragment returns to the foreground.
 */
package com.ixvavan.amionsiteconnect.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import com.ixvavan.amionsiteconnect.MainActivity
import com.ixvavan.amionsiteconnect.R
import com.ixvavan.amionsiteconnect.utils.DeviceAdapter
import com.ixvavan.amionsiteconnect.utils.MenuFragment

class DeviceList : MenuFragment() {
    override val menuId = R.menu.device_list_actions
    override lateinit var mainActivity: MainActivity
    var devicesAdapter: DeviceAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // mainActivity is lateinit, so it must already be assigned when onCreate runs, or this
        // access throws UninitializedPropertyAccessException.
        mainActivity.setTitle("Select device")
    }

    override fun onResume() {
        super.onResume()
        devicesAdapter = DeviceAdapter(mainActivity)
        // requireView succeeds here because onCreateView has already returned the layout before
        // onResume runs.
        requireView().findViewById<GridView>(R.id.devices_grid).adapter = devicesAdapter
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_device_list, container, false)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_logout -> mainActivity.logOut()
        }

        // Returns true whether or not the item was logout.
        return true
    }
}
