/*
 * Builds a CommonCacheFile from the cache repository and diagnostic event sender held in the
 * ServicesRegistry, each time it is invoked.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.CacheRepository
import com.unity3d.ads.core.domain.CacheFile
import com.unity3d.ads.core.domain.CommonCacheFile
import com.unity3d.ads.core.domain.SendDiagnosticEvent

/**
 * A CacheFile implementation factory
 *
 * @param registry ServicesRegistry for dependencies
 */
internal class CacheFileFactory(private val registry: ServicesRegistry): () -> CacheFile {
    override fun invoke(): CacheFile {
        // Each lookup is cast with `as`, so a registry entry of the wrong type fails here with a
        // ClassCastException.
        return CommonCacheFile(registry.resolveService(ServiceKey("", CacheRepository::class)) as CacheRepository, registry.resolveService(ServiceKey("", SendDiagnosticEvent::class)) as SendDiagnosticEvent)
    }
}
