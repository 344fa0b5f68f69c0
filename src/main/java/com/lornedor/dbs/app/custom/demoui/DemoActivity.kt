/*
 * Screen that only shows the activity_demo layout.
 */
package com.lornedor.dbs.app.custom.demoui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.anbesabank.anbesaplus.R

class DemoActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_demo)
    }
}
