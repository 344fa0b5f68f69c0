/*
 * Shows a read-only country field: a localized label above a panel holding the flag and display
 * name for the country code in attributes.defaultValue. The view builds its children lazily when
 * attached, so attributes must be set before it is added to a window. Building runs only while the
 * view has no children, which keeps repeated attaches from duplicating content.
 */
package com.lornedor.banking.application.banking.designElements.form

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import com.lornedor.banking.R
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.banking.core.banking.payment.api.networkentities.Attributes
import com.lornedor.components.atoms.SBSImageView
import com.lornedor.components.atoms.SBSTextView
import com.lornedor.foundation.common.utils.ui.IconUtils
import com.lornedor.foundation.lowcode.view.SBSFoundationViewModelFactory
import com.lornedor.foundation.lowcode.view.createPanel
import com.lornedor.foundation.lowcode.view.createSpace
import java.util.Locale

class SBSBankingFormCountry(context: Context) :
    LinearLayout(context) {

    /**
     * Must be assigned before the view is attached; until then onAttachedToWindow builds nothing.
     */
    lateinit var attributes: Attributes

    private var flagImage: SBSImageView? = null
    private var countryText: SBSTextView? = null

    /**
     * The start margin uses the horizontal banking margin, top and bottom use the small spacing,
     * and the end margin is zero.
     */
    private fun createLayoutParams(): LayoutParams {
        return LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT
        ).apply {
            setMargins(
                resources.getDimension(R.dimen.banking_horizontal_margin).toInt(),
                resources.getDimension(R.dimen.banking_small_spacing).toInt(),
                0,
                resources.getDimension(R.dimen.banking_small_spacing).toInt()
            )
        }
    }

    private fun getCountryLabel(): View {
        return SBSTextView(this@SBSBankingFormCountry.context, null).apply {
            text = BankingLowcodeHelper.localizeText(attributes.label ?: "")
        }
    }

    private fun getCountryPanel(): View {
        return LinearLayout(this@SBSBankingFormCountry.getContext()).let { container ->
            container.apply {
                layoutParams = createLayoutParams()
                orientation = HORIZONTAL

                // The flag view and the name view are both created only when a default country
                // code exists; otherwise the panel stays an empty container.
                attributes.defaultValue?.let {
                    flagImage = SBSImageView(this@SBSBankingFormCountry.context, null).apply {
                        val flag = IconUtils.getCountryFlag(context, it)
                        // The flag's drawable and size are set only when IconUtils finds a flag,
                        // but the image view is added either way.
                        flag?.also { drawable ->
                            setImageDrawable(drawable)


                            layoutParams = LayoutParams(
                                this.resources.getDimension(R.dimen.banking_flag_icon_size).toInt(),
                                this.resources.getDimension(R.dimen.banking_flag_icon_size).toInt()
                            )

                            requestLayout()
                        }
                    }

                    countryText = SBSTextView(this@SBSBankingFormCountry.context, null).apply {
                        // A Locale with an empty language and the code as its region yields the
                        // country's name in the default locale; for example, DE gives Germany on
                        // an English device.
                        val countryName = Locale("", it).displayCountry
                        text = countryName
                        setStyle(SBSTextView.SBSTextViewStyle.BODY_BOLD.label)
                    }
                }

                flagImage?.let {
                    container.addView(it)
                    container.addView(
                        createSpace(
                            container.context,
                            SBSFoundationViewModelFactory.SBSSpaceSize.SMALL,
                            "horizontal"
                        )
                    )
                }

                countryText?.let { countryTextView ->
                    container.addView(LinearLayout(container.context).apply {
                        layoutParams =
                            LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)
                        orientation = VERTICAL
                        gravity = Gravity.CENTER_VERTICAL
                        addView(countryTextView)
                    })
                }
            }

            // The assembled row is wrapped by createPanel, and getViews adds that wrapper.
            createPanel(this@SBSBankingFormCountry.context, container)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // If attributes is not yet set, nothing is added here, so a later attach still builds the
        // content.
        if (childCount == 0 && ::attributes.isInitialized) {
            getViews()
        }
    }

    private fun getViews() {
        val panel = getCountryPanel()

        // The label, spacer and panel are added only when getCountryPanel produced a flag view,
        // which happens exactly when defaultValue is non-null. Otherwise the view stays empty and
        // a later attach tries again.
        flagImage?.let {
            addView(
                LinearLayout(this@SBSBankingFormCountry.context).apply {
                    layoutParams =
                        LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
                    orientation = VERTICAL
                    addView(getCountryLabel())
                    addView(createSpace(context, SBSFoundationViewModelFactory.SBSSpaceSize.SMALLEST))
                    addView(panel)
                }
            )
        }
    }
}
