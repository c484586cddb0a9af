/*
 * Provides a StoreEventListenerFactory built around the StoreWebViewEventSender resolved from the
 * registry. That is the type StoreWebViewEventSenderFactory constructs, so this lookup depends on
 * it being resolvable.
 */
package com.unity3d.services.core.di

import com.unity3d.services.store.StoreWebViewEventSender
import com.unity3d.services.store.core.StoreEventListenerFactory

internal class StoreEventListenerFactoryProvider(private val registry: ServicesRegistry) :
    Function0<StoreEventListenerFactory> {
    override fun invoke(): StoreEventListenerFactory = StoreEventListenerFactory(
        registry.resolveService(
            ServiceKey(
                named = "",
                clazz = StoreWebViewEventSender::class,
            )
        ) as StoreWebViewEventSender,
    )
}
