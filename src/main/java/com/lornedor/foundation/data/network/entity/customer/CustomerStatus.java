/*
 * Holds only a nested enum naming customer states, including an expired token.
 */
package com.lornedor.foundation.data.network.entity.customer;

/**
 * CustomerStatus class
 */

public class CustomerStatus {
    public enum STATUS_CUSTOMER {
        MISSING_IDENTITY,
        KYC,
        ERROR,
        TOKEN_EXPIRED
    }
}
