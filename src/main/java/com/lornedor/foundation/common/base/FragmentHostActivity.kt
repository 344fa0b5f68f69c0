/*
 * Activity that shows a single fragment. The fragment is chosen by the "reference" intent extra,
 * looked up in the configured navigation destinations and placed in the window's content area.
 */
package com.lornedor.foundation.common.base

import android.os.Bundle
import com.lornedor.foundation.common.configuration.ApplicationConfiguration

class FragmentHostActivity : MainActivity() {

    private fun showFragment(navigation: String) {
        val fragment = ApplicationConfiguration.getInstance().navigationDestination.getFragment(navigation)
        fragment?.let {
            supportFragmentManager.beginTransaction().replace(android.R.id.content, it).commit()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // If the extra is missing or no fragment matches it, no fragment is placed in the content
        // area.
        intent.getStringExtra("reference")?.let {
            showFragment(it)
        }
    }

    companion object {
    }
}
