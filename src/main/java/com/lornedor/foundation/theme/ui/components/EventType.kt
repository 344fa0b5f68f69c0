package com.lornedor.foundation.theme.ui.components

/**
 * Type used to define the event emitted by components.
 */
enum class EventType {
    /**
     * When user clicks a button.
     */
    ONCLICK,

    /**
     * Neither constant carries data; listeners receive the identifier and payload as separate
     * arguments.
     */
    VALUE_CHANGED
}
