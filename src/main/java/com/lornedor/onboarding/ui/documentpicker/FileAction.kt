/*
 * Names three file operations, each carrying a lowercase string value.
 */
package com.lornedor.onboarding.ui.documentpicker

enum class FileAction(val value: String) {
    UPLOAD(value = "upload"),
    REPLACE(value = "replace"),
    REMOVE(value = "remove");

    companion object {

    }
}
