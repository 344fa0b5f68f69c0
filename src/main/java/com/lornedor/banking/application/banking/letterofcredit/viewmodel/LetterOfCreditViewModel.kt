/*
 * Exposes one LiveData that a letter-of-credit fetch fills: loadLetterOfCredit hands liveData and
 * a fresh SingleLiveEvent to the controller, so observers of liveData receive whatever the
 * controller posts.
 */
package com.lornedor.banking.application.banking.letterofcredit.viewmodel

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.lornedor.banking.core.banking.letterofcredit.controller.LetterOfCreditController
import com.lornedor.foundation.common.base.SingleLiveEvent
import okhttp3.ResponseBody

class LetterOfCreditViewModel(private val controller: LetterOfCreditController) : ViewModel() {

    val liveData: MutableLiveData<Any> = MutableLiveData()

    fun loadLetterOfCredit(lifecycleOwner: LifecycleOwner) {
        controller.fetchLetterOfCredit(lifecycleOwner, liveData, SingleLiveEvent())
    }

}
