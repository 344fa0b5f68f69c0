/*
 * Events a widget can send; ListSizeChanged carries a new list size and its footer type.
 */
package com.lornedor.foundation.lowcode.widget

sealed class WidgetEvent {
    class ListSizeChanged(val size: Int, val type: WidgetFooterView.FooterViewType): WidgetEvent()
}
