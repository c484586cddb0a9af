// Stand-in for the ads SDK's internals: only what the core.di factories construct or resolve.
package com.unity3d.ads.core.domain.events

import com.unity3d.ads.core.data.datasource.ByteStringDataSource
import com.unity3d.ads.core.data.repository.TransactionEventRepository
import com.unity3d.ads.core.domain.GetRequestPolicy
import com.unity3d.ads.core.domain.GetUniversalRequestForPayLoad
import com.unity3d.ads.gatewayclient.GatewayClient
import kotlinx.coroutines.CoroutineDispatcher

/**
 * These two classes only hold their dependencies and observe or send nothing, unlike the SDK's
 * classes of these names.
 */
data class TransactionEventObserver(val getUniversalRequestForPayLoad: GetUniversalRequestForPayLoad, val defaultDispatcher: CoroutineDispatcher, val transactionEventRepository: TransactionEventRepository, val gatewayClient: GatewayClient, val getRequestPolicy: GetRequestPolicy, val byteStringDataSource: ByteStringDataSource)
data class UniversalRequestEventSender(val gatewayClient: GatewayClient, val handleGatewayEventResponse: HandleGatewayEventResponse)
interface GetDiagnosticEventRequest
interface HandleGatewayEventResponse
