package com.lornedor.foundation.onboarding;

import com.lornedor.foundation.data.network.entity.customer.CustomerStatus;

/**
 * The result of an onboarding.
 */
public class OnBoardingResult {
    /**
     * The result of the connection.
     */
    private CustomerStatus.STATUS_CUSTOMER status;

    /**
     * Constructor of the object OnBoardingResult.
     *
     * @param status the result of the onboarding
     */
    public OnBoardingResult(CustomerStatus.STATUS_CUSTOMER status) {
        // Stored as given, null included; with no setter, the status never changes after
        // construction.
        this.status = status;
    }

    /**
     * Getter of the STATUS_CUSTOMER result connection.
     *
     * @return STATUS_CUSTOMER
     */
    public CustomerStatus.STATUS_CUSTOMER getStatus() {
        return status;
    }
}
