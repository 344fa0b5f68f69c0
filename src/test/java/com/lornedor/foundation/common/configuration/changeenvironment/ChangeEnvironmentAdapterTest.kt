/*
 * Builds the environment picker's adapter on a started landing-page activity and creates one row
 * holder. It checks that the row label's text size in pixels equals the item_text_size dimension
 * resolved from the same resources. Pinning the density to xhdpi fixes the dimension's scale, and
 * the 0.01 tolerance absorbs float rounding.
 */
package com.lornedor.foundation.common.configuration.changeenvironment

import android.widget.FrameLayout
import com.lornedor.foundation.R
import com.lornedor.foundation.landingpage.view.LandingPageActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The environment picker's rows, shown from the landing page. */
@RunWith(RobolectricTestRunner::class)
class ChangeEnvironmentAdapterTest {

    @Test
    @Config(qualifiers = "xhdpi")
    fun rowLabelHasTheItemTextSize() {
        val activity = Robolectric.buildActivity(LandingPageActivity::class.java).setup().get()
        // One environment is enough, because only the created holder's view is checked, not any
        // binding.
        val environments = EnvironmentList().apply {
            environments = listOf(EnvironmentList.Environment("Test", "test.example", "cdn.test.example"))
        }
        // A bare FrameLayout serves as the parent, and 0 is passed as the view type.
        val row = ChangeEnvironmentAdapter(activity, environments).onCreateViewHolder(FrameLayout(activity), 0)
        assertEquals(activity.resources.getDimension(R.dimen.item_text_size), row.label.textSize, 0.01f)
    }
}
