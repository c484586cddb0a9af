/*
 * Creates the Load service as an AndroidLoad that receives eight collaborators from the registry.
 * They are a dispatcher, GetAdRequest, GetAdPlayerConfigRequest, a request policy, the gateway
 * response handler, the session and ad repositories, and the gateway client. Two keys carry names,
 * default_dispatcher and ad_req, which select a specific entry among those of the same class.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.AdRepository
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.AndroidLoad
import com.unity3d.ads.core.domain.GetAdPlayerConfigRequest
import com.unity3d.ads.core.domain.GetAdRequest
import com.unity3d.ads.core.domain.GetRequestPolicy
import com.unity3d.ads.core.domain.HandleGatewayAdResponse
import com.unity3d.ads.core.domain.Load
import com.unity3d.ads.gatewayclient.GatewayClient

import kotlinx.coroutines.CoroutineDispatcher

/**
 * Keeps only the registry reference, so nothing is resolved until invoke runs, and every call
 * repeats the lookups.
 */
internal class LoadFactory(private val registry: ServicesRegistry) :
    Function0<Load> {
    /**
     * The GetRequestPolicy is taken under ad_req, and asking for it without that name would
     * request a different key. AndroidLoad takes its arguments by position, with the dispatcher
     * first and AdRepository last.
     */
    override fun invoke(): Load = AndroidLoad(
        registry.resolveService(
            ServiceKey(
                named = "default_dispatcher",
                clazz = CoroutineDispatcher::class,
            )
        ) as CoroutineDispatcher,
        registry.resolveService(
            ServiceKey(
                named = "",
                clazz = GetAdRequest::class,
            )
        ) as GetAdRequest,
        registry.resolveService(
            ServiceKey(
                named = "",
                clazz = GetAdPlayerConfigRequest::class,
            )
        ) as GetAdPlayerConfigRequest,
        registry.resolveService(
            ServiceKey(
                named = "ad_req",
                clazz = GetRequestPolicy::class,
            )
        ) as GetRequestPolicy,
        registry.resolveService(
            ServiceKey(
                named = "",
                clazz = HandleGatewayAdResponse::class,
            )
        ) as HandleGatewayAdResponse,
        registry.resolveService(
            ServiceKey(
                named = "",
                clazz = SessionRepository::class,
            )
        ) as SessionRepository,
        registry.resolveService(
            ServiceKey(
                named = "",
                clazz = GatewayClient::class,
            )
        ) as GatewayClient,
        registry.resolveService(
            ServiceKey(
                named = "",
                clazz = AdRepository::class,
            )
        ) as AdRepository,
    )
}
