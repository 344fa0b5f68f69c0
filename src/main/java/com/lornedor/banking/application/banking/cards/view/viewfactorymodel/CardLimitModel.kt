/*
 * Builds the card limits section of a low-code screen as a vertical stack, with one CardLimitsView
 * layout per limit group. Props come from the element's JSON. The limit data, grouping and action
 * all come from the screen data provider, which is used only when it is a CardLimitDataProvider.
 * Otherwise the stack is returned empty, still tagged with its locator description.
 */
package com.lornedor.banking.application.banking.cards.view.viewfactorymodel

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import com.google.gson.Gson
import com.lornedor.banking.R
import com.lornedor.banking.application.banking.cards.view.cardslimit.CardLimitsView
import com.lornedor.banking.core.banking.cards.controller.CardLimitDataProvider
import com.lornedor.banking.core.banking.cards.entities.lowcode.CardsLimitProps
import com.lornedor.foundation.common.utils.UniqueLocatorUtils
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementDTO
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementModel
import com.lornedor.foundation.lowcode.view.ViewModelFactory

class CardLimitModel(
    private val dto: SBSDesignElementDTO,
    private val context: Context,
    private val data: ViewModelFactory.ScreenDataProvider
) : SBSDesignElementModel {

    private val props: CardsLimitProps? = Gson().fromJson(dto.props, CardsLimitProps::class.java)
    private var dataProvider: CardLimitDataProvider? = null

    init {
        (data as? CardLimitDataProvider)?.let {
            dataProvider = it
        }
    }

    fun buildView(): View {
        val linearLayout = LinearLayout(context, null).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            orientation = LinearLayout.VERTICAL
        }
        UniqueLocatorUtils.setContentDescriptionFromResource(linearLayout, R.string.banking_card_limits_locator)
        // Inside run, this and action refer to the data provider. Each entry of groupLimitsByName
        // becomes one child, so three groups give three limit layouts, and a null result adds
        // none. Each child gets its own locator description, distinct from the container's.
        dataProvider?.run {
            groupLimitsByName()?.forEach {
                CardLimitsView(context).createLimitsLayout(
                    props = props!!,
                    limit = it.value,
                    mappings = dto.mappings,
                    provider = this,
                    action = action
                ).apply {
                    UniqueLocatorUtils.setContentDescriptionFromResource(this, R.string.banking_card_limit_locator)
                }.run {
                    linearLayout.addView(
                        this,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                }
            }
        }
        return linearLayout
    }
}
