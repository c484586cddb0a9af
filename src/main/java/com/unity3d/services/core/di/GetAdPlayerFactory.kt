/*
 * Wires up the GetAdPlayer service by building a CommonGetAdPlayer from seven registry lookups.
 * These cover device info, the session, ad viewer request execution, diagnostics, a dispatcher, a
 * coroutine scope and open measurement. Every lookup pairs a name with a class, and each result is
 * cast to the type the constructor expects. The scope comes from the AdPlayerScope entry, the type
 * that AdPlayerScopeFactory creates.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.adplayer.AdPlayerScope
import com.unity3d.ads.core.data.repository.DeviceInfoRepository
import com.unity3d.ads.core.data.repository.OpenMeasurementRepository
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.CommonGetAdPlayer
import com.unity3d.ads.core.domain.ExecuteAdViewerRequest
import com.unity3d.ads.core.domain.GetAdPlayer
import com.unity3d.ads.core.domain.SendDiagnosticEvent

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope

/**
 * Holds only the registry and caches nothing itself, so each invoke performs all seven lookups
 * again.
 */
internal class GetAdPlayerFactory(private val registry: ServicesRegistry) :
    Function0<GetAdPlayer> {
    /**
     * Arguments are positional and must follow the constructor's order. The dispatcher is chosen
     * by the name default_dispatcher, so changing that name changes which dispatcher is passed in.
     * The scope cast throws ClassCastException if the stored entry is not a CoroutineScope.
     */
    override fun invoke(): GetAdPlayer = CommonGetAdPlayer(
        registry.resolveService(
            ServiceKey(
                named = "",
                clazz = DeviceInfoRepository::class,
            )
        ) as DeviceInfoRepository,
        registry.resolveService(
            ServiceKey(
                named = "",
                clazz = SessionRepository::class,
            )
        ) as SessionRepository,
        registry.resolveService(
            ServiceKey(
                named = "",
                clazz = ExecuteAdViewerRequest::class,
            )
        ) as ExecuteAdViewerRequest,
        registry.resolveService(
            ServiceKey(
                named = "",
                clazz = SendDiagnosticEvent::class,
            )
        ) as SendDiagnosticEvent,
        registry.resolveService(
            ServiceKey(
                named = "default_dispatcher",
                clazz = CoroutineDispatcher::class,
            )
        ) as CoroutineDispatcher,
        // The ad player scope is registered under AdPlayerScope but handed over as a plain scope
        registry.resolveService(
            ServiceKey(
                named = "",
                clazz = AdPlayerScope::class,
            )
        ) as CoroutineScope,
        registry.resolveService(
            ServiceKey(
                named = "",
                clazz = OpenMeasurementRepository::class,
            )
        ) as OpenMeasurementRepository,
    )
}
