/*
 * Shows a bottom sheet dialog whose layout holds a drag handle, an optional title, an optional
 * right-hand button and a content view supplied by the caller. Callers set the title and button
 * attributes and then call showWithContent. These values only sit in fields until onViewCreated
 * binds them, adds the content view to the bottom layout and styles the backgrounds from
 * BottomSheetConfig, with colour resources as fallbacks. onCreateDialog adds a show listener that
 * makes the Material sheet container transparent, so the rounded background drawn on the layout
 * shows through. onDestroyView removes the content view again, because a view that still has a
 * parent cannot be added to a new layout.
 */
package com.lornedor.components.atoms

import android.app.Dialog
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.fragment.app.FragmentManager

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lornedor.components.R
import com.lornedor.components.theme.BottomSheetConfig
import com.lornedor.components.theme.Radius

class SBSBottomSheetFragment: BottomSheetDialogFragment() {

    /**
     * Only rightActionText is required. The style defaults to TERTIARY and padding is removed by
     * default; without a listener, no click handler is set.
     */
    data class RightButtonAttrs(
        val rightActionText: String,
        val rightActionStyle: SBSButton.ButtonStyle = SBSButton.ButtonStyle.TERTIARY,
        val gravity: Int = 8388629,
        val removePAdding: Boolean = true,
        val listener: View.OnClickListener? = null
    )

    private lateinit var handleView: View
    private lateinit var bottomSheetLayout: LinearLayout
    private lateinit var bottomSheetBottomLayout: LinearLayout
    private var contentView: View? = null
    private var rightButtonAttrs: RightButtonAttrs? = null
    private var title: String? = null
    /**
     * These drawables are created once per fragment and are reconfigured each time applyColors
     * runs.
     */
    private val bottomSheetBackground = GradientDrawable()
    private val handleBackground = GradientDrawable()
    /**
     * This is the default corner radius, used when the config supplies none.
     */
    private val cornerRadius = 16f
    private var titleStyle = SBSTextView.SBSTextViewStyle.TITLE_2_BOLD

    private fun onDialogShow(fragment: SBSBottomSheetFragment, di: DialogInterface) {
        fragment.clearSheetBackground(di)
    }

    private fun bindRightButton(view: View) {
        val rightButtonAttrs = this.rightButtonAttrs
        // Without attrs nothing is bound, so the button keeps whatever visibility the layout gives
        // it.
        rightButtonAttrs?.let {
            val rightButton = view.findViewById<SBSButton>(R.id.e)
            rightButton.visibility = View.VISIBLE
            rightButton.setButtonStyle(rightButtonAttrs.rightActionStyle)
            rightButton.text = rightButtonAttrs.rightActionText
            rightButton.setButtonTextGravity(rightButtonAttrs.gravity)

            if (rightButtonAttrs.removePAdding) {
                rightButton.removePadding()
            }

            rightButtonAttrs.listener?.let {
                rightButton.setOnClickListener(rightButtonAttrs.listener)
            }
        }
    }

    private fun bindTitle(view: View) {
        // The title view is only shown and filled when a title was set; its text also serves as
        // the content description.
        title?.let {
            val titleView = view.findViewById<SBSTextView>(R.id.m1)
            titleView.visibility = View.VISIBLE
            titleView.text = it
            titleView.contentDescription = it
            titleView.setStyle(titleStyle.label)
        }
    }

    private fun applyColors() {
        // The radius is converted from dp to pixels; for example, 16dp at a display density of 2.0
        // gives 32px.
        val radius = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            Radius.parseRadius(BottomSheetConfig.cornerRadius, cornerRadius),
            resources.displayMetrics)
        // cornerRadii holds x/y pairs clockwise from the top-left, so only the two top corners are
        // rounded and the bottom edge stays square.
        bottomSheetBackground.cornerRadii = floatArrayOf(radius, radius, radius, radius, 0f, 0f, 0f, 0f)
        // If the fragment has no context, null is passed and no colour is applied.
        bottomSheetBackground.setColor(context?.let { ctx -> ColorStateList.valueOf(BottomSheetConfig.backgroundColor ?: ctx.getColor(R.color.t)) })
        bottomSheetLayout.background = bottomSheetBackground

        // The handle radius is used directly as pixels with no dp conversion; with no config value
        // it is 16px.
        handleBackground.cornerRadius = BottomSheetConfig.handleCornerRadius?.toFloat() ?: cornerRadius
        handleBackground.setColor(context?.let { ctx -> ColorStateList.valueOf(BottomSheetConfig.handleColor ?: ctx.getColor(R.color.j)) })
        handleView.background = handleBackground

        // The bottom layout is tinted rather than given a drawable, using the same colour as the
        // sheet.
        bottomSheetBottomLayout.backgroundTintList = context?.let { ctx -> ColorStateList.valueOf(BottomSheetConfig.backgroundColor ?: ctx.getColor(R.color.t)) }
    }

    private fun clearSheetBackground(dialogInterface: DialogInterface?) {
        // The cast holds because onCreateDialog returns a BottomSheetDialog; if the Material
        // container view is not found, nothing changes.
        val dialog = dialogInterface as BottomSheetDialog
        val bottomSheet = dialog.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
        bottomSheet ?: return

        bottomSheet.setBackgroundColor(Color.TRANSPARENT)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        // The listener fires each time the dialog is shown, when the sheet container exists.
        dialog.setOnShowListener { onDialogShow(this, it) }
        return dialog
    }

    /**
     * This must be called before the view is created; bindTitle runs only in onViewCreated, so
     * later calls do not update a sheet that is already shown.
     */
    fun setTitle(title: String, style: SBSTextView.SBSTextViewStyle = SBSTextView.SBSTextViewStyle.TITLE_2_BOLD) {
        this.title = title
        this.titleStyle = style
    }

    fun setRightButtonAttrs(attrs: RightButtonAttrs) {
        rightButtonAttrs = attrs
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.g, container, false)
    }

    /**
     * contentView is stored before show because show commits the fragment transaction later, and
     * onViewCreated reads the field then.
     */
    fun showWithContent(contentView: View, manager: FragmentManager, tag: String?) {
        this.contentView = contentView
        show(manager, tag)
    }

    override fun onDestroyView() {
        contentView?.let {
            bottomSheetBottomLayout.removeView(it)
        }
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The lateinit fields must be assigned here before applyColors runs, since reading them
        // unassigned would throw.
        handleView = view.findViewById(R.id.w)
        bottomSheetLayout = view.findViewById(R.id.c)
        bottomSheetBottomLayout = view.findViewById(R.id.b)

        bindTitle(view)
        bindRightButton(view)

        contentView?.let {
            bottomSheetBottomLayout.addView(it)
        }

        applyColors()
    }
}
