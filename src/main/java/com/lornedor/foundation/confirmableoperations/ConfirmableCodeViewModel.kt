package com.lornedor.foundation.confirmableoperations

import com.lornedor.foundation.data.network.entity.confirmableoperations.ConfirmableCodeParameters
import com.lornedor.foundation.data.network.entity.confirmableoperations.ConfirmableResponse

/**
 * Interface of the ConfirmableViewModel
 */
interface ConfirmableCodeViewModel {


    /**
     * A method to request the authentication code (Should be implemented by the class using the Confirmable operations)
     */
    fun requestCode(parameters: ConfirmableCodeParameters)

    /**
     * A method called when the authentication code is valid
     */
    fun flowConfirmed(actionID: String, authCode: String, response: ConfirmableResponse?)

    /**
     * A method called when the confirmable operations is completed (Can be called without any authentication needed)
     */
    fun flowCompleted(result: ConfirmableResponse? = null)

    /**
     * A method called when the confirmable operations failed
     */
    fun flowFailed(result: ConfirmableResponse?) {
        // Do Nothing
    }
}
