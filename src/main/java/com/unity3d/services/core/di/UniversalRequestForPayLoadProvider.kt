/*
 * Supplies the GetUniversalRequestForPayLoad that several other providers here resolve. On each
 * invoke it wraps the shared-data builder taken from the registry in a new Android implementation.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.GetAndroidUniversalRequestForPayLoad
import com.unity3d.ads.core.domain.GetUniversalRequestForPayLoad
import com.unity3d.ads.core.domain.GetUniversalRequestSharedData

class UniversalRequestForPayLoadProvider(private val registry: ServicesRegistry) : Function0<GetUniversalRequestForPayLoad> {
    override fun invoke(): GetUniversalRequestForPayLoad {
        return GetAndroidUniversalRequestForPayLoad(
            registry.resolveService(ServiceKey("", GetUniversalRequestSharedData::class)) as GetUniversalRequestSharedData
        )
    }
}
