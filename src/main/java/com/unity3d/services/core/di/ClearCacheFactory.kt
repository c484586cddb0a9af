/*
 * Builds a CommonClearCache each time it is invoked, resolving its cache repository and diagnostic
 * event sender from the ServicesRegistry.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.CacheRepository
import com.unity3d.ads.core.domain.ClearCache
import com.unity3d.ads.core.domain.CommonClearCache
import com.unity3d.ads.core.domain.SendDiagnosticEvent

/**
 * A ClearCache implementation factory
 *
 * @param registry ServicesRegistry for dependencies
 */
internal class ClearCacheFactory(private val registry: ServicesRegistry): () -> ClearCache {
    override fun invoke(): ClearCache {
        // Looks up the same two keys as CacheFileFactory, so both components receive whatever the
        // registry returns for those keys.
        return CommonClearCache(registry.resolveService(ServiceKey("", CacheRepository::class)) as CacheRepository, registry.resolveService(ServiceKey("", SendDiagnosticEvent::class)) as SendDiagnosticEvent)
    }
}
