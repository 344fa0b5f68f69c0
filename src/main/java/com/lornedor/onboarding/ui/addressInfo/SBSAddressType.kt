/*
 * Lists the address screens and their document upload screens, each backed by a string key;
 * fromValue reverses that mapping.
 */
package com.lornedor.onboarding.ui.addressInfo

enum class SBSAddressType(
    val value: String,
) {
    RESIDENTIAL(SBSAddressApiConstant.RESIDENTIAL_ADDRESS_SCREEN),
    OFFICE(SBSAddressApiConstant.OFFICE_ADDRESS_SCREEN),
    HOME(SBSAddressApiConstant.HOME_ADDRESS_SCREEN),
    RESIDENTIAL_DOCUMENT_UPLOAD(SBSAddressApiConstant.RESIDENTIAL_DOCUMENT_UPLOAD),
    OFFICE_DOCUMENT_UPLOAD(SBSAddressApiConstant.OFFICE_DOCUMENT_UPLOAD),
    HOME_DOCUMENT_UPLOAD(SBSAddressApiConstant.HOME_DOCUMENT_UPLOAD),
    ;

    companion object {

        /**
         * Scans entries in declaration order for an exact, case-sensitive match, so "home" gives
         * HOME while "Home" or an empty string gives null.
         */
        fun fromValue(addressType: String): SBSAddressType? {

            return SBSAddressType.entries.firstOrNull {
                it.value == addressType
            }
        }
    }
}
