/*
 * Lets the user edit a payee's account holder name and one contact field (email or mobile), then
 * hands the edited values back to the calling screen. `onCreate` reads the caller's extras and
 * picks the alternate field key. `loadContent` then loads the screen configuration in a coroutine,
 * and `initUI` builds the header, form and bottom buttons through the factory. The form model
 * arrives through `onFormCreated`; the prefill and `saveChanges` use it only via safe calls, so
 * they do nothing while it is still unset.
 */
package com.lornedor.banking.application.banking.payees.view.edit

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.lornedor.banking.R
import com.lornedor.banking.application.banking.designElements.BankingViewModelFactory
import com.lornedor.banking.application.banking.designElements.form.FormModel
import com.lornedor.banking.application.banking.designElements.form.SBSBankingFormTextInput
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.banking.application.banking.payees.viewmodel.PayeeViewModel
import com.lornedor.banking.core.banking.payment.api.networkentities.AttributesData
import com.lornedor.banking.core.banking.payees.controller.EditPayeeScreenDataProvider
import com.lornedor.foundation.common.base.MainActivity
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.view.createSpace
import com.lornedor.foundation.lowcode.view.header.HeaderModel
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

class EditPayeeActivity : MainActivity(), FormModel.FormModelListener {

    /**
     * Stays null until `onFormCreated` runs.
     */
    private var formModel: FormModel? = null
    /**
     * Only used in `onCreate` to decide which field is the alternate one.
     */
    private var emailOrMobileKey: String? = null
    private var contactName: String? = null
    private var selectedContactInfoValue: String? = null
    private var alternateFieldKey: String? = null
    private val viewModel: PayeeViewModel by viewModel()

    /**
     * Drops the left and right paddings and forwards only bottom and top.
     */
    override fun setBottomLayoutPadding(_leftPadding: Int?, _rightPadding: Int?, _bottomPadding: Int?, _topPadding: Int?) {
        super.setBottomLayoutPadding(null, null, _bottomPadding, _topPadding)
    }

    /**
     * The mobile and email fields become required, with a localized mandatory error and a hint
     * from the form model. Every field's label is localized.
     */
    override fun onEntitiesUpdated(arrayList: ArrayList<SBSBankingFormTextInput>) {
        arrayList.forEach {
            if (it.attributes.apiKey == "mobile_phone_number" || it.attributes.apiKey == "email_address") {
                it.setRequired(true)
                it.setTextRequiredError(
                    BankingLowcodeHelper.localizeText("payments_details_mandatory_error"))

                // The hint is set only when `apiKey` is non-null. It is null while `formModel` is
                // unset.
                it.attributes.apiKey?.let { key -> run { it.setTextHint(formModel?.getHintText(key, it)) } }
            }
            it.setTextLabel(BankingLowcodeHelper.localizeText(it.attributes.label ?: ""))
        }
    }

    fun initUI(attributesList: List<AttributesData>, screenContentView: SBSScreenViewDTO?) {
        // Wires the top and bottom buttons to `saveChanges` and `cancel`. Each handler acts only
        // on its own action string.
        val factory = BankingViewModelFactory(
            this,
            EditPayeeScreenDataProvider(
                viewModel.paymentTypeCurrency,
                attributesList,
                topButtonAction = this::saveChanges,
                bottomButtonAction = this::cancel
            )
        )

        // The header renders only when both the header view and the screen's header config exist.
        // `setupHeader` runs after rendering.
        header?.let { headerPrivateBanking ->
            setHeader(headerPrivateBanking)

            screenContentView?.header?.let {
                HeaderModel(
                    packageName = LowCodeController.PACKAGE.BANKING,
                    headerPrivateBanking,
                    headerPrivateBanking.context,
                    it
                ).render()
                setupHeader()
            }
        }

        screenContentView?.contents?.let { content ->
            blurContainer?.removeAllViews()
            val contentViews: List<View> = factory.createViews(content)
            contentViews.forEach {
                addToContent(it)
                // Each content view is followed by a spacer.
                addToContent(createSpace())
            }
            // Prefill the form with the contact passed in by the caller
            formModel?.setFieldValues(
                listOf(
                    "account_holder" to contactName?.trim().orEmpty(),
                    (alternateFieldKey ?: "") to selectedContactInfoValue?.trim().orEmpty()
                )
            )
        }

        screenContentView?.bottomElements?.let { content ->
            bottomLayout?.removeAllViews()
            factory.createViews(content).forEach {
                addBottomView(it)
            }
        }

        // Hidden even when the screen has no contents or bottom elements.
        setLoadingVisible(false)
    }

    private fun cancel(action: String) {
        if (action == "cancel_changes") {
            finish()
        }
    }

    private fun saveChanges(action: String) {
        // An invalid form, or a missing form model, leaves the screen open with nothing returned.
        if (action == "save_changes" && formModel != null && formModel?.isValid() == true) {
            val intent = Intent().apply {
                putExtra("key_contact_name", formModel?.getFormValue("account_holder")?.toString() ?: "")
                // Returned under the same extra keys `onCreate` reads, so the caller can read them
                // back the same way.
                putExtra("key_selected_contact_info_value", formModel?.getFormValue(alternateFieldKey ?: "")?.toString() ?: "")
            }
            setResult(2, intent)
            finish()
        }
    }

    fun loadContent(attributesList: List<AttributesData>) {
        lifecycleScope.launch {
            // If `loadScreen` returns null, `initUI` never runs and the loading state is left
            // unchanged.
            BankingLowcodeHelper.loadScreen(R.raw.banking_edit_payee, "edit_payee", this@EditPayeeActivity)?.let {
                initUI(attributesList, it)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing individual extra becomes an empty string. With no extras at all, the fields
        // stay null.
        intent?.extras?.run {
            emailOrMobileKey = getString("email_or_mobile_number_api_key", "")
            contactName = getString("key_contact_name", "")
            selectedContactInfoValue =
                getString("key_selected_contact_info_value", "")
            viewModel.paymentTypeId = getString("key_payment_type_id", "")
        }
        // If the caller passes "email_address", the alternate field is "mobile_phone_number". Any
        // other value, including none, picks "email_address".
        alternateFieldKey = if (emailOrMobileKey == "email_address") "mobile_phone_number" else "email_address"

        (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent?.getSerializableExtra(
                "key_attribute_data_list",
                java.util.ArrayList::class.java
            )
        } else {
            // Older platforms use the untyped overload with a safe cast. A missing list means no
            // content is loaded.
            intent?.getSerializableExtra("key_attribute_data_list") as? java.util.ArrayList<*>?
        })?.run {
            // Unchecked cast: the list's elements are assumed to be `AttributesData`.
            loadContent(attributesList = this as ArrayList<AttributesData>)
        }

    }

    override fun onFormCreated(formModel: FormModel) {
        // Kept for the prefill, the hints and `saveChanges`.
        this.formModel = formModel
    }
}
