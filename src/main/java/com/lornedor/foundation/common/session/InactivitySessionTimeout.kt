/*
 * Runs a one-shot inactivity countdown: startTimer schedules a task that posts true to the given
 * LiveData after the timeout, resetTimer restarts it with the stored LiveData, and cancelTimer
 * stops it, each synchronized on the instance.
 */
package com.lornedor.foundation.common.session

import androidx.lifecycle.MutableLiveData
import com.lornedor.foundation.common.utils.SBSLogger
import java.util.Timer

class InactivitySessionTimeout(private val timeoutInMilliSeconds: Int) {
    private var timer: Timer? = null
    private var timerTask: InactivityTimerTask? = null
    private var liveData: MutableLiveData<Boolean>? = null

    @Synchronized
    fun startTimer(liveData: MutableLiveData<Boolean>) {
        // Cancelling the old Timer drops its pending task, so only one countdown can fire.
        if (timer != null) {
            timer!!.cancel()
        }

        this.liveData = liveData
        val timer = Timer()
        timerTask = InactivityTimerTask(liveData)
        timer.schedule(timerTask, timeoutInMilliSeconds.toLong())
        SBSLogger.debug("InactivitySessionTimeout", "starting timer task for inactivity")
        this.timer = timer
    }

    @Synchronized
    fun resetTimer() {
        val liveData = this.liveData
        // Before any startTimer call liveData is null, so resetting does nothing but log.
        if (liveData != null) {
            startTimer(liveData)
        }
        SBSLogger.debug("InactivitySessionTimeout", "reset timer task for inactivity")
    }

    @Synchronized
    fun cancelTimer() {
        if (timer != null) {
            timer!!.cancel()
            SBSLogger.debug("InactivitySessionTimeOut", "cancelling timer task for inactivity")
        }
        timer = null
    }
}
