package com.lornedor.components

import android.content.Context
import android.util.TypedValue
import android.view.View
import android.view.ViewTreeObserver

/**
 * The theme values a component draws with: colours (packed ARGB), font resource ids and the display
 * density. SBSComponentImp resolves them from ThemeConfig and the components' colour resources.
 */
interface SBSComponent {
    /**
     * Disabled components draw activeTextColor in textColor.
     */
    fun setEnabled(enable: Boolean)

    val density: Float
    val fontFamily: Int
    val boldFontFamily: Int

    val surfaceColor: Int
    val backgroundColor: Int
    val textColor: Int
    val hintColor: Int
    val secondaryColor: Int
    val onPrimaryColor: Int
    val dividerColor: Int
    val accentColor: Int
    val borderColor: Int
    val activeTextColor: Int
    val errorColor: Int
    val iconColor: Int
    val disabledColor: Int
}

/**
 * The listener removes itself before calling function, so function runs exactly once, on the next
 * global layout.
 */
fun View.runOnNextLayout(function: () -> Unit) {
	viewTreeObserver.addOnGlobalLayoutListener(
		object : ViewTreeObserver.OnGlobalLayoutListener {
			override fun onGlobalLayout() {
				viewTreeObserver.removeOnGlobalLayoutListener(this)
				function()
			}
		},
	)
}

/**
 * The same as view.runOnNextLayout(function).
 */
@JvmName("runOnNextLayoutOf")
fun runOnNextLayout(view: View, function: () -> Unit) = view.runOnNextLayout(function)

/**
 * The same as value.dpToPx(context).
 */
@JvmName("dpToPxOf")
fun dpToPx(value: Int, context: Context): Int = value.dpToPx(context)

/**
 * The result is truncated, not rounded. For example, 10 dp at density 2.75 gives 27 px.
 */
fun Int.dpToPx(context: Context): Int {
	val density = context.resources.displayMetrics
	return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.toFloat(), density).toInt()
}
