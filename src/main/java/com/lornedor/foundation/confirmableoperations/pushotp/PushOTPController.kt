/*
 * Drives push OTP device registration. It looks at the fetched registration info and the local key
 * state, then either keeps the setup, redoes it, or clears it and redoes it. The work runs as a
 * chain of network calls, each observed through LiveData: upload a new public key, decrypt the
 * server's JWE reply, validate it, then enable the device. A failing step wipes the key pair and
 * posts ERROR into setupResult, which observeSetup forwards to callers, so observeSetup must run
 * before the chain starts.
 */
package com.lornedor.foundation.confirmableoperations.pushotp

import android.text.TextUtils
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.lornedor.foundation.common.utils.SBSLogger
import com.lornedor.foundation.confirmableoperations.pushotp.api.DeletePushOTPEndpoint
import com.lornedor.foundation.confirmableoperations.pushotp.api.EnableDeviceEndpoint
import com.lornedor.foundation.confirmableoperations.pushotp.api.UploadPublicKeyEndpoint
import com.lornedor.foundation.confirmableoperations.pushotp.api.ValidateKeysEndpoint
import com.lornedor.foundation.data.network.NetworkRepository
import com.lornedor.foundation.data.network.NetworkRepository.CACHE_POLICY
import com.lornedor.foundation.data.network.client.NetworkClientManager
import com.lornedor.foundation.data.network.entity.Resource
import com.lornedor.foundation.data.network.entity.Resource.STATUS
import com.lornedor.foundation.data.network.entity.Resource.STATUS.ERROR
import com.lornedor.foundation.data.network.entity.Resource.STATUS.LOADED_FROM_NETWORK
import com.lornedor.foundation.data.network.entity.confirmableoperations.DecryptedPush
import com.lornedor.foundation.data.network.entity.confirmableoperations.entities.EnableConfirmableResponse
import com.lornedor.foundation.data.network.entity.confirmableoperations.entities.ResponsePushOtp
import com.lornedor.foundation.data.network.entity.confirmableoperations.entities.ResponsePushOtpInfo
import com.lornedor.foundation.data.network.entity.confirmableoperations.entities.UploadPublicKeyBody
import com.lornedor.foundation.data.network.entity.confirmableoperations.entities.ValidateKeysBody
import com.lornedor.foundation.data.network.entity.confirmableoperations.entities.getDataId
import com.lornedor.foundation.data.network.entity.error.SBSFoundationException

open class PushOTPController(securityTool: PushOTPSecurity) {

    var security: PushOTPSecurity = securityTool
        private set
    private var repository = NetworkRepository(NetworkClientManager.getRetrofit(NetworkClientManager.CLIENT.API_WITHOUT_REDIRECTION))
    /**
     * This is the only outlet of the whole setup chain. observeSetup swaps in a fresh instance, so
     * anything posted before that call reaches only the old one.
     */
    private var setupResult: MutableLiveData<Resource<Any>> = MutableLiveData()
    private var deleteResult = MutableLiveData<Resource<Any?>>()

    private fun deletePushOtp(owner: LifecycleOwner, id: String) {
        // A fresh LiveData for each delete keeps observers from an earlier delete from reacting to
        // this call's result.
        deleteResult = MutableLiveData()
        deleteResult.observe(owner) { resource ->
            handleStatus(resource, owner)
        }
        repository.fetchWithoutEvent(owner, DeletePushOTPEndpoint(listOf(id)), deleteResult, CACHE_POLICY.NO_CACHE)
    }

    /**
     * Runs on every value the delete posts. Success goes straight to a new key pair, while any
     * other status first wipes the local pair, so a new registration follows either way.
     */
    fun handleStatus(resource: Resource<Any?>, lifecycleOwner: LifecycleOwner) {
        when (resource.status) {
            STATUS.LOADED_FROM_NETWORK -> generateAndUploadKeyPair(lifecycleOwner)
            else -> {
                security.deleteKeyPair()
                generateAndUploadKeyPair(lifecycleOwner)
            }
        }
    }

