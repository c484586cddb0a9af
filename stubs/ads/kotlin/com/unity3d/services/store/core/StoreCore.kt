// Stand-in for the ads SDK's internals: only what the core.di factories construct or resolve.
package com.unity3d.services.store.core

import com.unity3d.services.store.StoreWebViewEventSender

data class StoreEventListenerFactory(val storeWebViewEventSender: StoreWebViewEventSender)
interface StoreExceptionHandler
