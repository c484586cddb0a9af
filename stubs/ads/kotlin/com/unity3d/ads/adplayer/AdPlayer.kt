// Stand-in for the ads SDK's internals: only what the core.di factories construct or resolve.
package com.unity3d.ads.adplayer

import com.unity3d.ads.core.domain.GetCachedAsset
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope

data class AdPlayerScope(val defaultDispatcher: CoroutineDispatcher) : CoroutineScope by CoroutineScope(defaultDispatcher)
data class AndroidWebViewClient(val getWebViewCacheAssetLoader: GetWebViewCacheAssetLoader, val getAdAssetLoader: GetAdAssetLoader, val getCachedAsset: GetCachedAsset)
interface GetAdAssetLoader
interface GetWebViewCacheAssetLoader
