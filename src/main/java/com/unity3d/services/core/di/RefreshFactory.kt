/*
 * Builds an AndroidRefresh from a coroutine dispatcher, a refresh request builder, a request
 * policy and the gateway client. All four are resolved from the ServicesRegistry whenever the
 * factory is invoked.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.AndroidRefresh
import com.unity3d.ads.core.domain.GetAdDataRefreshRequest
import com.unity3d.ads.core.domain.GetRequestPolicy
import com.unity3d.ads.core.domain.Refresh
import com.unity3d.ads.gatewayclient.GatewayClient

import kotlinx.coroutines.CoroutineDispatcher

/**
 * A Refresh implementation factory
 *
 * @param registry ServicesRegistry for dependencies
 */
internal class RefreshFactory(private val registry: ServicesRegistry): () -> Refresh {
    override fun invoke(): Refresh {
        // The dispatcher is taken under "default_dispatcher" and the policy under "ad_req".
        // Changing either qualifier changes which registered binding AndroidRefresh receives.
        return AndroidRefresh(registry.resolveService(ServiceKey("default_dispatcher", CoroutineDispatcher::class)) as CoroutineDispatcher, registry.resolveService(ServiceKey("", GetAdDataRefreshRequest::class)) as GetAdDataRefreshRequest, registry.resolveService(ServiceKey("ad_req", GetRequestPolicy::class)) as GetRequestPolicy, registry.resolveService(ServiceKey("", GatewayClient::class)) as GatewayClient)
    }
}
