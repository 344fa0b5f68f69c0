/*
 * Renders a chat-style message bubble with a header, optional body text, optional attachment rows
 * and, for left-aligned messages, a profile image, placed toward the start or end of the row. The
 * constructor inflates the layout, reads alignment, header and content from XML attributes and
 * applies them. setMessageConfig later replaces these values with a MessageConfig. Alignment is
 * applied last there, because it decides profile image visibility and the bubble's side margins,
 * and it flips start and end sides under a right-to-left default locale.
 */
package com.lornedor.components.molecules

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import com.lornedor.components.R
import com.lornedor.components.atoms.SBSImageView
import com.lornedor.components.atoms.SBSTextView
import java.util.Locale

class SBSMessage: LinearLayout {
    /**
     * Side of the row the bubble sits on; LEFT also shows the profile image and adds header
     * spacing in setMessageConfig.
     */
    enum class Aligment {
        LEFT,
        RIGHT
    }

    /**
     * One attachment row: title and details text, an optional drawable resource name shown as the
     * end image, and an optional action run when the row is tapped.
     */
    class AttachmentConfig(val titleConfig: TextAccessory, val detailsConfig: TextAccessory, val icon: String?, val clickAction: (() -> Unit)?)

    /**
     * Profile image source: imageDrawable takes precedence over icon, a drawable resource name;
     * tintColor is applied whenever it is set.
     */
    class StartIconAccessory(val imageDrawable: Drawable? = null, val icon: String? = null, val tintColor: Int? = null, private val iconSize: Int = R.dimen.f)

    /**
     * Text with optional style name, color and accessibility identifier; null fields fall back to
     * the defaults chosen in setHeader, setContent and setAttachments.
     */
    class TextAccessory(val text: String, val textStyle: String? = null, val textColor: Int? = null, val identifier: String? = null)

    /**
     * These views are resolved on first access, which the constructor delays until after it has
     * inflated the layout into this view.
     */
    private val rootLayout by lazy { findViewById<LinearLayout>(R.id.g0) }
    private val box by lazy { findViewById<CardView>(R.id.m) }
    private val contentLayout by lazy { findViewById<LinearLayout>(R.id.T)}
    private val attachmentLayout by lazy { findViewById<LinearLayout>(R.id.S)}
    private val profileImage by lazy { findViewById<SBSImageView>(R.id.L) }
    private val contentTv by lazy { findViewById<SBSTextView>(R.id.f1) }
    private val headerTv by lazy { findViewById<SBSTextView>(R.id.i1) }
    private val wrapper by lazy { findViewById<FrameLayout>(R.id.v) }

    class MessageConfig(
        val aligment: Aligment,
        val header: TextAccessory,
        val content: TextAccessory?,
        val attachments: List<AttachmentConfig>?,
        val profileIcon: StartIconAccessory?
    )

