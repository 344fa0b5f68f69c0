/*
 * Supplies the data for a card-ordering screen: the card categories shown as menu items, the
 * carousel's cards and the product the user picked. Categories and cards start from the
 * constructor or the setters and are read back through getMenuItems and getItems. A carousel
 * selection is kept in selectedProduct, and getSelectedProduct reads the "product_selection" form
 * field first and falls back to that item. The menu reports itself disabled and the screen not
 * scrollable.
 */
package com.lornedor.onboarding.lowcode

import android.content.Context
import com.lornedor.components.atoms.SBSCarouselView
import com.lornedor.foundation.lowcode.controller.ActionCallback
import com.lornedor.foundation.lowcode.controller.MenuDataProvider
import com.lornedor.foundation.lowcode.controller.StickyButtonActionDataProvider
import com.lornedor.foundation.lowcode.view.viewpager.CarouselViewModel
import com.lornedor.onboarding.data.model.LinkedProduct

/**
 * OrderNewCardDataProvider manages initializing data on order new card screen.
 */
open class OrderNewCardDataProvider(
    context: Context,
    stageName: String,
    private val clickHandel: (CarouselViewModel.SBSCardCategory) -> Unit,
    cardCategoryList: List<CarouselViewModel.SBSCardCategory>?,
    override val action: (Any?) -> Unit
) : OnboardingDataProvider(context, stageName, action, null), MenuDataProvider, CarouselViewModel.CardsCarouselListScreenDataProvider,
    StickyButtonActionDataProvider {
    /** The screens' sticky buttons (the card selection's select and cancel) call the screen action. */
    override val topButtonAction: ActionCallback get() = action
    override val bottomButtonAction: ActionCallback get() = action
    private var cardCategories: List<CarouselViewModel.SBSCardCategory>? = cardCategoryList
    private var selectedCards: ArrayList<SBSCarouselView.SBSCarouselItem>? = null

    /** The card the carousel shows (the one selected). */
    private var selectedProduct: SBSCarouselView.SBSCarouselItem? = null

    /**
     * The base handler runs before the item is stored; a null item clears the stored selection, so
     * getSelectedProduct then depends on the form field alone.
     */
    override fun onCarouselItemSelected(item: SBSCarouselView.SBSCarouselItem?) {
        super.onCarouselItemSelected(item)
        selectedProduct = item
    }

    override fun isMenuEnabled(): Boolean {
        return false
    }

    override fun filterMenuItems(items: List<Any>): List<Any>? {
        return null
    }

    override fun getMenuItems(): List<CarouselViewModel.SBSCardCategory>? {
        return cardCategories
    }

    /**
     * getMenuAction returns the click handler of the menu
     * @return lambda of method
     */
    override fun getMenuAction(): (CarouselViewModel.SBSCardCategory) -> Unit {
        return clickHandel
    }

    fun getSelectedProduct(): LinkedProduct? {
        // A non-null form field value wins even if a carousel item was chosen later; the as? cast
        // returns null instead of throwing when the value is not a LinkedProduct.
        return (getFormFieldValue("product_selection") ?: selectedProduct) as? LinkedProduct
    }

    override fun getItems(): Any? {
        return selectedCards
    }

    /**
     * Resets the form fields of the screen
     */
    fun reload() {
        resetFields()
    }

    /**
     * The given list reference is kept as is, so later changes to it show through getMenuItems.
     */
    fun setCardCategories(cardCategories: List<CarouselViewModel.SBSCardCategory>?) {
        this.cardCategories = cardCategories
    }

    /**
     * Replaces what getItems hands to the carousel; passing null leaves getItems returning null.
     */
    fun setSelectedCards(selectedCards: ArrayList<SBSCarouselView.SBSCarouselItem>?) {
        this.selectedCards = selectedCards
    }

    override fun isScrollable(): Boolean {
        return false
    }
}
