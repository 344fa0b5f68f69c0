/*
 * Wraps the JSON object of stage data that is passed to a submit.
 */
package com.lornedor.onboarding.domain.usecases

import org.json.JSONObject

class SubmitStageDataUseCaseRequestValue(val stageData: JSONObject)
