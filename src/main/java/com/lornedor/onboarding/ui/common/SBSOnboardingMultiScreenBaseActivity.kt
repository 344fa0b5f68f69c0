package com.lornedor.onboarding.ui.common

import android.os.Bundle
import android.view.View
import android.widget.Space
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import com.google.android.material.appbar.AppBarLayout
import com.lornedor.components.atoms.SBSHeader
import com.lornedor.components.atoms.SBSTextView
import com.lornedor.foundation.common.utils.ui.applyEdgeToEdgeHeader
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementDTO
import com.lornedor.foundation.lowcode.view.SBSFoundationViewModelFactory
import com.lornedor.foundation.lowcode.view.createSpace
import com.lornedor.onboarding.R
import com.lornedor.onboarding.lowcode.OnboardingViewModelFactory
import com.lornedor.onboarding.utils.StringUtils
import com.lornedor.onboarding.utils.findNavControllerSafely
import com.lornedor.onboarding.utils.isAdditionalProfile
import org.json.JSONObject

/**
 * Base class for activities that host multiple onboarding screens in a fragment.
 * Extends [SBSOnboardingDocumentPickerActivity].
 *
 * Subclasses must supply the layout resource via [layoutResId].
 */
abstract class SBSOnboardingMultiScreenBaseActivity :
    SBSOnboardingDocumentPickerActivity(),
    SBSOnboardingActionHandler {

    /**
     * Provides the layout resource ID for this activity.
     *
     * @return The layout resource ID.
     */
    @get:LayoutRes
    abstract val layoutResId: Int

    /**
     * Reference to the currently active onboarding fragment.
     */
    var fragment: IOnboardingFragment? = null

    /**
     * Shows or hides the loading indicator.
     */
    override fun showLoading(isLoading: Boolean) {
        // Without a fragment the loading state is not shown anywhere.
        fragment?.setProgressVisible(isLoading)
    }

    /**
     * Displays the bottom content in the fragment.
     */
    override fun renderBottomElements(bottomElements: List<SBSDesignElementDTO>?) {
        // In this path every bottom element is followed by a default space.
        fragment?.let { safeFragment ->
            safeFragment.clearContainer(true)
            bottomElements?.let { elements ->
                viewModelFactory.createViews(elements).forEach { view ->
                    safeFragment.setupContentView(view)
                    safeFragment.setupContentView(createSpace())
                }
            }
            // This runs even when bottomElements is null, after the container has been cleared.
            safeFragment.onScreenEnter()
        } ?: super.renderBottomElements(bottomElements)
    }

    /**
     * Displays screen content in the fragment and adds appropriate spacing.
     */
    override fun renderScreen(screenContentView: SBSScreenViewDTO) {
        // Without a data provider the let returns null, so the whole fragment path is skipped and
        // super handles the content.
        fragment?.let { safeFragment ->
            val dataProvider = getDataProviderOrNull() ?: return@let null
            // The factory is replaced on every call with one bound to the current provider, before
            // any view is created below.
            viewModelFactory =
                OnboardingViewModelFactory(
                    this@SBSOnboardingMultiScreenBaseActivity,
                    dataProvider
                )
            safeFragment.clearContainer(false)
            viewModelFactory.createViews(screenContentView.contents).forEach { view ->
                safeFragment.setupBottomView(view)
                addViewSpacing(view, safeFragment)
            }
            // This call ends with onScreenEnter, so onScreenLeave on the next line runs after it.
            renderBottomElements(screenContentView.bottomElements)
            safeFragment.onScreenLeave()
        } ?: super.renderScreen(screenContentView)
    }

    /**
     * Adds spacing between views depending on their type.
     */
    open fun addViewSpacing(view: View, screenView: IOnboardingFragment) {
        // When back is disabled, no spacing is added at all.
        if (!screenView.isBackEnabled()) return

        // A Space gets no extra space, so spacers do not stack. A text view gets a TINY space and
        // any other view the default size.
        when (view) {
            is Space -> return
            is SBSTextView -> {
                screenView.setupBottomView(
                    createSpace(
                        SBSFoundationViewModelFactory.SBSSpaceSize.TINY
                    )
                )
            }

            else -> screenView.setupBottomView(createSpace())
        }
    }

    /**
     * Retrieves the current provider if it implements [IMultiScreenDataProvider].
     */
    val multiScreenDataProvider: IMultiScreenDataProvider?
        get() {
            val dataProvider = getDataProviderOrNull()
            return if (dataProvider != null && dataProvider is IMultiScreenDataProvider) {
                dataProvider
            } else {
                null
            }
        }

    /**
     * Indicates whether the back navigation is enabled, as decided by the process type coordinator
     * of the current view model. Defaults to true.
     */
    override fun isBackNavigationEnabled(): Boolean {
        // If the fragment is not an SBSOnboardingBaseFragment, or the view model or coordinator is
        // missing, back stays enabled.
        val view = (fragment as? SBSOnboardingBaseFragment)?.view ?: return true
        val viewModel = multiScreenViewModel as? SBSOnboardingBaseViewModel ?: return true
        val isScreenOptionEnabled = viewModel.customerOnboardingConfig.isAdditionalProfileEnabled
        val coordinator = viewModel.getProcessTypeCoordinatorUseCase
            .getProcessTypeCoordinator(intent.isAdditionalProfile()) ?: return true

        // The last argument tells whether the stage's navigation has a previous entry
        return coordinator.isBackNavigationEnabled(
            viewModel.getCurrentStageFromProvider(),
            isScreenOptionEnabled,
            view.findNavControllerSafely()?.previousBackStackEntry != null
        )
    }

    /**
     * Helper to get the multi-screen viewModel if possible.
     */
    val multiScreenViewModel: IMultiScreenViewModel?
        get() {
            val viewModel = getBaseViewModel()
            return if (viewModel != null && viewModel is IMultiScreenViewModel) {
                viewModel
            } else {
                null
            }
        }

    /**
     * Applies the custom fields of the given type to the JSON object.
     */
    protected fun applyCustomFields(
        attributes: HashMap<String, Any?>,
        json: JSONObject,
        type: String
    ) {
        // Attributes under type are either a map or a list of JSONObjects. Only keys containing
        // "custom_field" are resolved.
        val objectAttributes = attributes[type] as? HashMap<*, *>
        objectAttributes?.forEach { (k, v) ->
            if (k.toString().contains("custom_field")) {
                val customFieldsJsonObject = json.optJSONObject(type)
                // If json has no object under type, the resolved map values are dropped.
                customFieldsJsonObject?.put(
                    k.toString(),
                    resolveFieldValue(k.toString(), v.toString())
                )
            }
        }
        (attributes[type] as? ArrayList<*>)?.mapNotNull {
            // Entries of the list that are not JSONObjects are skipped.
            if (it !is JSONObject) return@mapNotNull null
            it
        }?.forEach {
            val keys = it.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                if (key.contains("custom_field")) {
                    val value = it.optString(key)
                    // The key already exists, so put replaces its value without adding a key while
                    // keys are iterated. Resolution uses the key without its index suffix.
                    it.put(
                        key.toString(),
                        resolveFieldValue(StringUtils.stripIndexSuffix(key), value.toString())
                    )
                }
            }
        }
    }

    /**
     * Only the action name is forwarded. The view and extras are ignored.
     */
    override fun handleAction(actionName: String, view: View?, extras: Any?) {
        super.performAction(actionName)
    }

    /**
     * Lets the navigation controller of the current fragment handle back navigation first.
     */
    override fun onBackPressed() {
        // If there is no SBSOnboardingBaseFragment or no view, the back press is consumed and
        // super is not called.
        val view = (fragment as? SBSOnboardingBaseFragment)?.view ?: return
        val navController = view.findNavControllerSafely()

        // The navigation controller gets the back press first, and super runs only when it does
        // not handle it.
        val isHandledByNavigation = navController?.popBackStack() == true
        if (isHandledByNavigation) return

        super.onBackPressed()
    }

    /**
     * Stage screens set up their own views here, once the header and the app bar are registered.
     */
    protected open fun initViews() {}

    /**
     * Called when activity is first created.
     * Sets up the layout, the header and the app bar.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(layoutResId)

        // The header and the app bar may be null and are passed on as they are.
        val header = findViewById<SBSHeader>(R.id.r)
        header?.applyEdgeToEdgeHeader()
        this.header = header
        val appBarLayout = findViewById<AppBarLayout>(R.id.l)?.apply {
            setBackgroundColor(ContextCompat.getColor(context, R.color.onboarding_screen_background))
        }
        appBar = appBarLayout
        // This runs after the header and the app bar have been registered.
        initViews()
    }

    /**
     * Binds the view model and forwards screen data changes to the multi-screen data provider.
     */
    override fun bind(toViewModel: SBSOnboardingBaseViewModel) {
        super.bind(toViewModel)

        // The providers are looked up on every emission. A key is dropped when the provider is not
        // an IMultiScreenDataProvider at that moment.
        multiScreenViewModel?.screenData
            ?.observe(this) { key ->
                multiScreenDataProvider?.onScreenChanged(key.toString())
            }
    }

}
