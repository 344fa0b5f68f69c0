/*
 * Maps each ID-information screen to its type string, and findByType turns a string back into its
 * entry, giving null for null or unmatched strings.
 */
package com.lornedor.onboarding.ui.idinfo

enum class IdInformationScreens(private val type: String) {
    DOCUMENT_UPLOAD_SCREEN("file_upload"),
    PASSPORT("passport"),
    NATIONAL_ID("nation_id"),
    VISA("visa"),
    DRIVING_LICENSE("driving_license");

    fun getType(): String = type

    companion object {
        fun findByType(type: String?): IdInformationScreens? {
            return entries.firstOrNull { it.getType() == type }
        }
    }
}
