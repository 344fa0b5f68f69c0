/*
 * Forwards each onboarding request to OnboardingService and wraps the outcome in a Result, running
 * the call through safeApiCall on ioDispatcher and, in most methods, with
 * OnboardingErrorResponseParser. Every service call sends the token as "Bearer " plus the given
 * value. Methods whose service call yields a Retrofit Response are passed through the private
 * toResult extension, which hands the Result to the foundation toResult with the same parser and
 * casts the outcome to Result<JSONObject>. Where the service may return null, the code either
 * swaps in an empty list or throws IOException("empty response") inside the safeApiCall block.
 * Offers get an extra pass that orders them and picks locale-specific attributes, and customer
 * stage data can be polled as a flow.
 */
package com.lornedor.onboarding.data.repositories

import android.content.ContentResolver
import android.net.Uri
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.lornedor.foundation.common.data.Result
import com.lornedor.foundation.common.network.safeApiCall
import com.lornedor.foundation.common.network.SBCPResponseParser
import com.lornedor.onboarding.data.model.OnboardingAPICustomerData
import com.lornedor.onboarding.data.model.OnboardingCustomField
import com.lornedor.onboarding.data.model.OnboardingIdLegitAccessToken
import com.lornedor.onboarding.data.model.OnboardingNextActionItem
import com.lornedor.onboarding.data.model.OnboardingOffer
import com.lornedor.onboarding.data.model.OnboardingOfferDTO
import com.lornedor.onboarding.data.model.OnboardingOfferLocalized
import com.lornedor.onboarding.data.model.OnboardingStageAcknowledgeResponse
import com.lornedor.onboarding.data.model.OnboardingStageConfig
import com.lornedor.onboarding.data.model.OnboardingWorkflow
import com.lornedor.onboarding.data.model.ProductCategoryItem
import com.lornedor.onboarding.data.model.SubscriptionWorkflow
import com.lornedor.onboarding.data.parser.OnboardingErrorResponseParser
import com.lornedor.onboarding.data.repositories.source.remote.ContentUriRequestBody
import com.lornedor.onboarding.data.repositories.source.remote.OnboardingService
import com.lornedor.onboarding.domain.interfaces.repositories.SBSOnboardingRepository
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.flowOn
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Response
import java.io.IOException

/**
 * Turns a Retrofit response into the JSON body on success, or the parsed error.
 */
@Suppress("UNCHECKED_CAST")
private fun Result<Response<ResponseBody>>.toResult(parser: SBCPResponseParser?): Result<JSONObject> =
    com.lornedor.foundation.common.network.toResult(this as Result<Any>, parser) as Result<JSONObject>

/**
 * Default implementation of [SBSOnboardingRepository] to support onboarding journey APIs.
 */
