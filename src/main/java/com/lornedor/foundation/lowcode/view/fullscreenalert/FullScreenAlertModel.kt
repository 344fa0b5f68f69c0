/*
 * Builds a full-screen alert element from a design element description. During construction it
 * resolves an ordered list of text values from the element's mappings through the screen's data
 * provider, and localizes fields that have nested content using the label map. createView wraps a
 * FullScreenAlertView in a vertical container, gives it the template props, the mappings and the
 * shared value list, and binds it. For a map provider, a visible map turns the first value into
 * the header logo, and later map data updates rebind the view. Value order matters because the
 * view reads the icon, title and subtitle from positions 0, 1 and 2.
 */
package com.lornedor.foundation.lowcode.view.fullscreenalert

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import com.google.gson.Gson
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementDTO
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementModel
import com.lornedor.foundation.data.network.entity.lowcode.props.FullScreenAlertProps
import com.lornedor.foundation.lowcode.controller.DataProvider
import com.lornedor.foundation.lowcode.controller.FullScreenMapDataProvider
import com.lornedor.foundation.lowcode.controller.LabelMapScreenDataProvider
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.controller.ObjectDataProvider
import com.lornedor.foundation.lowcode.view.ViewModelFactory

class FullScreenAlertModel(
    private val packageName: LowCodeController.PACKAGE,
    private val designElement: SBSDesignElementDTO,
    private val context: Context,
    private val screenDataProvider: ViewModelFactory.ScreenDataProvider
) :
    SBSDesignElementModel {
    /**
     * Parsed once at construction, so later changes to the element's props string are never seen
     * by this model.
     */
    private val props: FullScreenAlertProps = Gson().fromJson(designElement.props, FullScreenAlertProps::class.java)
    /**
     * Stays null until createAlertView runs, so calling refreshViews before createView changes
     * nothing.
     */
    private var alertView: FullScreenAlertView? = null
    /**
     * Filled in init in mapping field order; the alert view receives this same list object, so
     * removals made in createAlertView also change it here.
     */
    private val dataValues: MutableList<String> = mutableListOf()

    init {
        val provider = screenDataProvider as? LabelMapScreenDataProvider
        if (provider != null) {
            val dataProvider = DataProvider(packageName, provider.getDataProvider())
            val labels = provider.getLabels()
            // Only the first mapping is read. A non-null but empty mappings list reads no fields.
            val mappingFields = designElement.mappings?.firstOrNull()?.fields
            mappingFields?.let {
                for (field in it) {
                    // Check if field has nested content and label map is not empty
                    if (field.content != null && !labels.isNullOrEmpty()) {
                        // Look up the labels of the nested content
                        val faultStrings: Array<String?>? = field.content?.map { content ->
                            labels[content.value].let { label -> if (label is LiveData<*>) label.value?.toString() else label?.toString() }
                        }?.toTypedArray()
                        // faultStrings is non-null whenever content is, so the resolved-value
                        // fallback below is taken only if getLocalizedString yields null.
                        val textValue = faultStrings?.let { fault ->
                            LocalizationUtils.getLocalizedString(packageName, field.value, *fault)
                        }
                        // Add the localized value, or the resolved value as a fallback
                        dataValues += textValue ?: dataProvider.resolveValue(field)
                    } else {
                        dataValues += dataProvider.resolveValue(field)
                    }
                }
            }
        }
        // Runs for every provider, so for a label map provider these values are appended after the
        // ones added above.
        screenDataProvider?.let {
            val dataProvider = DataProvider(packageName, (screenDataProvider as? ObjectDataProvider))
            val fullScreenMapScreenDataProvider = screenDataProvider as? FullScreenMapDataProvider
            // The fallback to the first mapping runs when the provider is not a map provider, has
            // no title, or no mapping with fields has a type containing the title ignoring case;
            // for example, the title "north" matches the type "NorthAlert".
            fullScreenMapScreenDataProvider?.getMapTitle()?.let { mapTitle ->
                designElement.mappings?.find {
                    it.type?.contains(mapTitle, true) == true
                }?.fields?.forEach {
                    dataValues += dataProvider.resolveValue(it)
                }
            } ?: designElement.mappings?.firstOrNull()?.fields?.forEach {
                dataValues += dataProvider.resolveValue(it)
            }
        }
    }

    /**
     * Create an instance of the alert view with mappings and data values.
     */
    private fun createAlertView(): FullScreenAlertView? =
        designElement.mappings?.let { mappings ->
            FullScreenAlertView(context, null).apply {
                this@FullScreenAlertModel.alertView = this
                this.itemTemplate = props
                this.mappings = mappings
                this.dataValues = this@FullScreenAlertModel.dataValues
                (screenDataProvider as? FullScreenMapDataProvider)?.let {
                    // With a visible map, the values [logo, icon, title] become the header logo
                    // "logo" plus the list [icon, title], so bindTemplate still finds the icon at
                    // index 0.
                    if (it.isMapVisible) {
                        dataValues.firstOrNull()?.let {
                            headerLogoImageValue = it
                            dataValues.removeAt(0)
                        }
                    }
                }
                this.bindTemplate(this.itemTemplate.iconType)
            }
        }

    /**
     * Updates the alert view with the provided icon type and data values.
     */
    private fun refreshViews(iconType: String?, dataValues: List<String>) {
        // Copies the incoming values; the header logo taken in createAlertView is kept and is not
        // taken again from the new list.
        this.alertView?.dataValues = dataValues.toMutableList()
        this.alertView?.bindTemplate(iconType ?: this.props.iconType)
    }

    /**
     * Override method from [SBSDesignElementModel] interface for creating the view.
     */
    override fun createView(): View =
        LinearLayout(context).apply {
            tag = 1
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
            orientation = LinearLayout.VERTICAL

            // Add alert view to container if mappings are not null.
            if (designElement.mappings != null) {
                // createAlertView returns null only when mappings are null, which this check
                // already excludes.
                addView(createAlertView())
            }
            (context as? LifecycleOwner)?.let { lifecycleOwner ->
                (screenDataProvider as? FullScreenMapDataProvider)?.getMapData()?.observe(
                    lifecycleOwner
                ) { mapData ->
                    val (iconType, dataValues) = mapData ?: return@observe
                    // Refresh view with updated data
                    refreshViews(iconType, dataValues)
                }
            }
        }
}
