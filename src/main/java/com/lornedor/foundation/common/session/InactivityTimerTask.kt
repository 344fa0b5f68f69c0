package com.lornedor.foundation.common.session

import androidx.lifecycle.MutableLiveData
import com.lornedor.foundation.common.utils.SBSLogger
import java.util.TimerTask

/**
 * Fires once and only ever posts true; it never clears the flag.
 */
class InactivityTimerTask(private val liveData: MutableLiveData<Boolean>) :
    TimerTask() {
    override fun run() {
        SBSLogger.debug("InactivitySessionTimeout", "setting session to expired after inactivity")
        // Runs on the timer thread, so the value is posted to the main thread
        liveData.postValue(true)
    }
}
