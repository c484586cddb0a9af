/*
 * Builds a CommonGetAdObject around the AdRepository resolved from the ServicesRegistry. The
 * lookup runs on every invocation, so this class holds no instance of its own.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.AdRepository
import com.unity3d.ads.core.domain.CommonGetAdObject
import com.unity3d.ads.core.domain.GetAdObject

/**
 * A GetAdObject implementation factory
 *
 * @param registry ServicesRegistry for dependencies
 */
internal class GetAdObjectFactory(private val registry: ServicesRegistry): () -> GetAdObject {
    override fun invoke(): GetAdObject {
        return CommonGetAdObject(registry.resolveService(ServiceKey("", AdRepository::class)) as AdRepository)
    }
}
