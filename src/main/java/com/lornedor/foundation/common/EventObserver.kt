package com.lornedor.foundation.common

import androidx.lifecycle.Observer

/**
 * An [Observer] for [Event]s, simplifying the pattern of checking if the [Event]'s content has
 * already been handled.
 *
 * [onEventUnhandledContent] is *only* called if the [Event]'s contents has not been handled.
 */
public class EventObserver<T>(private val onEventUnhandledContent: (T) -> Unit) : Observer<Event<T>> {
    override fun onChanged(value: Event<T>) {
        // When several EventObservers watch the same Event, only the first one notified runs its
        // handler. The others get null and skip.
        value.getContentIfNotHandled()?.let { onEventUnhandledContent(it) }
    }
}
