/*
 * A ConstraintLayout that builds, during construction, a single vertical RecyclerView of
 * information panels and adds it as a child. Rows come from one call to dataProvider.getPanels(),
 * with null treated as an empty list. The list gets a GradientDrawable background. Its corner
 * radius is derived from PanelConfig.cornerRadius and this view's 8 dp value, and its fill is the
 * theme's status bar color or white.
 */
package com.lornedor.foundation.lowcode.view.informationpanel

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lornedor.components.dpToPx
import com.lornedor.components.theme.PanelConfig
import com.lornedor.components.theme.Radius
import com.lornedor.components.theme.ThemeConfig
import com.lornedor.foundation.R
import com.lornedor.foundation.common.utils.UniqueLocatorUtils
import com.lornedor.foundation.data.network.entity.lowcode.props.InformationPanelListProps
import com.lornedor.foundation.lowcode.controller.InfoPanelListDataProvider

class InformationPanelListView(
    private val context: Context,
    private val props: InformationPanelListProps,
    private val dataProvider: InfoPanelListDataProvider
) : ConstraintLayout(context) {

    /**
     * Declared above the init block so it is already set when initView reads it; declared below,
     * it would still be 0 there.
     */
    private val cornerRadius: Float = 8.0F

    init {
        initView()
    }

    private fun initView() {
        getRecyclerView().also { view ->
            val background = GradientDrawable().apply {
                // The radius from PanelConfig.cornerRadius is truncated to an int and then converted from
                // dp to px. For example, 8 dp at density 2 gives 16 px.
                cornerRadius = Radius.resolveRadius(
                    view, Radius.parseRadius(PanelConfig.cornerRadius, this@InformationPanelListView.cornerRadius)
                ).toInt().dpToPx(view.context).toFloat()
                // A null status bar color falls back to white.
                color = ColorStateList.valueOf(ThemeConfig.statusBarColor ?: Color.WHITE)
            }
            view.setBackground(background)

            addView(view)
        }
    }

    private fun getRecyclerView(): RecyclerView {
        return RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context)
            // The provider is queried only here, so the adapter keeps the list it got when the
            // view was built.
            adapter = InfoPanelListAdapter(dataProvider.getPanels() ?: ArrayList())
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
            UniqueLocatorUtils.setContentDescriptionFromResource(this, R.string.L)
        }
    }
}
