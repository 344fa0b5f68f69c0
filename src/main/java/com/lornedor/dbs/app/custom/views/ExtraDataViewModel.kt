/*
 * Builds a panel that lists the screen's detail entries, one row per entry, with the key in bold
 * above its value. Rows are added only when the data provider is also a ScreenDetailsProvider with
 * non-null details; otherwise the panel is empty.
 */
package com.lornedor.dbs.app.custom.views

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.lornedor.components.atoms.SBSPanel
import com.lornedor.components.molecules.SBSRowDetail
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementModel
import com.lornedor.foundation.lowcode.custom.extensibility.ScreenDetailsProvider
import com.lornedor.foundation.lowcode.utility.SBSColorMapper
import com.lornedor.foundation.lowcode.view.ViewModelFactory

class ExtraDataViewModel (
    private val screenDataProvider: ViewModelFactory.ScreenDataProvider,
    private val context: Context
) : SBSDesignElementModel {

    /**
     * Each call builds a new view tree from the details as they are at that moment.
     */
    override fun createView(): View {
        val container = SBSPanel(context, null)
        val layout = LinearLayout(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // The rows stack vertically, and each one fills the width.
            orientation = LinearLayout.VERTICAL

            (screenDataProvider as? ScreenDetailsProvider)?.details?.forEach { (s, any) ->

                val screenDetailsObject = SBSRowDetail(context, null).apply {
                    applyHorizontalPadding()
                    // The entry key becomes the top text, in the headlineBold style.
                    setTextViewAttributes(
                        SBSRowDetail.Accessory.START_TOP_TEXT,
                        SBSRowDetail.TextViewAttributes(s, null, "headlineBold")
                    )
                    // The value is shown through toString(), and a null value gives null text.
                    setTextViewAttributes(
                        SBSRowDetail.Accessory.START_BOTTOM_TEXT,
                        SBSRowDetail.TextViewAttributes(any?.toString(), null, null)
                    )
                    setAccessoryText(SBSRowDetail.Accessory.START_TOP_TEXT)
                    setAccessoryText(SBSRowDetail.Accessory.START_BOTTOM_TEXT)
                    // Each row gets a divider in the "black.black100" colour.
                    setDividerHeight(1)
                    setDividerColor(SBSColorMapper.getColor("black.black100"))
                    layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                }
                // Rows appear in the iteration order of the details.
                addView(screenDetailsObject)
            }
        }

        // The panel wraps the list, and the panel is what is returned.
        container.addView(layout)
        return container
    }

}
