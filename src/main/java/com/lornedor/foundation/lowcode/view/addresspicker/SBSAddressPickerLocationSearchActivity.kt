/*
 * Runs an address search screen: each change to the search input text asks the view model for
 * predictions, and each predictions list it emits is handed to
 * SBSAddressPickerLocationSearchAdapter for display. Tapping a prediction, or the enter-manually
 * button, starts SBSAddressPickerLocationConfirmationActivity and finishes this screen. That
 * activity receives the place id and a short description, or neither for manual entry. Intent
 * extras read in onCreate supply the placeholder key and the icon and message shown when the view
 * model reports no results. packageType must be read before setupViews, because every localized
 * lookup here is keyed by it.
 */
package com.lornedor.foundation.lowcode.view.addresspicker

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lornedor.components.atoms.SBSButton
import com.lornedor.components.atoms.SBSHeader
import com.lornedor.components.atoms.SBSImageView
import com.lornedor.components.atoms.SBSPanel
import com.lornedor.components.atoms.SBSTextView
import com.lornedor.components.molecules.SBSSearchInput
import com.lornedor.components.molecules.SearchViewObserver
import com.lornedor.components.theme.AddressViewConfig
import com.lornedor.components.theme.ThemeConfig
import com.lornedor.foundation.R
import com.lornedor.foundation.common.utils.UniqueLocatorUtils
import com.lornedor.foundation.common.utils.ui.IconUtils
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.common.utils.ui.applyEdgeToEdgeHeader
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.view.addresspicker.viewmodel.SBSAddressPickerLocationSearchViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class SBSAddressPickerLocationSearchActivity : AppCompatActivity() {
    private var infoMessage: String? = null
    private var infoIcon: String? = null
    private var searchPlaceholder: String? = null
    /**
     * Comes from the serializable "packageName" extra and is forwarded unchanged to the
     * confirmation screen.
     */
    private lateinit var packageType: LowCodeController.PACKAGE
    /**
     * Assigned only in setupViews. The predictions observer registered in observeViewModel writes
     * into it.
     */
    lateinit var addressAdapter: SBSAddressPickerLocationSearchAdapter

    private val defaultTextColor = Color.parseColor("#222222")

    private val viewModel by viewModel<SBSAddressPickerLocationSearchViewModel>()

    /**
     * Lazy lookups, resolved on first use inside the noResults observer, which is after
     * setContentView has inflated the layout.
     */
    private val errorView by lazy { findViewById<SBSPanel>(R.id.R) }
    private val errorMessage by lazy { findViewById<SBSTextView>(R.id.I0) }
    private val errorIcon by lazy { findViewById<SBSImageView>(R.id.S) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.flowcode_address_search)

        // Each of these stays null when its extra is absent; the no-results branch checks infoIcon
        // and infoMessage for null before using them.
        intent.extras?.let { extras ->
            infoMessage = extras.getString("infoMessage")
            infoIcon = extras.getString("infoIcon")
            searchPlaceholder = extras.getString("searchPlaceholder")
        }

        // The result is cast to a non-null type, so a missing extra or one of another type throws
        // here and onCreate fails.
        @Suppress("DEPRECATION")
        packageType = intent.getSerializableExtra("packageName") as LowCodeController.PACKAGE

        observeViewModel()

        setupViews()
        // Status bar styling is applied only when a primary colour is configured; otherwise the
        // window keeps its default bars.
        ThemeConfig.primaryColor?.let { color ->
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            window.statusBarColor = color
        }
    }

    @Suppress("DEPRECATION")
    private fun setupViews() {
        val header = findViewById<SBSHeader>(R.id.x)
        val headerText = LocalizationUtils.getLocalizedString(packageType, "address_view_title")
        header.setHeaderStyle(SBSHeader.HeaderStyle.WHITE)
        header.setNavigationIconByString(IconUtils.getIconPath(header.context, "close"))
        applyHeaderAccessibility(header, headerText)
        // Installing the header as the support action bar before setting its title and navigation
        // listener.
        setSupportActionBar(header)
        header.setSBSTitle(headerText)
        header.setNavigationOnClickListener {
            onBackPressed()
        }

        val backgroundOverlay = findViewById<View>(R.id.Y)
        backgroundOverlay.applyEdgeToEdgeHeader()

        val searchBar = findViewById<SBSSearchInput>(R.id.u)
        // searchPlaceholder is treated as a localization key and resolved against packageType, not
        // shown as raw text.
        searchBar.setPlaceHolder(LocalizationUtils.getLocalizedString(packageType, searchPlaceholder ?: ""))
        applySearchAccessibility(searchBar)
        searchBar.setSearchViewObserver(object : SearchViewObserver {
            override fun onSearchStarted() {
            }

            override fun onSearchClosed() {

            }

            override fun onInputChanged(newText: String) {
                // Fires on every text change; results come back asynchronously through the
                // predictions observer, not as a return value.
                viewModel.getPredictions(newText)
            }

            override fun onSearchCleared() {
            }
        })

        val manualBtn = findViewById<SBSButton>(R.id.h)
        // The same localized string serves as both the visible label and the content description.
        val manualStringId = LocalizationUtils.getLocalizedString(packageType, "enter_manually")
        manualBtn.text = manualStringId
        UniqueLocatorUtils.setContentDescription(manualBtn, manualStringId)
        // Manual entry calls openConfirmation with both defaults, so the confirmation screen
        // receives null id and description.
        manualBtn.setOnClickListener { openConfirmation() }

        addressAdapter = SBSAddressPickerLocationSearchAdapter(
            { addressId, placeDesc -> openConfirmation(addressId, placeDesc) }
        )

        findViewById<RecyclerView>(R.id.d0).apply {
            layoutManager = LinearLayoutManager(this@SBSAddressPickerLocationSearchActivity)
            adapter = addressAdapter
        }
    }

    /**
     * FLAG_ACTIVITY_FORWARD_RESULT passes the confirmation screen's result back to whoever started
     * this activity for a result. finish() then removes the search screen, so back from
     * confirmation skips it.
     */
    private fun openConfirmation(placeId: String? = null, placeDesc: String? = null) {
            val intent = Intent(this, SBSAddressPickerLocationConfirmationActivity::class.java)
        intent.putExtra("address_id", placeId)
        intent.putExtra("address_desc", placeDesc)
        intent.putExtra("packageName", packageType)
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT)
        startActivity(intent)
        finish()
    }

    private fun applyHeaderAccessibility(sbsHeader: SBSHeader, headerTitle: String) {
        val navIconContentDescription = getString(R.string.H)
        sbsHeader.setNavIconContentDescription(navIconContentDescription)
        sbsHeader.setTitleContentDescription(headerTitle)
    }

    private fun observeViewModel() {
        // Each emission replaces the adapter's whole list.
        viewModel.predictions.observe(this) { predictions ->
            addressAdapter.submitList(predictions)
        }

        viewModel.message.observe(this) { message ->

        }


        // The panel is only shown or hidden here. Icon and message are filled in only when the
        // matching extras were supplied. A missing infoIcon leaves the icon unset but the
        // message is still filled in.
        viewModel.noResults.observe(this) { noResults ->
            errorView.visibility = if (noResults) View.VISIBLE else View.GONE
            if (noResults) infoIcon?.let { infoIcon ->
                errorIcon.setImageDrawable(IconUtils.getIconDrawable(this, infoIcon))
                // When AddressViewConfig.borderColor is null, the icon is tinted with
                // defaultTextColor.
                errorIcon.setTintColor(AddressViewConfig.borderColor ?: defaultTextColor)
            }
            if (noResults) {
                // return@observe leaves only this lambda call; the panel visibility set above is
                // kept.
                val infoMessage = infoMessage ?: return@observe
                errorMessage.text = LocalizationUtils.getLocalizedString(
                    packageType,
                    infoMessage,
                    this
                )
            }
        }
    }

    private fun applySearchAccessibility(sbsSearchInput: SBSSearchInput) {
        // Three localized descriptions: one each for the clear button, the text field and the
        // right-hand close button.
        val clearSearchButtonContentDescription = getString(R.string.E)
        sbsSearchInput.setButtonContentDescription(clearSearchButtonContentDescription)
        val textFieldContentDescription = getString(R.string.f0)
        sbsSearchInput.setTextFieldContentDescription(textFieldContentDescription)
        val closeSearchButtonContentDescription = getString(R.string.G)
        sbsSearchInput.setRightButtonContentDescription(closeSearchButtonContentDescription)
    }

    companion object
}
