package com.lornedor.foundation.lowcode.controller

import android.os.Parcelable
import androidx.lifecycle.LiveData
import com.lornedor.foundation.lowcode.view.ViewModelFactory

/**
 * Every attribute is allowed unless isAttributeAllowed is overridden. The second state in the pair
 * is optional, and the whole pair may be null.
 */
interface OptionListDataProvider: ViewModelFactory.ScreenDataProvider {
    /** Dynamic title
     * @return a live data object with the title of the screen
     */
    fun getTitleLiveData(): LiveData<String?>?

    /** Screen and button state (see OptionListScreenViewModel.STATE)
     * @return a live data object for the screen and button state
     */
    val stateLiveData: LiveData<Pair<OptionListScreenViewModel.STATE, OptionListScreenViewModel.STATE?>?>

    /** Get the selection action
     * @return lambda for processing the selection
     */
    val selectionAction: (Parcelable?) -> Unit

    /**
     * List of options
     * @return list of options
     */
    fun getOptions(): List<Parcelable>?

    fun isAttributeAllowed(attribute: String): Boolean = true
}
