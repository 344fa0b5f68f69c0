/*
 * String keys naming the three address screens and their three proof-document upload screens;
 * SBSAddressType maps each key to an enum entry.
 */
package com.lornedor.onboarding.ui.addressInfo

object SBSAddressApiConstant {
    const val HOME_ADDRESS_SCREEN = "home"
    const val OFFICE_ADDRESS_SCREEN = "office"
    const val RESIDENTIAL_ADDRESS_SCREEN = "residential"
    const val HOME_DOCUMENT_UPLOAD = "home_file_upload"
    const val OFFICE_DOCUMENT_UPLOAD = "office_file_upload"
    const val RESIDENTIAL_DOCUMENT_UPLOAD = "residential_file_upload"
}
