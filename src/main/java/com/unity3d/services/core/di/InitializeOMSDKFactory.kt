/*
 * Builds the InitializeOMSDK step as an InitializeOMAndroidSDK. It pulls the Context, the
 * diagnostic event sender, the session repository and the open measurement repository out of the
 * registry.
 */
package com.unity3d.services.core.di

import android.content.Context

import com.unity3d.ads.core.data.repository.OpenMeasurementRepository
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.SendDiagnosticEvent
import com.unity3d.ads.core.domain.om.InitializeOMAndroidSDK
import com.unity3d.ads.core.domain.om.InitializeOMSDK

internal class InitializeOMSDKFactory(private val registry: ServicesRegistry) :
    Function0<InitializeOMSDK> {
    override fun invoke(): InitializeOMSDK {
        // The lookups must keep this order because the constructor takes its arguments by
        // position. A wrong registered type fails at the cast, not later inside the initializer.
        return InitializeOMAndroidSDK(
            registry.resolveService(ServiceKey("", Context::class)) as Context,
            registry.resolveService(ServiceKey("", SendDiagnosticEvent::class)) as SendDiagnosticEvent,
            registry.resolveService(ServiceKey("", SessionRepository::class)) as SessionRepository,
            registry.resolveService(ServiceKey("", OpenMeasurementRepository::class)) as OpenMeasurementRepository
        )
    }
}
