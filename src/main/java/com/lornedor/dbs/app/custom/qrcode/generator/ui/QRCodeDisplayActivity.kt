/*
 * Shows a pager of payment QR codes, one page per loaded account, where the user can share the
 * shown code, fix an amount for it or reset it. onCreate builds the views, then fetchData runs two
 * coroutines side by side. One loads either the single account named in the account_from extra or
 * all accounts, and the other loads the customer. The account observers turn the accounts into
 * QRCodeListItem pages and request a QR string for the first one. The qrStringView observer
 * renders each returned string to a bitmap and stores it on its page. accounts, qrListItems and
 * the pager positions are indexed together, and every click and page callback relies on that.
 */
package com.lornedor.dbs.app.custom.qrcode.generator.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import com.anbesabank.anbesaplus.R
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.google.gson.Gson
import com.lornedor.banking.core.banking.accounts.api.networkentities.Account
import com.lornedor.components.atoms.SBSButton
import com.lornedor.components.atoms.SBSHeader
import com.lornedor.components.atoms.SBSTextView
import com.lornedor.components.theme.HeaderConfig
import com.lornedor.dbs.app.custom.billpayment.entities.CustomerResponse
import com.lornedor.dbs.app.custom.qrcode.generator.QRCodeGenerator
import com.lornedor.dbs.app.custom.qrcode.generator.api.accountcontextualentity.AccountContextualData
import com.lornedor.dbs.app.custom.qrcode.generator.api.qr.QRStringRequestData
import com.lornedor.dbs.app.custom.qrcode.generator.api.qr.QRStringResponse
import com.lornedor.dbs.app.custom.qrcode.generator.qrcodepageradapter.QRCodeListItem
import com.lornedor.dbs.app.custom.qrcode.generator.qrcodepageradapter.QRPagerAdapter
import com.lornedor.dbs.app.custom.qrcode.generator.qrcodepageradapter.QRPagerItemClickListener
import com.lornedor.dbs.app.custom.qrcode.generator.viewmodel.QRCodeDisplayViewModel
import com.lornedor.dbs.app.utils.getLocalizedString
import com.lornedor.dbs.app.utils.mapAccountsToQRCodeItems
import com.lornedor.foundation.common.base.MainActivity
import com.lornedor.foundation.common.data.Result
import com.lornedor.foundation.data.network.entity.Resource
import com.lornedor.foundation.data.network.entity.error.SBSFoundationException
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.banking.application.utils.getSerializableExtraCompat
import java.util.Locale
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch

class QRCodeDisplayActivity : MainActivity() {

    private lateinit var viewModel: QRCodeDisplayViewModel
    /**
     * Created in setupPager before any observer or callback can run; the later calls still use
     * safe calls on it.
     */
    private var pagerAdapter: QRPagerAdapter? = null
    /**
     * Set by the customerView observer and read by buildQrRequest at request time. Until the
     * customer arrives it is null, so requests made before then carry fallback city, postal code
     * and GUID values.
     */
    private var customerResponse: CustomerResponse? = null
    /**
     * Parsed from accountFromMap in fetchData; only its accountId is used, to load the single
     * account.
     */
    private var accountContextual: AccountContextualData? = null
    private val toolbar: SBSHeader by lazy { findViewById(R.id.toolbar) }
    private val progressIndicator: RelativeLayout by lazy { findViewById(R.id.progress_indicator) }
    private val viewPager: ViewPager2 by lazy { findViewById(R.id.qrCodeViewPager) }
    private val tabIndicator: TabLayout by lazy { findViewById(R.id.vp_indicator) }
    private val footer: ConstraintLayout by lazy { findViewById(R.id.footer) }


    private val btnShare: SBSButton by lazy { findViewById(R.id.btnShare) }
    private val btnCancel: SBSButton by lazy { findViewById(R.id.btnCancel) }

