package com.lornedor.foundation.data.network

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * Receives the broadcast sent when the server reports the user's account as locked or unlocked,
 * and exposes the latest status to observers.
 */
class AccountLockedReceiver : BroadcastReceiver() {

    enum class AccountStatus {
        ACTIVE,
        LOCKED
    }

    private val mutableAccountStatus = MutableLiveData<AccountStatus>()

    val accountStatus: LiveData<AccountStatus>
        get() = mutableAccountStatus

    /**
     * An intent without the locked extra counts as locked, since the broadcast exists to report a
     * lock.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent?.action != ACTION_ACCOUNT_STATUS) return
        val locked = intent.getBooleanExtra(EXTRA_LOCKED, true)
        mutableAccountStatus.postValue(if (locked) AccountStatus.LOCKED else AccountStatus.ACTIVE)
    }

    companion object {
        const val ACTION_ACCOUNT_STATUS = "com.lornedor.foundation.ACCOUNT_STATUS"
        const val EXTRA_LOCKED = "locked"
    }
}
