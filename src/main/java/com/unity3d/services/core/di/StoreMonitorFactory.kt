/*
 * Builds a StoreMonitor whose only dependency, a StoreExceptionHandler, is resolved from the
 * registry and cast. A mismatched entry throws ClassCastException when invoke runs.
 */
package com.unity3d.services.core.di

import com.unity3d.services.store.StoreMonitor
import com.unity3d.services.store.core.StoreExceptionHandler

internal class StoreMonitorFactory(private val registry: ServicesRegistry) :
    Function0<StoreMonitor> {
    override fun invoke(): StoreMonitor = StoreMonitor(
        registry.resolveService(
            ServiceKey(
                named = "",
                clazz = StoreExceptionHandler::class,
            )
        ) as StoreExceptionHandler,
    )
}
