package com.lornedor.onboarding.ui.common

import android.content.Context
import androidx.fragment.app.FragmentManager
import com.lornedor.components.atoms.SBSBottomSheetFragment
import com.lornedor.components.atoms.SBSTextView
import com.lornedor.foundation.common.base.FlyoutContentView
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.view.SBSFoundationViewModelFactory
import com.lornedor.onboarding.data.repositories.DefaultSBSOnboardingLowCodeRepository
import com.lornedor.onboarding.lowcode.OnboardingDataProvider
import com.lornedor.onboarding.lowcode.OnboardingViewModelFactory
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Custom implementation to simplify FlyOut management
 * with screens that contains flyouts that
 * contains a screen view with FlyOuts
 */
class SBSOnboardingFlyOut private constructor(
    private var sheet: SBSBottomSheetFragment?,
    private val doneListener: com.lornedor.onboarding.ui.documentpicker.OnActionDoneListener?,
    private val title: String?,
    private val showLoading: Boolean,
    private val viewParams: Pair<String, Int>?,
    private val dataProvider: OnboardingDataProvider?,
    private val context: Context,
    private val tag: String?,
    private val lowCodePackage: LowCodeController.PACKAGE,
) {

    /**
     * Dismisses the flyout
     */
    fun dismiss() {
        sheet?.let {
            if (it.isAdded) {
                sheet?.dismiss()
            }
        }
    }


    /**
     * Shows the flyout.
     *
     * @param fragmentManager The fragment manager used to show the flyout.
     */
    suspend fun show(fragmentManager: FragmentManager) {
        // The loading view is switched on before the screen view is fetched and switched off
        // before the flyout is shown, so it covers only the fetch.
        displayLoading(true)
        // A new sheet is created on every call. The sheet from the builder is replaced when this
        // method ends, so dismiss() acts on the flyout shown last.
        val flyOut = SBSBottomSheetFragment()
        // This is null when no view params were set, and the content view is then built with a
        // null screen view.
        val screenView = fetchScreenView()
        displayLoading(false)
        flyOut.showWithContent(
            FlyoutContentView(
                context,
                null,
                screenView,
                createViewModelFactory(context)
            ),
            fragmentManager,
            tag
        )
        // A title from the builder takes precedence over the header title of the fetched screen
        // view.
        val flyoutTitle =
            when {
                title == null -> screenView?.header?.title?.text
                else -> title
            }

        // The chosen text is used as a localization key under lowCodePackage. If there is neither
        // a builder title nor a header title, setTitle is not called.
        flyoutTitle?.let {
            LocalizationUtils.getLocalizedString(lowCodePackage, it)
        }?.also {
            flyOut.setTitle(it, SBSTextView.SBSTextViewStyle.TITLE_3_BOLD)
        }
        // The sheet is assigned only after it is shown. Until then, dismiss() and the done
        // callback act on the previous sheet.
        sheet = flyOut
    }

    /**
     * Shows or hides the loading view of the hosting activity.
     */
    private suspend fun displayLoading(
        isLoading: Boolean,
        dispatcher: CoroutineDispatcher = Dispatchers.Main
    ) {
        // The dispatcher switch happens even when showLoading is false. Only the setLoading call
        // is skipped, and also when the context is not an SBSOnboardingBaseActivity.
        withContext(dispatcher) {
            if (showLoading) {
                (context as? SBSOnboardingBaseActivity)?.showLoading(isLoading)
            }
        }
    }


    /**
     * Fetches the screen view to be displayed in the flyout.
     *
     * @return The screen view, or null if not found.
     */
    private suspend fun fetchScreenView(): SBSScreenViewDTO? {
        // The pair holds the view name and the layout resource id. Without view params the
        // repository is never created.
        return viewParams?.let { (viewName, layoutResourceId) ->
            DefaultSBSOnboardingLowCodeRepository(context).getScreenViewDTO(
                viewName,
                layoutResourceId
            )
        }
    }

    /**
     * Creates a view model factory for the flyout.
     *
     * @param context The context.
     * @return The created view model factory.
     */
    private fun createViewModelFactory(context: Context): SBSFoundationViewModelFactory {
        // A provider from the builder is used as it is, so closing the sheet and notifying
        // doneListener happen only with the provider built here.
        return OnboardingViewModelFactory(
            context,
            dataProvider ?: OnboardingDataProvider(
                context = context,
                stageName = String(),
                {
                    // The sheet is read when the action is done, not when the factory is created,
                    // so this refers to the sheet assigned at the end of show().
                    sheet?.dismiss()
                    doneListener?.onActionDone(it.toString())
                }
            )
        )
    }

    /**
     * Builder class to construct SBSOnboardingFlyOut instances.
     */
    class Builder(private val context: Context) {
        private var fragment: SBSBottomSheetFragment? = null
        private var doneListener: com.lornedor.onboarding.ui.documentpicker.OnActionDoneListener? =
            null
        private var title: String? = null
        private var viewParams: Pair<String, Int>? = null
        private var dataProvider: OnboardingDataProvider? = null
        private var tag: String? = null
        /**
         * The loading view is shown unless the builder turns it off.
         */
        private var showLoading: Boolean = true
        private var lowCodePackage: LowCodeController.PACKAGE =
            LowCodeController.PACKAGE.ONBOARDING

        /**
         * Builds an SBSOnboardingFlyOut instance.
         *
         * @return The constructed SBSOnboardingFlyOut instance.
         */
        fun build(): SBSOnboardingFlyOut {
            return SBSOnboardingFlyOut(
                fragment ?: SBSBottomSheetFragment(),
                doneListener = doneListener,
                title = title,
                showLoading = showLoading,
                viewParams = viewParams,
                dataProvider = dataProvider,
                context = context,
                tag = tag,
                lowCodePackage
            )
        }

        /**
         * Sets the data provider for the flyout.
         *
         * @param dataProvider The data provider.
         * @return The builder instance.
         */
        fun setDataProvider(dataProvider: OnboardingDataProvider) =
            apply { this.dataProvider = dataProvider }

        /**
         * Sets the tag for the flyout.
         *
         * @param flyOutTag The tag.
         * @return The builder instance.
         */
        fun setTag(flyOutTag: String?) = apply { this.tag = flyOutTag }

        /**
         * Sets the view parameters for the flyout.
         *
         * @param flyOutView The view parameters.
         * @return The builder instance.
         */
        fun setViewParams(flyOutView: Pair<String, Int>) =
            apply { this.viewParams = flyOutView }

        /**
         * Sets the done listener for the flyout.
         *
         * @param onActionDoneListener The done listener.
         * @return The builder instance.
         */
        fun setDoneListener(onActionDoneListener: com.lornedor.onboarding.ui.documentpicker.OnActionDoneListener) =
            apply { doneListener = onActionDoneListener }

        /**
         * Sets whether to show the loading indicator.
         *
         * @param showLoading True to show the loading indicator, false otherwise.
         * @return The builder instance.
         */
        fun setShowLoading(showLoading: Boolean) = apply { this.showLoading = showLoading }

        /**
         * Sets the title for the flyout.
         *
         * @param title The title.
         * @return The builder instance.
         */
        fun setTitle(title: String) = apply { this.title = title }
    }
}
