/*
 * Sets an empty FrameLayout that fills the parent as the activity's content view, giving a bare
 * AppCompat host with no views of its own; RestrictTo limits its use to the library scope.
 */
package com.lornedor.banking.application.banking.cards.view

import android.os.Bundle
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.annotation.RestrictTo
import androidx.appcompat.app.AppCompatActivity

@RestrictTo(RestrictTo.Scope.LIBRARY)
class TestFragmentActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val rootLayout = FrameLayout(this).apply {
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
        setContentView(rootLayout)
    }
}
