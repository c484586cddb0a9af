/*
 * Builds an AndroidSendDiagnosticEvent from the diagnostic event repository and the diagnostic
 * request builder in the ServicesRegistry. The cache, clear cache, file cache, web view error and
 * show factories all resolve SendDiagnosticEvent from the registry, so they depend on that key
 * being bound.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.DiagnosticEventRepository
import com.unity3d.ads.core.domain.AndroidSendDiagnosticEvent
import com.unity3d.ads.core.domain.SendDiagnosticEvent
import com.unity3d.ads.core.domain.events.GetDiagnosticEventRequest

/**
 * A SendDiagnosticEvent implementation factory
 *
 * @param registry ServicesRegistry for dependencies
 */
internal class SendDiagnosticEventFactory(private val registry: ServicesRegistry): () -> SendDiagnosticEvent {
    override fun invoke(): SendDiagnosticEvent {
        return AndroidSendDiagnosticEvent(registry.resolveService(ServiceKey("", DiagnosticEventRepository::class)) as DiagnosticEventRepository, registry.resolveService(ServiceKey("", GetDiagnosticEventRequest::class)) as GetDiagnosticEventRequest)
    }
}
