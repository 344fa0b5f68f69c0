/*
 * Shows fixed localized success texts after a cardless withdrawal and, when Done is pressed, opens
 * the banking dashboard and closes itself.
 */
package com.lornedor.dbs.app.custom.cardLess.ui

import android.os.Bundle
import android.view.View
import androidx.activity.enableEdgeToEdge
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.anbesabank.anbesaplus.R
import com.lornedor.banking.application.banking.dashboard.view.BankingDashboardActivity
import com.lornedor.components.atoms.SBSButton
import com.lornedor.components.atoms.SBSTextView
import com.lornedor.dbs.app.utils.getLocalizedString
import com.lornedor.foundation.common.base.MainActivity
import com.lornedor.foundation.lowcode.controller.LowCodeController

class CardLessSuccessActivity : MainActivity() {

    private val successTextView by lazy { findViewById<SBSTextView>(R.id.tvSuccess) }
    private val moneyReadyTextView by lazy { findViewById<SBSTextView>(R.id.tvMoneyReady) }
    private val descriptionTextView by lazy { findViewById<SBSTextView>(R.id.tvDescription) }
    private val doneButton by lazy { findViewById<SBSButton>(R.id.btnDone) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // The lazy view lookups above only work after this layout is set, so populateTexts and
        // setupDoneButton must run after it.
        setContentView(R.layout.activity_card_less_success)
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            applyWindowInsets(v, insets)
        }
        populateTexts()
        setupDoneButton()
    }

    /**
     * Edge-to-edge draws under the system bars, so the root view is padded by their insets;
     * returning them unconsumed lets child views see them too.
     */
    private fun applyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
        return insets
    }

    /**
     * All three texts come from banking-package localization keys; no amount or account data is
     * passed to this screen.
     */
    private fun populateTexts() {
        successTextView.text =
            getLocalizedString("card_less_success_key", LowCodeController.PACKAGE.BANKING)
        moneyReadyTextView.text = getLocalizedString(
            "card_less_success_money_collected_key",
            LowCodeController.PACKAGE.BANKING
        )
        descriptionTextView.text = getLocalizedString(
            "card_less_success_description_key",
            LowCodeController.PACKAGE.BANKING
        )
    }

    private fun setupDoneButton() {
        doneButton.apply {
            text = getLocalizedString("card_less_success_done_key", LowCodeController.PACKAGE.BANKING)
            setOnClickListener {
                // Finishing after starting the dashboard keeps Back from returning to this success
                // screen.
                startActivity(BankingDashboardActivity.createIntent(this@CardLessSuccessActivity))
                finish()
            }
        }
    }

    companion object
}
