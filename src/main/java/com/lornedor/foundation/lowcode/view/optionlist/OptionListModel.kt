/*
 * Builds a single-choice option list form element from a design element whose props arrive as
 * JSON. The props are parsed once at construction, and createView assembles a vertical container.
 * The container holds an optional localized label and, when the screen provider can supply option
 * data, an OptionListView wrapped in a panel, with an error text above or below it. Options come
 * from the static props list or else from the provider. A user's selection is forwarded to the
 * provider's selection action, while the provider's live data drives the error text and
 * preselection.
 */
package com.lornedor.foundation.lowcode.view.optionlist

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.lifecycle.LifecycleOwner
import com.google.gson.Gson
import com.lornedor.components.SBSAlignment
import com.lornedor.components.atoms.SBSTextView
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementDTO
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementModel
import com.lornedor.foundation.data.network.entity.lowcode.props.OptionListProps
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.controller.OptionListDataProvider
import com.lornedor.foundation.lowcode.utility.SBSColorMapper
import com.lornedor.foundation.lowcode.view.ViewModelFactory
import com.lornedor.foundation.lowcode.view.createPanel
import com.lornedor.foundation.lowcode.view.createSpace

class OptionListModel(
    private val packageName: LowCodeController.PACKAGE,
    private val dto: SBSDesignElementDTO,
    private val context: Context,
    private val dataProvider: ViewModelFactory.ScreenDataProvider?,
) : SBSDesignElementModel {
    /**
     * Created only when createView gets past the empty-data check, so showError has to test
     * whether it has been initialized.
     */
    private lateinit var errorView: SBSTextView

    /**
     * Parsed eagerly, so malformed props JSON fails when the model is constructed, not when the
     * view is built.
     */
    private val props: OptionListProps = Gson().fromJson(dto.props, OptionListProps::class.java)

    private var optionListDataProvider: OptionListDataProvider? = null

    /**
     * Any provider that does not implement OptionListDataProvider is ignored, and createView then
     * shows only the label.
     */
    init {
        (dataProvider as? OptionListDataProvider)?.let {
            optionListDataProvider = it
        }
    }

    /**
     * Returns an empty string when the field is required, so the label gets only the spaces around
     * the suffix.
     */
    private fun optionalSuffix(): String {
        return if (props.optional) LocalizationUtils.getLocalizedString(packageName, "label_optional") else ""
    }

    /**
     * Static options in the props win whenever the list is non-empty, and each title is also used
     * as its tag and starts unchecked. Otherwise the provider's options are used, with any item
     * that is not an OptionListData dropped. If neither source applies, the result is null.
     */
    private fun buildOptions(): List<OptionListData>? {
        props.options?.takeIf { it.isNotEmpty() }?.let {
            return it.map { title ->
                LowCodeOptions(
                    title = title,
                    checked = false,
                    tag = title
                )
            }
        } ?: optionListDataProvider?.let {
            return it.getOptions()?.filterIsInstance<OptionListData>()
        }
        return null
    }

    override fun createView(): View {
        val container = LinearLayout(context, null)
        container.orientation = LinearLayout.VERTICAL

        props.label?.let {
            val label = SBSTextView(container.context, null)
            // For example, label "Name" on an optional field becomes "Name <optional> " with the
            // localized suffix, and on a required field it becomes "Name  ".
            label.text = "${LocalizationUtils.getLocalizedString(packageName, it)} ${optionalSuffix()} "
            container.addView(label)
        }

        optionListDataProvider?.let { data ->
            if (data.getOptions().isNullOrEmpty() && props.options.isNullOrEmpty()) {
                // No data to show
                return container
            }

            val optionListView = OptionListView(packageName, container.context, null)
            buildOptions()?.let {
                // The selection action is looked up on every selection, and a result that is not a
                // function taking OptionListData is silently skipped.
                optionListView.populate(it, props) { option -> (data.getSelectionAction() as? (OptionListData) -> Unit)?.invoke(option) }
            }
            if (data.isAttributeEnabled(props.attribute)) {
                container.addView(createSpace(context = container.context))
            }
            errorView = SBSTextView(container.context, null)
            errorView.setTextColor(SBSColorMapper.getColor(props.itemTemplate.error?.color))
            errorView.visibility = View.GONE
            errorView.setStyle(props.itemTemplate.error?.typography)
            // The error alignment picks the order: TOP gives error, space, panel, and any other
            // value gives panel, space, error.
            if (
                SBSAlignment.fromLabel(props.itemTemplate.error?.alignment) == SBSAlignment.TOP
            ) {
                container.addView(errorView)
                container.addView(createSpace(context = container.context))
                container.addView(
                    createPanel(
                        context = container.context,
                        content = optionListView,
                    ),
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                )
            } else {
                container.addView(
                    createPanel(
                        context = container.context,
                        content = optionListView,
                    ),
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                )
                container.addView(createSpace(context = container.context))
                container.addView(errorView)
            }

            (container.context as? LifecycleOwner)?.let { lifecycleOwner ->
                data.getTitleLiveData()?.observe(lifecycleOwner) {
                    // A value that is not a String counts as null, which hides the error text.
                    showError(it as? String)
                }
                data.getStateLiveData()?.observe(lifecycleOwner) {
                    // The state value is turned into text and matched against option titles.
                    optionListView.setPreselectedValue(it!!.toString())
                }
            }
        }

        return container
    }

    /**
     * An empty or null label hides the error text, and any other label shows it.
     */
    fun showError(errorLabel: String?) {
        if (::errorView.isInitialized) {
            if (errorLabel.isNullOrEmpty()) {
                errorView.visibility = View.GONE
            } else {
                errorView.visibility = View.VISIBLE
                errorView.text = errorLabel
            }

        }
    }

    /**
     * Plain OptionListData used for static options, with no detail, footer or icon.
     */
    class LowCodeOptions(
        private val title: String,
        private val checked: Boolean = false,
        private val tag: Any? = null,
    ) :
        OptionListData {
        override fun getTitle(): String = title
        override fun isChecked(): Boolean = checked
        override fun getTag(): Any? = tag
        override fun getDetail(): String? = null
        override fun getFooter(): String? = null
    }

    // Interface to be implemented by actual class so we can retrieve preloaded data
    interface OptionListData {
        /**
         * The title sets the first-row text and is also the key that setPreselectedValue matches
         * against.
         */
        fun getTitle(): String?
        fun getDetail(): String?
        fun getFooter(): String?
        fun getIcon(): Pair<String?, Int?>? = null
        fun isChecked(): Boolean
        fun getTag(): Any?
    }

}
