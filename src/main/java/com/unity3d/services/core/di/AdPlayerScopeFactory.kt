/*
 * Builds an AdPlayerScope on demand by asking the registry for the CoroutineDispatcher stored
 * under the name default_dispatcher and passing it to the constructor.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.adplayer.AdPlayerScope

import kotlinx.coroutines.CoroutineDispatcher

internal class AdPlayerScopeFactory(private val registry: ServicesRegistry) :
    Function0<AdPlayerScope> {
    override fun invoke(): AdPlayerScope = AdPlayerScope(
        registry.resolveService(
            ServiceKey(
                named = "default_dispatcher",
                clazz = CoroutineDispatcher::class,
            )
        ) as CoroutineDispatcher,
    )
}
