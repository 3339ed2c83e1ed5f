/*
 * Stand-in for Kotlin Android Extensions' synthetic views of layout/activity_main (the compiler
 * plugin writes these; no served package gives them to a Maven build): the two views that
 * MainActivity uses, looked up by id.
 */
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import android.support.design.widget.BottomNavigationView
import android.widget.ProgressBar
import com.ixvavan.amionsiteconnect.R

val Activity.progressBar: ProgressBar
    get() = findViewById(R.id.progressBar)

val Activity.navigation: BottomNavigationView
    get() = findViewById(R.id.navigation)
