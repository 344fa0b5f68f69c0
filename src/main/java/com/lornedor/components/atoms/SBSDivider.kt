package com.lornedor.components.atoms

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.lornedor.components.R
import com.lornedor.components.SBSComponent
import com.lornedor.components.SBSComponentImp
import com.lornedor.components.theme.DividerConfig

/**
 *
 * A component to display line without content or with text labeled
 * you can change the text and colors
 *
 */
class SBSDivider : ConstraintLayout {

    private var textColor: Int = 0
    var dividerColor: Int = 0
        private set
    private lateinit var component: SBSComponent

    private val dividerText: SBSTextView by lazy {
        findViewById(R.id.q)
    }
    private val line1: View by lazy {
        findViewById(R.id.o)
    }
    private val line2: View by lazy {
        findViewById(R.id.p)
    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // The views used below are looked up lazily, so inflation must run before the colors are
        // applied.
        component = SBSComponentImp(this.resources, context, true)
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.k, this, true)

        // Values from DividerConfig take precedence over the resource defaults.
        dividerColor = DividerConfig.dividerColor ?: resources.getColor(R.color.e, context.theme)
        textColor = DividerConfig.textColor ?: resources.getColor(R.color.a, context.theme)

        setDividerColor(dividerColor)
        setTextColor(textColor)
    }

    /**
     * Set the color of the divider lines
     *
     * @param color the color value
     */
    fun setDividerColor(color: Int) {
        // Both lines always share one color so the divider looks like a single line around the
        // label.
        line1.setBackgroundColor(color)
        line2.setBackgroundColor(color)
    }

    /**
     * Set height of divider
     * @param height height as pixel
     */
    fun setDividerHeight(height: Int) {
        // The existing layout params are changed in place, so this needs the inflated lines and
        // requests a new layout for them.
        line1.layoutParams.height = height
        line2.layoutParams.height = height
        line1.requestLayout()
        line2.requestLayout()
    }

    /**
     * Set the text need to be displayed in
     *
     * @param value the value of text
     */
    fun setText(value: String?) {
        dividerText.setText(value)
    }

    fun setTextColor(color: Int) {
        dividerText.setSBSTextColor(color)
    }

}
