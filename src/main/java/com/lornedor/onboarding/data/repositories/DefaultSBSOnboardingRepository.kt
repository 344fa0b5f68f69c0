package com.lornedor.onboarding.data.repositories

import android.content.ContentResolver
import android.net.Uri
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.lornedor.foundation.common.data.Result
import com.lornedor.foundation.common.network.safeApiCall
import com.lornedor.foundation.common.network.toResult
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
        uuid: String,
        workflowCode: String,
        stageName: String,
        token: String
    ): Result<List<OnboardingWorkflow>> {
        // Callers pass the bare token; the "Bearer " prefix is added here and in every other call.
        return safeApiCall(ioDispatcher, OnboardingErrorResponseParser.instance) {
            service.getWorkflows(
                uuid,
                workflowCode,
                stageName,
                "active",
                "Bearer $token"
            )

        }
    }

    override suspend fun getWorkflowList(xId : Array<String>,workflowUUID: String, workflowCode: String,token:String): Result<List<SubscriptionWorkflow>> {
        return safeApiCall(ioDispatcher, OnboardingErrorResponseParser.instance) {
            service.fetchWorkflowList(xId, workflowUUID,workflowCode,"Bearer $token")
        }
    }

    override suspend fun postAccountSelectionEligibilityCheck(
        workflowUUID: String,
        identification: String,
        token: String
    ): Result<ResponseBody?> {
        return safeApiCall(ioDispatcher, OnboardingErrorResponseParser.instance) {
            service.getPostProductSelectionChecks(workflowUUID,identification,"Bearer $token")
        }.toResult(OnboardingErrorResponseParser.instance)
    }

    override suspend fun cancelStage(
        workflowUUID: String,
        identification: String,
        name: String,
        token: String
    ): Result<ResponseBody?> {
        return safeApiCall(ioDispatcher, OnboardingErrorResponseParser.instance) {
            service.cancelStage(workflowUUID,identification,name,"Bearer $token")
        }.toResult(OnboardingErrorResponseParser.instance)
    }

    override suspend fun cancelIDLegitimation(
        referenceId: String,
        uuid: String,
        workflowCode: String,
        token: String
    ): Result<ResponseBody?> {
        // Builds {"data": {"attributes": {"reference_id": referenceId}}} with org.json. It is then
        // re-parsed into a Gson JsonObject, the type the service takes.
        val json = JSONObject()
        val data = JSONObject()
        val atr = JSONObject()
        atr.put("reference_id",referenceId)
        data.put("attributes",atr)
        json.put("data",data)
        val stageDataJson = JsonParser.parseString(json.toString()).asJsonObject
        return safeApiCall(ioDispatcher, OnboardingErrorResponseParser.instance) {
            service.cancelIdLegitimation(stageDataJson,uuid,workflowCode,"Bearer $token")
        }.toResult(OnboardingErrorResponseParser.instance)
    }

    override suspend fun getProduct(xid: String, locale: String, token: String): Result<*> {
        // This call uses safeApiCall without OnboardingErrorResponseParser, unlike most calls
        // here.
        return when (val response = safeApiCall(ioDispatcher) { service.getProducts(xid, "Bearer $token") }) {
            is Result.Success -> {
                // Only the first product in the list is mapped. An empty list is reported as
                // Result.Error(null) rather than a success.
                if (response.data.isNotEmpty()) {
                    return Result.Success(response.data.first().toProduct(locale))
                } else return Result.Error(null)
            }
            is Result.Error -> {
                return response
            }
        }
    }

    override suspend fun getStageConfig(
        uuid: String,
        stageName: String,
        token: String
    ): Result<OnboardingStageConfig> {
        return safeApiCall(ioDispatcher, OnboardingErrorResponseParser.instance) {
            service.getStageConfig(uuid,stageName,"Bearer $token")
        }
    }

    override suspend fun getCustomerStageData(uuid: String,stageName:String, uid:String,token: String): Result<OnboardingAPICustomerData> {
        return safeApiCall(ioDispatcher, OnboardingErrorResponseParser.instance) {
            service.getCustomerStage(uuid,stageName,uid, "Bearer $token")
        }
    }

    override suspend fun getNextActionsList(productId: String, token: String): Result<List<OnboardingNextActionItem>> {
        return safeApiCall(ioDispatcher, OnboardingErrorResponseParser.instance) {
            service.getNextActions(productId, "Bearer $token")
        }
    }

    override fun pollCustomerStageData(
        millis: Long,
        uuid: String,
        stageName: String,
        workflowCode: String,
        token: String
    ) = channelFlow<Result<OnboardingAPICustomerData>> {
        // Polls until the collector cancels or the channel closes. Each round sends its result,
        // then waits millis. The first request is made at once. A Result.Error is sent like any
        // other value and does not stop the loop.
        while (!isClosedForSend) {
            val data = safeApiCall(ioDispatcher, OnboardingErrorResponseParser.instance) {
                service.getCustomerStage(
                    uuid,
                    stageName,
                    workflowCode,
                    "Bearer $token"
                )
            }
            send(data)
            // millis is the gap after each response arrives, not a fixed rate. Slow calls
            // therefore stretch the interval.
            delay(millis)
        }
    }.flowOn(ioDispatcher)

    override suspend fun getCustomFields(model: String, token: String): Result<List<OnboardingCustomField>> {
        return safeApiCall(ioDispatcher, OnboardingErrorResponseParser.instance) {
            // model is a comma-separated list: "a,b" becomes ["a", "b"]. An empty model yields a
            // single empty entry.
            val hashMap = model.split(",")
            service.getCustomFields(hashMap,"Bearer $token")
        }
    }

    override suspend fun createCustomer(stageData: JSONObject,xid:String,token:String): Result<ResponseBody?> {
        // stageData is a JSONObject, so its string form is always a JSON object and the cast
        // holds.
        val nJson = JsonParser.parseString(stageData.toString()) as JsonObject
        return safeApiCall(ioDispatcher, OnboardingErrorResponseParser.instance) {
            service.createWorkflow(nJson,xid,"Bearer $token")
        }.toResult(OnboardingErrorResponseParser.instance)
    }

    override suspend fun getProductCategories(
        identification: String,
        name: String,
        stageName: String,
        token: String
    ): Result<ProductCategoryItem> {
        return safeApiCall(ioDispatcher, OnboardingErrorResponseParser.instance) {
            service.getPreProductSelectionChecks(stageName,identification,name,"Bearer $token")
        }
    }

    override suspend fun getSubscriptionStats(uuid: String, stageName: String, token: String): Result<ResponseBody?> {
        return safeApiCall(ioDispatcher, OnboardingErrorResponseParser.instance) {
            service.getSubscriptionStats(uuid,stageName,"Bearer $token")
        }.toResult(OnboardingErrorResponseParser.instance)
    }

    override suspend fun getWorkflowDetails(
        expand: String,
        token: String
    ): Result<OnboardingWorkflow> {
        return safeApiCall(ioDispatcher, OnboardingErrorResponseParser.instance) {
            service.getWorkflowConfig(expand,"Bearer $token")
        }
    }

    override suspend fun deleteDocument(
        type: String,
        xid: String,
        schemaType: String,
        uuid: String,
        token: String,
        documentId: Int?
    ): Boolean {
        val stage = JsonObject()
        stage.addProperty("document_type", type)
        // A null documentId is written as JSON null, not left out.
        stage.addProperty("document_id", documentId)
        // Address documents use a hyphenated stage name and every other schema uses an underscore.
        // The same split applies to upload-document in uploadDocument.
        val stageName = if (schemaType == "address") "delete-document" else "delete_document"

        return safeApiCall(ioDispatcher, OnboardingErrorResponseParser.instance) {
            service.updateStage(xid, stageName, schemaType, "Bearer $token", uuid, stage)
        }.let {
            // Any result other than Result.Error counts as a successful delete, including an empty
            // body.
            it !is Result.Error
        }
    }

    override suspend fun submitStageData(
        stageData: JSONObject,
        xid: String,
        uuid: String,
        stageName: String,
        token: String,
    ): Result<ResponseBody?> {
        val nJson = JsonParser.parseString(stageData.toString()) as JsonObject
        return safeApiCall(ioDispatcher, OnboardingErrorResponseParser.instance) {
            service.submitStage(nJson,uuid,xid,stageName,"Bearer $token")
        }.toResult(OnboardingErrorResponseParser.instance)
    }

    /**
     * Not part of SBSOnboardingRepository, so it is only reachable through this concrete class.
     */
    suspend fun setStageNotification(xid: String, stageData: JSONObject, stageName: String,uuid:String,token:String): Result<ResponseBody?> {
        val nJson = JsonParser.parseString(stageData.toString()) as JsonObject
        return safeApiCall(ioDispatcher, OnboardingErrorResponseParser.instance) {
            service.setNotification(xid, nJson, stageName, uuid,"Bearer $token")
        }.toResult(OnboardingErrorResponseParser.instance)
    }

    override suspend fun getCustomer(xid: String, isInProgress: Boolean,uuid:String,token:String): Result<ResponseBody?> {
        return safeApiCall(ioDispatcher, OnboardingErrorResponseParser.instance) {
            service.getCustomerWorkflow(xid, isInProgress, uuid,"Bearer $token")
        }.toResult(OnboardingErrorResponseParser.instance)
    }

    override suspend fun checkEligibility(
        identification: String,
        tag: String,
        token: String,
        type: String,
        linkedOnly: Boolean
    ): Result<ResponseBody?> {
        // When linkedOnly is false, null is passed instead of "false".
        val segments = if (linkedOnly) "true" else null

        return safeApiCall(ioDispatcher, OnboardingErrorResponseParser.instance) {
            service.getPostAccountSelectionChecks(identification,tag,type,segments,"Bearer $token")
        }.toResult(OnboardingErrorResponseParser.instance)
    }

    override suspend fun getIdLegitAccessToken(token: String): Result<OnboardingIdLegitAccessToken> {
        return safeApiCall(ioDispatcher, OnboardingErrorResponseParser.instance){
            service.getAccessToken("Bearer $token")
        }
    }

    override suspend fun acknowledgeStage(
        xid: String,
        uuid: String,
        stage: String,
        token: String,
        stageData: JsonObject
    ): Result<OnboardingStageAcknowledgeResponse> {
        return safeApiCall(ioDispatcher, OnboardingErrorResponseParser.instance){
            service.acknowledgeStage(xid,uuid,"Bearer $token",stage,stageData)
        }
    }

    override suspend fun getManualReviewStatus(
        xid: String,
        stage: String,
        uuid: String,
        token: String
    ): Result<OnboardingAPICustomerData> {
        return safeApiCall(ioDispatcher, OnboardingErrorResponseParser.instance){
            // This is the same endpoint as getCustomerStageData, with the arguments passed in the
            // same positions.
            service.getCustomerStage(xid,stage, uuid, "Bearer $token")
        }
    }

    override suspend fun getOffers(
        offerOrder: HashMap<String, String>,
        locale: String,
        token: String
    ): Result<*> {
        return when (val response = safeApiCall(ioDispatcher) {
            // Every uid in offerOrder is requested in one call, so the response covers exactly the
            // offers to be ordered.
            val all = offerOrder.values.toList()
            service.getOffers(all, "true", "Bearer $token")
        }) {
            is Result.Success -> {
                // Keys of offerOrder are sort positions as strings and values are offer uids. For
                // example, {"2": "A", "1": "B"} orders B before A. A non-numeric key makes toInt()
                // throw. An offer whose uid matches no value keeps the sortOrder it already had.
                val queue = response.data
                for (i in queue.indices) {
                    for ((key, value) in offerOrder) {
                        if (value == queue[i].uid) queue[i].sortOrder = key.toInt()
                    }
                }
                return buildOffers(queue.sortedBy { it.sortOrder }, locale)
            }
            is Result.Error -> {
                response
            }
        }
    }

    /**
     * Keeps only the attributes whose locale equals the requested one. An offer can add several
     * entries if it has more than one attribute for that locale.
     */
    private fun buildOffers(offers: List<OnboardingOfferDTO>, locale: String): Result<List<OnboardingOffer>> {
        val offerList = ArrayList<OnboardingOffer>()
        for (i in offers.indices) {
            val other = offers[i].localeSpecificAttributes.filter { it.locale == locale }
            if (other.isNotEmpty()) {
                other.forEach { attribute ->
                    addOffer(offerList, offers[i], attribute)
                }
            }
        }

        // When nothing matched the requested locale, "en" attributes are used instead. The first
        // attribute of the first offer is then added as well.
        if(offerList.isEmpty()) {
            for (i in offers.indices) {
                val other = offers[i].localeSpecificAttributes.filter { it.locale == "en" }
                other.forEach { attribute ->
                    addOffer(offerList, offers[i], attribute)
                }
            }
            // Here offers and the first offer's localeSpecificAttributes must be non-empty, or
            // first() throws NoSuchElementException.
            val lastOffer = offers.first()
            val attribute = lastOffer.localeSpecificAttributes.first()
            addOffer(offerList, lastOffer, attribute)
        }
        return Result.Success(offerList)
    }

    private fun addOffer(offerList: ArrayList<OnboardingOffer>, offer: OnboardingOfferDTO, attribute: OnboardingOfferLocalized) {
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
        type: String,
        uri: Uri,
        xId: String,
        schemaType: String,
        uuid: String,
        token: String,
        imageName: String,
        addressType: String?
    ): Result<ResponseBody?> {
        // The file content is read through the ContentResolver from the given uri. It is not
        // loaded up front here.
        val body = ContentUriRequestBody(contentResolver, uri)
        val typeBody = type.toRequestBody("text/plain".toMediaType())
        // With no addressType this part is null and goes to the service as such.
        val documentType:RequestBody? = addressType?.toRequestBody("text/plain".toMediaType())
        val stageStage = if (schemaType == "address") "upload-document" else "upload_document"
        return safeApiCall(ioDispatcher, OnboardingErrorResponseParser.instance) {
            service.uploadDocument(
                MultipartBody.Part.createFormData("document",imageName,body),typeBody,documentType,schemaType,stageStage,xId,uuid,"Bearer $token"
            )
        }.toResult(OnboardingErrorResponseParser.instance)
    }
}
