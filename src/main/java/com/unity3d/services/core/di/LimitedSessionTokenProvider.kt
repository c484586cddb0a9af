/*
 * Supplies a GetLimitedSessionToken by resolving the device info, session and mediation
 * repositories from the registry by class. Each invoke builds a new GetAndroidLimitedSessionToken.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.DeviceInfoRepository
import com.unity3d.ads.core.data.repository.MediationRepository
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.GetAndroidLimitedSessionToken
import com.unity3d.ads.core.domain.GetLimitedSessionToken

class LimitedSessionTokenProvider(private val registry: ServicesRegistry) : Function0<GetLimitedSessionToken> {
    /**
     * Nothing is cached: every call runs all three lookups again, and a missing entry or wrong
     * type throws before construction.
     */
    override fun invoke(): GetLimitedSessionToken {
        // DeviceInfoRepository comes before SessionRepository here, the reverse of
        // AdPlayerContextProvider, so check argument lists against the target constructor.
        return GetAndroidLimitedSessionToken(
            registry.resolveService(ServiceKey("", DeviceInfoRepository::class)) as DeviceInfoRepository,
            registry.resolveService(ServiceKey("", SessionRepository::class)) as SessionRepository,
            registry.resolveService(ServiceKey("", MediationRepository::class)) as MediationRepository
        )
    }
}
