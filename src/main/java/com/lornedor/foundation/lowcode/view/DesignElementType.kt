/*
 * Lists the kinds of design element the low-code view layer can build. Each entry is tied to the
 * exact type string that arrives in a design element. The factory turns that string into one of
 * these entries and branches on it, so a string that matches no entry goes down its custom-view
 * path instead.
 */
package com.lornedor.foundation.lowcode.view

enum class DesignElementType(val typeName: String) {
    BUTTON("button"),
    CONTENT_MENU("content-menu"),
    CHECKBOX_INPUT("checkbox-input"),
    CHIP_GROUP("chip-group"),
    CHIP_GROUP_ITEM("chip"),
    DIVIDER("divider"),
    LABEL("label"),
    PANEL_BUTTON("panel-button"),
    PANEL_BUTTON_GROUP("panel-button-group"),
    SPACE("space"),
    STATIC_LIST("static-list"),
    FULL_SCREEN_ALERT("full-screen-alert"),
    TABS("tabs"),
    TEXT_INPUT("text-input"),
    TEXT_AREA("text-area"),
    DROPDOWN("dropdown"),
    FULLSCREEN_DROPDOWN("fullscreen-dropdown"),
    DATE_PICKER("date-picker"),
    FILE_PICKER_LIST("file-picker-list"),
    COUNTRY("country"),
    OPTIONS_LIST("options-list"),
    ADDRESS_VIEW("address-view"),
    ROW_DETAIL("row-detail"),
    ROW_DETAIL_LIST("row-detail-list"),
    SEARCH_INPUT("search-input"),
    STICKY_BUTTON("sticky-button"),
    MESSAGE_LIST("message-list"),
    TOGGLE("toggle"),
    CAROUSEL_VIEW("carousel-view"),
    INFO_PANEL("info-panel"),
    SEARCH_ROW_DETAIL_LIST("search-row-detail-list"),
    IMAGE("image"),
    INBOX_ROW_LIST("inbox-row-list"),
    INFO_PANEL_LIST("info-panel-list"),
    WEB_VIEW("web-view"),
    ROW_LARGE_LIST("row-large-list"),
    DOCUMENT_PREVIEW("document-preview"),
    PHONE_NUMBER_INPUT("phone-number-input"),
    APP_PIN_INPUT("app-pin-input"),
    UPLOAD_DOCUMENT("upload-document");

    companion object {
        /**
         * Linear search using exact, case-sensitive equality, so "Button" or " button" returns
         * null. No two entries share a type name, so at most one entry can match.
         */
        fun fromTypeName(value: String): DesignElementType? =
            entries.find { it.typeName == value }
    }
}
