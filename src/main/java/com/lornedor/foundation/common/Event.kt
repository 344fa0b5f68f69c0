package com.lornedor.foundation.common

/**
 * Used as a wrapper for data that is exposed via a LiveData that represents an event.
 */
@Suppress("MemberVisibilityCanBePrivate")
public open class Event<out T>(private val content: T) {

    /**
     * This flag is not synchronised, so getContentIfNotHandled should be called from one thread,
     * as LiveData delivery on the main thread does.
     */
    private var consumed: Boolean = false

    /**
     * Returns the content and prevents its use again.
     */
    public fun getContentIfNotHandled(): T? {
        return if (consumed) {
            null
        } else {
            // The first caller gets the content and every later call gets null. For a nullable T,
            // a null payload cannot be told apart from an already consumed one.
            consumed = true
            content
        }
    }

    /**
     * Returns the content, even if it's already been consumed.
     */
    public fun peekContent(): T = content
}
