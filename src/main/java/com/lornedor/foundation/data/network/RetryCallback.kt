package com.lornedor.foundation.data.network

import android.os.Handler
import androidx.arch.core.util.Function
import com.lornedor.foundation.common.configuration.ApplicationConfiguration
import com.lornedor.foundation.data.network.entity.error.SBSFoundationException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Retrofit [Callback] implementation that adds retry capability for unsuccessful receipt and/or empty 
 * response body.
 *
 * @param <T> The type parameter of the [retrofit2.Response] object.
 *
 */
class RetryCallback<T> : Callback<T> {

    // *********************************************************************************************
    // region    ATTRIBUTES
    // *********************************************************************************************


    private val configurationLazy: Lazy<ApplicationConfiguration> = lazy { ApplicationConfiguration.getInstance() }

    /**
     * The [ApplicationConfiguration] instance.
     */
    val configuration: ApplicationConfiguration
        get() = configurationLazy.value

    /**
     * The [Callback] target that will finish with success or error communication with the dispatcher.
     */
    private lateinit var delegate: Callback<T>

    /**
     * The amount of retry calls before considering an error occurred.
     */
    private var maxRetries: Int = 0

    /**
     * The retry counter.
     */
    private var retryCount: Int = 0

    /**
     * Delegated action that implement response validation. Custom validations may be added
     * here in order to determine when validation is successful or not.
     */
    private lateinit var responseValidator: Function<T?, Boolean>

    // *********************************************************************************************
    // endregion ATTRIBUTES
    // *********************************************************************************************



    // *********************************************************************************************
    // region    PUBLIC METHODS
    // *********************************************************************************************


    /**
     * If response was unsuccessful or body was considered invalid the request is retried again until 
     * [retryCount] reaches [maxRetries].
     *
     * @param call The [retrofit2.Call] instance that was used to get the @[retrofit2.Response].
     * @param response The [retrofit2.Response] instance to validate.
     */
    override fun onResponse(call: Call<T>, response: Response<T>) {
        // The body is only checked once the response is successful. Failing either check retries
        // instead of reaching the delegate.
        if (!response.isSuccessful || !responseValidator.apply(response.body())) {
            retry(call)
        } else {
            // Only responses that pass both checks reach the delegate.
            delegate.onResponse(call, response)
        }
    }

    /**
     * This is the final stage. Errors must be handled in common code for the app.
     *
     * @param call The [Call] instance that was used to perform the request.
     * @param t The [Throwable] instance with the issue details.
     */
    override fun onFailure(call: Call<T>, t: Throwable) = delegate.onFailure(call, t)

    // *********************************************************************************************
    // endregion PUBLIC METHODS
    // *********************************************************************************************



    // *********************************************************************************************
    // region    PRIVATE METHODS
    // *********************************************************************************************

    /**
     * Schedule a new request to the target call if [maxRetries] has not been reached.
     *
     * @param call The [Call] instance that was used to perform the request.
     *
     */
    private fun retry(call: Call<T>) {
        // The comparison uses the value before the increment. With maxRetries 3, the request is
        // re-sent 3 times (4 attempts in all), and the 4th bad response goes to onFailure. The
        // counter lives on this instance, and clones are re-enqueued with this same callback, so
        // it counts across attempts.
        if (retryCount++ < maxRetries) {
            // Handler() binds to the Looper of the calling thread, and configuration.timestamp is
            // the delay in milliseconds.
            Handler().postDelayed({ retryCall(call) }, configuration.timestamp)
        } else {
            // When retries run out, the delegate gets this exception with code 0 instead of the
            // last response.
            delegate.onFailure(call, SBSFoundationException(0, SBSFoundationException.ACTION
                    .INVALID))
        }
    }

    /**
     * Clones the given call and enqueues it again with this callback.
     *
     * @param call [Call] instance that will be cloned and executed.
     *
     */
    private fun retryCall(call: Call<T>) = call.clone().enqueue(this)

    // *********************************************************************************************
    // endregion PRIVATE METHODS
    // *********************************************************************************************



    // *********************************************************************************************
    // region    COMPANION
    // *********************************************************************************************


    companion object Cons {

        /**
         * Creates a [RetryCallback] that forwards to [delegate] once a response is valid or
         * the retries are exhausted.
         *
         * @param <T> The type parameter of the [retrofit2.Response] object.
         */
        fun <T> from(
                delegate: Callback<T>,
                retries: Int,
                fnValidator: (T?) -> Boolean
        ): Callback<T> {
            // This is the only place the lateinit delegate and validator are set. With retries 0,
            // the first bad response goes straight to onFailure. Transport failures are passed on
            // through onFailure without any retry.
            return RetryCallback<T>().apply {
                this.delegate = delegate
                this.maxRetries = retries
                // Adapts the Kotlin lambda to the androidx Function type the validator field
                // expects.
                this.responseValidator = Function { fnValidator.invoke(it) }
            }
        }
    }

    // *********************************************************************************************
    // endregion COMPANION
    // *********************************************************************************************
}
