/*
 * Provides TextInputEditText filters that accept only integer or two-decimal input, a shortcut to
 * LocalizationUtils, and a mapping from accounts to QR code list items. Each filter rebuilds the
 * text that an edit would produce and checks it against a regex.
 */
package com.lornedor.dbs.app.utils

import android.text.InputFilter
import android.text.Spanned
import com.google.android.material.textfield.TextInputEditText
import com.lornedor.banking.core.banking.accounts.api.networkentities.Account
import com.lornedor.dbs.app.custom.qrcode.generator.qrcodepageradapter.QRCodeListItem
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.lowcode.controller.LowCodeController

fun TextInputEditText.applyIntegerFilter() {
    // Assigning the array replaces any filters already on the field, such as a length limit.
    filters = arrayOf(
        InputFilter { source, start, end, dest, dstart, dend ->
            integerFilter(source, start, end, dest, dstart, dend)
        }
    )
}

// Rejects the edit unless the resulting text is digits only
private fun integerFilter(
    source: CharSequence,
    start: Int,
    end: Int,
    dest: Spanned,
    dstart: Int,
    dend: Int
): CharSequence? {
    val newText = dest.toString().substring(0, dstart) +
        source.subSequence(start, end) +
        dest.toString().substring(dend)

    val regex = Regex("^\\d*$")

    // Returning null keeps the edit as typed, and returning "" drops the inserted text. For dest
    // "12" with "a" typed at the end, "12a" fails, so nothing is added. Clearing the field passes,
    // since \d* also matches no digits.
    return if (regex.matches(newText)) {
        null
    } else {
        ""
    }
}




fun TextInputEditText.applyDecimalFilter() {
    filters = arrayOf(
        InputFilter { source, start, end, dest, dstart, dend ->
            decimalFilter(source, start, end, dest, dstart, dend)
        }
    )
}

// Rejects the edit unless the resulting text is a number with at most two decimals
private fun decimalFilter(
    source: CharSequence,
    start: Int,
    end: Int,
    dest: Spanned,
    dstart: Int,
    dend: Int
): CharSequence? {
    val newText = dest.toString().substring(0, dstart) +
        source.subSequence(start, end) +
        dest.toString().substring(dend)

    // This accepts "12.34", "12." and ".5", and rejects "12.345" and a second dot.
    val regex = Regex("^\\d*(\\.\\d{0,2})?$")

    return if (regex.matches(newText)) {
        null
    } else {
        ""
    }
}


fun getLocalizedString(key: String, packageName: LowCodeController.PACKAGE, vararg args: Any): String {
    // The argument order changes here: the key comes first in this function but second in
    // LocalizationUtils.
    return LocalizationUtils.getLocalizedString(packageName, key, *args)
}

/**
 * A null list gives an empty list. Missing account numbers and currencies become empty strings,
 * and the remaining item fields are null.
 */
fun ArrayList<Account>?.mapAccountsToQRCodeItems(): ArrayList<QRCodeListItem> =
    this
        ?.map { account ->
            QRCodeListItem(
                null,
                account.accountNo ?: "",
                account.holderName,
                account.currency ?: "",
                null,
                null
            )
        }
        ?.toCollection(ArrayList())
        ?: arrayListOf()
