package com.lornedor.components.molecules

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.DialogFragment
import com.lornedor.components.R
import com.lornedor.components.atoms.SBSHeader
import com.lornedor.components.atoms.SBSHeader.HeaderStyle
import com.lornedor.components.atoms.SBSImageView
import com.lornedor.components.theme.FullScreenOverlayConfig
import java.util.Locale

/**
 * Build instances through create(). overlayGuard and onViewAttached are set there, and
 * onCreateView reads overlayGuard before any view is bound. A system-recreated instance gets an
 * empty overlayGuard.
 */
class SBSFullScreenOverlay : DialogFragment(R.layout.m) {

    private lateinit var header: SBSHeader
    private lateinit var rootLayout: ConstraintLayout
    private var insetLayout: ViewGroup? = null
    private lateinit var progress: View

    private var actionItem: MenuItem? = null

    private lateinit var overlayGuard: ConstraintLayout
    private lateinit var mainLayout: LinearLayout
    private lateinit var bottomLayout: LinearLayout

    private var onViewAttached: ((SBSFullScreenOverlay) -> Unit)? = null

    companion object {
        /**
         * overlayGuard receives every child of the inflated layout. onViewAttached runs once the
         * views are bound, so that is where callers should fill the overlay.
         */
        fun create(overlayGuard: ConstraintLayout, onViewAttached: (SBSFullScreenOverlay) -> Unit): SBSFullScreenOverlay {
            return SBSFullScreenOverlay().apply {
                this.overlayGuard = overlayGuard
                this.onViewAttached = onViewAttached
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        // Request a window without the title
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    // add a new view at the bottom of the full screen overlay
    fun addBottomView(view: View?) {
        // A null view is ignored.
        view?.let {
            bottomLayout.addView(it)
        }
    }

    // add a new view at the top of the main section of the full screen overlay
    fun addTopView(view: View?) {
        view?.let { mainLayout.addView(it, 0) }
    }

    // add a new view on the main section of the full screen overlay
    fun addMainView(view: View?, layoutParams: LinearLayout.LayoutParams? = null) {
        view?.let {
            // The given params replace the view's own layout params. Without them, the view keeps
            // whatever it already has.
            layoutParams?.let { params ->
                view.layoutParams = params
            }
            mainLayout.addView(it)
        }
    }
    
    private fun setupHeaderInsets() {
        // pad the header below the status bar
        ViewCompat.setOnApplyWindowInsetsListener(header) { view, insets ->
            applyTopInset(view, insets)
        }
    }

    private fun applyTopInset(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val systemBars = insets.getInsets(WindowInsetsCompat.Type.statusBars())
        // This overwrites left, right and bottom padding with 0, leaving only the status bar
        // height at the top.
        view.setPadding(0, systemBars.top, 0, 0)
        // The insets are returned unconsumed, so child views still receive them.
        return insets
    }

    private fun setupBottomInsets() {
        insetLayout?.let { il ->
            ViewCompat.setOnApplyWindowInsetsListener(il) { view, insets ->
                applyBottomInset(view, insets)
            }
        }
    }

    private fun applyBottomInset(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        // Only the bottom padding is replaced. For example, a 48px navigation bar gives bottom
        // padding 48 and keeps the other sides.
        view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, systemBars.bottom)
        return insets
    }

    // expose the navigation click listener to the outside
    fun setNavigationClickListener(listener: View.OnClickListener?) {
        header.setNavigationOnClickListener(listener)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.m, container, false)
        rootLayout = root.findViewById(R.id.W)
        //Adding the overlayGuard to the dialog view without adding a new layer.
        if (!::overlayGuard.isInitialized) {
            overlayGuard = ConstraintLayout(inflater.context)
        }
        overlayGuard.layoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.MATCH_PARENT
        )

        // Views left from an earlier showing of this instance are dropped first.
        overlayGuard.removeAllViews()
        //Moving all children from rootLayout to overlayGuard
        while (rootLayout.childCount > 0) {
            // Always take index 0, because each removal shifts the remaining children down. This
            // keeps the original child order.
            val child = rootLayout.getChildAt(0)
            rootLayout.removeViewAt(0)
            // ViewGroup.addView throws if the child already has a parent, so overlayGuard must be
            // detached when a view is created.
            overlayGuard.addView(child)
        }

        //Add the result to the root layout
        (overlayGuard.parent as? ViewGroup)?.removeView(overlayGuard)
        (root as? ViewGroup)?.addView(overlayGuard)

        return root
    }

    // set the main title text
    fun setTitle(title: String) {
        header.setTitleText(title)
    }

    // set the title content description for Accessibility
    fun setTitleContentDescription(contentDesVal: String) {
        header.setTitleContentDescription(contentDesVal)
    }

