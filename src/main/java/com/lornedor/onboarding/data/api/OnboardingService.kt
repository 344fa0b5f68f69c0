/*
 * Wraps a Retrofit interface for an onboarding REST API and reports every result through a
 * callback instead of a return value. Each public method follows the same path: ask the rest
 * client for a token, enqueue an authenticated call with a "Bearer" header, then translate the
 * reply into a (result, exception) pair or a lone exception. A token failure skips the network and
 * forwards the token exception. A transport failure is logged and reported as an error. A non-2xx
 * reply becomes an exception built from the error body when one exists, otherwise from the HTTP
 * status message.
 */
package com.lornedor.onboarding.data.api

import com.google.gson.JsonObject
import com.lornedor.foundation.common.utils.SBSLogger
import com.lornedor.foundation.data.network.entity.common.exceptions.SBSFoundationException
import com.lornedor.foundation.data.network.entity.error.SBSFoundationExceptionModel
import com.lornedor.onboarding.data.model.OnboardingAPICustomerData
import com.lornedor.onboarding.data.model.OnboardingCustomField
import com.lornedor.onboarding.data.model.OnboardingStageConfig
import com.lornedor.onboarding.data.model.OnboardingWorkflow
import com.lornedor.onboarding.data.model.SBSOnboardingException
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Depends on the rest client for both the HTTP client and per-call tokens, so nothing here caches
 * a token between calls.
 */
class OnboardingService(private val restClient: RestClient.RestEndPoint) {

    /**
     * Assigned only inside init, and only when the rest client supplies an HTTP client; if it does
     * not, reading this lateinit property in any method throws
     * UninitializedPropertyAccessException.
     */
    lateinit var api: OnboardingApi

    init {
        // Inside apply, this is the HTTP client returned by the rest client, which is reused so
        // its settings apply to every onboarding call.
        restClient.getClient()?.apply {
            // The base URL is the endpoint with "/api/v1/" appended; Retrofit requires a base URL
            // ending in a slash so that relative paths in the interface resolve under it.
            val builder = retrofit2.Retrofit.Builder().client(this)
                    .baseUrl(restClient.restEndPoint + "/api/v1/")
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
            // The Gson converter maps typed bodies such as workflow lists into model classes,
            // while endpoints declared with ResponseBody return raw bytes that parseBody reads
            // later.
            api = builder.build().create(OnboardingApi::class.java)
        }
    }

    /**
     * Asks for workflows filtered by the fixed status "active" and keeps only the first item in
     * the returned list; any further items are dropped.
     */
    fun getActiveOnboardingWorkflow(customerId: String?, entityId: String?, region: String?, callback: (OnboardingWorkflow?, Exception?) -> Unit) {
        restClient.getToken { token, exception ->
            if (token != null) {
                api.getWorkflows(customerId, entityId, region, "active", "Bearer $token").enqueue(object : Callback<List<OnboardingWorkflow>> {
                    override fun onFailure(call: Call<List<OnboardingWorkflow>>, t: Throwable) {
                        SBSLogger.instance.logException("getActiveOnboardingWorkflow", "onFailure", t)
                        // Every transport failure is reported as INVALID_HOST and TECHNICAL,
                        // whatever actually caused it, with the throwable's message as text.
                        callback.invoke(null, SBSFoundationException(t.localizedMessage, SBSFoundationExceptionModel.ReasonOfError.INVALID_HOST, SBSFoundationExceptionModel.TypeOfError.TECHNICAL))
                    }

                    override fun onResponse(call: Call<List<OnboardingWorkflow>>, response: Response<List<OnboardingWorkflow>>) {
                        if (response.isSuccessful) {
                            // A null body and an empty list both give (null, null), so a caller
                            // must read two nulls as "no active workflow" rather than as an error;
                            // the check also keeps first() from throwing on an empty list.
                            if (response.body().isNullOrEmpty()) {
                                callback.invoke(null, null)
                            } else {
                                callback.invoke(response.body()?.first(), null)
                            }
                        } else {
                            // string() reads the whole error body as the message; the status
                            // message is used only when there is no error body.
                            callback.invoke(null, SBSFoundationException(response.errorBody()?.string() ?: response.message()))
                        }
                    }
                })
            } else {
                callback.invoke(null, exception)
            }
        }
    }

