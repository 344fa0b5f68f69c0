/*
 * Analytics events, each carrying the snake_case name string given in its constructor and read
 * through the public eventName field.
 */
package com.lornedor.foundation.configuration.tracker;

public enum FoundationEventAnalytics {

    LOGIN_WITH_PASSWORD("login_with_password"),
    ONBOARDING_SIGNUP_START_FROM_TOUR("onboarding_signup_start_from_tour"),
    CUSTOMER_STATUS_ONBOARDING_COMPLETED("customer_status_onboarding_completed");

    public final String eventName;

    FoundationEventAnalytics(String eventName) {
        this.eventName = eventName;
    }

}
