/*
 * Backs an offers screen that shows offers as a carousel with a sticky checkbox and buttons.
 * Offers passed to setOffers are returned as the carousel items. When a card is selected, the
 * matching offer is found by identifier and handed to visibleOfferListener. The checkbox text
 * style and the top button's enabled state come from LiveData the caller supplies, so the screen
 * shows whatever the caller posts. The button actions are mutable overrides and can be reassigned
 * after construction.
 */
package com.lornedor.onboarding.lowcode

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.lornedor.components.atoms.SBSCarouselView
import com.lornedor.foundation.lowcode.controller.CheckBoxStickyButtonActionDataProvider
import com.lornedor.foundation.lowcode.view.stickybutton.SBSTextStyler
import com.lornedor.foundation.lowcode.view.viewpager.CarouselViewModel.CardsCarouselListScreenDataProvider
import com.lornedor.onboarding.data.model.OnboardingOffer

class OffersDataProvider(
    context: Context,
    stageName: String,
    action: (Any?) -> Unit,
    topButtonAction: (Any?) -> Unit,
    bottomButtonAction: ((Any?) -> Unit)?,
    checkBoxTextAction: ((Any?) -> Unit)?,
    private val visibleOfferListener: (OnboardingOffer?) -> Unit,
    private val checkBoxTextListener: MutableLiveData<SBSTextStyler>?,
    private val termsAndConditionRequiredListener: MutableLiveData<Boolean>?
) : OnboardingDataProvider(context, stageName, action, null),
    CardsCarouselListScreenDataProvider,
    CheckBoxStickyButtonActionDataProvider {

    /**
     * Maps the screen action to the constructor's action callback, held in primaryAction.
     */
    override val action: (Any?) -> Unit
        get() = primaryAction
    override fun getCheckBoxTextStylerLiveData(): MutableLiveData<SBSTextStyler>? = checkBoxTextListener

    /**
     * The top button's enabled state follows the terms-and-conditions LiveData given at
     * construction; a null value means nothing is observed.
     */
    override fun getTopButtonEnableObserver(): MutableLiveData<Boolean>? = termsAndConditionRequiredListener

    override fun getCheckBoxTextAction(): ((Any?) -> Unit)? {
        return checkBoxTextAction
    }

    /**
     * The offers carousel always reports itself as not scrollable.
     */
    override fun isScrollable(): Boolean {
        return false
    }

    override fun setChecked(checked: Boolean) {
        super<CheckBoxStickyButtonActionDataProvider>.setChecked(checked)
    }

    override fun getItems(): Any? = offers

    fun refresh() {
        resetFields()
    }

    override fun onCarouselItemSelected(selected: SBSCarouselView.SBSCarouselItem?) {
        // The default selection handling runs first, then the caller is told which offer is now
        // visible.
        super<CardsCarouselListScreenDataProvider>.onCarouselItemSelected(selected)
        // Matches by identifier, so selecting a card with id "x" yields the offer with id "x". The
        // listener gets null when nothing matches or when the match is not an OnboardingOffer. A
        // null selection compares against null identifiers.
        val selectedOffer = offers?.firstOrNull { it.getIdentifier() == selected?.getIdentifier() } as? OnboardingOffer
        visibleOfferListener.invoke(selectedOffer)
    }

    override fun getButtonActionData(tag: String?, identifier: String?): LiveData<*>? {
        return super<CheckBoxStickyButtonActionDataProvider>.getButtonActionData(tag, identifier)
    }

    override fun getButtonActionPair(): Pair<*, *>? =
        super<CheckBoxStickyButtonActionDataProvider>.getButtonActionPair()
    /**
     * Replaces the list wholesale; getItems and selection lookup both read this reference.
     */
    fun setOffers(offers: List<SBSCarouselView.SBSCarouselItem>?) {
        this.offers = offers
    }

    private var offers: List<SBSCarouselView.SBSCarouselItem>? = null
    private var primaryAction: (Any?) -> Unit = action
    override var topButtonAction: (Any?) -> Unit = topButtonAction
    override var bottomButtonAction: ((Any?) -> Unit)? = bottomButtonAction
    private var checkBoxTextAction: ((Any?) -> Unit)? = checkBoxTextAction
}
