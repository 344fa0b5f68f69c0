/*
 * Builds a vertical footer whose children depend on the mode passed to setFooterViewType: a
 * divider and a manage-all row for a widget, or a divider, a load-more row and a progress
 * indicator for a full screen. Every child starts hidden. The public view fields keep references
 * to the last built children so that updateVisibility and the click handlers can show or hide them
 * later. setFooterViewType must run before updateVisibility, because until then no children or
 * references exist.
 */
package com.lornedor.foundation.lowcode.widget

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.LinearLayout
import com.lornedor.components.atoms.SBSDivider
import com.lornedor.components.atoms.SBSLargeRowSeparateAction
import com.lornedor.components.atoms.SBSProgressIndicator
import com.lornedor.foundation.R
import com.lornedor.foundation.common.utils.UniqueLocatorUtils
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.lowcode.controller.LowCodeController

/**
 * The view can only be built from code with its configs, since it has no inflation constructor, so
 * the lint warning is suppressed.
 */
@SuppressLint("ViewConstructor")
class WidgetFooterView(
    ctx: Context,
    private val packageType: LowCodeController.PACKAGE,
    private val loadMoreConfig: LoadMoreConfig?,
    private val manageAllConfig: ManageAllConfig
) : LinearLayout(ctx) {
    /**
     * While this is null, rebuildViews leaves the footer with no children.
     */
    private var viewType: FooterViewType? = null

    var btnManageAll: View? = null
    var btnLoadMore: View? = null
    var progress: View? = null
    var divider: View? = null

    init {
        this.orientation = VERTICAL
        this.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
    }

    /**
     * Each call throws away the previous children and builds new ones, pointing the view fields at
     * the new instances as it goes.
     */
    private fun rebuildViews() {
        removeAllViews()
        when (this.viewType) {
            FooterViewType.FOR_WIDGET -> {
                getViewDivider()?.let { addView(it) }
                getManageAllButton()?.let { addView(it) }
            }

            FooterViewType.FOR_FULL_SCREEN -> {
                val progress = SBSProgressIndicator(context, null)
                // The footer stays hidden until updateVisibility reports more data
                visibility = View.GONE
                this.progress = progress
                // The order of these calls sets the stacking from top to bottom: divider, then the
                // load-more row, then the progress indicator.
                getViewDivider()?.let { addView(it) }
                getLoadMoreButton()?.let { addView(it) }
                addView(progress)
            }

            else -> {
                removeAllViews()
            }
        }
    }

    private fun getLoadMoreButton(): View? {
        // Without a load-more config no button is added and onLoadMoreClicked is never attached,
        // so the non-null assertion in that handler holds.
        loadMoreConfig ?: return null
        val btn = SBSLargeRowSeparateAction(context)
        btn.setText(LocalizationUtils.getLocalizedString(packageType, loadMoreConfig.text ?: ""))
        btn.setOnClickListener(::onLoadMoreClicked)
        UniqueLocatorUtils.setContentDescription(btn, loadMoreConfig.locator ?: "")
        btn.visibility = View.GONE
        btnLoadMore = btn
        return btn
    }

    private fun getManageAllButton(): View? {
        manageAllConfig ?: return null
        val btn = SBSLargeRowSeparateAction(context).apply {
            setText(
                LocalizationUtils.getLocalizedString(packageType, manageAllConfig.text ?: ""))
            setOnClickListener(::onManageAllClicked)
            UniqueLocatorUtils.setContentDescription(this, manageAllConfig.locator ?: "")
        }.apply {
            visibility = View.GONE
        }
        btnManageAll = btn
        return btn
    }

    private fun getViewDivider(): SBSDivider? {
        val divider = SBSDivider(context, null).apply {
            setDividerHeight(context.resources.getDimensionPixelSize(R.dimen.c))
            visibility = View.GONE
        }
        this@WidgetFooterView.divider = divider
        return divider
    }

    fun setFooterViewType(type: FooterViewType) {
        this.viewType = type
        rebuildViews()
    }

    /**
     * In full-screen mode a null hasMoreData changes nothing, true shows the footer, divider and
     * load-more row with progress hidden, and false hides all of them. In any other mode,
     * including before a type is set, the divider and manage-all row become visible unless
     * isListEmpty is true; a null isListEmpty counts as not empty. The footer's own visibility is
     * changed only in full-screen mode.
     */
    fun updateVisibility(hasMoreData: Boolean?, isListEmpty: Boolean?) {
        if (viewType == FooterViewType.FOR_FULL_SCREEN) {
            if (hasMoreData == false) {
                visibility = View.GONE
                divider?.visibility = View.GONE
                btnLoadMore?.visibility = View.GONE
                progress?.visibility = View.GONE
            }
            if (hasMoreData == true) {
                visibility = View.VISIBLE
                divider?.visibility = View.VISIBLE
                btnLoadMore?.visibility = View.VISIBLE
                progress?.visibility = View.GONE
            }
        } else {
            if (isListEmpty == true) {
                return
            }
            divider?.visibility = View.VISIBLE
            btnManageAll?.visibility = View.VISIBLE
        }
    }

    data class LoadMoreConfig(val text: String?, val locator: String?, val onClickHandler: () -> Unit)

    /**
     * After the handler runs, the button is swapped for the progress indicator, and the next
     * updateVisibility call with a non-null hasMoreData hides the progress again.
     */
    private fun onLoadMoreClicked(view: View) {
        loadMoreConfig!!.onClickHandler()

        progress?.visibility = View.VISIBLE
        btnLoadMore?.visibility = View.GONE
    }

    data class ManageAllConfig(val text: String?, val locator: String?, val onClickHandler: () -> Unit)

    private fun onManageAllClicked(view: View) {
        manageAllConfig.onClickHandler()
    }

    enum class FooterViewType {
        FOR_WIDGET,
        FOR_FULL_SCREEN
    }
}
