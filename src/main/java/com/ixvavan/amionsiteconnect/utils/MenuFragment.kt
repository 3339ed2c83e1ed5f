package com.ixvavan.amionsiteconnect.utils

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import com.ixvavan.amionsiteconnect.MainActivity

open class MenuFragment : Fragment() {

    open lateinit var mainActivity: MainActivity

    /**
     * 0 unless a subclass overrides it with a menu resource id; its getter is getMenuId().
     */
    protected open val menuId: Int = 0
    var topMenu: Menu? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The hosting activity must be a MainActivity, otherwise this cast throws.
        mainActivity = context as MainActivity
        setHasOptionsMenu(true)

    }
    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {

        mainActivity.menuInflater.inflate(menuId, menu)
        topMenu = menu
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * The fragment's view; throws IllegalStateException before onCreateView or after onDestroyView.
     */
    fun requireView(): View = view ?: throw IllegalStateException("Fragment $this has no view")

}
