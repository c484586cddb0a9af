/*
 * Produces GetOmData by wrapping the registry's OpenMeasurementRepository in a new CommonGetOmData
 * on every call.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.OpenMeasurementRepository
import com.unity3d.ads.core.domain.om.CommonGetOmData
import com.unity3d.ads.core.domain.om.GetOmData

internal class GetOmDataFactory(private val registry: ServicesRegistry) :
    Function0<GetOmData> {
    override fun invoke(): GetOmData {
        // The declared return type hides the Common implementation from callers.
        return CommonGetOmData(
            registry.resolveService(ServiceKey("", OpenMeasurementRepository::class)) as OpenMeasurementRepository,
        )
    }
}
