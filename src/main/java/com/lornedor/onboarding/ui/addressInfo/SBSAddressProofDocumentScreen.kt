/*
 * Lets proof-document screens expose an optional file icon resource.
 */
package com.lornedor.onboarding.ui.addressInfo

internal interface SBSAddressProofDocumentScreen {

    val fileIconRes: Int?
}