    // add an item to the right section of the header
    fun addToolbarItem(
        type: String,
        itemText: String?,
        identifier: String,
        defaultResID: Int,
        actionCallback: (String) -> Unit,
        icon: Drawable? = null
    ) {
        val menu = header.toolbarMenu

        // Locale.ROOT makes "IMAGE" match "image" on any device locale.
        when (type.lowercase(Locale.ROOT)) {
            "image" -> {
                // An image item without an icon adds nothing and clears actionItem, so
                // setActionItemVisible then does nothing.
                if (icon != null) {
                    val menuItem = menu.add(
                        Menu.NONE,
                        defaultResID, Menu.NONE, ""
                    )
                    // actionItem tracks only the most recently added item.
                    actionItem = menuItem

                    // With no context, the item is added without an action view, so the click
                    // listener below is never attached.
                    context?.let { ctx ->
                        val imageView = SBSImageView(ctx, null)
                        imageView.setImageDrawable(icon)
                        imageView.layoutDirection = View.LAYOUT_DIRECTION_LOCALE
                        // Values are in pixels. 20 is the end padding in both LTR and RTL layouts.
                        imageView.setPaddingRelative(imageView.paddingStart, imageView.paddingTop, 20, imageView.paddingBottom)
                        menuItem.actionView = imageView
                    }
                    header.tintDrawable(icon, HeaderStyle.WHITE)
                    menuItem.actionView?.setOnClickListener {
                        actionCallback(identifier)
                    }
                    menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
                    menuItem.contentDescription = identifier
                } else {
                    actionItem = null
                }
            }
            else -> {
                val menuItem = menu.add(Menu.NONE, defaultResID, Menu.NONE, "")
                actionItem = menuItem
                if (itemText != null) {
                    header.setMenuItemTitle(header.toolbarMenu, defaultResID, itemText)
                    menuItem.contentDescription = itemText
                }
                menuItem.actionView?.setOnClickListener {
                    actionCallback(identifier)
                }
                menuItem.setOnMenuItemClickListener {
                    actionCallback(identifier)
                    true
                }
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
            }
        }
    }

    fun setActionItemVisible(visibility: Boolean){
        // This affects only the last item added by addToolbarItem.
        actionItem?.let {
            it.isVisible = visibility
        }
    }

    // set the content description for the navigation icon
    fun setNavIconContentDescription(contentDesVal: String) {
        header.setNavIconContentDescription(contentDesVal)
    }

    // set the icon displayed on the left in the header
    fun setNavigationIcon(icon: String) {
        header.setNavigationIconByString(icon)
    }

    // show the progress view or hide it
    fun setProgressVisible(isProgress: Boolean) {
        progress.visibility = if (isProgress) View.VISIBLE else View.GONE
    }

    // set the padding on the bottom section of the full screen overlay
    fun setBottomPadding(start: Int, end: Int) {
        // Values are in pixels. Top and bottom padding are kept, including any bottom inset.
        bottomLayout.setPaddingRelative(start, bottomLayout.paddingTop, end, bottomLayout.paddingBottom)
    }

    // set the padding on the middle section of the full screen overlay
    fun setMainPadding(start: Int, end: Int) {
        mainLayout.setPaddingRelative(start, mainLayout.paddingTop, end, mainLayout.paddingBottom)
    }

    override fun onResume() {
        super.onResume()
        val dialog = dialog
        // Applied on every resume once the dialog window exists, so the dialog fills the screen on
        // a white background.
        dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.WHITE))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Reference the views & setup properties
        mainLayout = view.findViewById(R.id.X)
        bottomLayout = view.findViewById(R.id.d)
        progress = view.findViewById(R.id.b0)
        insetLayout = view.findViewById(R.id.d0)
        val header = view.findViewById<SBSHeader>(R.id.x)
        header.setHeaderStyle(HeaderStyle.WHITE)
        header.setNavigationIconByString("ic_close")
        header.setTitleText("")
        header.setNavigationOnClickListener { onNavigationClicked() }
        // Both config values are optional. When either is null, the header keeps its WHITE style
        // colour.
        FullScreenOverlayConfig.titleColor?.let { header.setSBSTitleColor(it.toInt()) }
        FullScreenOverlayConfig.navigationIconColor?.let { header.setNavigationIconColor(it.toInt()) }
        this.header = header

        // This acts on the dialog window, not the activity's. The inset listeners below then pad
        // the header top and the inset layout bottom.
        dialog?.window?.let { WindowCompat.setDecorFitsSystemWindows(it, false) }
        setupBottomInsets()
        setupHeaderInsets()
        // Runs last, after header, mainLayout, bottomLayout and progress are bound. Calling the
        // public setters before this point throws UninitializedPropertyAccessException.
        onViewAttached?.invoke(this)

    }

    // handle the navigation click
    private fun onNavigationClicked() = dismiss()
}
