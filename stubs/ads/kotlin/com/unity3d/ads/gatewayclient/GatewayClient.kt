// Stand-in for the ads SDK's internals: only what the core.di factories construct or resolve.
package com.unity3d.ads.gatewayclient

import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.HandleGatewayUniversalResponse
import com.unity3d.ads.core.domain.SendDiagnosticEvent
import com.unity3d.services.core.network.core.HttpClient

data class CommonGatewayClient(val httpClient: HttpClient, val handleGatewayUniversalResponse: HandleGatewayUniversalResponse, val sendDiagnosticEvent: SendDiagnosticEvent, val sessionRepository: SessionRepository) : GatewayClient
interface GatewayClient