    /**
     * Replaced as a whole by the account observers. Index i is the account behind pager page i and
     * qrListItems[i].
     */
    private var accounts: ArrayList<Account>? = arrayListOf()
    /**
     * Rebuilt from accounts on each account load and handed to the adapter, which is then changed
     * item by item through updateItem.
     */
    private var qrListItems = arrayListOf<QRCodeListItem>()
    /**
     * Read from the intent on first use. It is null when the extra is missing; a non-empty map
     * switches fetchData to single-account mode.
     */
    private val accountFromMap by lazy {
        intent.getSerializableExtraCompat(
            EXTRA_ACCOUNT_FROM,
            HashMap::class.java
        )
    }

    /**
     * Registered in a field initializer, so it exists before the activity is started, as the
     * Activity Result API requires. It is launched only by onRequestClick.
     */
    private val resultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // Uses the page that is current when the result arrives, not when the amount screen
            // was opened.
            val oldItem = qrListItems[viewPager.currentItem]
            val amount = result.data?.getDoubleExtra("amount_input", 0.0)
            // Both a missing extra (default 0.0) and null result data end as null. For example, a
            // returned 0.0 gives null, so the page shows no amount and the request amount is "".
            val fixedAmount = amount.takeIf { it != 0.0 }
            // copy keeps the account, currency and any existing code, and replaces only the
            // amount.
            val updated = oldItem.copy(amount = fixedAmount)
            pagerAdapter?.updateItem(viewPager.currentItem, updated)
            setLoading(show = true)
            // The amount is sent as its Double text, so 250.0 is sent as "250.0". Without an
            // amount, the code is requested with no fixed amount.
            accounts?.let { requestQrCode(it[viewPager.currentItem], fixedAmount?.toString().orEmpty()) }
        }
    }

    /**
     * viewModel must be assigned before observeViewModel and fetchData, because reading the
     * lateinit field earlier would throw. The pager is set up first so the observers have an
     * adapter to fill.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_qrcode_display)
        // Edge-to-edge lets content draw under the system bars, so the root view is padded by
        // their insets.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), ::applyWindowInsets)

        setupScreenHeader()
        setupPager()
        setupButtons()
        bindFooter()
        viewModel = ViewModelProvider(this)[QRCodeDisplayViewModel::class.java]

        observeViewModel()
        fetchData()
    }

    private fun setupPager() {
        pagerAdapter = QRPagerAdapter(
            this,
            object : QRPagerItemClickListener {
                // Opens the amount screen with the current page's currency. The entered amount
                // comes back through resultLauncher.
                override fun onRequestClick() {
                    resultLauncher.launch(
                        Intent(
                            this@QRCodeDisplayActivity,
                            QRCodeAmountActivity::class.java
                        )
                            .putExtra(
                                EXTRA_SELECTED_ACCOUNT_CURRENCY,
                                qrListItems[viewPager.currentItem].currency
                            )
                    )
                }

                // Looks up the account by number rather than by position, then requests a code
                // with no amount through requestQrCode's "" default. The amount is cleared on the
                // page whether or not an account matched.
                override fun onResetClick(qrCodeListItem: QRCodeListItem) {
                    val account = accounts?.firstOrNull { it.accountNo == qrCodeListItem.accountNumber }
                    account?.let { requestQrCode(it) }
                    val newItem = qrCodeListItem.copy(amount = null)
                    pagerAdapter?.updateItem(viewPager.currentItem, newItem)
                }
            })

        viewPager.adapter = pagerAdapter

        // The tab strategy sets nothing on the tabs, so the TabLayout only mirrors the page count
        // and position as indicator dots.
        TabLayoutMediator(tabIndicator, viewPager) { _, _ -> }.attach()

        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Load the QR code data for the selected item if it's not already loaded
                if (qrListItems[position].qrCode == null && position > 0) {
                    accounts?.let {
                        requestQrCode(it[position])
                    }
                }
            }
        })
    }

    private fun setupButtons() {
        // One colour is resolved once and shared by both buttons.
        val yellowColor = ContextCompat.getColor(this, R.color.gold_eth_qr)

        // Share button
        btnShare.apply {
            val localizedText = getLocalizedString(
                DISPLAY_QR_SHARE_BUTTON_KEY,
                LowCodeController.PACKAGE.BANKING
            )
            text = localizedText
            contentDescription = localizedText
            // Access underlying MaterialButton
            buttonView.apply {
                setBackgroundColor(yellowColor)
                setTextColor(ContextCompat.getColor(context, R.color.white))
            }
            // Shares whatever item is on the current page at click time.
            setOnClickListener { shareQrCode(qrListItems[viewPager.currentItem]) }
        }
        // Cancel button
        btnCancel.apply {
            val localizedText = getLocalizedString(
                DISPLAY_QR_CANCEL_BUTTON_KEY,
                LowCodeController.PACKAGE.BANKING
            )
            text = localizedText
            contentDescription = localizedText
            // Access underlying MaterialButton
            buttonView.apply {
                setBackgroundColor(yellowColor)
                setTextColor(ContextCompat.getColor(context, R.color.white))
            }
            // Goes through the back dispatcher, the same way the toolbar navigation does, so any
            // registered back callbacks run.
            setOnClickListener { onBackPressedDispatcher.onBackPressed() }
        }
    }

    private fun setupScreenHeader() {
        toolbar.setTitleText(getLocalizedString(
            DISPLAY_QR_HEADER_KEY, LowCodeController.PACKAGE.BANKING
        ))
        toolbar.setNavigationIconByString(NAV_ICON_BACK_BUTTON)
        // Both HeaderConfig colours are optional; when one is null the toolbar keeps its layout
        // default.
        HeaderConfig.textColor?.let { toolbar.setSBSTitleColor(it) }
        HeaderConfig.backgroundColor?.let {
            toolbar.updateToolbarBackground(it, SBSHeader.HeaderStyle.NORMAL)
        }
        toolbar.setNavigationOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }
    }

    /**
     * Does nothing until the page has a generated bitmap. The view model builds the share intent
     * from the bitmap and the item, and the system chooser lets the user pick a target.
     */
    private fun shareQrCode(qrCodeListItem: QRCodeListItem) {
        val bitmap = qrCodeListItem.qrCode
        if (bitmap != null) {
            val shareIntent = viewModel.createShareIntent(this, bitmap, qrCodeListItem)
            startActivity(Intent.createChooser(shareIntent, "Share via"))
        }
    }


    /**
     * A single visibility switch, not a count: the first response to arrive hides it even if
     * another request is still running.
     */
    private fun setLoading(show: Boolean) {
        progressIndicator.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Each text view is looked up inside the footer's subtree, and each text comes from the
     * localized-string lookup.
     */
    private fun bindFooter() {
        footer.apply {
            findViewById<SBSTextView>(R.id.tvAcquiredByBy).apply {
                text = getLocalizedString(
                    QR_CODE_FOOTER_ACCEPTED_BY,
                    LowCodeController.PACKAGE.BANKING
                )
                setSBSTextColor(ContextCompat.getColor(context, R.color.white))
                setBackgroundColor(ContextCompat.getColor(context, R.color.gold_eth_qr))
            }
            findViewById<SBSTextView>(R.id.tvEmail).apply {
                text = getLocalizedString(
                    QR_CODE_FOOTER_EMAIL,
                    LowCodeController.PACKAGE.BANKING
                )
            }
            findViewById<SBSTextView>(R.id.tvSwiftCode).apply {
                text = getLocalizedString(
                    QR_CODE_FOOTER_SWIFT_CODE,
                    LowCodeController.PACKAGE.BANKING
                )
            }
        }
    }

    /**
     * Returns the insets unconsumed, so child views still receive them.
     */
    private fun applyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        insets.getInsets(WindowInsetsCompat.Type.systemBars()).also {
            v.setPadding(it.left, it.top, it.right, it.bottom)
        }
        return insets
    }

    private fun fetchData() {
        setLoading(true)
        // lifecycleScope cancels both loads if the activity is destroyed. The two inner launches
        // run concurrently, and joinAll waits for both.
        lifecycleScope.launch {
            joinAll(

                launch {
                    // A null map compares as not true here, so both a missing and an empty extra
                    // fall through to loading all accounts.
                    if (accountFromMap?.isNotEmpty() == true) {
                        // Use existing account data
                        val gson = Gson()
                        // A Gson round trip: the map is written to JSON, then read back into
                        // AccountContextualData, matching keys to field names.
                        accountContextual = gson.fromJson(
                            gson.toJson(accountFromMap),
                            AccountContextualData::class.java
                        )
                        // A missing accountId is passed on as "".
                        viewModel.loadAccount(
                            accountContextual?.accountId ?: "",
                            this@QRCodeDisplayActivity
                        )

                    } else {
                        viewModel.loadAllAccounts()
                    }
                },
                launch {
                    viewModel.loadCustomer(this@QRCodeDisplayActivity)
                }
            )
        }


    }

    private fun observeViewModel() {
        viewModel.allAccountsView.observe(this) { result ->
            setLoading(false)
            when(result){
                is Result.Error -> {
                    // Errors of any other type end the observer without a message.
                    val exception = result.exception as? SBSFoundationException
                        ?: return@observe
                    handleError(
                        exception = exception,
                        packageName = LowCodeController.PACKAGE.BANKING,
                    )
                }
                is Result.Success<*> -> {
                    val accountList = (result.data as List<Account>?)?.toMutableList() as ArrayList<Account>
                    accounts = accountList
                    // The pager code indexes accounts and qrListItems with the same position, so
                    // this mapping is expected to keep the accounts' order and count.
                    qrListItems = accountList.mapAccountsToQRCodeItems()

                    pagerAdapter?.setItems(qrListItems)

                    // The first account's code is requested straight away. With an empty list the
                    // screen closes and the no-active-account toast is shown.
                    val selectedAccount = accounts?.getOrNull(0)
                    selectedAccount?.let {
                        setLoading(show = true)
                        requestQrCode(it)
                    } ?: run {
                        finish()
                        showToast(LowCodeController.PACKAGE.BANKING, NO_ACTIVE_ACCOUNT)
                    }
                }
                // Covers a null Result, which the observer's type allows.
                null -> {}
            }

        }

        // Turns a QR string response into a bitmap on its page, or reports an error.
        viewModel.qrStringView.observe(this) { response: Resource<*> ->
            setLoading(false)
            when (response.status) {
                Resource.STATUS.LOADED_FROM_CACHE,
                Resource.STATUS.LOADED_FROM_NETWORK -> {

                    val qrStringResponse = response.data as QRStringResponse
                    val qrString = qrStringResponse.qrString
                    // The bitmap is generated on the main thread inside the observer.
                    val qrCodeBitmap = QRCodeGenerator().generate(qrString)

                    // The code carries the account number it was made for, so it goes on that
                    // account's page, which is not the shown one once the user has swiped on while
                    // it was requested.
                    val page = qrListItems.indexOfFirst { it.accountNumber.isNotEmpty() && qrString.contains(it.accountNumber) }
                        .takeIf { it >= 0 } ?: viewPager.currentItem
                    // copy keeps the page's amount, so a code requested with an amount stays shown
                    // with that amount.
                    val updatedItem = qrListItems[page].copy(
                        qrCode = qrCodeBitmap,
                        qrString = qrString
                    )
                    
                    pagerAdapter?.updateItem(page, updatedItem)
                }

                Resource.STATUS.OFFLINE_ERROR,
                Resource.STATUS.ERROR -> {
                    val exception = response.error as? SBSFoundationException
                        ?: return@observe
                    handleErrorStatus(
                        status = response.status,
                        exception = exception,
                        packageName = LowCodeController.PACKAGE.BANKING
                    )
                }

                else -> {}
            }
        }

        // Only stores the customer for later requests. It leaves the loading indicator alone, and
        // a code already requested is not rebuilt when the customer arrives.
        viewModel.customerView.observe(this) { response ->
            when (response.status) {
                Resource.STATUS.LOADED_FROM_CACHE,
                Resource.STATUS.LOADED_FROM_NETWORK -> {

                    customerResponse = response.data as CustomerResponse?
                }
                Resource.STATUS.OFFLINE_ERROR,
                Resource.STATUS.ERROR -> {
                    val exception = response.error as? SBSFoundationException
                        ?: return@observe
                    handleErrorStatus(
                        status = response.status,
                        exception = exception,
                        packageName = LowCodeController.PACKAGE.BANKING
                    )
                }

                else -> {}
            }
        }

        // Single-account mode, fed by loadAccount in fetchData.
        viewModel.accountData.observe(this) { response ->
            setLoading(false)
            when (response.status) {
                Resource.STATUS.LOADED_FROM_CACHE,
                Resource.STATUS.LOADED_FROM_NETWORK -> {
                    val data = response.data as Account?
                    data?.let {
                        // A one-element list, so the pager shows a single page and the page
                        // callback never requests more.
                        val accountList = arrayListOf(it)
                        accounts = accountList
                        qrListItems = accountList.mapAccountsToQRCodeItems()

                        pagerAdapter?.setItems(qrListItems)
                        setLoading(show = true)
                        accounts?.getOrNull(0)?.let { account ->
                            requestQrCode(account)
                        } ?: run {
                            finish()
                            showToast(LowCodeController.PACKAGE.BANKING, NO_ACTIVE_ACCOUNT)
                        }
                    }
                }

                Resource.STATUS.OFFLINE_ERROR,
                Resource.STATUS.ERROR -> {
                    val exception = response.error as? SBSFoundationException
                        ?: return@observe
                    handleErrorStatus(
                        status = response.status,
                        exception = exception,
                        packageName = LowCodeController.PACKAGE.BANKING
                    )
                }

                else -> {}
            }
        }

    }

    /**
     * Public entry for a code request. The default "" amount asks for a code without a fixed
     * amount, and the result arrives through qrStringView.
     */
    fun requestQrCode(account: Account, amount: String = "") {
        setLoading(show = true)
        val request = buildQrRequest(account, amount)
        viewModel.loadQrString(this, request)
    }

    private fun buildQrRequest(
        account: Account,
        amount: String
    ): QRStringRequestData {
        // Null until the customer has loaded, or when the response has no data. Then MerchantGUID
        // is null, both city fields become NONE and PostalCode becomes "".
        val customerAttr = customerResponse?.data?.attributes
        // The account holder's name fills both name fields, and the city fills both city fields.
        // languagePreference is the default locale's language in upper case; for example, a
        // default locale of en-US gives "EN".
        return QRStringRequestData(
            MerchantAccountNumber = account.accountNo.orEmpty(),
            MerchantCategoryCode = "0000",
            MerchantGUID = customerAttr?.cbsIdentifier,
            MerchantName_DBA = account.holderName,
            City = customerAttr?.city ?: NONE,
            TransactionPurpose = DESCRIPTION,
            TransactionAmount = amount,
            PostalCode = customerAttr?.postalCode.orEmpty(),
            merchantName = account.holderName,
            merchantCity = customerAttr?.city ?: NONE,
            languagePreference = Locale.getDefault().language.uppercase()
        )
    }

    /**
     * Keys for the intent extras and localized strings, plus fixed request values.
     */
    companion object {
        private const val EXTRA_ACCOUNT_FROM = "account_from"
        private const val EXTRA_SELECTED_ACCOUNT_CURRENCY = "selected_account_currency"
        private const val DISPLAY_QR_SHARE_BUTTON_KEY = "display_qr_share_button_key"
        private const val DISPLAY_QR_CANCEL_BUTTON_KEY = "display_qr_cancel_button_key"
        private const val DISPLAY_QR_HEADER_KEY = "display_qr_header_key"
        private const val NAV_ICON_BACK_BUTTON = "outline_arrow_back_24"
        private const val QR_CODE_FOOTER_ACCEPTED_BY = "qr_code_footer_accepted_by"
        private const val QR_CODE_FOOTER_EMAIL = "qr_code_footer_email"
        private const val QR_CODE_FOOTER_SWIFT_CODE = "qr_code_footer_swift_code"
        /**
         * Passed to showToast when no account is available to show.
         */
        private const val NO_ACTIVE_ACCOUNT = "No active account"
        private const val NONE = "NONE"
        private const val DESCRIPTION = "Purchase"
    }

}
