package com.lornedor.foundation.config.ui.utils

import android.graphics.Color
import android.graphics.Typeface
import android.widget.EditText
import android.widget.TextView
import com.lornedor.foundation.common.utils.ui.FontUtils
import com.lornedor.foundation.config.SBSFoundationPackageConfig

/**
 * Stateless helpers that apply theme colors, text size and typeface to views. Most of them use !!,
 * so they throw NullPointerException when themeColors or themeConfig is null.
 */
object DesignSystem {

    object Typography {

        /**
         * Applique le style par défaut (corps de texte niveau 1).
         * Font-family et couleur définis dans le thème de base.
         * - Taille : 14sp
         */
        fun applyBodyStyle(textView: TextView, config: SBSFoundationPackageConfig) {
            // Order matters: the label style sets a color first, and the next line overrides it
            // while keeping the size and typeface.
            applyLabelStyle(textView, config)
            textView.setTextColor(config.themeColors!!.iconColor)
        }

        /**
         * Applique le style label (niveau 2).
         * Font-family et couleur définis dans le thème de base.
         * - Taille : 14sp
         */
        fun applyLabelStyle(textView: TextView, config: SBSFoundationPackageConfig) {
            textView.setTextColor(config.themeColors!!.bodyTextColor)
            // TextView.setTextSize with a plain float interprets the value in sp.
            textView.textSize = 14f
            textView.setTypeface(FontUtils.loadTypeface(config.themeConfig!!.fontFamilies.primary, textView.context), Typeface.NORMAL)
        }

        /**
         * Applique le style caption (niveau 3).
         * Font-family et couleur définis dans le thème de base.
         * - Taille : 16sp, en gras
         */
        fun applyCaptionStyle(textView: TextView, config: SBSFoundationPackageConfig) {
            config.themeColors?.let { textView.setTextColor(it.bodyTextColor) }
            textView.textSize = 16f
            config.themeConfig?.let { textView.setTypeface(FontUtils.loadTypeface(it.fontFamilies.primary, textView.context), Typeface.BOLD) }
        }

    }


    object Buttons {
        /**
         * Applique le style par défaut.
         * Font-family et couleur définis dans le thème de base, gris à défaut de thème.
         * - Taille : 16sp
         */
        fun applyDefaultStyle(textView: TextView, config: SBSFoundationPackageConfig) {
            // The caption style applies 16sp bold; the color set on the next line replaces its
            // bodyTextColor.
            Typography.applyCaptionStyle(textView, config)
            textView.setTextColor(config.themeColors?.captionTextColor ?: Color.GRAY)
        }

        /**
         * Applique le style primaire (action principale).
         * Font-family, taille et couleur définis dans le thème de base.
         * - Taille : 16sp
         */
        fun applyPrimaryStyle(textView: TextView, config: SBSFoundationPackageConfig) {
            // Takes the caption size and typeface, then replaces the color with buttonBorderColor.
            Typography.applyCaptionStyle(textView, config)
            textView.setTextColor(config.themeColors!!.buttonBorderColor)
        }

        /**
         * Applique le style secondaire (action secondaire).
         * Font-family et couleur définis dans le thème de base.
         */
        fun applySecondaryStyle(textView: TextView, config: SBSFoundationPackageConfig) {
            // Takes the caption size and typeface, then replaces the color with primaryColor.
            Typography.applyCaptionStyle(textView, config)
            textView.setTextColor(config.themeColors!!.primaryColor)
        }

    }

    object EditTexts {


        /**
         * Applique les couleurs du texte et du placeholder définies dans le thème de base.
         */
        fun applyInputStyle(editText: EditText, config: SBSFoundationPackageConfig) {

            // Typed text takes the body text color; only the hint takes hintTextColor.
            editText.setTextColor(config.themeColors!!.bodyTextColor)
            editText.setHintTextColor(config.themeColors!!.hintTextColor)

        }
    }
}
