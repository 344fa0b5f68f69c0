/*
 * Declares an open view model that only passes its liveData constructor argument to BaseViewModel.
 */
package com.lornedor.foundation.common.base

open class SFoundationBaseViewModel(liveData: SingleLiveEvent<Any>) : BaseViewModel(liveData)
