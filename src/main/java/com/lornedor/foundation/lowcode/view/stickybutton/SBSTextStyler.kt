/*
 * Joins a localized plain text and a localized styled text with a space into a SpannableString.
 * When styling is enabled, the requested styles are applied to the second part only. format is the
 * entry point: it localizes both strings, builds the combined text, and passes each non-null style
 * to applySpan over the same range.
 */
package com.lornedor.foundation.lowcode.view.stickybutton

import android.text.Spannable
import android.text.SpannableString
import android.text.style.CharacterStyle
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import com.lornedor.components.theme.ThemeConfig
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.lowcode.controller.LowCodeController

class SBSTextStyler (isTextStyle : Boolean, private val plainText: String?, private val styledData: String?){

    private val styled = isTextStyle
    private val themeColor = ThemeConfig.primaryColor

    private fun applySpan(
        spannableString: SpannableString,
        startCount: Int,
        endCount: Int,
        textStyle: SBSTextStyleType
    ) {
        // An inverted range is skipped rather than passed to setSpan, which rejects an end before
        // the start.
        if (startCount > endCount) return
        val span: CharacterStyle = if (textStyle == SBSTextStyleType.UNDERLINE) {
            UnderlineSpan()
        } else {
            // Without a theme primary colour, COLORED adds no span, while UNDERLINE still applies.
            themeColor?.let { ForegroundColorSpan(it) } ?: return
        }
        spannableString.setSpan(span, startCount, endCount, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    private fun buildStyledText(
        plainText: String,
        startCount: Int,
        endCount: Int,
        styles: List<SBSTextStyleType?>?
    ): SpannableString {
        val spannableString = SpannableString(plainText)
        styles?.forEach { if (it!=null) applySpan(spannableString, startCount, endCount, it) }
        return spannableString
    }

    fun format(packageName: LowCodeController.PACKAGE, vararg styles: SBSTextStyleType) : SpannableString{
        // A null text is localized as an empty string, so the result still contains the separating
        // space.
        val plainTextAfterLocalize: String = LocalizationUtils.getLocalizedString(packageName, plainText?:"")
        val styledTextAfterLocalize: String = LocalizationUtils.getLocalizedString(packageName, styledData?:"")
        val text = "$plainTextAfterLocalize $styledTextAfterLocalize"
        // Only the part after the plain text and the separating space gets styled
        return if (styled) {
            // For plain "Pay" and styled "now", text is "Pay now" with length 7, so the spans
            // cover indices 4 to 7.
            buildStyledText(text, plainTextAfterLocalize.length+1, text.length, styles.toList())
        } else {
            SpannableString(text)
        }
    }
}
