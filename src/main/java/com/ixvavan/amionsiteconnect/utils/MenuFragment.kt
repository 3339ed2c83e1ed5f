package com.ixvavan.amionsiteconnect.utils

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.Menu
import android.view.MenuInflater
import com.ixvavan.amionsiteconnect.MainActivity

open class MenuFragment : Fragment() {

    open lateinit var mainActivity: MainActivity

    private var menuId: Int = 0
    var topMenu: Menu? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The hosting activity must be a MainActivity, otherwise this cast throws.
        mainActivity = context as MainActivity
        setHasOptionsMenu(true)

    }
    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {

        mainActivity.menuInflater.inflate(getMenuId(), menu)
        topMenu = menu
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Returns 0 unless a subclass overrides it with a menu resource id.
     */
    open fun getMenuId(): Int { return menuId;

    }

}
