/*
 * Assembles an AndroidGetWebViewContainerUseCase each time it is invoked. It resolves five
 * dependencies from the registry by name and class, then hands them to the constructor in
 * positional order. The AndroidWebViewClient it asks for is the same type that
 * AndroidWebViewClientFactory produces.
 */
package com.unity3d.services.core.di

import android.content.Context

import com.unity3d.ads.adplayer.AndroidWebViewClient
import com.unity3d.ads.core.domain.AndroidGetWebViewContainerUseCase
import com.unity3d.ads.core.domain.SendWebViewClientErrorDiagnostics

import kotlinx.coroutines.CoroutineDispatcher

internal class AndroidGetWebViewContainerUseCaseFactory(private val registry: ServicesRegistry) :
    Function0<AndroidGetWebViewContainerUseCase> {
    /**
     * Both dispatchers have the type CoroutineDispatcher, so only their position tells them apart:
     * main_dispatcher goes fourth and default_dispatcher fifth. Swapping the two blocks would
     * still compile but would hand the use case each dispatcher in the other's place.
     */
    override fun invoke(): AndroidGetWebViewContainerUseCase = AndroidGetWebViewContainerUseCase(
        registry.resolveService(
            ServiceKey(
                named = "",
                clazz = Context::class,
            )
        ) as Context,
        registry.resolveService(
            ServiceKey(
                named = "",
                clazz = AndroidWebViewClient::class,
            )
        ) as AndroidWebViewClient,
        registry.resolveService(
            ServiceKey(
                named = "",
                clazz = SendWebViewClientErrorDiagnostics::class,
            )
        ) as SendWebViewClientErrorDiagnostics,
        registry.resolveService(
            ServiceKey(
                named = "main_dispatcher",
                clazz = CoroutineDispatcher::class,
            )
        ) as CoroutineDispatcher,
        registry.resolveService(
            ServiceKey(
                named = "default_dispatcher",
                clazz = CoroutineDispatcher::class,
            )
        ) as CoroutineDispatcher,
    )
}
