/*
 * Hands scope creation to UnityAdsModule.loadCoroutineScope, passing it the SDK dispatchers, an
 * exception handler and a parent Job from the ServicesRegistry. The module decides how the scope
 * is assembled, not this class.
 */
package com.unity3d.services.core.di

import com.unity3d.services.core.domain.ISDKDispatchers

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * A CoroutineScope implementation factory
 *
 * @param moduleInstance UnityAdsModule for loadCoroutineScope method
 * @param registry ServicesRegistry for dependencies
 */
internal class CoroutineScopeFactory(private val moduleInstance: UnityAdsModule, private val registry: ServicesRegistry): () -> CoroutineScope {
    override fun invoke(): CoroutineScope {
        // Two lookups use named qualifiers: "sdk" selects the exception handler and "public_job"
        // selects the Job. Handlers or jobs registered under other names are not picked up.
        return moduleInstance.loadCoroutineScope(registry.resolveService(ServiceKey("", ISDKDispatchers::class)) as ISDKDispatchers, registry.resolveService(ServiceKey("sdk", CoroutineExceptionHandler::class)) as CoroutineExceptionHandler, registry.resolveService(ServiceKey("public_job", Job::class)) as Job)
    }
}
