/*
 * Supplies a next-action screen with menu items and a carousel, and inherits stage text lookups
 * from OnboardingDataProvider. The constructor's clickHandler answers menu taps, while its action
 * callback is exposed as the screen action. Menu items start as the list given at construction and
 * can be swapped later through setNextActionItems. updateAdditionalData forwards JSON to the
 * parent provider, which applyCustomerData sets to this object.
 */
package com.lornedor.onboarding.lowcode

import android.content.Context
import com.lornedor.components.atoms.SBSCarouselView
import com.lornedor.foundation.lowcode.controller.MenuDataProvider
import com.lornedor.foundation.lowcode.view.viewpager.CarouselViewModel.CardsCarouselListScreenDataProvider
import org.json.JSONObject

class NextActionDataProvider(
    context: Context,
    stageName: String,
    clickHandler: (Any?) -> Unit,
    nextActionItems: MutableList<Any>?,
    action: (Any?) -> Unit
) : OnboardingDataProvider(context, stageName, action, null),
    MenuDataProvider, CardsCarouselListScreenDataProvider {

    /**
     * Returns the constructor's action callback, not clickHandler, so the screen action and menu
     * taps stay separate.
     */
    override val action: (Any?) -> Unit
        get() = actionHandler
    override fun getMenuAction(): (Any?) -> Unit {
        return clickHandler
    }

    /**
     * Always reports the menu as disabled, whatever getMenuItems returns.
     */
    override fun isMenuEnabled(): Boolean {
        return false
    }

    override fun isScrollable(): Boolean {
        return super<CardsCarouselListScreenDataProvider>.isScrollable()
    }

    override fun filterMenuItems(items: List<Any>): List<Any>? {
        return null
    }

    override fun onCarouselItemSelected(selected: SBSCarouselView.SBSCarouselItem?) {
        super<CardsCarouselListScreenDataProvider>.onCarouselItemSelected(selected)
    }

    override fun getMenuItems(): List<Any>? {
        return nextActionItems
    }

    fun refresh() {
        resetFields()
    }

    /**
     * Does nothing when no parent provider is set yet or when it is not an OnboardingDataProvider.
     */
    fun updateAdditionalData(additionalData: JSONObject) {
        (objectDataProvider as? OnboardingDataProvider)?.let { provider ->
            provider.setStageData(additionalData)
        }
    }

    /**
     * Replaces the whole list; getMenuItems returns this same reference.
     */
    fun setNextActionItems(items: MutableList<Any>?) {
        this.nextActionItems = items
    }

    override fun getItems(): Any? = carouselItems

    private var carouselItems: ArrayList<Any>? = null
    private val clickHandler = clickHandler
    private var nextActionItems = nextActionItems
    private val actionHandler = action
}
