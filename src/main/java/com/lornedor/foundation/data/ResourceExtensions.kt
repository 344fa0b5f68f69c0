package com.lornedor.foundation.data

import androidx.arch.core.util.Function
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.lornedor.foundation.data.network.entity.Resource

fun <T> MutableLiveData<Resource<T>>.observeResource(
    owner: LifecycleOwner,
    actions: ResourceActionsWrapped<T>
) {
    // Setting a null value on this LiveData throws here.
    observe(owner, Observer { r ->
        handleWithActions(actions, r!!)
    })
}

private fun <T> handleWithActions(
    actions: ResourceActionsWrapped<T>,
    r: Resource<T>
) {
    r.handleResource(
        actions.onLoaded,
        actions.onLoading,
        actions.onFinishLoading,
        actions.onGenericError,
        actions.onOfflineError
    )
}

fun <T, E> MutableLiveData<Resource<T>>.observeAndTransformResource(
    owner: LifecycleOwner,
    actions: ResourceActionsWrapped<E>,
    transformer: Function<T, E>
) {
    // Sets LOADING, when nothing is held yet, so the observer added below receives it. A result
    // already held is kept.
    if (value == null) value = Resource<T>().apply { status = Resource.STATUS.LOADING }
    observe(owner, Observer { handleTransformed(actions, transformer, it!!) })
}

private fun <T, E> handleTransformed(
    actions: ResourceActionsWrapped<E>,
    transformer: Function<T, E>,
    r: Resource<T>
) {
    r.handleResource(
        {
            // The transformer is given r.data even when it is null, unlike mapResource.
            actions.onLoaded.invoke(transformer.apply(r.data))
        },
        actions.onLoading,
        actions.onFinishLoading,
        actions.onGenericError,
        actions.onOfflineError
    )
}

fun <A, B> Resource<A>.mapResource(transformer: Function<A, B>): Resource<B> {
    return Resource<B>().apply {
        status = this@mapResource.status
        error = this@mapResource.error
        // A null data skips the transformer and stays null. Status and error are copied unchanged.
        data = this@mapResource.data?.run { transformer.apply(this) }
    }
}

/**
 * Several args have a default value so you can omit the ones you don't
 * need to deal with
 */
fun <A> MutableLiveData<Resource<A>>.observeWithCallbacks(
    owner: LifecycleOwner,
    onLoaded: ((A?) -> Unit)? = null,
    onLoading: (() -> Unit)? = null,
    onFinishLoading: (() -> Unit)? = null,
    onGenericError: ((t: Throwable?) -> Unit)? = null,
    onOfflineError: ((t: Throwable?) -> Unit)? = null
) {
    observe(owner, Observer {
        it!!.handleResource(
            onLoaded,
            onLoading,
            onFinishLoading,
            onGenericError,
            onOfflineError
        )
    })
}

fun <A, B> MutableLiveData<Resource<A>>.observeAndForward(
    owner: LifecycleOwner,
    liveData: MutableLiveData<Resource<B>>,
    transformer: Function<A, B>
) {
    liveData.value = Resource<B>().apply { status = Resource.STATUS.LOADING }
    // Observers run on the main thread, so the value is set directly rather than posted.
    observe(owner, Observer { t: Resource<A>? ->
        liveData.value = t!!.mapResource(transformer)
    })
}

/**
 * Un-wraps the Resource object and lets you handle
 * each of the possible states in a different callback
 */
fun <T> Resource<T>.handleResource(
    onLoaded: ((T?) -> Unit)? = null,
    onLoading: (() -> Unit)? = null,
    onFinishLoading: (() -> Unit)? = null,
    onGenericError: ((t: Throwable?) -> Unit)? = null,
    onOfflineError: ((t: Throwable?) -> Unit)? = null
) {
    // A null status runs no callback. Every non-null status first runs onFinishLoading, even
    // LOADING, where onLoading then runs right after it.
    status?.let {
        onFinishLoading?.invoke()

        when (it) {
            Resource.STATUS.LOADING -> {
                onLoading?.invoke()
            }
            Resource.STATUS.LOADED_FROM_NETWORK, Resource.STATUS.LOADED_FROM_CACHE -> {
                onLoaded?.invoke(data)
            }
            Resource.STATUS.ERROR -> {
                onGenericError?.invoke(error)
            }
            Resource.STATUS.OFFLINE_ERROR -> {
                onOfflineError?.invoke(error)
            }
        }
    }
}

/**
 * Observes a LiveData that a repository fills with Resource values (it may be declared with the
 * entity type, as untyped fetches declare it) and hands each loaded entity, transformed, to
 * actions.onLoaded; the other states go to the matching actions. Values that are not a Resource are
 * ignored.
 */
fun <T, E> MutableLiveData<T>.observeWithTransform(
    owner: LifecycleOwner,
    actions: ResourceActionsWrapped<E>,
    transform: (T) -> E
) {
    observe(owner, Observer { value ->
        @Suppress("UNCHECKED_CAST")
        val resource = (value as Any?) as? Resource<T> ?: return@Observer
        handleTransformedWith(actions, transform, resource)
    })
}

/**
 * Same as the extension form, for a LiveData declared with its Resource type.
 */
@JvmName("observeResourceWithTransform")
fun <T, E> observeWithTransform(
    liveData: MutableLiveData<Resource<T>>,
    owner: LifecycleOwner,
    actions: ResourceActionsWrapped<E>,
    transform: (T) -> E
) {
    liveData.observe(owner, Observer { resource ->
        resource?.let { handleTransformedWith(actions, transform, it) }
    })
}

private fun <T, E> handleTransformedWith(
    actions: ResourceActionsWrapped<E>,
    transform: (T) -> E,
    r: Resource<T>
) {
    r.handleResource(
        // A null entity reaches onLoaded as null, without running the transform.
        { data -> actions.onLoaded.invoke(data?.let(transform)) },
        actions.onLoading,
        actions.onFinishLoading,
        actions.onGenericError,
        actions.onOfflineError
    )
}
