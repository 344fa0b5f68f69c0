package com.lornedor.foundation.common.utils

import android.view.View
import com.lornedor.foundation.R

/*
 * Utility to apply the value to ContentDescription of any view available.
 * Can be used for locators
 */
object UniqueLocatorUtils {

    @JvmStatic
    fun setContentDescriptionFromResource(view: View, contentDescVal: Int) {
        // contentDescVal must be a string resource ID; an unknown ID throws
        // Resources.NotFoundException.
        view.contentDescription = view.context.resources.getString(contentDescVal)
    }

    @JvmStatic
    fun setContentDescriptionFromText(view: View, contentDescVal: String?) {
        view.contentDescription = contentDescVal
    }

    @JvmStatic
    fun setContentDescription(view: View, contentDescVal: String ) {
        view.contentDescription = contentDescVal
    }

    /** Sets the locator (content description) from text. */
    @JvmStatic
    fun setUniqueLocator(view: View, locator: String?) = setContentDescriptionFromText(view, locator)

    /** Sets the locator (content description) from a string resource. */
    @JvmStatic
    fun setUniqueLocator(view: View, locatorRes: Int) = setContentDescriptionFromResource(view, locatorRes)

    fun setContentDescriptionWithSuffix(view: View, contentDescVal: String, suffix: Int = R.string.N ) {
        // Joined with a single space, so "Save" and a suffix of "button" give "Save button".
        view.contentDescription = "${contentDescVal} ${view.context.getString(suffix)}"
    }
}

fun View.setContentDescriptionFromResource(contentDescVal: Int) =
    UniqueLocatorUtils.setContentDescriptionFromResource(this, contentDescVal)

fun View.setContentDescriptionFromText(contentDescVal: String?) =
    UniqueLocatorUtils.setContentDescriptionFromText(this, contentDescVal)
