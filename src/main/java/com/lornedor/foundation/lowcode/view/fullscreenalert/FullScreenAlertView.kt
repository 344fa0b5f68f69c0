package com.lornedor.foundation.lowcode.view.fullscreenalert

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.lornedor.components.atoms.SBSImageView
import com.lornedor.components.atoms.SBSProgressIndicator
import com.lornedor.components.atoms.SBSTextView
import com.lornedor.components.dpToPx
import com.lornedor.components.theme.ThemeConfig
import com.lornedor.foundation.R
import com.lornedor.foundation.common.utils.ImageUtils
import com.lornedor.foundation.common.utils.UniqueLocatorUtils
import com.lornedor.foundation.common.utils.ui.IconUtils
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSMapping
import com.lornedor.foundation.data.network.entity.lowcode.props.FullScreenAlertProps
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.utility.SBSColorMapper

class FullScreenAlertView(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {
    enum class Type(val typeName: String) {
        ERROR("error"),
        INFO("info"),
        SUCCESS("success"),
        WARNING("warning"),
        LOADING("loading");

        companion object {
            /**
             * Exact, case-sensitive match. Unknown or null names give null, which applyIconStyle
             * styles like INFO.
             */
            fun fromValue(value: String?): Type? = values().find { it.typeName == value }
        }
    }

    init {
        // Children are attached to this layout, so the lazy findViewById lookups below depend on
        // this call.
        View.inflate(context, R.layout.flowcode_full_screen_alert, this)
        layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
    }

    /**
     * All three lateinit properties must be set before bindTemplate, otherwise access throws.
     */
    lateinit var itemTemplate: FullScreenAlertProps
    lateinit var mappings: List<SBSMapping>
    var headerLogoImageValue: String? = null
    lateinit var dataValues: MutableList<String>

    private val headerLogoImage: SBSImageView by lazy {
        findViewById(R.id.y)
    }
    private val logoImage: SBSImageView by lazy {
        findViewById(R.id.N)
    }
    private val progressView: SBSProgressIndicator by lazy {
        findViewById(R.id.a)
    }
    private val circularBackground: FrameLayout by lazy {
        findViewById(R.id.flowcode_alert_circle)
    }
    private val title: SBSTextView by lazy {
        findViewById(R.id.Z)
    }
    private val subtitle: SBSTextView by lazy {
        findViewById(R.id.a0)
    }

    /**
     * Applies the circular background and the tint for the given icon type and sets the icon.
     * @param iconType the string representation of the type
     * @param drawable the instance representation of the icon
     */
    private fun applyIconStyle(iconType: String?, drawable: Drawable?) {
        val iconSize = 120.dpToPx(context)
        val circularShape = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setSize(iconSize, iconSize)
        }

        // LOADING falls into the empty branch, but bindTemplate never calls this method for
        // LOADING.
        when (Type.fromValue(iconType)) {
            Type.SUCCESS -> {
                circularShape.color = ThemeConfig.onSecondaryColor?.let { ColorStateList.valueOf(it) }
                ThemeConfig.onPrimaryColor?.let {
                    logoImage.setTintColor(it)
                }
            }

            Type.ERROR -> {
                circularShape.color = ThemeConfig.warningColor?.let { ColorStateList.valueOf(it) }
                ThemeConfig.successColor?.let {
                    logoImage.setTintColor(it)
                }
            }

            Type.WARNING -> {
                circularShape.color =
                    ThemeConfig.textPrimaryColor?.let { ColorStateList.valueOf(it) }
                ThemeConfig.onSurfaceColor?.let {
                    logoImage.setTintColor(it)
                }
            }

            Type.INFO, null -> {
                circularShape.color = ThemeConfig.shadowColor?.let { ColorStateList.valueOf(it) }
                logoImage.setTintColor(null)
            }

            else -> {}
        }

        // Replaced on every call, so a rebind with a new type fully restyles the circle.
        circularBackground.background = circularShape
        logoImage.setImageDrawable(drawable)
    }

    /**
     * Initialize header logo image view.
     */
    private fun loadHeaderLogo() {
        // Check if label is not null and apply to header logo image.
        headerLogoImageValue?.let { imageLabel ->
            val imageName = ImageUtils.lookupString(imageLabel)
            // The load finishes asynchronously. Any status other than RESOURCE_READY keeps the
            // previous header image.
            LowCodeController.setImageDrawableFromCDN(context, imageName, null, null)
            { drawable, status ->
                if (status == LowCodeController.ImageStatus.RESOURCE_READY) {
                    headerLogoImage.setImageDrawable(drawable)
                }
            }
        }
    }

    /**
     * Function to apply styles and configurations to the views.
     * @param iconType Icon type to configure the view.
     */
    fun bindTemplate(iconType: String?) {
        // Runs on every bind, including refreshes, so the header logo is requested again each
        // time.
        loadHeaderLogo()

        if (Type.fromValue(iconType) == Type.LOADING) {
            progressView.visibility = VISIBLE
            logoImage.visibility = GONE
        } else {
            logoImage.visibility = VISIBLE
            progressView.visibility = GONE

            // First check if the image label maps to a known icon.
            val drawable = IconUtils.getIconDrawable(context, dataValues.first())
            if (drawable != null) {
                applyIconStyle(iconType, drawable)
            } else {
                // Otherwise look up a drawable resource with the same name.
                val drawableId = resources.getIdentifier(dataValues.first(), "drawable", context.packageName)
                if (drawableId != 0) {
                    logoImage.setImageDrawable(context.getDrawable(drawableId))
                }
            }

            // Apply unique locator to the view if provided as the first data value.
            UniqueLocatorUtils.setContentDescription(circularBackground, dataValues.firstOrNull() ?: return)
        }

        // Runs for LOADING too. When row1 is set, at least two values are required, or indexing
        // throws.
        itemTemplate.row1?.let { row ->
            with(title) {
                // Apply alert title text style configurations to title text view.
                text = dataValues[1]
                setStyle(row.typography ?: SBSTextView.SBSTextViewStyle.LARGE_TITLE_BOLD.label)
                setTextAlignment(
                    SBSTextView.SBSTextViewAlignment.fromLabel(row.alignment)
                        ?: SBSTextView.SBSTextViewAlignment.CENTER
                )
                row.color?.let { setTextColor(SBSColorMapper.getColor(it)) }
                visibility = VISIBLE

                // Apply unique locator to the view if provided as the second data value.
                dataValues.getOrNull(1)?.let {
                    UniqueLocatorUtils.setContentDescription(this, it)
                }
            }
        }
        // When row2 is set, at least three values are required, or indexing throws.
        itemTemplate.row2?.let { row ->
            with(subtitle) {
                // Apply alert subTitle text style configurations to subtitle text view.
                text = dataValues[2]
                setStyle(row.typography ?: SBSTextView.SBSTextViewStyle.TITLE_2_REGULAR.label)
                setTextAlignment(
                    SBSTextView.SBSTextViewAlignment.fromLabel(row.alignment)
                        ?: SBSTextView.SBSTextViewAlignment.CENTER
                )
                row.color?.let { setTextColor(SBSColorMapper.getColor(it)) }
                visibility = VISIBLE

                // Apply unique locator to the view if provided as the third data value.
                dataValues.getOrNull(2)?.let {
                    UniqueLocatorUtils.setContentDescription(this, it)
                }
            }
        }
    }
}
