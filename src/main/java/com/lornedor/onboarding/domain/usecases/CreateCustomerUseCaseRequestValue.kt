/*
 * Wraps the org.json stage data used to create a customer.
 */
package com.lornedor.onboarding.domain.usecases

import org.json.JSONObject

class CreateCustomerUseCaseRequestValue(val stageData: JSONObject)