    @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
    ) : super(context, attrs, defStyleAttr) {
        /**
         * Inflation must come before attribute handling, because the setters below reach the
         * lazily found child views.
         */
        LayoutInflater.from(context).inflate(R.layout.r, this, true)

        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.SBSMessage)

        try {
            // A value of 0, which is also the default when the attribute is unset, selects RIGHT;
            // any other value selects LEFT.
            val aligment = typedArray.getInt(R.styleable.SBSMessage_messageAlignment,0)
            val header = typedArray.getString(R.styleable.SBSMessage_messageHeader)
            val content = typedArray.getString(R.styleable.SBSMessage_messageContent)

            setupMessageAlignment(if (aligment == 0) Aligment.RIGHT else Aligment.LEFT)
            // Missing attributes become empty strings, so the content view stays visible with
            // empty text instead of being hidden.
            setContent(TextAccessory(content ?: ""))
            setHeader(TextAccessory(header ?: ""))
        } finally {
            // Recycling in finally releases the typed array even if one of the setters throws.
            typedArray.recycle()
        }
    }

    private fun setAttachments(attachments: List<AttachmentConfig>?) {
        // A null or empty list only hides the container; rows added by an earlier call stay in it,
        // hidden.
        if (attachments.isNullOrEmpty())  {
            attachmentLayout.visibility = View.GONE
            return
        }

        try {
            // Clears rows from an earlier call so that repeated configs do not stack duplicates.
            attachmentLayout.removeAllViews()
        } catch (exec: Exception) {
            exec.printStackTrace()
        }

        attachmentLayout.visibility = View.VISIBLE
        attachmentLayout.gravity = Gravity.CENTER_HORIZONTAL
        val screenWidth = resources.displayMetrics.widthPixels
        val padding = rootLayout.paddingLeft + rootLayout.paddingRight
        val margins = (rootLayout.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
            it.leftMargin + it.rightMargin
        } ?: 0
        // Example: a 1080 px screen with 32 px root padding and no margins gives 1048 px available
        // and a 786 px attachment column.
        val availableWidth = screenWidth - padding - margins
        // Attachments take three quarters of the width left by the root padding and margins
        val attachmentWidth = (availableWidth * 0.75).toInt()
        val layoutParams = attachmentLayout.layoutParams
        layoutParams.width = attachmentWidth
        attachmentLayout.layoutParams = layoutParams

        // Each row is inflated against this view for its layout params but not attached, then
        // added to attachmentLayout in list order.
        attachments.forEach { config ->
            val attachmentView = LayoutInflater.from(context).inflate(R.layout.a, this, false)

            val sbsRowDetail = attachmentView.findViewById<SBSRowDetail>(R.id.a)

            // The title defaults to calloutBold and the details to subheadRegular when no style is
            // given.
            sbsRowDetail.setTextViewAttributes(SBSRowDetail.Accessory.START_TOP_TEXT, SBSRowDetail.TextViewAttributes(config.titleConfig.text, config.titleConfig.textColor, config.titleConfig.textStyle ?: "calloutBold"))
            sbsRowDetail.setTextViewAttributes(SBSRowDetail.Accessory.START_BOTTOM_TEXT, SBSRowDetail.TextViewAttributes(config.detailsConfig.text, config.detailsConfig.textColor, config.detailsConfig.textStyle ?: "subheadRegular"))
            // getIdentifier returns 0 for an unknown name, and a null icon also maps to 0; the
            // takeIf below skips the end image in both cases.
            val iconID = config.icon?.let { sbsRowDetail.resources.getIdentifier(it, "drawable", sbsRowDetail.context.packageName) } ?: 0
            iconID.takeIf { it != 0 }?.let { ContextCompat.getDrawable(sbsRowDetail.context, it) }?.also { drawable ->
                sbsRowDetail.setAccessoryImage(SBSRowDetail.Accessory.END_IMAGE,drawable)
            }
            sbsRowDetail.setAccessoryText(SBSRowDetail.Accessory.START_TOP_TEXT)
            sbsRowDetail.setAccessoryText(SBSRowDetail.Accessory.START_BOTTOM_TEXT)

            // Add to layout
            attachmentLayout.addView(attachmentView)
            // The listener covers the whole inflated row and forwards the config so that its own
            // clickAction runs.
            attachmentView.setOnClickListener {
                onAttachmentClicked(config, it)
            }
            
        }
    }
    /**
     * A null accessory leaves the image and tint the view already has.
     */
    private fun setIconConfig(profileIcon: StartIconAccessory?) {
        if (profileIcon != null) {
            if (profileIcon.imageDrawable != null) {
                profileImage.setImageDrawable(profileIcon.imageDrawable)
            } else if (profileIcon.icon != null) {
                val iconResID = resources.getIdentifier(profileIcon.icon, "drawable", context.packageName)
                profileImage.setImageResource(iconResID)
            }

            if(profileIcon.tintColor != null) {
                profileImage.setTintColor(profileIcon.tintColor)
            }
        }
    }

    private fun setupMessageAlignment(aligment: Aligment) {
        // Direction comes from the default locale, not from this view's resolved layout direction.
        val isRTL = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL
        rootLayout.gravity = if (aligment == Aligment.RIGHT) Gravity.END else Gravity.START
        contentLayout.gravity = if (aligment == Aligment.RIGHT) Gravity.END else Gravity.START
        contentTv.gravity = if (aligment == Aligment.RIGHT) Gravity.END else Gravity.START
        headerTv.textAlignment = if (aligment == Aligment.RIGHT) View.TEXT_ALIGNMENT_TEXT_END else View.TEXT_ALIGNMENT_TEXT_START
        // The body text is set to start alignment and start gravity whatever the alignment, so
        // only the header text follows the chosen side.
        contentTv.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
        contentTv.gravity = Gravity.START
        // The profile image is shown only for LEFT and removed from layout for RIGHT.
        profileImage.visibility = if (aligment == Aligment.LEFT) View.VISIBLE else View.GONE

        val spacing = context.resources.getDimensionPixelSize(R.dimen.n)
        // The cast is unchecked, so box's parent must supply margin layout params.
        val params = box.layoutParams as ViewGroup.MarginLayoutParams

        // Spacing goes on the side away from the anchor and the other sides copy the root's
        // margins. Example: with spacing 16 and root margins of 8 each, RIGHT gives 16, 8, 8, 8
        // left-to-right and 8, 8, 16, 8 right-to-left.
        if (aligment == Aligment.RIGHT) {
            val left = if (isRTL) {
                (rootLayout.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0
            } else {
                spacing
            }
            val top = (rootLayout.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0

            val right = if (isRTL) {
                spacing
            } else {
                (rootLayout.layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0
            }

            val bottom = (rootLayout.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0

            params.setMargins(left, top, right, bottom)
        } else {
            val left = if (isRTL) {
                spacing
            } else {
                (rootLayout.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0
            }
            val top = (rootLayout.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
            val right = if (isRTL) {
                (rootLayout.layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0
            } else {
                spacing
            }
            val bottom = (rootLayout.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0

            params.setMargins(left, top, right, bottom)
        }

        // Reassigning the params makes the new margins take effect.
        box.layoutParams = params
    }

    fun setContent(content: TextAccessory?) {
        // A null content hides the body text view.
        if (content == null) {
            contentTv.visibility = View.GONE
            return
        }
        contentTv.text = content.text

        content.textColor?.let { color ->
            contentTv.setSBSTextColor(color)
        }
        content.identifier?.let { identifier ->
            contentTv.setAccessibilityIdentifier(identifier)
        }

        // Without a style, the body text uses bodyRegular.
        content.textStyle?.let {
            contentTv.setStyle(it)
        } ?: contentTv.setStyle("bodyRegular")

        // The wrapper is pinned to the start of its LinearLayout parent each time content is set.
        val frameLayout = wrapper.layoutParams as? LinearLayout.LayoutParams
        frameLayout?.gravity = Gravity.START

        wrapper.layoutParams = frameLayout
    }

    fun setHeader(header: TextAccessory?) {
        // A null header clears the header text and still applies the default color and style.
        headerTv.text = header?.text
        // Without a header color, R.color.e is passed to setSBSTextColor.
        val textColor = header?.textColor ?: R.color.e
        headerTv.setSBSTextColor(textColor)
        header?.identifier?.let {
            headerTv.setAccessibilityIdentifier(it)
        }
        header?.textStyle?.let {
            headerTv.setStyle(it)
        } ?: headerTv.setStyle("subheadRegular")
    }

    /**
     * The order matters. Text and attachments come first, then for LEFT the header margin and
     * profile image, and alignment last so that it sets image visibility and box margins.
     */
    fun setMessageConfig(messageConfig: MessageConfig) {
        setHeader(messageConfig.header)
        setContent(messageConfig.content)
        setAttachments(messageConfig.attachments)

        if(messageConfig.aligment == Aligment.LEFT) {
            // For LEFT, the header gets spacing on its start side: the left margin in
            // left-to-right locales and the right margin in right-to-left ones, and the other
            // sides keep their margins.
            val spacing = context.resources.getDimensionPixelSize(R.dimen.n)
            val params = headerTv.layoutParams as ViewGroup.MarginLayoutParams
            val isRTL = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL

            val left = if (isRTL) {
                (headerTv.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0
            } else {
                spacing
            }
            val top = (headerTv.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
            val right = if (isRTL) {
                spacing
            } else {
                (headerTv.layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0
            }
            val bottom = (headerTv.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0

            params.setMargins(left, top, right, bottom)
            headerTv.layoutParams = params
            setIconConfig(messageConfig.profileIcon)
        }
        setupMessageAlignment(messageConfig.aligment)
    }
    companion object {
        /**
         * Does nothing when the attachment has no clickAction.
         */
        private fun onAttachmentClicked(attachment: AttachmentConfig, view: View) {
            attachment.clickAction?.invoke()
        }
    }
}
