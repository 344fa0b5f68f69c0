/*
 * A MaterialTextView that applies a named typography style, keeps a text colour that survives
 * disabling, sets alignment through gravity, and hides itself when given blank text. At
 * construction, init reads the styleName attribute and builds the SBSComponentImp that supplies
 * density and colours. It then passes the name to setStyle, which maps it to one private per-style
 * method. Each of these reads a dimension resource, sets the size, and picks a regular or bold
 * font through setFont and applyFont. setStyle and setEnabled read component, so initAttributes
 * assigns it before calling setStyle.
 */
package com.lornedor.components.atoms

import android.content.Context
import android.text.SpannableString
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import androidx.core.content.res.ResourcesCompat
import com.google.android.material.textview.MaterialTextView
import com.lornedor.components.R
import com.lornedor.components.SBSAccessibleComponent
import com.lornedor.components.SBSComponent
import com.lornedor.components.SBSComponentImp
import com.lornedor.components.theme.SBSComponentTypography

open class SBSTextView(
  context: Context,
  attrs: AttributeSet?,
) : MaterialTextView(context, attrs), SBSAccessibleComponent {

  private lateinit var component: SBSComponent
  /**
   * Default label, kept when reading the attribute throws; it selects body regular.
   */
  private var styleName: String = SBSTextViewStyle.BODY_REGULAR.label
  private var customTextColor: Int? = null
  var textColorCustom: Int?
    set(value) {
      customTextColor = value
    }
    get() = customTextColor

  /**
   * Last colour given to setSBSTextColor; while null, setEnabled(true) leaves the current colour
   * as it is.
   */
  var textColor: Int? = null

  private var defaultTextSize: Int = 14

  enum class SBSTextViewAlignment(val label: String) {
    LEFT("left"),
    CENTER("center"),
    RIGHT("right");

    companion object {
      /**
       * Matches the label exactly and case-sensitively; null or an unknown text gives null.
       */
      fun fromLabel(value: String?): SBSTextViewAlignment? {
        return SBSTextViewAlignment.entries.find {
          it.label == value
        }
      }
    }
  }

  enum class SBSTextViewStyle(val label: String) {
    BODY_BOLD("bodyBold"),
    BODY_REGULAR("bodyRegular"),
    CALLOUT_BOLD("calloutBold"),
    CALLOUT_REGULAR("calloutRegular"),
    CAPTION_1_BOLD("caption1Bold"),
    CAPTION_1_REGULAR("caption1Regular"),
    CAPTION_2_BOLD("caption2Bold"),
    CAPTION_2_REGULAR("caption2Regular"),
    FOOTNOTE_BOLD("footnoteBold"),
    FOOTNOTE_REGULAR("footnoteRegular"),
    HEADLINE_BOLD("headlineBold"),
    HEADLINE_REGULAR("headlineRegular"),
    LARGE_TITLE_BOLD("largeTitleBold"),
    LARGE_TITLE_REGULAR("largeTitleRegular"),
    SUBHEAD_BOLD("subheadBold"),
    SUBHEAD_REGULAR("subheadRegular"),
    TITLE_1_BOLD("title1Bold"),
    TITLE_1_REGULAR("title1Regular"),
    TITLE_2_BOLD("title2Bold"),
    TITLE_2_REGULAR("title2Regular"),
    TITLE_3_BOLD("title3Bold"),
    TITLE_3_REGULAR("title3Regular");

    companion object {
      fun fromLabel(value: String?): SBSTextViewStyle? {
        return entries.find { it.label == value }
      }
    }
  }

  /**
   * getDimension returns pixels, and the quotient is a Float, so this calls
   * TextView.setTextSize(Float), which reads it as sp, not the Int overload below. For example, 42
   * px with a density of 3.0 gives 14 sp.
   */
  private fun setBodyStyle(fontWeight: FontWeight = FontWeight.REGULAR) {
    val textSize = context.resources.getDimension(R.dimen.t)
    setTextSize(textSize / component.density)
    setFont(fontWeight)
  }

  /**
   * A null label, an unknown label or the text "null" falls to the else branch and gets body
   * regular. Each pair of branches differs only in the font weight it passes.
   */
  fun setStyle(style: String?) {
    when (SBSTextViewStyle.fromLabel(style)) {
      SBSTextViewStyle.BODY_REGULAR -> setBodyStyle()
      SBSTextViewStyle.BODY_BOLD -> setBodyStyle(FontWeight.BOLD)

      SBSTextViewStyle.CALLOUT_REGULAR -> setCalloutStyle()
      SBSTextViewStyle.CALLOUT_BOLD -> setCalloutStyle(FontWeight.BOLD)

      SBSTextViewStyle.CAPTION_1_REGULAR -> setCaption1Style()
      SBSTextViewStyle.CAPTION_1_BOLD -> setCaption1Style(FontWeight.BOLD)

      SBSTextViewStyle.CAPTION_2_REGULAR -> setCaption2Style()
      SBSTextViewStyle.CAPTION_2_BOLD -> setCaption2Style(FontWeight.BOLD)

      SBSTextViewStyle.FOOTNOTE_REGULAR -> setFootnoteStyle()
      SBSTextViewStyle.FOOTNOTE_BOLD -> setFootnoteStyle(FontWeight.BOLD)

      SBSTextViewStyle.HEADLINE_REGULAR -> setHeadlineStyle()
      SBSTextViewStyle.HEADLINE_BOLD -> setHeadlineStyle(FontWeight.BOLD)

      SBSTextViewStyle.LARGE_TITLE_REGULAR -> setLargeTitleStyle()
      SBSTextViewStyle.LARGE_TITLE_BOLD -> setLargeTitleStyle(FontWeight.BOLD)

      SBSTextViewStyle.SUBHEAD_REGULAR -> setSubheadStyle()
      SBSTextViewStyle.SUBHEAD_BOLD -> setSubheadStyle(FontWeight.BOLD)

      SBSTextViewStyle.TITLE_1_REGULAR -> setTitle1Style()
      SBSTextViewStyle.TITLE_1_BOLD -> setTitle1Style(FontWeight.BOLD)

      SBSTextViewStyle.TITLE_2_REGULAR -> setTitle2Style()
      SBSTextViewStyle.TITLE_2_BOLD -> setTitle2Style(FontWeight.BOLD)

      SBSTextViewStyle.TITLE_3_REGULAR -> setTitle3Style()
      SBSTextViewStyle.TITLE_3_BOLD -> setTitle3Style(FontWeight.BOLD)

      else -> setBodyStyle()
    }
  }

  /**
   * This and the other per-style methods repeat the body pattern and differ only in the dimension
   * resource they read.
   */
  private fun setCalloutStyle(fontWeight: FontWeight = FontWeight.REGULAR) {
    val textSize = context.resources.getDimension(R.dimen.v)
    setTextSize(textSize / component.density)
    setFont(fontWeight)
  }

  private fun setCaption1Style(fontWeight: FontWeight = FontWeight.REGULAR) {
    val textSize = context.resources.getDimension(R.dimen.w)
    setTextSize(textSize / component.density)
    setFont(fontWeight)
  }

  private fun setCaption2Style(fontWeight: FontWeight = FontWeight.REGULAR) {
    val textSize = context.resources.getDimension(R.dimen.x)
    setTextSize(textSize / component.density)
    setFont(fontWeight)
  }

  /**
   * The when covers every FontWeight without an else, so adding a weight requires a branch here.
   */
  private fun setFont(fontWeight: FontWeight) {
    val font = when (fontWeight) {
      FontWeight.REGULAR -> SBSComponentTypography.FontFamily.MANROPE
      FontWeight.BOLD -> SBSComponentTypography.FontFamily.MANROPEBOLD
    }
    applyFont(font.resId, context)
  }

  private fun setFootnoteStyle(fontWeight: FontWeight = FontWeight.REGULAR) {
    val textSize = context.resources.getDimension(R.dimen.y)
    setTextSize(textSize / component.density)
    setFont(fontWeight)
  }

  private fun setHeadlineStyle(fontWeight: FontWeight = FontWeight.REGULAR) {
    val textSize = context.resources.getDimension(R.dimen.z)
    setTextSize(textSize / component.density)
    setFont(fontWeight)
  }

  private fun setLargeTitleStyle(fontWeight: FontWeight = FontWeight.REGULAR) {
    val textSize = context.resources.getDimension(R.dimen.A)
    setTextSize(textSize / component.density)
    setFont(fontWeight)
  }

  private fun setSubheadStyle(fontWeight: FontWeight = FontWeight.REGULAR) {
    val textSize = context.resources.getDimension(R.dimen.B)
    setTextSize(textSize / component.density)
    setFont(fontWeight)
  }

  private fun setTitle1Style(fontWeight: FontWeight = FontWeight.REGULAR) {
    val textSize = context.resources.getDimension(R.dimen.C)
    setTextSize(textSize / component.density)
    setFont(fontWeight)
  }

  private fun setTitle2Style(fontWeight: FontWeight = FontWeight.REGULAR) {
    val textSize = context.resources.getDimension(R.dimen.D)
    setTextSize(textSize / component.density)
    setFont(fontWeight)
  }

  private fun setTitle3Style(fontWeight: FontWeight = FontWeight.REGULAR) {
    val textSize = context.resources.getDimension(R.dimen.E)
    setTextSize(textSize / component.density)
    setFont(fontWeight)
  }

  enum class FontWeight {
    BOLD, REGULAR
  }

  init {
    initAttributes(context, attrs)
  }

  private fun initAttributes(context: Context, attrs: AttributeSet?) {
    // attrs may be null, in which case lookups return their defaults.
    val styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.SBSComponentStyle)

    val typedValue = TypedValue()
    getContext().theme.resolveAttribute(android.R.attr.editTextColor, typedValue, true)

    try {
      // getString gives null when the attribute is absent, and toString turns that into "null".
      // setStyle then treats it as unknown and falls back to body regular.
      styleName = styledAttributes.getString(R.styleable.SBSComponentStyle_styleName).toString()
    } catch (e: Exception) {
      // After an exception, styleName keeps its default label.
      Log.e(this.javaClass.simpleName, e.message ?: e.toString())
    } finally {
      // The TypedArray is recycled in finally, so it is released even when reading fails.
      styledAttributes.recycle()
    }

    // Assigned before setStyle, because every style method divides by component.density.
    component = SBSComponentImp(resources, context, true)
    setStyle(styleName)
    // Going through setSBSTextColor also stores the colour in textColor for setEnabled.
    setSBSTextColor(component.errorColor)
    // Text direction follows the system locale rather than the text's content.
    textDirection = View.TEXT_DIRECTION_LOCALE
  }

  fun applyFont(font: Int, context: Context) {
    // Loads the font resource by id and replaces the current typeface.
    typeface = ResourcesCompat.getFont(context, font)
  }

  override fun setAccessibilityIdentifier(identifier: String?) {
    if (identifier != null) {
      // A null identifier leaves any existing content description unchanged.
      contentDescription = identifier
    }
  }

  override fun setEnabled(value: Boolean) {
    super.setEnabled(value)

    if (value) {
      // Returns early, keeping the current colour, when no colour has been stored.
      val enabledTextColor = textColor ?: return
      setTextColor(enabledTextColor)
    } else {
      // The disabled colour is set directly, so textColor is untouched and re-enabling restores
      // it.
      setTextColor(component.textColor)
    }
  }

  fun setSBSTextColor(color: Int) {
    textColor = color
    setTextColor(color)
  }

  fun setStyle(style: SBSTextViewStyle?) {
    setStyle(style?.label)
  }

  /**
   * Null, empty or whitespace-only text sets GONE, so the view takes no layout space; anything
   * else makes it visible. Only this overload and the SpannableString one do this; other
   * CharSequence types go to TextView's setText unchanged.
   */
  fun setText(text: String?) {
    super.setText(text)
    if (text == null || text.isBlank()) {
      visibility = View.GONE
    } else {
      visibility = View.VISIBLE
    }
  }

  fun setText(text: SpannableString?) {
    super.setText(text)
    // The same visibility rule applies here, with blankness judged on the span's characters.
    if (text == null || text.isBlank()) {
      visibility = View.GONE
    } else {
      visibility = View.VISIBLE
    }
  }

  /**
   * This sets gravity, not View.textAlignment. START and END follow the layout direction, and null
   * maps to START like LEFT.
   */
  fun setTextAlignment(alignment: SBSTextViewAlignment?) {
    when (alignment) {
      SBSTextViewAlignment.CENTER -> gravity = Gravity.CENTER
      SBSTextViewAlignment.RIGHT -> gravity = Gravity.END
      SBSTextViewAlignment.LEFT -> gravity = Gravity.START
      else -> gravity = Gravity.START
    }
  }

  fun setTextSize(size: Int) {
    // The Int overload always treats the size as sp.
    setTextSize(TypedValue.COMPLEX_UNIT_SP, size.toFloat())
  }

}
