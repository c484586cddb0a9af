package com.unity3d.services.core.di

import com.unity3d.services.core.domain.ISDKDispatchers
import kotlin.jvm.internal.Lambda
import kotlinx.coroutines.c2_2
import kotlinx.coroutines.k0_2
import kotlinx.coroutines.o0_2

/**
 * @property module the module that contains the implementation for [showCoroutineScope]
 * @property registry the registry that contains the services to get the dispatchers and dependencies
 * to instantiate the provider
 */
class ShowCoroutineScopeProvider9(
    private val module: UnityAdsModule,
    private val registry: ServicesRegistry
) : Lambda<o0_2>(0), Function0<o0_2> {
    override fun invoke(): o0_2 {
        // The "sdk" and "public_job" keys pick named registrations of k0_2 and c2_2, and changing
        // either string resolves a different entry or none. The module builds the scope.
        return module.showCoroutineScope(
            registry.resolveService(ServiceKey("", ISDKDispatchers::class)) as ISDKDispatchers,
            registry.resolveService(ServiceKey("sdk", k0_2::class)) as k0_2,
            registry.resolveService(ServiceKey("public_job", c2_2::class)) as c2_2
        )
    }
}
