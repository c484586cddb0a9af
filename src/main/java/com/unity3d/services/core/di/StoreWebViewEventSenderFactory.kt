/*
 * Creates a StoreWebViewEventSender around the IEventSender found in the registry.
 * StoreWebViewEventSender is the type that StoreEventListenerFactoryProvider requests in turn.
 */
package com.unity3d.services.core.di

import com.unity3d.services.core.webview.bridge.IEventSender
import com.unity3d.services.store.StoreWebViewEventSender

internal class StoreWebViewEventSenderFactory(private val registry: ServicesRegistry) :
    Function0<StoreWebViewEventSender> {
    override fun invoke(): StoreWebViewEventSender = StoreWebViewEventSender(
        registry.resolveService(
            ServiceKey(
                named = "",
                clazz = IEventSender::class,
            )
        ) as IEventSender,
    )
}
