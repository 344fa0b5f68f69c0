/*
 * Runs one confirmable two-factor step and reports the outcome to the calling screen as an
 * activity result. onCreate hands the intent's customer data to the view model, observes its
 * result, and starts authentication with the confirmable manager. Every outcome path sets a result
 * code and then finishes. A completed response gives RESULT_OK with the response, a null exception
 * gives RESULT_CANCELED with the next step, a real exception gives code 2, and missing sensitive
 * permissions give code 103 with the next step.
 */
package com.lornedor.onboarding.ui.authentication

import android.content.Intent
import android.os.Bundle

import androidx.activity.viewModels

import com.lornedor.foundation.confirmableoperations.ConfirmableAction
import com.lornedor.foundation.confirmableoperations.ConfirmableActionActivity
import com.lornedor.foundation.confirmableoperations.ConfirmableActionManager
import com.lornedor.foundation.confirmableoperations.ConfirmableExeption
import com.lornedor.foundation.data.network.entity.confirmableoperations.ConfirmableResponse
import com.lornedor.foundation.data.network.entity.confirmableoperations.State
import com.lornedor.onboarding.R

class UserAuthenticationStageActivity : ConfirmableActionActivity<UserAuthenticationViewModel>() {
    companion object {
        const val KEY_CS_DATA = "customer_data"
    }

    /**
     * The view model is created lazily on first access through a factory that wraps a new
     * controller. getViewModelClass names the same class for the base activity.
     */
    private val activityViewModel: UserAuthenticationViewModel by viewModels {
        UserAuthenticationViewModelFactory(UserAuthenticationController())
    }
    override fun getViewModelClass(): Class<UserAuthenticationViewModel> {
        return UserAuthenticationViewModel::class.java
    }

    override fun showSensitivePermissionsRequired() {
        val returnIntent = Intent()
        returnIntent.putExtra("last_stage", activityViewModel.getNextAuthStep())
        setResult(103, returnIntent)
        finish()
        // The super call runs after finish(), so anything the base class does here happens while
        // the activity is already finishing.
        super.showSensitivePermissionsRequired()
    }
    override fun onConfirmableException(exception: ConfirmableExeption?) {
        val returnIntent = Intent()
        returnIntent.putExtra("result_value", exception)
        if (exception == null) {
            // Without an exception, pass on the next authentication step
            returnIntent.putExtra("last_stage", activityViewModel.getNextAuthStep())
            setResult(RESULT_CANCELED, returnIntent)
        }
        else setResult(2, returnIntent)
        finish()
    }

    override fun onConfirmableSuccess(confirmableResponse: ConfirmableResponse?) {
        val returnIntent = Intent()
        returnIntent.putExtra("result_value", confirmableResponse)
        setResult(RESULT_OK, returnIntent)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_authentication_stage)

        observeViewModel(activityViewModel)
        activityViewModel.startAuthentication(this, confirmableManager)
    }

    override fun createConfirmableManager(): ConfirmableActionManager {
        return ConfirmableActionManager(confirmableViewModel, this)
    }

    /**
     * Every confirmation error maps to CONFIRMABLE_FAILED, so the caller receives code 2. The
     * response data is not forwarded.
     */
    override fun showConfirmationError(data: ConfirmableResponse?) {
        onConfirmableException(ConfirmableExeption(ConfirmableAction.CONFIRMABLE_FAILED))
    }

    private fun observeViewModel(viewModel: UserAuthenticationViewModel) {
        registerPushReceiver()

        // getStringExtra returns null when the intent lacks the key, and that null is passed on
        // unchanged.
        viewModel.setCustomerData(intent.getStringExtra(KEY_CS_DATA))
        viewModel.result.observe(this, {
            // The state is compared with the lowercase enum name, "completed". A null response, or
            // any other state, falls through to a cancel that carries the next step.
            if (it?.data?.attributes?.state == State.COMPLETED.name.lowercase()) {
                onConfirmableSuccess(it)
            } else
                onConfirmableException(null)
        })
    }

    override fun onAuthenticationFailed(errorCode: Int, errString: CharSequence) {
        // Recoverable errors are reported without an exception
        onConfirmableException(if (confirmableViewModel.isRecoverableError(errorCode)) null else
            ConfirmableExeption(ConfirmableAction.CONFIRMABLE_FAILED))
    }
}
