/*
 * Label text and subtitle default to null; objectDataProvider must be supplied.
 */
package com.lornedor.foundation.lowcode.controller

interface LabelScreenDataProvider {
    val labelText: String?
        get() = null
    val objectDataProvider: ObjectDataProvider?
    val labelSubtitle: String?
        get() = null
}