@ExperimentalCoroutinesApi
class DefaultSBSOnboardingRepository(
    onboardingService: OnboardingService,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) : SBSOnboardingRepository {

    private val service = onboardingService

    override suspend fun getActiveWorkflows(
        digitalAccessCode: String,
        uniqueWorkflowCode: String,
        processType: String,
        token: String
    ): Result<List<OnboardingWorkflow>> {
        // The workflow status argument is fixed to "active", so only that status is requested; a
        // null list from the service becomes an empty list, so success always carries a non-null
        // list.
        return safeApiCall(ioDispatcher, OnboardingErrorResponseParser.getInstance()) {
            service.getWorkflows(
                digitalAccessCode,
                uniqueWorkflowCode,
                processType,
                "active",
                "Bearer $token"
            ) ?: emptyList()

        }
    }

    // The filter tags array and customer UUID go straight to the service, and the service result
    // is returned without a null fallback.
    override suspend fun getWorkflowList(filterTags : Array<String>,digitalAccessCode: String, customerUUId: String,accessToken:String): Result<List<SubscriptionWorkflow>> {
        return safeApiCall(ioDispatcher, OnboardingErrorResponseParser.getInstance()) {
            service.fetchWorkflowList(filterTags, digitalAccessCode,customerUUId,"Bearer $accessToken")
        }
    }

    override suspend fun postAccountSelectionEligibilityCheck(
        uuid: String,
        accountId: String,
        token: String
    ): Result<JSONObject> {
        return safeApiCall(ioDispatcher, OnboardingErrorResponseParser.getInstance()) {
            // A null body is turned into an IOException inside the block. A non-null Response is
            // then converted by toResult into a Result<JSONObject>.
            service.getPostAccountSelectionChecks(uuid,accountId,"Bearer $token") ?: throw IOException("empty response")
        }.toResult(OnboardingErrorResponseParser.getInstance())
    }

    override suspend fun cancelStage(
        stageName: String,
        uuid: String,
        workflowCode: String,
        token: String
    ): Result<JSONObject> {
        return safeApiCall(ioDispatcher, OnboardingErrorResponseParser.getInstance()) {
            service.cancelStage(stageName,uuid,workflowCode,"Bearer $token")
        }.toResult(OnboardingErrorResponseParser.getInstance())
    }

    // The reference id is wrapped as {"data":{"attributes":{"reference_id":referenceId}}} before
    // it is sent to the cancel endpoint.
    override suspend fun cancelIDLegitimation(
        referenceId: String,
        uuid: String,
        workflowCode: String,
        token: String
    ): Result<JSONObject> {
        val json = JSONObject()
        val data = JSONObject()
        val atr = JSONObject()
        atr.put("reference_id",referenceId)
        data.put("attributes",atr)
        json.put("data",data)
        // The body is built with org.json and then re-parsed into a Gson JsonObject, because that
        // is the type this service method takes.
        val stageDataJson = JsonParser.parseString(json.toString()).asJsonObject
        return safeApiCall(ioDispatcher, OnboardingErrorResponseParser.getInstance()) {
            service.cancelIdLegitimation(stageDataJson,uuid,workflowCode,"Bearer $token")
        }.toResult(OnboardingErrorResponseParser.getInstance())
    }

    override suspend fun getProduct(productUid: String, locale: String, token: String): Result<*> {
        // This call to safeApiCall passes no error parser, and a null product list becomes an
        // empty list before it is matched.
        return when (val response = safeApiCall(ioDispatcher) { service.getProducts(productUid, "Bearer $token") ?: emptyList() }) {
            is Result.Success -> {
                // Only the first product is converted, using the given locale; an empty list
                // yields Result.Error(null) rather than a success.
                val products = response.data.orEmpty()
                if (products.isNotEmpty()) {
                    return Result.Success(products.first().toProduct(locale))
                } else return Result.Error(null)
            }
            is Result.Error -> {
                // A failed call is returned unchanged, which is why the return type is Result<*>
                // rather than a single typed Result.
                return response
            }
        }
    }

    override suspend fun getStageConfig(
        stageName: String,
        workflowCode: String,
        token: String
    ): Result<OnboardingStageConfig> {
        return safeApiCall(ioDispatcher, OnboardingErrorResponseParser.getInstance()) {
            // The stage config must be non-null; null raises IOException("empty response") inside
            // the safeApiCall block.
            service.getStageConfig(stageName,workflowCode,"Bearer $token") ?: throw IOException("empty response")
        }
    }

    override suspend fun getCustomerStageData(uuid: String,stageName:String, workflowCode:String,token: String): Result<OnboardingAPICustomerData> {
        return safeApiCall(ioDispatcher, OnboardingErrorResponseParser.getInstance()) {
            service.getCustomerStage(uuid,stageName,workflowCode, "Bearer $token") ?: throw IOException("empty response")
        }
    }

    override suspend fun getNextActionsList(workflowCode: String, token: String): Result<List<OnboardingNextActionItem>> {
        return safeApiCall(ioDispatcher, OnboardingErrorResponseParser.getInstance()) {
            // A null list of next actions becomes an empty list.
            service.getNextActions(workflowCode, "Bearer $token") ?: emptyList()
        }
    }

    override fun pollCustomerStageData(
        delay: Long,
        customerUUId: String,
        stageName: String,
        workflowCode: String,
        accessToken: String
    ) = channelFlow<Result<OnboardingAPICustomerData>> {
        // The Long parameter named delay is copied to millis, so the call at the end of the loop
        // refers to kotlinx.coroutines.delay.
        val millis = delay
        val uuid = customerUUId
        val token = accessToken
        // The loop runs until the channel is closed for send. Cancelling the collector cancels the
        // producer, and this surfaces at send or delay.
        while (!isClosedForSend) {
            val data = safeApiCall(ioDispatcher, OnboardingErrorResponseParser.getInstance()) {
                service.getCustomerStage(
                    uuid,
                    stageName,
                    workflowCode,
                    "Bearer $token"
                ) ?: throw IOException("empty response")
            }
            // Both success and error results are emitted, so a failed request does not end
            // polling. The next request goes out after millis milliseconds.
            send(data)
            delay(millis)
        }
    }.flowOn(ioDispatcher)

    override suspend fun getCustomFields(model: String, token: String): Result<List<OnboardingCustomField>> {
        return safeApiCall(ioDispatcher, OnboardingErrorResponseParser.getInstance()) {
            // The comma-separated model string becomes a List<String>: "a,b" gives ["a","b"], and
            // an empty string gives [""].
            val hashMap = model.split(",")
            service.getCustomFields(hashMap,"Bearer $token") ?: emptyList()
        }
    }

    override suspend fun createCustomer(stageData: JSONObject,workflowCode:String,token:String): Result<JSONObject> {
        // stageData is serialized and parsed into a Gson JsonObject. The cast holds because
        // JSONObject.toString always produces a JSON object.
        val nJson = JsonParser.parseString(stageData.toString()) as JsonObject
        return safeApiCall(ioDispatcher, OnboardingErrorResponseParser.getInstance()) {
            service.createWorkflow(nJson,workflowCode,"Bearer $token")
        }.toResult(OnboardingErrorResponseParser.getInstance())
    }

    override suspend fun getProductCategories(
        accountId: String?,
        tag: String,
        uuid: String,
        token: String
    ): Result<ProductCategoryItem> {
        return safeApiCall(ioDispatcher, OnboardingErrorResponseParser.getInstance()) {
            // accountId may be null and is passed on as is. A null category result raises
            // IOException("empty response").
            service.getPreProductSelectionChecks(uuid,accountId,tag,"Bearer $token") ?: throw IOException("empty response")
        }
    }

    override suspend fun getSubscriptionStats(uuid: String, workflowCode: String, token: String): Result<JSONObject> {
        return safeApiCall(ioDispatcher, OnboardingErrorResponseParser.getInstance()) {
            service.getSubscriptionStats(uuid,workflowCode,"Bearer $token")
        }.toResult(OnboardingErrorResponseParser.getInstance())
    }

    override suspend fun getWorkflowDetails(
        workflowId: String,
        accessToken: String
    ): Result<OnboardingWorkflow> {
        return safeApiCall(ioDispatcher, OnboardingErrorResponseParser.getInstance()) {
            // Fetches one workflow's config by id; a null result raises IOException("empty
            // response").
            service.getWorkflowConfig(workflowId,"Bearer $accessToken") ?: throw IOException("empty response")
        }
    }

    override suspend fun deleteDocument(
        type: String,
        uuid: String,
        stageName: String,
        workflowCode: String,
        token: String,
        documentId: Int?
    ): Boolean {
        val xid = uuid
        val schemaType = stageName
        val stage = JsonObject()
        stage.addProperty("document_type", type)
        // The request body is {"document_type": type, "document_id": documentId}. Gson adds a JSON
        // null entry when documentId is null.
        stage.addProperty("document_id", documentId)
        // The "address" stage uses the hyphenated endpoint name and every other stage uses the
        // underscored one. For example, stage "address" gives "delete-document" and stage
        // "identity" gives "delete_document".
        val apiEndPoint = if (schemaType == "address") "delete-document" else "delete_document"

        return safeApiCall(ioDispatcher, OnboardingErrorResponseParser.getInstance()) {
            service.updateStage(xid, apiEndPoint, schemaType, "Bearer $token", workflowCode, stage)
        }.let {
            // Any result that is not Result.Error counts as success, and the response body is
            // discarded.
            it !is Result.Error
        }
    }

    override suspend fun submitStageData(
        stageData: JSONObject,
        customerUUId: String,
        stageName: String,
        workflowCode: String,
        accessToken: String,
    ): Result<JSONObject> {
        // The org.json stage data is converted to Gson before submitting. Note that the service
        // takes stageName before customerUUId, which is the reverse of this method's parameter
        // order.
        val nJson = JsonParser.parseString(stageData.toString()) as JsonObject
        return safeApiCall(ioDispatcher, OnboardingErrorResponseParser.getInstance()) {
            service.submitStage(nJson,stageName,customerUUId,workflowCode,"Bearer $accessToken")
        }.toResult(OnboardingErrorResponseParser.getInstance())
    }

    // This method is not an override, so callers can reach it only through the concrete class
    // type.
    suspend fun setStageNotification(xid: String, stageData: JSONObject, stageName: String,uuid:String,token:String): Result<JSONObject> {
        val nJson = JsonParser.parseString(stageData.toString()) as JsonObject
        return safeApiCall(ioDispatcher, OnboardingErrorResponseParser.getInstance()) {
            service.setNotification(xid, nJson, stageName, uuid,"Bearer $token")
        }.toResult(OnboardingErrorResponseParser.getInstance())
    }

    override suspend fun getCustomer(uuid: String, multipleSubscriptionAllowed: Boolean,workflowCode:String,token:String): Result<JSONObject> {
        return safeApiCall(ioDispatcher, OnboardingErrorResponseParser.getInstance()) {
            // The multipleSubscriptionAllowed flag is forwarded unchanged with the workflow code.
            service.getCustomerWorkflow(uuid, multipleSubscriptionAllowed, workflowCode,"Bearer $token")
        }.toResult(OnboardingErrorResponseParser.getInstance())
    }

    override suspend fun checkEligibility(
        uuid: String,
        workflowCode: String,
        token: String,
        tag: String,
        accountList: Boolean
    ): Result<JSONObject> {
        // When accountList is false, null is passed instead of "false".
        val segments = if (accountList) "true" else null

        return safeApiCall(ioDispatcher, OnboardingErrorResponseParser.getInstance()) {
            // segments is either "true" or null. A null service result raises IOException("empty
            // response").
            service.getPostProductSelectionChecks(uuid,workflowCode,tag,segments,"Bearer $token") ?: throw IOException("empty response")
        }.toResult(OnboardingErrorResponseParser.getInstance())
    }

    override suspend fun getIdLegitAccessToken(token: String): Result<OnboardingIdLegitAccessToken> {
        return safeApiCall(ioDispatcher, OnboardingErrorResponseParser.getInstance()){
            // Exchanges the bearer token for an ID legitimation token; a null result raises
            // IOException("empty response").
            service.getAccessToken("Bearer $token") ?: throw IOException("empty response")
        }
    }

    override suspend fun acknowledgeStage(
        uuid: String,
        stageName: String,
        workflowCode: String,
        token: String,
        stageData: JsonObject
    ): Result<OnboardingStageAcknowledgeResponse> {
        return safeApiCall(ioDispatcher, OnboardingErrorResponseParser.getInstance()){
            // stageData is already a Gson JsonObject and is sent without conversion. The service
            // takes the token before workflowCode.
            service.acknowledgeStage(uuid,stageName,"Bearer $token",workflowCode,stageData) ?: throw IOException("empty response")
        }
    }

    override suspend fun getManualReviewStatus(
        uuid: String,
        stageName: String,
        workflowCode: String,
        token: String
    ): Result<OnboardingAPICustomerData> {
        return safeApiCall(ioDispatcher, OnboardingErrorResponseParser.getInstance()){
            // Uses the same getCustomerStage request as getCustomerStageData, so it returns the
            // full customer stage data for the given stage.
            service.getCustomerStage(uuid,stageName, workflowCode, "Bearer $token") ?: throw IOException("empty response")
        }
    }

    override suspend fun getOffers(
        offerOrder: HashMap<String, String>,
        locale: String,
        token: String
    ): Result<*> {
        // offerOrder maps a position key, held as a string, to an offer uid. All uids are
        // requested in one call, in HashMap value order, which is unspecified.
        return when (val response = safeApiCall(ioDispatcher) {
            val all = offerOrder.values.toList()
            // The second argument is the fixed string "true". A null list becomes an empty list.
            service.getOffers(all, "true", "Bearer $token") ?: emptyList()
        }) {
            is Result.Success -> {
                val queue = response.data.orEmpty()
                // Each returned offer whose uid matches a map value takes that entry's key as
                // sortOrder, so every key must parse as an Int or toInt throws. For example,
                // {"2":"B","1":"A"} gives A sortOrder 1 and B sortOrder 2. Offers with no matching
                // uid keep the sortOrder they arrived with.
                for (i in queue.indices) {
                    for ((key, value) in offerOrder) {
                        if (value == queue[i].uid) queue[i].sortOrder = key.toInt()
                    }
                }
                // sortedBy is stable, so offers with equal sortOrder keep their response order
                // before locale selection.
                return buildOffers(queue.sortedBy { it.sortOrder }, locale)
            }
            is Result.Error -> {
                // A failed fetch is returned unchanged, with no locale processing.
                response
            }
        }
    }

    // Builds one OnboardingOffer per matching localized attribute, so one offer with two
    // attributes for the locale yields two entries. Input order is kept.
    private fun buildOffers(offers: List<OnboardingOfferDTO>, locale: String): Result<List<OnboardingOffer>> {
        val offerList = ArrayList<OnboardingOffer>()
        for (i in offers.indices) {
            // The match is an exact string comparison. For example, with locale "de", offer A
            // having "de" and "en" attributes and offer B having only "en" gives just A's "de"
            // entry, and B is dropped.
            val other = offers[i].localeSpecificAttributes.filter { it.locale == locale }
            if (other.isNotEmpty()) {
                other.forEach { attribute ->
                    addOffer(offerList, offers[i], attribute)
                }
            }
        }

        // When nothing matched the requested locale, "en" attributes are used instead. If none
        // exist either, the first attribute of the first offer is added.
        if(offerList.isEmpty()) {
            for (i in offers.indices) {
                val other = offers[i].localeSpecificAttributes.filter { it.locale == "en" }
                other.forEach { attribute ->
                    addOffer(offerList, offers[i], attribute)
                }
            }
            // Nothing is added when offers or the first offer's localeSpecificAttributes are empty.
            val lastOffer = offers.firstOrNull()
            val attribute = lastOffer?.localeSpecificAttributes?.firstOrNull()
            if (offerList.isEmpty() && lastOffer != null && attribute != null) {
                addOffer(offerList, lastOffer, attribute)
            }
        }
        // The result is always a success, and it holds an empty list only when no offer has any
        // localized attribute.
        return Result.Success(offerList)
    }

    private fun addOffer(offerList: ArrayList<OnboardingOffer>, offer: OnboardingOfferDTO, attribute: OnboardingOfferLocalized) {
        // Copies the offer's id, uid and terms flag and the attribute's locale, texts and URLs. A
        // null offerDescription becomes an empty string.
        offerList.add(
            OnboardingOffer(
                offer.id,
                attribute.locale,
                offer.uid,
                attribute.offerTitle,
                attribute.offerDescription.orEmpty(),
                attribute.imageUrl,
                offer.is_terms_and_condition_required,
                attribute.termsAndConditionTitle,
                attribute.termsAndConditionUrl
            )
        )
    }

    override suspend fun uploadDocument(
        contentResolver: ContentResolver,
        documentType: String,
        fileUri: Uri,
        customerUUId: String,
        stageName: String,
        workflowCode: String,
        accessToken: String,
        fileName: String,
        addressType: String?
    ): Result<JSONObject> {
        val type = documentType
        val uri = fileUri
        val schemaType = stageName
        val token = accessToken
        // ContentUriRequestBody is built from the ContentResolver and the URI, and is sent as the
        // "document" form part under fileName.
        val body = ContentUriRequestBody(contentResolver, uri)
        val typeBody = type.toRequestBody("text/plain".toMediaType())
        // documentType is always sent as a text/plain part. addressType becomes a part only when
        // it is non-null and is otherwise passed as null.
        val addressTypeBody:RequestBody? = addressType?.toRequestBody("text/plain".toMediaType())
        // Uses the same stage-based naming as deleteDocument: "upload-document" for the "address"
        // stage and "upload_document" for every other stage.
        val apiEndPoint = if (schemaType == "address") "upload-document" else "upload_document"
        return safeApiCall(ioDispatcher, OnboardingErrorResponseParser.getInstance()) {
            service.uploadDocument(
                MultipartBody.Part.createFormData("document",fileName,body),typeBody,addressTypeBody,schemaType,apiEndPoint,customerUUId,workflowCode,"Bearer $token"
            )
        }.toResult(OnboardingErrorResponseParser.getInstance())
    }
}
