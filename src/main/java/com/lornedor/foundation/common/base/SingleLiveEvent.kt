package com.lornedor.foundation.common.base

import android.util.Log
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A [MutableLiveData] that delivers each value set through [setValue] at most once.
 * It is suitable for one-shot events like navigation actions, snackbar messages, or
 * dialog triggers that should fire exactly once.
 *
 * Multiple observers are not supported: if you call [observe] while an observer
 * is already registered, a warning is logged and only one observer will be notified.
 *
 * How it works: the [pending] flag is set to `true` when [setValue] is called
 * and cleared as soon as an observer consumes the event. Other observers
 * remain unnotified until a new value is set.
 *
 * Usage:
 * @example
 * ```
 * class MyViewModel : ViewModel() {
 *     val event = SingleLiveEvent<Unit>()
 *     fun doAction() { event.setValue(Unit) }
 * }
 * ```
 *
 * @param T The type of the event value
 */
class SingleLiveEvent<T> : MutableLiveData<T>() {

    /** Tracks whether [setValue] has been called and the event has not yet been consumed */
    private val pending = AtomicBoolean(false)

    /**
     * Registers [observer] to receive the event. If more than one observer is
     * registered a warning is logged: only one will be notified. When an
     * observer receives the value, [pending] is reset so the event cannot be
     * consumed again.
     */
    override fun observe( owner: LifecycleOwner, observer: Observer<in T>) {

        // Only the warning is issued; the second observer is still registered, and whichever
        // wrapper runs first takes the event.
        if (hasObservers()) {
            Log.w(TAG, "Multiple observers registered but only one will be notified of changes.")
        }

        // Wraps the observer so the shared pending flag decides delivery; compareAndSet lets
        // exactly one wrapper through per value.
        super.observe(owner) { t ->
            if (pending.compareAndSet(true, false)) {
                observer.onChanged(t)
            }
        }
    }
    /**
     * Sets [value] for observers and arms the single-delivery guard.
     * @param value The event value to deliver
     */
    override fun setValue(value: T?) {
        // Must be armed before super.setValue, which notifies active observers synchronously and
        // would otherwise see the flag still false.
        pending.set(true)
        super.setValue(value)
    }


    companion object {
        private val TAG = "SingleLiveEvent"
    }
}
