/*
 * Pairs each upload flyout variant with the low-code screen identifier to load and a bundled raw
 * resource id. SBSMediaSelectionFlyout reads both fields when loading and maps each constant to a
 * fragment tag.
 */
package com.lornedor.foundation.lowcode.view.uploadfile.flyout

import com.lornedor.foundation.R

enum class UploadDocumentFlyoutType(
    val screenIdentifier: String,
    val defaultScreenResourceId: Int
) {
    MediaSelection(
        screenIdentifier = "upload_file_flyout",
        defaultScreenResourceId = R.raw.upload_file_flyout
    ),
    RemoveReplaceShare(
        screenIdentifier = "replace_remove_file_flyout",
        defaultScreenResourceId = R.raw.replace_remove_file_flyout
    ),
    RemoveFile(
        screenIdentifier = "remove_file_confirmation_flyout",
        defaultScreenResourceId = R.raw.remove_file_confirmation_flyout
    )
}
