package com.lornedor.dbs.app.custom.accountcarousel

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.viewpager2.widget.ViewPager2
import com.anbesabank.anbesaplus.R
import com.lornedor.banking.core.banking.accounts.api.networkentities.Account
import com.lornedor.banking.core.banking.accounts.internal.AccountExtensions
import com.lornedor.banking.core.banking.accounts.internal.AccountExtensions.parseAccountState
import com.lornedor.banking.core.banking.accounts.internal.AccountExtensions.parseSituations
import com.lornedor.components.theme.ThemeConfig
import java.lang.ref.WeakReference
import java.util.WeakHashMap

/**
 * The account states and situations of the banking module, under the names the app uses.
 */
typealias AccountStateType = AccountExtensions.AccountStateType
typealias SituationsType = AccountExtensions.SituationsType

// The pager holds its own callback, so the value is weak too and keeps no pager or screen alive.
private val dotCallbacks = WeakHashMap<ViewPager2, WeakReference<ViewPager2.OnPageChangeCallback>>()

/**
 * Null when the account's state matches no known state.
 */
fun toStateType(account: Account): AccountStateType? = account.parseAccountState()

fun toSituationTypes(account: Account): List<SituationsType> = account.parseSituations()

/**
 * The three text rows of an account card, resolved from the element's first mapping.
 */
class Rows(
    var row1: String? = null,
    var row2: String? = null,
    var row3: String? = null
)

/**
 * Fills [dotLayout] with one dot per page and keeps the dot of the current page highlighted. Any
 * dots already in the layout are replaced, so calling this again after the page count changed is
 * safe.
 */
fun bindDotIndicator(context: Context, viewPager: ViewPager2, dotLayout: LinearLayout, count: Int) {
    dotLayout.removeAllViews()
    dotCallbacks.remove(viewPager)?.get()?.let { viewPager.unregisterOnPageChangeCallback(it) }
    if (count <= 1) {
        // A single page needs no indicator.
        return
    }
    val density = context.resources.displayMetrics.density
    val size = (8 * density).toInt()
    val margin = (4 * density).toInt()
    val dots = List(count) {
        View(context).apply {
            layoutParams = LinearLayout.LayoutParams(size, size).apply {
                setMargins(margin, 0, margin, 0)
            }
            background = GradientDrawable().apply { shape = GradientDrawable.OVAL }
            dotLayout.addView(this)
        }
    }
    val activeColor = ThemeConfig.primaryColor ?: ContextCompat.getColor(context, R.color.blue)
    val inactiveColor = ContextCompat.getColor(context, R.color.gray)

    fun select(position: Int) {
        dots.forEachIndexed { index, dot ->
            (dot.background as GradientDrawable).setColor(if (index == position) activeColor else inactiveColor)
        }
    }
    select(viewPager.currentItem.coerceIn(0, count - 1))
    viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            // A later bind for the same pager replaces the dots and removes this callback.
            if (position in 0 until count) select(position)
        }
    }.also { dotCallbacks[viewPager] = WeakReference(it) })
}
