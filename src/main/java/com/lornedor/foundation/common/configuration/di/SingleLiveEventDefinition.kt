/*
 * Lets Koin supply a SingleLiveEvent<Any>, created new on every invocation with no dependencies.
 */
package com.lornedor.foundation.common.configuration.di

import com.lornedor.foundation.common.base.SingleLiveEvent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * The element type is fixed to Any, so values posted through an injected event are typed only as
 * Any.
 */
internal object SingleLiveEventDefinition : Function2<Scope, ParametersHolder, SingleLiveEvent<Any>>{
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): SingleLiveEvent<Any> = scope.createSingleLiveEvent(parametersHolder)
}

private fun Scope.createSingleLiveEvent(parametersHolder: ParametersHolder): SingleLiveEvent<Any> = SingleLiveEvent()