    /**
     * Fetches the configuration of one named stage in one workflow, typed by the Gson converter.
     */
    fun getStageConfig(workflowId: String?, stageName: String?, callback: (OnboardingStageConfig?, Exception?) -> Unit) {
        restClient.getToken { token, exception ->
            if (token != null) {
                api.getStageConfig(workflowId, stageName, "Bearer $token").enqueue(object : Callback<OnboardingStageConfig> {
                    override fun onFailure(call: Call<OnboardingStageConfig>, t: Throwable) {
                        SBSLogger.instance.logException("getStageConfig", "onFailure", t)
                        callback(null, SBSFoundationException(t.localizedMessage, SBSFoundationExceptionModel.ReasonOfError.INVALID_HOST, SBSFoundationExceptionModel.TypeOfError.TECHNICAL))
                    }

                    override fun onResponse(call: Call<OnboardingStageConfig>, response: Response<OnboardingStageConfig>) {
                        if (response.isSuccessful) {
                            // A successful reply must carry a body here; a null body throws
                            // NullPointerException at this line instead of reaching the callback.
                            callback.invoke(response.body()!!, null)
                        } else {
                            // apply hands the body itself, together with the status message and
                            // code, to the exception; the elvis branch runs only when errorBody()
                            // is null, because apply returns its non-null receiver.
                            response.errorBody()?.apply { callback(null, SBSFoundationException(this, response.message(), response.code())) }
                                    ?: callback(null, SBSFoundationException(response.message()))
                        }
                    }
                })
            } else {
                callback.invoke(null, exception)

            }
        }
    }


    /**
     * Hands a successful reply's body to [callback] as a JSON object. string() reads the whole body
     * once; a body that is not a JSON object is reported to [callback] as the exception [error]
     * makes of the parse failure.
     */
    private inline fun parseBody(body: ResponseBody?, callback: (JSONObject?, Exception?) -> Unit, error: (Exception) -> Exception) {
        // A null body is read as empty text. Any parse error, including one for text that is not a
        // JSON object, goes to the catch below.
        val json = try {
            JSONObject(body?.string().orEmpty())
        } catch (e: Exception) {
            // Returning here makes parseBody exit, so the callback below cannot also run and the
            // caller gets exactly one result.
            return callback.invoke(null, error(e))
        }
        callback.invoke(json, null)
    }

