/*
 * Checks two parts of the form input layer: an Evaluator that combines an empty check, an operator
 * and a list of further checks into one string resource id or null, and an InputTextBaseView that
 * puts its evaluator's empty-field message on its layout when validate runs.
 */
package com.lornedor.foundation.uicomponents

import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.lornedor.foundation.R
import com.lornedor.foundation.uicomponents.configuration.field.vanilla.NickConfiguration
import com.lornedor.foundation.uicomponents.evaluation.CommonEvaluations
import com.lornedor.foundation.uicomponents.evaluation.Evaluator
import com.lornedor.foundation.uicomponents.view.control.input.base.InputTextBaseView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The form's input fields: the checks an evaluator combines, and the error a field shows. */
@RunWith(RobolectricTestRunner::class)
class InputFieldTest {

    @Test
    fun nickEvaluatorGivesTheFirstFailedCheck() {
        // The result type is a string resource Int. The first-non-null operator combines the
        // listed checks, so their order decides which message a nick that fails more than one
        // check gets.
        val evaluator = Evaluator<String, Int>(NickConfiguration.emptyCheck, CommonEvaluations.firstNonNullOperator,
            listOf(NickConfiguration.invalidCharacters, NickConfiguration.forbiddenPattern, NickConfiguration.tooLong, NickConfiguration.tooShort))
        // A two-letter nick yields R.string.t. A plain four-letter nick passes every check, so the
        // result is null.
        assertEquals(R.string.t, evaluator.evaluate("ab"))
        assertNull(evaluator.evaluate("anna"))
    }

    @Test
    fun emptyRequiredFieldShowsItsError() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).also {
            // The theme is set before setup() so the Material views made below resolve their
            // attributes from it.
            it.get().setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar)
        }.setup().get()
        // The anonymous subclass fills the view's layout fields itself instead of inflating them.
        // editText is added inside inputLayout so the error shown on that layout belongs to this
        // field.
        val field = object : InputTextBaseView(activity) {
            init {
                inputLayout = TextInputLayout(activity)
                editText = TextInputEditText(activity)
                inputLayout.addView(editText)
                helperTextView = TextView(activity)
            }
        }
        // The evaluator has only the empty check, no operator and no further checks. Validating
        // the still-empty field must put R.string.p0 as the layout's error.
        field.setEvaluator(Evaluator(CommonEvaluations.emptyEvaluation, null, null))
        field.validate()
        assertEquals(activity.getString(R.string.p0), field.baseTextInputLayout.error.toString())
    }
}
