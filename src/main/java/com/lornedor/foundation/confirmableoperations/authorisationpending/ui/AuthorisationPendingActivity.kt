/*
 * Shows a pending-authorisation screen for a confirmable action and closes itself once that action
 * reaches a final state. onCreate reads the action id, blocks back navigation, subscribes to the
 * view model and asks it to load a screen description. Each emitted description is rendered into
 * views, and only then does the status check for the id start. Expired, rejected or unrecognised
 * states go back to the caller with RESULT_OK and the response, while the sticky decline button
 * sends a request whose success just finishes the activity.
 */
package com.lornedor.foundation.confirmableoperations.authorisationpending.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.core.view.updatePaddingRelative
import com.lornedor.foundation.common.base.MainActivity
import com.lornedor.foundation.confirmableoperations.ConfirmableActionManager
import com.lornedor.foundation.confirmableoperations.ConfirmableCodeView
import com.lornedor.foundation.confirmableoperations.authorisationpending.viewmodel.AuthorisationPendingViewModel
import com.lornedor.foundation.data.network.entity.Resource
import com.lornedor.foundation.data.network.entity.confirmableoperations.ConfirmableResponse
import com.lornedor.foundation.data.network.entity.error.SBSFoundationException
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.data.observeWithCallbacks
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.controller.StickyButtonDataProvider
import com.lornedor.foundation.lowcode.view.SBSFoundationViewModelFactory
import org.koin.androidx.viewmodel.ext.android.viewModel

internal class AuthorisationPendingActivity : MainActivity(), ConfirmableCodeView {
  private val viewModel by viewModel<AuthorisationPendingViewModel>()

  /**
   * Stays null when the launching intent lacks the extra; then no status check runs and a decline
   * passes null to the view model.
   */
  private var confirmableActionId: String? = null

  /**
   * Lazy so the view model and this activity both exist before the manager is built, and the same
   * instance is shared by the status check and the decline request.
   */
  private val confirmableActionManager by lazy { ConfirmableActionManager(viewModel, this) }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    confirmableActionId = intent.getStringExtra(KEY_CONFIRMABLE_ACTION_ID)

