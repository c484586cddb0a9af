/*
 * Creates a UniversalRequestEventSender that pairs the registry's GatewayClient with a
 * HandleGatewayEventResponse.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.events.HandleGatewayEventResponse
import com.unity3d.ads.core.domain.events.UniversalRequestEventSender
import com.unity3d.ads.gatewayclient.GatewayClient

internal class UniversalRequestEventSenderFactory(private val registry: ServicesRegistry) :
    Function0<UniversalRequestEventSender> {
    override fun invoke(): UniversalRequestEventSender {
        // The GatewayClient resolved here comes from whatever factory the registry has bound to
        // that type, such as GatewayClientFactory.
        return UniversalRequestEventSender(
            registry.resolveService(ServiceKey("", GatewayClient::class)) as GatewayClient,
            registry.resolveService(ServiceKey("", HandleGatewayEventResponse::class)) as HandleGatewayEventResponse
        )
    }
}
