/*
 * Two Robolectric tests build form design elements directly on a bare AppCompatActivity, with no
 * sign-in and no shared state. The first gives SBSBankingFormCountry attributes whose default
 * value is "DE". It makes the country field its content view, drains the main looper and looks for
 * the localized country name. The second builds a FormModel from an empty "form" design element
 * and a provider that implements nothing, then counts the children of the LinearLayout it returns.
 */
package com.lornedor.banking.application.forms

import android.os.Looper
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.JsonObject
import com.lornedor.banking.application.banking.designElements.form.FormModel
import com.lornedor.banking.application.banking.designElements.form.SBSBankingFormCountry
import com.lornedor.banking.core.banking.designelements.form.controller.FormDataProvider
import com.lornedor.banking.core.banking.payment.api.networkentities.Attributes
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementDTO
import com.lornedor.foundation.lowcode.view.ViewModelFactory
import com.lornedor.stubs.session.SignIn
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The form: its read-only country field (a flag and the name of the country its default value codes), and the form built from its provider. */
@RunWith(RobolectricTestRunner::class)
class FormCountryTest {

    @Test
    fun countryFieldShowsTheCountryOfItsDefaultValue() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).also {
            // The theme is set before setup() runs onCreate, because Material Components views
            // refuse to inflate under a theme that does not descend from a MaterialComponents one.
            it.get().setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar)
        }.setup().get()
        activity.setContentView(SBSBankingFormCountry(activity).apply {
            attributes = Attributes("country", "DE", "country", false, null, "Country", true, "country", null, null, null)
        })
        // Runs the work posted to the main looper, so the country name is in the view tree before
        // the search.
        shadowOf(Looper.getMainLooper()).idle()
        // The expected name comes from the JVM's default locale, not a fixed string: under an
        // English default, "DE" gives "Germany".
        assertNotNull(SignIn.findText(activity.window.decorView, Locale("", "DE").displayCountry))
    }

    /** A form whose provider has no attributes yet (getOptions gives null) is built empty. */
    @Test
    fun formWithoutOptionsIsBuiltEmpty() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The object overrides no member, so this compiles only while every member of both
        // interfaces has a default body.
        val provider = object : FormDataProvider, ViewModelFactory.ScreenDataProvider {}
        val form = FormModel(SBSDesignElementDTO("form", "form", props = JsonObject()), activity, provider).createView()
        // The cast throws ClassCastException if createView returns anything but a LinearLayout.
        assertEquals(0, (form as LinearLayout).childCount)
    }
}
