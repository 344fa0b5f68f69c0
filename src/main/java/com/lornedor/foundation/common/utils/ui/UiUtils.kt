/*
 * Extension helpers for list paging, view backgrounds, window-inset padding, keyboard handling and
 * clickable text. Several install listeners or defer work with runOnNextLayout, so their effect
 * appears after scrolling, an insets dispatch or the next layout pass rather than at the call.
 */
package com.lornedor.foundation.common.utils.ui

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.provider.Settings
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lornedor.components.atoms.SBSTextView
import com.lornedor.components.dpToPx
import com.lornedor.components.runOnNextLayout
import com.lornedor.components.theme.Radius
import com.lornedor.components.theme.ThemeConfig
import com.lornedor.foundation.R
import com.lornedor.foundation.lowcode.utility.SBSColorMapper
import java.util.Locale

/**
 * The manager is read once at the call, so it must already be a LinearLayoutManager or
 * IllegalStateException is thrown.
 */
fun RecyclerView.addLoadMoreListener(loadMoreItems: () -> Unit, isLoading: () -> Boolean) {
    val layoutManager = (layoutManager as? LinearLayoutManager) ?: throw IllegalStateException("RecyclerView must have a LinearLayoutManager")

    addOnScrollListener(object: RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                val visibleItemCount = layoutManager.childCount
                val totalItemCount = layoutManager.itemCount
                val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()

                // Fires ahead of the end: with 10 children, 50 items and last visible position 40,
                // 10 + 40 ≥ 50 triggers. Position -1 means nothing is shown and is excluded, and
                // isLoading lets the caller block repeat calls.
                if (!isLoading() && visibleItemCount + lastVisibleItemPosition >= totalItemCount && lastVisibleItemPosition >= 0) {
                    loadMoreItems()
                }
            }
        }
    })
}

/**
 * Does not set the view's background; the caller assigns the returned drawable. Stroke, corner
 * radius and the optional divider-colored fill are applied on the next layout, since the radius is
 * resolved from the laid-out view.
 */
fun View.applyBackgroundWithGradientDrawable(radius: Float, isStroke: Boolean, colorId: Int, isFill: Boolean): GradientDrawable {
    val gradientDrawable = GradientDrawable()
    runOnNextLayout {
        val resolvedRadius = Radius.resolveRadius(this, radius).toInt()
        if (isStroke) gradientDrawable.setStroke(1.dpToPx(this.context), colorId) else gradientDrawable.setStroke(0.dpToPx(this.context), colorId)
        gradientDrawable.cornerRadius = resolvedRadius.dpToPx(this.context).toFloat()
        if (isFill) {
            // ThemeConfig.dividerColor, when set, takes precedence over the divider_color
            // resource.
            val background = ThemeConfig.dividerColor ?: this.context.resources.getColor(R.color.divider_color, null)
            gradientDrawable.setColor(ColorStateList.valueOf(background))
        }
    }
    return gradientDrawable
}

/**
 * A rounded background filled with color, set on the view and returned. Inset panels keep the
 * rounded corners; full-width ones are square. An elevated panel casts a 2dp shadow.
 */
fun View.applyRoundedBackground(radius: Float, hasElevation: Boolean, color: Int, isInset: Boolean): GradientDrawable {
    val gradientDrawable = GradientDrawable()
    gradientDrawable.setColor(color)
    background = gradientDrawable
    elevation = if (hasElevation) 2.dpToPx(context).toFloat() else 0f
    // The radius is resolved once the view has its size, since "rounded" (-1) means half its
    // height.
    runOnNextLayout {
        gradientDrawable.cornerRadius = if (isInset) Radius.resolveRadius(this, radius).toInt().dpToPx(context).toFloat() else 0f
    }
    return gradientDrawable
}

fun ViewGroup.applyBottomInsetsPadding() {
    // Replaces any earlier insets listener on this view. Left, top and right padding are kept and
    // only the bottom changes.
    ViewCompat.setOnApplyWindowInsetsListener(this) { v, insets ->
        val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        // Use whichever inset type has the larger bottom inset
        val bottomPadding = maxOf(systemBars.bottom, insets.getInsets(WindowInsetsCompat.Type.ime()).bottom)
        v.setPadding(v.paddingLeft, v.paddingTop, v.paddingRight, bottomPadding)
        // Returned unconsumed so child views still receive the insets.
        insets
    }
}

fun View.applyEdgeToEdgeHeader() {
    // Top padding becomes the status-bar height and the other three sides are forced to 0,
    // discarding padding set elsewhere.
    ViewCompat.setOnApplyWindowInsetsListener(this) { view, insets ->
        this.setPadding(
            0,
            insets.getInsets(WindowInsetsCompat.Type.statusBars()).top,
            0,
            0
        )
        insets
    }
}

fun View.edgeToEdgeSupportForHeader() = applyEdgeToEdgeHeader()

fun needsImeWorkaround(context: Context): Boolean {
    // True only when the default language is "fr" or "ar", the OS is below API 34, and the default
    // keyboard check below passes.
    val needsWorkaround = (Locale.getDefault().language == "fr" || Locale.getDefault().language == "ar")
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE
                && isSamsungInputMethod(context)

    return needsWorkaround
}

private fun isSamsungInputMethod(context: Context): Boolean {
    // The setting holds the chosen keyboard's component name, or null if unset, and is matched by
    // substring on its package prefix.
    val defaultIme = Settings.Secure.getString(context.contentResolver, Settings.Secure.DEFAULT_INPUT_METHOD)
    return defaultIme != null && defaultIme.contains("com.samsung.android")
}

fun SBSTextView.setLinkText(actionKey: String?, onClickListener: () -> Unit) {
    // Works on the text already set, so call this after setting text; a later text change drops
    // these spans.
    val spannable = SpannableString(this.text)

    val linkSpan = object: ClickableSpan() {
        override fun onClick(widget: View) {
            onClickListener()
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            // Keeps the ForegroundColorSpan color but removes the underline that ClickableSpan
            // draws by default.
            ds.isUnderlineText = false
        }
    }
    spannable.setSpan(linkSpan, 0, this.text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    spannable.setSpan(ForegroundColorSpan(SBSColorMapper.getColor(actionKey)), 0, this.text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    this.text = spannable
    // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan.
    this.movementMethod = LinkMovementMethod.getInstance()
}

/**
 * Does nothing if no InputMethodManager is available, and hiding goes through the view's window
 * token, so it needs an attached view.
 */
fun View.toggleSoftInput(show: Boolean) {
    val inputMethodManager = this.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    if (inputMethodManager != null) {
        if (show) {
            inputMethodManager.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
        } else {
            inputMethodManager.hideSoftInputFromWindow(this.windowToken, 0)
        }
    }
}
