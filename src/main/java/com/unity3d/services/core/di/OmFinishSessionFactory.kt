/*
 * Creates an OmFinishSession backed by AndroidOmFinishSession, fed with the registry's
 * OpenMeasurementRepository and SendDiagnosticEvent.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.OpenMeasurementRepository
import com.unity3d.ads.core.domain.SendDiagnosticEvent
import com.unity3d.ads.core.domain.om.AndroidOmFinishSession
import com.unity3d.ads.core.domain.om.OmFinishSession

internal class OmFinishSessionFactory(private val registry: ServicesRegistry) :
    Function0<OmFinishSession> {
    override fun invoke(): OmFinishSession {
        // The repository comes first and the event sender second, matching the constructor's
        // positional parameters.
        return AndroidOmFinishSession(
            registry.resolveService(ServiceKey("", OpenMeasurementRepository::class)) as OpenMeasurementRepository,
            registry.resolveService(ServiceKey("", SendDiagnosticEvent::class)) as SendDiagnosticEvent,
        )
    }
}
