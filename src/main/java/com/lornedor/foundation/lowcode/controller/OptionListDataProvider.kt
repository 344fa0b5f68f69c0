package com.lornedor.foundation.lowcode.controller

import androidx.lifecycle.LiveData
import com.lornedor.foundation.lowcode.view.ViewModelFactory

/**
 * Every attribute is enabled unless isAttributeEnabled is overridden. The second state in the pair
 * is optional, and the whole pair may be null.
 */
interface OptionListDataProvider: ViewModelFactory.ScreenDataProvider {
    /** Dynamic title
     * @return a live data object with the title of the screen
     */
    fun getTitleLiveData(): LiveData<*>?

    /** Screen and button state (see OptionListScreenViewModel.STATE)
     * @return a live data object for the screen and button state
     */
    fun getStateLiveData(): LiveData<*>?

    /** Get the selection action
     * @return lambda for processing the selection
     */
    fun getSelectionAction(): ActionCallback?

    /**
     * List of options
     * @return list of options
     */
    fun getOptions(): List<*>?

    fun isAttributeEnabled(attribute: String?): Boolean = true
}
