package com.lornedor.banking.application.forms

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.lornedor.banking.application.banking.designElements.form.SBSBankingFormCountry
import com.lornedor.banking.core.banking.payment.api.networkentities.Attributes
import com.lornedor.stubs.session.SignIn
import java.util.Locale
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The form's read-only country field: a flag and the name of the country its default value codes. */
@RunWith(RobolectricTestRunner::class)
class FormCountryTest {

    @Test
    fun countryFieldShowsTheCountryOfItsDefaultValue() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).also {
            it.get().setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar)
        }.setup().get()
        activity.setContentView(SBSBankingFormCountry(activity).apply {
            attributes = Attributes("country", "DE", "country", false, null, "Country", true, "country", null, null, null)
        })
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(SignIn.findText(activity.window.decorView, Locale("", "DE").displayCountry))
    }
}
