/*
 * Builds a CommonGetIsFileCache each time it is invoked, from the cache repository and diagnostic
 * event sender in the ServicesRegistry.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.CacheRepository
import com.unity3d.ads.core.domain.CommonGetIsFileCache
import com.unity3d.ads.core.domain.GetIsFileCache
import com.unity3d.ads.core.domain.SendDiagnosticEvent

/**
 * A GetIsFileCache implementation factory
 *
 * @param registry ServicesRegistry for dependencies
 */
internal class GetIsFileCacheFactory(private val registry: ServicesRegistry): () -> GetIsFileCache {
    override fun invoke(): GetIsFileCache {
        // Uses the same two keys as CacheFileFactory and ClearCacheFactory. If either key resolves
        // to another type, the `as` cast throws.
        return CommonGetIsFileCache(registry.resolveService(ServiceKey("", CacheRepository::class)) as CacheRepository, registry.resolveService(ServiceKey("", SendDiagnosticEvent::class)) as SendDiagnosticEvent)
    }
}