    /**
     * On success, decrypts the reply's JWE with the matching private key and passes the
     * registration id and the plaintext to validateKeys. A failed decrypt or request wipes the key
     * pair and posts an error.
     */
    fun uploadPublicKey(
        lifecycleOwner: LifecycleOwner,
        params: List<*>,
        endpoint: UploadPublicKeyEndpoint = UploadPublicKeyEndpoint(params),
        resourceLiveData: MutableLiveData<Resource<Any?>> = MutableLiveData()
    ) {
        // Observing after the fetch still receives the result, because LiveData delivers its
        // current value to a newly active observer.
        repository.fetchWithoutEvent(lifecycleOwner, endpoint, resourceLiveData, CACHE_POLICY.NO_CACHE)
        resourceLiveData.observe(lifecycleOwner) {
            when (it.status) {
                STATUS.LOADED_FROM_NETWORK -> {
                    val key =
                        security.decrypt((it.entity as ResponsePushOtp).data.attributes.jwe)
                    key?.let { key ->
                        validateKeys(
                            lifecycleOwner,
                            listOf(
                                (it.entity as ResponsePushOtp).data.id,
                                ValidateKeysBody.Builder().apply { setDecryptedData(key) }.build()
                            )
                        )
                    } ?: run {
                        security.deleteKeyPair()
                        postError(it.error)
                    }
                }
                STATUS.ERROR -> {
                    security.deleteKeyPair()
                    postError(it.error)
                }
                else -> return@observe
            }
        }
    }

    /**
     * params must start with the registration id as a String, because on success its first element
     * is cast and handed to enableDevice, as with listOf(id, body) from uploadPublicKey.
     */
    fun validateKeys(
        lifecycleOwner: LifecycleOwner,
        params: List<*>,
        endpoint: ValidateKeysEndpoint = ValidateKeysEndpoint(params),
        resourceLiveData: MutableLiveData<Resource<Any?>> = MutableLiveData()
    ) {
        repository.fetchWithoutEvent(lifecycleOwner, endpoint, resourceLiveData, CACHE_POLICY.NO_CACHE)
        resourceLiveData.observe(lifecycleOwner) {
            when (it.status) {
                STATUS.LOADED_FROM_NETWORK -> {
                    enableDevice(lifecycleOwner, params.first() as String)
                }
                STATUS.ERROR -> {
                    security.deleteKeyPair()
                    postError(it.error)
                }
                else -> return@observe
            }
        }
    }

    /**
     * This is the last network step: on success it posts Pair(id, EnableConfirmableResponse) as
     * the setup entity. A null response posts nothing.
     */
    private fun enableDevice(lifecycleOwner: LifecycleOwner, id:String) {
        val data: MutableLiveData<Resource<Any?>> = MutableLiveData()
        val list = listOf(id)
        repository.fetchWithoutEvent(lifecycleOwner, EnableDeviceEndpoint(list), data, CACHE_POLICY.NO_CACHE)
        data.observe(lifecycleOwner) {
            when (it.status) {
                STATUS.LOADED_FROM_NETWORK -> {
                    val response = it.entity as EnableConfirmableResponse?
                    response?.let { dataResponse ->
                        setupResult.value = Resource<Any>().apply {
                            status = STATUS.LOADED_FROM_NETWORK
                            entity = Pair(id, dataResponse)
                        }
                    }
                }
                STATUS.ERROR -> {
                    security.deleteKeyPair()
                    postError(it.error)
                }
                else -> return@observe
            }
        }
    }

    fun generateAndUploadKeyPair(lifecycleOwner: LifecycleOwner) {
        val key = security.generateKeyPair()
        // A null key means generation failed, which ends setup with an ERROR that carries no
        // throwable.
        if (key != null) {
            uploadPublicKey(lifecycleOwner, listOf(UploadPublicKeyBody.Builder().apply { setPublicKey(key) }.build()))
        } else {
            postError(null)
        }
    }

    fun postError(throwable: Throwable?) {
        // This is LiveData.setValue, so this post and the others into setupResult must run on the
        // main thread.
        setupResult.value = Resource<Any>().apply {
            status = STATUS.ERROR
            error = throwable
        }
    }

