/*
 * Customizes the shared error screen for onboarding. It supplies a data provider seeded with empty
 * customer data and an optional remaining count, and it routes footer buttons and header menu
 * items. Each handler catches one action and passes every other action to the base activity.
 */
package com.lornedor.onboarding.ui.kyc

import com.lornedor.components.theme.ThemeConfig
import com.lornedor.foundation.common.base.SBSErrorActivity
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSMenuAction
import com.lornedor.foundation.lowcode.controller.DataProvider
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.utility.FoundationRoutingActionIntent
import com.lornedor.onboarding.lowcode.OnboardingDataProvider
import org.json.JSONObject

class SBSOnboardingErrorActivity : SBSErrorActivity() {
    override fun getDataProvider(): DataProvider? {
        val dataProvider = OnboardingDataProvider(this, "error", {})
        dataProvider.applyCustomerData(JSONObject())
        dataProvider.setStageData(
            errorModel?.params?.takeIf { it.lastOrNull() != null }?.let {
                JSONObject().put("remaining_counts", errorModel?.params?.lastOrNull())
            }
        )
        return dataProvider
    }

    override fun getBottomButtonActionHandler(): (action: String) -> Unit {
        return ::onErrorScreenButtonClicked
    }

    override fun getScreenHeader(): SBSErrorScreenHeader? {
        return SBSErrorScreenHeader(::onHeaderMenuItemClickedHandler, false)
    }

    private fun onErrorScreenButtonClicked(action: String): Unit =
        when (action) {
            "contact_us" -> {
                showContactUsFlyout()
            }

            else -> {
                super.onButtonAction(action)
            }
        }

    private fun onHeaderMenuItemClickedHandler(action: SBSMenuAction) = when (action.identifier) {
        "open_settings" -> {
            startActivity(
                FoundationRoutingActionIntent(
                    LowCodeController.PACKAGE.ONBOARDING
                ).getIntent(
                    this,
                    "profile_screen"
                )
            )
        }

        else -> super.onHeaderMenuItemClicked(action)
    }

    override fun setContentBackground(color: Int) {
        // Ignores the color passed in and uses the theme's divider color; when that is null, no
        // background is set.
        ThemeConfig.dividerColor?.let { super.setContentBackground(it) }
    }
}