    /**
     * Looks up a customer under the given workflow's code. Unlike the other methods, its HTTP and
     * parse errors are reported as SBSOnboardingException.
     */
    fun getCustomer(customerId: String?, workflow: OnboardingWorkflow, callback: (JSONObject?, Exception?) -> Unit) {
        restClient.getToken { token, exception ->
            if (token != null) {
                // The raw ResponseBody is requested so that parseBody can build an org.json object
                // rather than a Gson model.
                api.getCustomer(customerId, workflow.workflowCode, "Bearer $token").enqueue(object : Callback<ResponseBody> {
                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        SBSLogger.instance.logException("getCustomer", "onFailure", t)
                        callback.invoke(null, SBSOnboardingException(t.localizedMessage))
                    }

                    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                        if (response.isSuccessful) {
                            // Parse failures keep only the parse message, wrapped in
                            // SBSOnboardingException.
                            parseBody(response.body(), callback) { SBSOnboardingException(it.localizedMessage) }
                        } else {
                            // The whole error body is given to the exception, which reads it
                            // itself; without an error body only the status message is kept.
                            response.errorBody()?.apply { callback(null, SBSOnboardingException(this)) }
                                    ?: callback(null, SBSOnboardingException(response.message()))
                        }
                    }
                })
            } else {
                callback.invoke(null, exception)
            }
        }
    }


    /**
     * Sends a Gson JsonObject as the request body but returns the reply as an org.json JSONObject,
     * so callers deal with both JSON libraries.
     */
    fun createCustomer(body: JsonObject, workflow: OnboardingWorkflow, callback: (JSONObject?, Exception?) -> Unit) {
        restClient.getToken { token, exception ->
            if (token != null) {
                api.createCustomer(workflow.workflowCode, body, "Bearer $token").enqueue(object : Callback<ResponseBody> {
                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        SBSLogger.instance.logException("createCustomer", "onFailure", t)
                        callback.invoke(null, SBSFoundationException(t.localizedMessage, SBSFoundationExceptionModel.ReasonOfError.INVALID_HOST, SBSFoundationExceptionModel.TypeOfError.TECHNICAL))
                    }

                    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                        if (response.isSuccessful) {
                            // Parse failures become a plain SBSFoundationException carrying only
                            // the parse message, with no reason or type set here.
                            parseBody(response.body(), callback) { SBSFoundationException(it.localizedMessage) }
                        } else {
                            response.errorBody()?.apply { callback(null, SBSFoundationException(this, response.message(), response.code())) }
                                    ?: callback(null, SBSFoundationException(response.message()))
                        }
                    }
                })
            } else {
                callback.invoke(null, exception)
            }
        }
    }


    /**
     * Posts one stage's data for a customer under the workflow's code and returns the parsed
     * reply.
     */
    fun submitStageData(stageName: String?, customerId: String?, body: JsonObject, workflow: OnboardingWorkflow, callback: (JSONObject?, Exception?) -> Unit) {
        restClient.getToken { token, exception ->
            if (token != null) {
                api.submitStage(customerId, stageName, workflow.workflowCode, body, "Bearer $token").enqueue(object : Callback<ResponseBody> {
                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        SBSLogger.instance.logException("submitStageData", "onFailure", t)
                        callback.invoke(null, SBSFoundationException(t.localizedMessage, SBSFoundationExceptionModel.ReasonOfError.INVALID_HOST, SBSFoundationExceptionModel.TypeOfError.TECHNICAL))
                    }

                    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                        if (response.isSuccessful) {
                            parseBody(response.body(), callback) { SBSFoundationException(it.localizedMessage) }
                        } else {
                            // The two error branches build different exception types: an error
                            // body yields SBSOnboardingException, while no error body yields
                            // SBSFoundationException. A caller that checks the type must handle
                            // both.
                            response.errorBody()?.apply { callback(null, SBSOnboardingException(this)) }
                                    ?: callback(null, SBSFoundationException(response.message()))
                        }
                    }
                })
            } else {
                callback.invoke(null, exception)
            }
        }
    }

    /**
     * Reports only an exception, so a null argument is the sole sign of success; the reply body is
     * never read.
     */
    fun setStageNotification(customerId: String?, stageName: String?, workflow: OnboardingWorkflow, body: JsonObject, callback: (Exception?) -> Unit) {
        restClient.getToken { token, exception ->
            if (token != null) {
                api.updateStageNotification(customerId, stageName, workflow.workflowCode, body, "Bearer $token").enqueue(object : Callback<ResponseBody> {
                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        SBSLogger.instance.logException("setStageNotification", "onFailure", t)
                        callback.invoke(SBSFoundationException(t.localizedMessage, SBSFoundationExceptionModel.ReasonOfError.INVALID_HOST, SBSFoundationExceptionModel.TypeOfError.TECHNICAL))
                    }

                    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                        if (response.isSuccessful) {
                            // Any 2xx status counts as success, whatever the body holds.
                            callback.invoke(null)
                        } else {
                            response.errorBody()?.apply { callback(SBSFoundationException(this, response.message(), response.code())) }
                                    ?: callback(SBSFoundationException(response.message()))
                        }
                    }
                })
            } else {
                callback.invoke(exception)
            }
        }
    }


    /**
     * Takes the workflow id as a plain string instead of a workflow object and returns the stored
     * data of one stage for the customer.
     */
    fun getCurrentStageData(stageName: String?, customerId: String?, workflowId: String?, callback: (OnboardingAPICustomerData?, Exception?) -> Unit) {
        restClient.getToken { token, exception ->
            if (token != null) {
                // the AML stage data is requested under the "aml_response" name
                val name = when (stageName) {
                    "aml" -> "aml_response"
                    else -> stageName
                }
                // The mapped name is passed on even when stageName is null, because the else
                // branch returns it unchanged.
                api.getCustomerStage(customerId, name, workflowId, "Bearer $token").enqueue(object : Callback<OnboardingAPICustomerData> {
                    override fun onFailure(call: Call<OnboardingAPICustomerData>, t: Throwable) {
                        SBSLogger.instance.logException("getCurrentStageData", "onFailure", t)
                        callback.invoke(null, SBSFoundationException(t.localizedMessage, SBSFoundationExceptionModel.ReasonOfError.INVALID_HOST, SBSFoundationExceptionModel.TypeOfError.TECHNICAL))
                    }

                    override fun onResponse(call: Call<OnboardingAPICustomerData>, response: Response<OnboardingAPICustomerData>) {
                        if (response.isSuccessful) {
                            // As in getStageConfig, a successful reply without a body throws here
                            // instead of calling back.
                            callback.invoke(response.body()!!, null)
                        } else {
                            response.errorBody()?.apply { callback(null, SBSFoundationException(this, response.message(), response.code())) }
                                    ?: callback(null, SBSFoundationException(response.message()))
                        }
                    }
                })
            } else {
                callback.invoke(null, exception)
            }
        }
    }

    /**
     * Fetches a customer's custom field definitions, typed by the Gson converter.
     */
    fun getCustomFields(customerId: String?, callback: (List<OnboardingCustomField>?, Exception?) -> Unit) {
        restClient.getToken { token, exception ->
            if (token != null) {
                api.getCustomFields(customerId, "Bearer $token").enqueue(object : Callback<List<OnboardingCustomField>> {
                    override fun onFailure(call: Call<List<OnboardingCustomField>>, t: Throwable) {
                        SBSLogger.instance.logException("getCustomFields", "onFailure", t)
                        callback.invoke(null, SBSFoundationException(t.localizedMessage, SBSFoundationExceptionModel.ReasonOfError.INVALID_HOST, SBSFoundationExceptionModel.TypeOfError.TECHNICAL))
                    }

                    override fun onResponse(call: Call<List<OnboardingCustomField>>, response: Response<List<OnboardingCustomField>>) {
                        if (response.isSuccessful) {
                            // An empty list is turned into (null, null), so a callback never
                            // receives an empty list, only null or a list with at least one field.
                            if (response.body().isNullOrEmpty()) {
                                callback.invoke(null, null)
                            } else {
                                // The whole list is passed on in the order the server sent it.
                                callback.invoke(response.body(), null)
                            }
                        } else {
                            response.errorBody()?.apply { callback(null, SBSFoundationException(this, response.message(), response.code())) }
                                    ?: callback(null, SBSFoundationException(response.message()))
                        }
                    }
                })
            } else {
                callback.invoke(null, exception)
            }
        }
    }


}
