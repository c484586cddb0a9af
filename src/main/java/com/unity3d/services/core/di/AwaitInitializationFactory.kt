/*
 * Produces the AwaitInitialization service as a CommonAwaitInitialization wired to the registry's
 * SessionRepository, its only dependency.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.AwaitInitialization
import com.unity3d.ads.core.domain.CommonAwaitInitialization

internal class AwaitInitializationFactory(private val registry: ServicesRegistry) :
    Function0<AwaitInitialization> {
    /**
     * The declared return type hides the concrete class from anything that resolves
     * AwaitInitialization.
     */
    override fun invoke(): AwaitInitialization = CommonAwaitInitialization(
        registry.resolveService(
            ServiceKey(
                named = "",
                clazz = SessionRepository::class,
            )
        ) as SessionRepository
    )
}
