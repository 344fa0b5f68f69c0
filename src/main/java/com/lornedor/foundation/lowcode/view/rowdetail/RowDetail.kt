/*
 * Holds one row's display values in mutable fields, all strings null by default; as a plain class,
 * its equality is by reference.
 */
package com.lornedor.foundation.lowcode.view.rowdetail

class RowDetail {

    var title: String? = null

    var color: String? = null

    var icon: String? = null

    var expanded = false

    var description: String? = null

    var key: String? = null

    var subtitle: String? = null

    var hint: String? = null

    var unit: String? = null

    var footer: String? = null

    var tooltip: String? = null

    var columnIndex = 0

}
