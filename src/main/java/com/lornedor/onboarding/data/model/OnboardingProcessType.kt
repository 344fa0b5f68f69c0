package com.lornedor.onboarding.data.model

/**
 * Process types a workflow runs under. type is the value sent as the "process_type" extra and
 * held by OnboardingWorkflow.processType.
 */
enum class OnboardingProcessType(val type: String) {
    ONBOARDING("onboarding"),
    RETAIL_EXISTING_CUSTOMER("retail_existing_customer"),
    BUSINESS_EXISTING_CUSTOMER("existing_business_customer");

    companion object {
        fun fromType(type: String?): OnboardingProcessType? = entries.firstOrNull { it.type == type }

        /**
         * True for the two existing-customer process types.
         */
        @JvmStatic
        fun isExistingCustomerType(processType: String?): Boolean =
            processType == RETAIL_EXISTING_CUSTOMER.type || processType == BUSINESS_EXISTING_CUSTOMER.type

        /**
         * Same test on a workflow's type.
         */
        @JvmStatic
        fun isExistingCustomer(workflowType: String?): Boolean = isExistingCustomerType(workflowType)

        /**
         * Only workflows for existing customers check the eligibility criteria before their
         * stages.
         */
        @JvmStatic
        fun isEligibilityCheckRequired(workflowType: String?): Boolean = isExistingCustomerType(workflowType)
    }
}
