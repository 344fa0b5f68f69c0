/*
 * Names the three app-specific workflow-code keys that FirebaseRemoteConfig adds to its supported
 * key list, exposing each string through key.
 */
package com.lornedor.dbs.app.remoteconfig

enum class RemoteConfigCustomKeys(private val value: String) {
    UNIQUE_WORKFLOW_CODE ("unique_workflow_code"),
    UNIQUE_WORKFLOW_CODE_EXISTING_CUSTOMER_RETAIL ("unique_workflow_code_retail"),
    UNIQUE_WORKFLOW_CODE_EXISTING_CUSTOMER_BUSINESS ("unique_workflow_code_business_lib");

    val key: String
        get() = value

}
