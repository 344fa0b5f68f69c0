package com.lornedor.foundation.confirmableoperations

import com.lornedor.foundation.data.network.entity.confirmableoperations.ConfirmableResponse

/**
 * Implemented by the view that receives the raw response for push and SMS OTP.
 */
interface ConfirmableCodeView {

    /**
     * A method to show the response of a needed authentication code
     */
    fun showResponse(confirmableResponse: ConfirmableResponse)
}
