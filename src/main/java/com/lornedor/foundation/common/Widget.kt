package com.lornedor.foundation.common

/**
 * Interfaces a component which can be refreshed.
 */
public interface Widget {

    /**
     * Redraws the widget
     */
    public fun refresh()
}
