/*
 * Builds an AndroidShow from the ad repository, the game server id reader and the diagnostic event
 * sender in the ServicesRegistry, resolving all three each time it is invoked.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.configuration.GameServerIdReader
import com.unity3d.ads.core.data.repository.AdRepository
import com.unity3d.ads.core.domain.AndroidShow
import com.unity3d.ads.core.domain.SendDiagnosticEvent
import com.unity3d.ads.core.domain.Show

/**
 * A Show implementation factory
 *
 * @param registry ServicesRegistry for dependencies
 */
internal class ShowFactory(private val registry: ServicesRegistry): () -> Show {
    override fun invoke(): Show {
        // The AdRepository key is the same one GetAdObjectFactory resolves, so showing ads and
        // looking up ad objects use the repository that key yields.
        return AndroidShow(registry.resolveService(ServiceKey("", AdRepository::class)) as AdRepository, registry.resolveService(ServiceKey("", GameServerIdReader::class)) as GameServerIdReader, registry.resolveService(ServiceKey("", SendDiagnosticEvent::class)) as SendDiagnosticEvent)
    }
}
