/*
 * Runs the two-factor authentication step of onboarding. Customer JSON set through setCustomerData
 * supplies the customer id that startAuthentication passes to the controller, together with the
 * workflow code. The confirmable flow reports back through the base-class callbacks, which publish
 * the response on result. getNextAuthStep separately reads the workflow's stage order.
 */
package com.lornedor.onboarding.ui.authentication

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.lornedor.foundation.confirmableoperations.ConfirmableActionManager
import com.lornedor.foundation.confirmableoperations.ConfirmableActionViewModel
import com.lornedor.foundation.data.network.entity.confirmableoperations.ConfirmableCodeParameters
import com.lornedor.foundation.data.network.entity.confirmableoperations.ConfirmableResponse
import com.lornedor.onboarding.Onboarding
import org.json.JSONObject

class UserAuthenticationViewModel(
    private val controller: UserAuthenticationController
) : ConfirmableActionViewModel() {
    /**
     * Only flowCompleted and flowFailed write this; others see it through the read-only result.
     */
    private val mutableResult = MutableLiveData<ConfirmableResponse>()
    val result: LiveData<ConfirmableResponse> = mutableResult
    private var customerData: JSONObject? = null

    // Returns the stage before two-factor authentication, skipping AML and ID legitimation stages.
    internal fun getNextAuthStep() : String? {

        // stageOrder maps index strings to stage names. If there is no workflow or no
        // two_factor_authentication entry, the result is an empty string; an absent index gives
        // null. Example: {"1":"basic_info","2":"aml","3":"two_factor_authentication"} gives
        // tfaIndex 3. Key 2 is aml, so the loop steps back to key 1 and returns basic_info.
        val currentWorkflow = Onboarding.workflow ?: return ""
        val stageOrder =
            currentWorkflow.stageOrder
        val tfaPair =
            stageOrder.let { listOfStage ->
                listOfStage.filter { it.value == "two_factor_authentication" }
            }
        val tfaIndex = tfaPair.keys.firstOrNull() ?: return ""
        val nextIndex = tfaIndex.toInt() - 1
        var nextStageName = currentWorkflow.stageOrder[nextIndex.toString()]
        val restrictedStages = arrayOf("aml", "id_legitimation")
        var previousStepIndex = 1
        while(nextStageName in restrictedStages) {
            previousStepIndex += 1
            nextStageName = currentWorkflow.stageOrder[(tfaIndex.toInt() - previousStepIndex).toString()]
        }
        return nextStageName
    }

    override fun flowConfirmed(actionID: String, authCode: String, response: ConfirmableResponse?) {

    }

    override fun requestCode(parameters: ConfirmableCodeParameters) {

    }

    /**
     * A null string keeps the earlier customer data; a non-null string is parsed, and JSONObject
     * throws on malformed text.
     */
    internal fun setCustomerData(_customerData: String?) {
        if (_customerData != null) {
            customerData = JSONObject(_customerData)
        }
    }

    internal fun startAuthentication(
        lifecycle: LifecycleOwner,
        manager: ConfirmableActionManager
    ) {
        // Nothing happens unless both a workflow code and a "data" object in the customer data are
        // present.
        Onboarding.workflow?.workflowCode?.let { workflowCode ->
            customerData?.optJSONObject("data")?.optString("id")?.let { customerId ->
                controller.startTwoFactorAuthentication(
                    workflowCode,
                    customerId,
                    manager,
                    lifecycle,
                    MutableLiveData<Any?>()
                )
            }
        }
    }

    override fun flowCompleted(confirmableResponse: ConfirmableResponse?) {
        mutableResult.value = confirmableResponse
    }

    /**
     * A failure is published on the same result as a completion, after the base class has handled
     * it.
     */
    override fun flowFailed(confirmableResponse: ConfirmableResponse?) {
        super.flowFailed(confirmableResponse)
        mutableResult.value = confirmableResponse
    }
}
