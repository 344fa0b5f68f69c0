/*
 * Hosts low-code screens: it parses a screen JSON resource or takes a parsed DTO, builds views
 * through a view-model factory bound to a package, and fills the header, content and bottom areas.
 * It can also show a screen inside a bottom sheet. Activity results come back through a launcher
 * registered in onCreate and are fanned out to every listener added through
 * addActivityResultListener.
 */
package com.lornedor.foundation.lowcode.extensibility

import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.RawRes
import com.lornedor.components.atoms.SBSBottomSheetFragment
import com.lornedor.components.atoms.SBSTextView
import com.lornedor.foundation.common.base.FlyoutContentView
import com.lornedor.foundation.common.base.MainActivity
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.utility.parseJsonResource
import com.lornedor.foundation.lowcode.view.SBSFoundationViewModelFactory
import com.lornedor.foundation.lowcode.view.ViewModelFactory
import com.lornedor.foundation.lowcode.view.createSpace
import com.lornedor.foundation.lowcode.view.header.HeaderModel

open class ExternalLowCodeActivity(private val lowCodePackage: LowCodeController.PACKAGE) : MainActivity() {

    /**
     * Holds the latest sheet shown by showBottomSheet; each call replaces the reference, so
     * dismissBottomSheet reaches only the most recent one.
     */
    private var bottomSheetFragment: SBSBottomSheetFragment? = null

    /**
     * Null until onCreate registers it; intents launched through it deliver their results to the
     * listeners.
     */
    var activityResultLauncher: ActivityResultLauncher<Intent>? = null
        private set
    /**
     * Listeners are only added, never removed, and each one gets every result in registration
     * order.
     */
    private val listeners: ArrayList<ActivityResultListener> = arrayListOf()

    /**
     * Must run during onCreate, since the Activity Result API throws if registration happens once
     * the activity is started.
     */
    private fun registerResultLauncher() {
        activityResultLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                dispatchActivityResult(this, result)
            }
    }

    /**
     * Forwards the result code and possibly null data to every listener; each listener judges the
     * code itself.
     */
    private fun dispatchActivityResult(activity: ExternalLowCodeActivity, result: ActivityResult) {
        activity.listeners.forEach {
            it.onActivityResult(result.resultCode, result.data)
        }
    }

    fun addActivityResultListener(listener: ActivityResultListener) {
        listeners.add(listener)
    }

    /**
     * Does nothing when no sheet was shown or the sheet is no longer added to its fragment
     * manager.
     */
    fun dismissBottomSheet() {
        bottomSheetFragment?.takeIf { it.isAdded }
            ?.dismiss()
    }

    fun renderScreenFromResource(
        @RawRes screenResID: Int,
        dataProvider: ViewModelFactory.ScreenDataProvider
    ) {
        val screenDTO = parseJsonResource(
            resID = screenResID,
            dataModel = SBSScreenViewDTO::class
        )
        // An unparsable resource returns here, leaving the current screen untouched.
        screenDTO ?: return
        renderScreen(screenDTO, dataProvider)
    }

    fun renderScreen(screenDTO: SBSScreenViewDTO, dataProvider: ViewModelFactory.ScreenDataProvider) {
        // A new factory per render binds the created views to this call's data provider.
        val viewModelFactory = SBSFoundationViewModelFactory(this, dataProvider, lowCodePackage)

        // The header is rendered only when this activity's layout has a header view.
        header?.let {
            val header = HeaderModel(lowCodePackage, it, this, screenDTO.header)
            header.render()
            setupHeader()
        }

        screenDTO.contents.let { contents ->
            blurContainer?.removeAllViews()
            // Old content is cleared first, then each created view is followed by a spacer, so
            // three views add six children.
            viewModelFactory.createViews(contents).forEach {
                addToContent(it)
                addToContent(createSpace(this))
            }
        }

        // Bottom elements are optional; when absent, the bottom layout keeps its previous views.
        screenDTO.bottomElements?.let { contents ->
            bottomLayout?.removeAllViews()
            viewModelFactory.createViews(contents)
                .forEach {
                    addBottomView(it)
                }
        }
        // Loading is hidden only after the header, content and bottom areas are built.
        setLoadingVisible(false)
    }

    fun showBottomSheet(
        screenDTO: SBSScreenViewDTO,
        packageName: LowCodeController.PACKAGE,
        dataProvider: ViewModelFactory.ScreenDataProvider
    ) {
        // Uses the package passed in, not the activity's own, for both view building and title
        // localization.
        val viewModelFactory = SBSFoundationViewModelFactory(this, dataProvider, packageName)
        val sheetFragment = SBSBottomSheetFragment()
        val bottomSheetContent = FlyoutContentView(this, null, screenDto = screenDTO, viewModelFactory = viewModelFactory)
        sheetFragment.showWithContent(
                bottomSheetContent,
                supportFragmentManager,
                null
            )

        // A screen without a header title text gets no setTitle call.
        screenDTO.header?.title?.text?.let { title ->
            LocalizationUtils.getLocalizedString(packageType = packageName, string = title).let { localizedTitle ->
                sheetFragment.setTitle(localizedTitle, SBSTextView.SBSTextViewStyle.TITLE_3_BOLD)
            }
        }

        // Stored after showing so dismissBottomSheet can later reach this sheet.
        bottomSheetFragment = sheetFragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered right after super.onCreate, so the launcher exists before any screen code
        // launches through it.
        registerResultLauncher()
    }
}