    // With back disabled, the screen can only close through the decline button, a final status or
    // an error.
    disableBackPress()
    observeViewModel()
    loadAuthorisationRequest()
  }

  override fun showResponse(confirmableResponse: ConfirmableResponse) {
    // nothing to do
  }

  /**
   * Every other sticky button action type is ignored here.
   */
  private fun declineAuthAction(actionType: String) {
    if (actionType == ACTION_CANCEL_AUTHORISATION_REQUEST) {
      viewModel.requestAuthorisation(confirmableActionId, this, confirmableActionManager)
    }
  }

  /**
   * Matches lowercase states only, so "expired" maps to the timeout message and "EXPIRED" falls
   * through to the else case.
   */
  private fun mapStateToMessageKey(state: String?) =
    when (state) {
      EXPIRED.lowercase() -> "authorisation_request_timeout"
      REJECTED.lowercase() -> "authorisation_declined"
      else -> ""
    }

  private fun observeViewModel() {
    viewModel.screenLiveData.observe(this) { renderScreen(it) }

    // Fed by the decline request. Generic errors close the screen, but offline errors leave it
    // open so the user can retry.
    viewModel.authorisationStatus.observeWithCallbacks(
      this,
      onLoaded = { _ ->
        if (isSourceTrustedDevice()) {
          // Set only for a trusted-device source; otherwise finish runs with no explicit result.
          setResult(Activity.RESULT_CANCELED)
        }
        finish()
      },
      onLoading = { setLoadingVisible(true) },
      onFinishLoading = { setLoadingVisible(false) },
      onGenericError = {
        val exception = it as? SBSFoundationException
        handleErrorStatus(Resource.STATUS.ERROR, exception, LowCodeController.PACKAGE.FOUNDATION)
        finish()
      },
      onOfflineError = {
        val exception = it as? SBSFoundationException
        handleErrorStatus(Resource.STATUS.OFFLINE_ERROR, exception, LowCodeController.PACKAGE.FOUNDATION)
      }
    )

    // Fed by checkAuthorisationStatus, which runs after the screen has been rendered.
    viewModel.expiredStatus.observeWithCallbacks(
      this,
      onLoaded = { response ->
        when (val state = response?.data?.attributes?.state) {
          // Non-final states keep the screen open and return no result.
          CREATED.lowercase(), CONFIRMED.lowercase() -> { /* nothing to do */
          }
          // The message toast appears only for trusted-device launches, yet the response is
          // returned to the caller either way.
          EXPIRED.lowercase(), REJECTED.lowercase() -> {
            if (isSourceTrustedDevice()) {
              val key = mapStateToMessageKey(state)
              showToast(LowCodeController.PACKAGE.FOUNDATION, key, Toast.LENGTH_LONG)
            }

            // The caller reads the whole response back under this extra key.
            val intent = Intent().putExtra("authentication_result", response)
            setResult(Activity.RESULT_OK, intent)
            finish()
          }
          EXPIRED.lowercase() -> {
            if (isSourceTrustedDevice()) {
              showToast(
                LowCodeController.PACKAGE.FOUNDATION,
                "authorisation_request_timeout",
                Toast.LENGTH_LONG
              )
            }

            val intent = Intent().putExtra("authentication_result", response)
            setResult(Activity.RESULT_OK, intent)
            finish()
          }
          REJECTED.lowercase() -> {
            if (isSourceTrustedDevice()) {
              showToast(
                LowCodeController.PACKAGE.FOUNDATION,
                "authorisation_declined",
                Toast.LENGTH_LONG
              )
            }

            val intent = Intent().putExtra("authentication_result", response)
            setResult(Activity.RESULT_OK, intent)
            finish()
          }
          else -> {
            // Any state not matched above, including a null state, is also returned as a result
            // and ends the screen.
            val intent = Intent().putExtra("authentication_result", response)
            setResult(Activity.RESULT_OK, intent)
            finish()
          }
        }
      },
      onGenericError = {
        val exception = it as? SBSFoundationException
        handleErrorStatus(Resource.STATUS.ERROR, exception, LowCodeController.PACKAGE.FOUNDATION)
        finish()
      },
    )
  }

  /**
   * Defaults to false when the launcher omits the flag.
   */
  private fun isSourceTrustedDevice() =
    intent.getBooleanExtra(CONFIRMABLE_ACTION_IS_SOURCE_TRUSTED_DEVICE_PARAM_KEY, false)

  private fun loadAuthorisationRequest() {
    // Turned off again in renderScreen once the screen has been built.
    setLoadingVisible(true)
    viewModel.loadScreen()
  }

  private fun renderScreen(screenDTO: SBSScreenViewDTO) {
    val dataProvider = StickyButtonDataProvider(::declineAuthAction, null)
    val factory =
      SBSFoundationViewModelFactory(
        this,
        dataProvider,
        LowCodeController.PACKAGE.FOUNDATION
      )

    // Add main content
    val contentElements = screenDTO.contents

    // Cleared before new views are added, so each emission of screenLiveData starts from an empty
    // container.
    blurContainer?.removeAllViews()

    factory.createViews(contentElements).forEach { addView(it) }

    // Add bottom elements without horizontal padding
    screenDTO.bottomElements?.let { bottomElements ->
      bottomLayout?.removeAllViews()
      bottomLayout?.updatePaddingRelative(start = 0, end = 0)

      factory.createViews(bottomElements).forEach { addBottomView(it) }
    }

    // The status check starts only after rendering, so a final state can finish the activity only
    // once the screen has been shown.
    setLoadingVisible(false)
    confirmableActionId?.let {
      viewModel.checkAuthorisationStatus(it, this, confirmableActionManager)
    }
  }

  companion object {
    const val KEY_CONFIRMABLE_ACTION_ID = "confirmable_action_id"

    private const val CONFIRMABLE_ACTION_IS_SOURCE_TRUSTED_DEVICE_PARAM_KEY = "is_source_trusted_device"
    private const val ACTION_CANCEL_AUTHORISATION_REQUEST = "cancel_authorisation_request"

    /**
     * Compared in lowercase form against the state attribute of the response.
     */
    private const val CREATED = "CREATED"
    private const val CONFIRMED = "CONFIRMED"
    private const val EXPIRED = "EXPIRED"
    private const val REJECTED = "REJECTED"
  }
}
