package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.DiagnosticEventRepository

import kotlin.jvm.functions.Function0

import kotlinx.coroutines.c2_2

/**
 * Hands creation to the module, passing the diagnostic repository taken from the registry.
 */
internal class PublicApiJobFactory(
    private val module: UnityAdsModule,
    private val registry: ServicesRegistry,
) : Function0<c2_2> {
    override fun invoke(): c2_2 {
        return module.publicApiJob(
            registry.resolveService(ServiceKey("", DiagnosticEventRepository::class)) as DiagnosticEventRepository,
        )
    }
}