    /**
     * onSetupSuccess gets the entity, which is a Pair from enableDevice or null when the existing
     * setup is kept. onError gets the error only if it is an SBSFoundationException, otherwise
     * null.
     */
    fun observeSetup(
        lifecycleOwner: LifecycleOwner,
        onSetupSuccess: (data: Any?) -> Unit,
        onError: (status: STATUS, throwable: SBSFoundationException?) -> Unit
    ) {
        setupResult = MutableLiveData()
        setupResult.observe(lifecycleOwner) {
            when (it.status) {
                STATUS.LOADED_FROM_NETWORK, STATUS.LOADED_FROM_CACHE -> {
                    onSetupSuccess(it.entity)
                }
                STATUS.ERROR, STATUS.OFFLINE_ERROR -> {
                    onError(it.status, it.error as? SBSFoundationException)
                }
                else -> return@observe
            }
        }
    }

    /**
     * publicKeyExists says whether a local key is known. Each status and flag pair then picks
     * keep, redo, or clear-then-redo.
     */
    fun processPushOtpResult(resource: Resource<Any?>, lifecycleOwner: LifecycleOwner, publicKeyExists: Boolean) {
        when (resource.status to publicKeyExists) {
            (LOADED_FROM_NETWORK to true) -> {
                // An unset id throws on read, so it is taken as null.
                val deviceId = (resource.entity as ResponsePushOtpInfo).let { runCatching { it.getDataId() }.getOrNull() }
                // String?.equals with ignoreCase=true means alias "ABC" and id "abc" count as the
                // same registration and keep the setup. A mismatch means the local keys belong to
                // another registration.
                if (!security.getAlias().equals(deviceId, true)) {
                    security.deleteKeyPair()
                    // With a server id, the old registration is deleted first and handleStatus
                    // regenerates afterwards. Without one, a new pair is uploaded at once.
                    deviceId?.let { id -> deletePushOtp(lifecycleOwner, id) } ?: generateAndUploadKeyPair(lifecycleOwner)
                } else {
                    // Succeeds with no entity, so onSetupSuccess receives null here.
                    setupResult.value = Resource<Any>().apply { status = LOADED_FROM_NETWORK }
                }
            }
            (LOADED_FROM_NETWORK to false) -> {
                try {
                    // TextUtils.isEmpty is true for null or "", so a missing id leaves nothing to
                    // delete.
                    if (TextUtils.isEmpty((resource.entity as ResponsePushOtpInfo).getDataId())) {
                        generateAndUploadKeyPair(lifecycleOwner)
                    } else {
                        // A server registration exists without a local key: delete it before registering again
                        val deviceId = (resource.entity as ResponsePushOtpInfo).getDataId()
                        deviceId?.let { id ->
                            deletePushOtp(lifecycleOwner, id)
                        }
                    }
                } catch (throwable: Throwable) {
                    // The cast or getDataId may throw, so the entity is logged and setup restarts
                    // with a new key pair.
                    SBSLogger.instance.logException(TAG, "entity: $resource", throwable)
                    generateAndUploadKeyPair(lifecycleOwner)
                }
            }
            (ERROR to false), (ERROR to true) -> {
                // A failed fetch of registration info discards the local pair and registers anew,
                // whether or not a key exists.
                security.deleteKeyPair()
                generateAndUploadKeyPair(lifecycleOwner)
            }
            else -> { /* Don't process other status */ }
        }
    }

    /**
     * Decrypts the "jwe" field of the JSON under "data" and parses the plaintext as DecryptedPush
     * with clientIdentifier attached. A missing jwe or a failed decrypt returns null. With no
     * "data" entry, Gson returns null, so the next get throws and ends in the log with a null
     * result.
     */
    fun decryptPush(remoteMessage: Map<String, String>, clientIdentifier: String?): DecryptedPush? {
        try {
            val data: String? = remoteMessage["data"]
            val jsonObject = Gson().fromJson(data, JsonObject::class.java)
            val jwe = jsonObject.get("jwe")?.asString
            if (jwe != null) {
                val decrypt = security.decrypt(jwe)
                if (decrypt != null) {
                    return Gson().fromJson(decrypt, DecryptedPush::class.java).apply {
                        try {
                            clientId = clientIdentifier
                        } catch (error: Exception) {
                            clientId = null
                        }
                    }
                }
            }
        } catch (e: Exception) {
            SBSLogger.instance.logException("OTP", "decrypt OTP Push error:", e)
        }
        return null
    }

    companion object {
        private const val TAG = "PushOTPController"
    }
}
