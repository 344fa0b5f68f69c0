package com.lornedor.foundation.common.base

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * A custom view model factory for creating instances of `SFoundationBaseViewModel`.
 * This factory ensures that a shared `SingleLiveEvent` instance is used across different view models.
 */

public class BaseViewModelFactory: ViewModelProvider.Factory {

    /**
     * The shared event lives in the companion, so every SFoundationBaseViewModel from any factory
     * instance gets the same one for the whole process.
     */
    public companion object {
        // A shared instance of SingleLiveEvent used for event management
        val sharedLiveEvent = SingleLiveEvent<Any>()

        /**
         * Provides access to the shared `SingleLiveEvent` instance.
         */
        internal val liveData: SingleLiveEvent<Any> get() = sharedLiveEvent
    }

    /**
     * Creates a new instance of the specified `ViewModel` class.
     *
     * @param modelClass The class of the `ViewModel` to be created.
     * @return An instance of the requested `ViewModel` class.
     */

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // modelClass is not checked and every request gets an SFoundationBaseViewModel. Callers
        // must ask for that class or one of its supertypes.
        return SFoundationBaseViewModel(liveData) as T
    }
}
