/*
 * Constructs an AndroidWebViewClient from three asset-related services,
 * GetWebViewCacheAssetLoader, GetAdAssetLoader and GetCachedAsset, each looked up in the registry
 * by its class.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.adplayer.AndroidWebViewClient
import com.unity3d.ads.adplayer.GetAdAssetLoader
import com.unity3d.ads.adplayer.GetWebViewCacheAssetLoader
import com.unity3d.ads.core.domain.GetCachedAsset

internal class AndroidWebViewClientFactory(private val registry: ServicesRegistry) :
    Function0<AndroidWebViewClient> {
    /**
     * Each resolved value is cast with as, so a registry entry of the wrong type fails here with
     * ClassCastException rather than later inside the client.
     */
    override fun invoke(): AndroidWebViewClient = AndroidWebViewClient(
        registry.resolveService(
            ServiceKey(
                named = "",
                clazz = GetWebViewCacheAssetLoader::class,
            )
        ) as GetWebViewCacheAssetLoader,
        registry.resolveService(
            ServiceKey(
                named = "",
                clazz = GetAdAssetLoader::class,
            )
        ) as GetAdAssetLoader,
        registry.resolveService(
            ServiceKey(
                named = "",
                clazz = GetCachedAsset::class,
            )
        ) as GetCachedAsset,
    )
}
