/*
 * Serves a screen that offers no option list of its own, only a selection callback, a title
 * LiveData taken from the error observer, a label subtitle and two sticky buttons.
 * getButtonActionData records the button action names and returns one shared LiveData. That
 * LiveData carries which button holds the "cancel" action, paired with false. When an additional
 * profile is required, the value is published only through publishStickyButtons, and only once
 * onboarding is finished, the customer is pending and a top action name is known.
 * publishStickyButtons can therefore be called again later to emit it.
 */
package com.lornedor.onboarding.lowcode

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.lornedor.components.molecules.SBSStickyButton
import com.lornedor.foundation.lowcode.controller.LabelScreenDataProvider
import com.lornedor.foundation.lowcode.controller.ObjectDataProvider
import com.lornedor.foundation.lowcode.controller.OptionListDataProvider
import com.lornedor.foundation.lowcode.controller.StickyButtonActionDataProvider
import com.lornedor.onboarding.Onboarding

/**
 * bottomButtonAction defaults to topButtonAction, so both buttons run the same callback unless a
 * separate one is passed.
 */
class UserExistenceDataProvider(
    context: Context,
    stageName: String,
    private val optionsErrorObserver: MutableLiveData<Any?>,
    action: (Any?) -> Unit,
    private val defaultTextKey: String? = null,
    private val optionSelectedCallback: (Any?) -> Unit,
    topButtonAction: (Any?) -> Unit,
    bottomButtonAction: ((Any?) -> Unit)? = topButtonAction,
    private val isAdditionalProfileRequired: Boolean = false,
    private val isPendingCustomer: Boolean = false
) :
    OnboardingDataProvider(context, stageName, action), OptionListDataProvider,
    LabelScreenDataProvider, StickyButtonActionDataProvider {
    override var action: ((Any?) -> Unit)? = action
        get() = field
    override fun getOptions(): List<Any?>? =
        null

    private var topButtonCallback: ((Any?) -> Unit)? = topButtonAction
    private var bottomButtonCallback: ((Any?) -> Unit)? = bottomButtonAction

    private var topButtonActionName: String? = null
    private var bottomButtonActionName: String? = null
    private val stickyButtonLiveData = MutableLiveData<Pair<SBSStickyButton.ButtonOrder, Boolean>?>()

    /**
     * The bottom button is checked first. Example: top "cancel" and bottom "next" gives (TOP,
     * false), both "cancel" gives (BOTTOM, false), and neither gives null.
     */
    private fun buildStickyButtonPair(
        topAction: String?,
        bottomAction: String?
    ): Pair<SBSStickyButton.ButtonOrder, Boolean>? {
        return when {
            bottomAction == "cancel" -> {
                Pair(SBSStickyButton.ButtonOrder.BOTTOM, false)
            }
            topAction == "cancel" -> {
                Pair(SBSStickyButton.ButtonOrder.TOP, false)
            }
            else -> null
        }
    }
    override var objectDataProvider: ObjectDataProvider? = this

    fun publishStickyButtons() {
        // postValue can be called from any thread and delivers later on the main thread. If any
        // condition fails, nothing is emitted and observers keep the previous value.
        if (topButtonActionName != null && isAdditionalProfileRequired && Onboarding.finished && isPendingCustomer) {
            stickyButtonLiveData.postValue(
                buildStickyButtonPair(
                    topAction = topButtonActionName!!,
                    bottomAction = bottomButtonActionName
                )
            )
        }
    }
    override val bottomButtonAction: ((Any?) -> Unit)?
        get() = bottomButtonCallback
    override val topButtonAction: ((Any?) -> Unit)?
        get() = topButtonCallback
    override fun getSelectionAction(): ((Any?) -> Unit)? {
        return optionSelectedCallback
    }

    override fun getTitleLiveData(): LiveData<Any?>? {
        return optionsErrorObserver
    }

    override fun getStateLiveData(): LiveData<Any?>? {
        return null
    }

    override fun getButtonActionData(
        topButtonAction: String?,
        bottomButtonAction: String?
    ): LiveData<Pair<SBSStickyButton.ButtonOrder, Boolean>?> {
        this.topButtonActionName = topButtonAction
        this.bottomButtonActionName = bottomButtonAction
        return stickyButtonLiveData.apply {
            if (!isAdditionalProfileRequired) {
                // setValue must run on the main thread and notifies observers at once.
                setValue(
                    buildStickyButtonPair(
                        topAction = topButtonAction,
                        bottomAction = bottomButtonAction
                    )
                )
            } else {
                publishStickyButtons()
            }
        }
    }

    override val labelSubtitle: String?
        get() = defaultTextKey
}
