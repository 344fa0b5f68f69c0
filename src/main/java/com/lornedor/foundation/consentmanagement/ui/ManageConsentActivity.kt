/*
 * Shows the user's consents as a screen of toggles built from a screen description supplied by the
 * view model. On create it shows the loader, registers the observers and requests all consents
 * with their status. When the consents arrive, the observer stores them, builds the status map and
 * loads the screen content, and each screen delivery rebuilds the views in refreshUI. A status
 * update records the new value, redraws from the remembered screen and shows a toast. A failed
 * initial load closes the screen, while a failed update only shows the error.
 */
package com.lornedor.foundation.consentmanagement.ui

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import com.lornedor.foundation.common.base.MainActivity
import com.lornedor.foundation.common.base.SBSErrorActivity
import com.lornedor.foundation.common.utils.SBSLogger
import com.lornedor.foundation.consentmanagement.controller.ConsentProvider
import com.lornedor.foundation.consentmanagement.controller.ManageConsentDataProvider
import com.lornedor.foundation.consentmanagement.viewmodel.ManageConsentViewModel
import com.lornedor.foundation.data.network.entity.consentmanagement.ResponseUpdateUserConsentStatus
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.lowcode.controller.LowCodeController.PACKAGE
import com.lornedor.foundation.lowcode.view.SBSFoundationViewModelFactory
import com.lornedor.foundation.lowcode.view.createSpace
import com.lornedor.foundation.lowcode.view.header.HeaderModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.util.Locale

class ManageConsentActivity : MainActivity() {

    private val viewModel: ManageConsentViewModel by viewModel()
    /**
     * Stays null until the first screen arrives, so an update before then skips the redraw.
     */
    private var rememberedScreenDto: SBSScreenViewDTO? = null

    private fun initObserver() {
        viewModel.screenLiveDataView.observe(this) { screenViewDTO ->
            rememberedScreenDto = screenViewDTO
            // The !! throws if the view model posts a null screen.
            refreshUI(sbsScreenViewDTO = screenViewDTO!!)
        }

        // These steps must run in this order: consents and the status map are set before
        // loadScreenContent, because refreshUI reads both.
        viewModel.getUserConsentsLiveData().observe(this) { userConsents ->
            viewModel.setUserConsents(consents = userConsents)
            viewModel.buildConsentStatusMap()
            viewModel.loadScreenContent()
        }

        // A failed initial load leaves nothing to show, so the activity finishes after the error.
        viewModel.errorLiveDataView.observe(this) {
            setLoadingVisible(visible = false)
            showError(SBSErrorActivity.SBSErrorModel())
            finish()
        }

        // The screen stays open and keeps the toggles it already shows.
        viewModel.updateErrorLiveDataView.observe(this) {
            setLoadingVisible(visible = false)
            showError(SBSErrorActivity.SBSErrorModel())
        }

        viewModel.updateStatusLiveDataView.observe(this) { response ->
            setLoadingVisible(visible = true)
            viewModel.putConsentStatus(
                identifier = response?.consentIdentifier,
                status = response?.accepted
            )
            rememberedScreenDto?.let { refreshUI(sbsScreenViewDTO = it) }
            showConsentToast(updateConsentResponse = response)
        }
    }

    /**
     * Each call builds a fresh callback that takes an index into the current consent list. A null
     * list or an index outside the list only logs. For example, indexOf returns -1 for a consent
     * not in the list, which is logged as an invalid position.
     */
    private fun onMoreInfoTapped(): (Int) -> Unit {
        return { position ->
            val consents = viewModel.getUserConsents()
            if (consents == null) {
                SBSLogger.error(TAG, "userConsentsMap is null")
            } else if (position !in consents.indices) {
                SBSLogger.error(TAG, "Invalid position: $position")
            } else {
                val selectedConsent = consents[position]
                // Takes the first entry whose locale equals the device language code. If no entry
                // matches, the description is null and is passed on as a null extra.
                val description = selectedConsent.consentDetails.localeSpecificAttributes
                    ?.firstOrNull { it.locale == Locale.getDefault().language }
                    ?.consentDescription
                val consentName = ConsentProvider(selectedConsent.consentDetails).getConsentName()
                    ?: ""
                startActivity(
                    Intent(this, ConsentMoreInfoActivity::class.java)
                        .putExtra("extra_consent_description_data", description)
                        .putExtra("extra_consent_name_data", consentName)
                )
            }
        }
    }

    private fun refreshUI(sbsScreenViewDTO: SBSScreenViewDTO) {
        // Only the first mapping of the first content is used. contents[0] throws if the screen
        // has no contents.
        val dataProvider = ManageConsentDataProvider(
            mapping = sbsScreenViewDTO.contents[0].mappings?.getOrNull(0),
            consentList = viewModel.getUserConsents(),
            toggleInitState = viewModel.getConsentStatusMap(),
            onMoreInfoTapped = { consent ->
                onMoreInfoTapped()(viewModel.getUserConsents()?.indexOf(consent) ?: -1)
            },
            canToggle = { consent ->
                viewModel.canToggle(this, consent.consentDetails.consentIdentifier.orEmpty())
            }
        )
        val viewModelFactory = SBSFoundationViewModelFactory(this, dataProvider, PACKAGE.FOUNDATION)

        header?.let { headerBinding ->
            HeaderModel(PACKAGE.FOUNDATION, headerBinding, this, sbsScreenViewDTO.header).setup()
            setupHeader()
        }

        val screenContents = sbsScreenViewDTO.contents
        // Clearing first keeps repeated refreshes from stacking duplicate views.
        blurContainer?.removeAllViews()
        // A spacer goes before the first view and after each view, so three views give four
        // spacers.
        addToContent(createSpace())
        viewModelFactory.createViews(screenContents).forEach { view ->
            addToContent(view)
            addToContent(createSpace())
        }
        setLoadingVisible(visible = false)
    }

    private fun showConsentToast(updateConsentResponse: ResponseUpdateUserConsentStatus?) {
        val consentName = updateConsentResponse?.consentIdentifier?.let { identifier ->
            viewModel.resolveConsentText(identifier)
        }.orEmpty()
        // A null response or a null accepted value picks the disabled message.
        val message = if (updateConsentResponse?.accepted == true) {
            "consent_enabled_toast_message"
        } else {
            "consent_disabled_toast_message"
        }
        // The consent name is empty when the response carries no identifier.
        showToast(PACKAGE.FOUNDATION, message, Toast.LENGTH_SHORT, consentName)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLoadingVisible(visible = true)
        initObserver()
        // The request is sent only after the observers are registered.
        viewModel.getAllUserConsentWithStatus(this)
    }

    companion object {
        private const val TAG = "manageConsentActivity"
    }
}
