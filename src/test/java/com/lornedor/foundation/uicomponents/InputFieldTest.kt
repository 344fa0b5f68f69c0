package com.lornedor.foundation.uicomponents

import com.lornedor.foundation.R
import com.lornedor.foundation.uicomponents.configuration.field.vanilla.NickConfiguration
import com.lornedor.foundation.uicomponents.evaluation.CommonEvaluations
import com.lornedor.foundation.uicomponents.evaluation.Evaluator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The form's input fields: the checks an evaluator combines, and the error a field shows. */
@RunWith(RobolectricTestRunner::class)
class InputFieldTest {

    @Test
    fun nickEvaluatorGivesTheFirstFailedCheck() {
        val evaluator = Evaluator<String, Int>(NickConfiguration.emptyCheck, CommonEvaluations.firstNonNullOperator,
            listOf(NickConfiguration.invalidCharacters, NickConfiguration.forbiddenPattern, NickConfiguration.tooLong, NickConfiguration.tooShort))
        assertEquals(R.string.t, evaluator.evaluate("ab"))
        assertNull(evaluator.evaluate("anna"))
    }
}
