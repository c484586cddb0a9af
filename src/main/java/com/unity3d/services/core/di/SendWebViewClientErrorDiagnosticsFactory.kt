/*
 * Builds an AndroidSendWebViewClientErrorDiagnostics that depends only on SendDiagnosticEvent,
 * resolved from the ServicesRegistry on each invocation. The diagnostic sender must therefore be
 * resolvable before this factory is invoked.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.AndroidSendWebViewClientErrorDiagnostics
import com.unity3d.ads.core.domain.SendDiagnosticEvent
import com.unity3d.ads.core.domain.SendWebViewClientErrorDiagnostics

/**
 * A SendWebViewClientErrorDiagnostics implementation factory
 *
 * @param registry ServicesRegistry for dependencies
 */
internal class SendWebViewClientErrorDiagnosticsFactory(private val registry: ServicesRegistry): () -> SendWebViewClientErrorDiagnostics {
    override fun invoke(): SendWebViewClientErrorDiagnostics {
        return AndroidSendWebViewClientErrorDiagnostics(registry.resolveService(ServiceKey("", SendDiagnosticEvent::class)) as SendDiagnosticEvent)
    }
}
