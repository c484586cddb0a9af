/*
 * Builds a CommonGetInitializationState around the SessionRepository from the ServicesRegistry,
 * resolved on every invocation. SetInitializationStateFactory looks up the same key, so the getter
 * and setter use whatever session repository that key yields.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.CommonGetInitializationState
import com.unity3d.ads.core.domain.GetInitializationState

/**
 * A GetInitializationState implementation factory
 *
 * @param registry ServicesRegistry for dependencies
 */
internal class GetInitializationStateFactory(private val registry: ServicesRegistry): () -> GetInitializationState {
    override fun invoke(): GetInitializationState {
        return CommonGetInitializationState(registry.resolveService(ServiceKey("", SessionRepository::class)) as SessionRepository)
    }
}
