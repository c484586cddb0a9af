// Stand-in for the ads SDK's internals: only what the core.di factories construct or resolve.
package com.unity3d.services.store

import com.unity3d.services.core.webview.bridge.IEventSender
import com.unity3d.services.store.core.StoreExceptionHandler

data class StoreMonitor(val storeExceptionHandler: StoreExceptionHandler)
data class StoreWebViewEventSender(val eventSender: IEventSender)
