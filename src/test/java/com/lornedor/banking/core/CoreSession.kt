package com.lornedor.banking.core

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.lornedor.foundation.confirmableoperations.ConfirmableActionManager
import com.lornedor.foundation.confirmableoperations.ConfirmableCodeView
import com.lornedor.foundation.confirmableoperations.ConfirmableCodeViewModel
import com.lornedor.foundation.data.network.entity.confirmableoperations.ConfirmableCodeParameters
import com.lornedor.foundation.data.network.entity.confirmableoperations.ConfirmableResponse

/** A screen's lifecycle, resumed: what the controllers observe their answers with. */
internal class ResumedOwner : LifecycleOwner {
    private val registry = LifecycleRegistry.createUnsafe(this).apply { currentState = Lifecycle.State.RESUMED }
    override val lifecycle: Lifecycle get() = registry
}

/** The confirmation screen's part: records what the confirmable flow shows and how it ends. */
internal class ConfirmationScreen : ConfirmableCodeViewModel, ConfirmableCodeView {
    var shown: ConfirmableResponse? = null
    var completed = false
    val manager = ConfirmableActionManager(this, this)
    override fun requestCode(parameters: ConfirmableCodeParameters) {}
    override fun flowConfirmed(actionID: String, authCode: String, response: ConfirmableResponse?) {}
    override fun flowCompleted(result: ConfirmableResponse?) { completed = true }
    override fun showResponse(confirmableResponse: ConfirmableResponse) { shown = confirmableResponse }
}
