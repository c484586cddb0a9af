/*
 * Builds a CommonSetInitializationState around the SessionRepository resolved from the
 * ServicesRegistry at each invocation. It uses the same key as GetInitializationStateFactory, so
 * reads and writes of initialization state go through whatever repository that key yields.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.CommonSetInitializationState
import com.unity3d.ads.core.domain.SetInitializationState

/**
 * A SetInitializationState implementation factory
 *
 * @param registry ServicesRegistry for dependencies
 */
internal class SetInitializationStateFactory(private val registry: ServicesRegistry): () -> SetInitializationState {
    override fun invoke(): SetInitializationState {
        return CommonSetInitializationState(registry.resolveService(ServiceKey("", SessionRepository::class)) as SessionRepository)
    }
}
