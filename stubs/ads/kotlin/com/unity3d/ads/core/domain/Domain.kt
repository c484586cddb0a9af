// Stand-in for the ads SDK's internals: only what the core.di factories construct or resolve.
package com.unity3d.ads.core.domain

import android.content.Context
import com.unity3d.ads.adplayer.AndroidWebViewClient
import com.unity3d.ads.core.configuration.GameServerIdReader
import com.unity3d.ads.core.data.datasource.WebviewConfigurationDataSource
import com.unity3d.ads.core.data.repository.*
import com.unity3d.ads.core.domain.events.GetDiagnosticEventRequest
import com.unity3d.ads.gatewayclient.GatewayClient
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope

/**
 * Each class here only holds its constructor arguments and does nothing with them, and each
 * interface below declares no members. The ads SDK's classes of these names do the work of
 * loading, showing, caching and reporting. Because these are data classes, they compare, hash and
 * print by their arguments, so a resolved Load prints its whole dependency tree.
 */
data class AndroidGetWebViewContainerUseCase(val context: Context, val androidWebViewClient: AndroidWebViewClient, val sendWebViewClientErrorDiagnostics: SendWebViewClientErrorDiagnostics, val mainDispatcher: CoroutineDispatcher, val defaultDispatcher: CoroutineDispatcher)
data class AndroidLoad(val defaultDispatcher: CoroutineDispatcher, val getAdRequest: GetAdRequest, val getAdPlayerConfigRequest: GetAdPlayerConfigRequest, val getRequestPolicy: GetRequestPolicy, val handleGatewayAdResponse: HandleGatewayAdResponse, val sessionRepository: SessionRepository, val gatewayClient: GatewayClient, val adRepository: AdRepository) : Load
data class AndroidRefresh(val defaultDispatcher: CoroutineDispatcher, val getAdDataRefreshRequest: GetAdDataRefreshRequest, val getRequestPolicy: GetRequestPolicy, val gatewayClient: GatewayClient) : Refresh
data class AndroidSendDiagnosticEvent(val diagnosticEventRepository: DiagnosticEventRepository, val getDiagnosticEventRequest: GetDiagnosticEventRequest) : SendDiagnosticEvent
data class AndroidSendWebViewClientErrorDiagnostics(val sendDiagnosticEvent: SendDiagnosticEvent) : SendWebViewClientErrorDiagnostics
data class AndroidShow(val adRepository: AdRepository, val gameServerIdReader: GameServerIdReader, val sendDiagnosticEvent: SendDiagnosticEvent) : Show
data class CommonAwaitInitialization(val sessionRepository: SessionRepository) : AwaitInitialization
data class CommonCacheFile(val cacheRepository: CacheRepository, val sendDiagnosticEvent: SendDiagnosticEvent) : CacheFile
data class CommonClearCache(val cacheRepository: CacheRepository, val sendDiagnosticEvent: SendDiagnosticEvent) : ClearCache
data class CommonGetAdObject(val adRepository: AdRepository) : GetAdObject
data class CommonGetAdPlayer(val deviceInfoRepository: DeviceInfoRepository, val sessionRepository: SessionRepository, val executeAdViewerRequest: ExecuteAdViewerRequest, val sendDiagnosticEvent: SendDiagnosticEvent, val defaultDispatcher: CoroutineDispatcher, val adPlayerScope: CoroutineScope, val openMeasurementRepository: OpenMeasurementRepository) : GetAdPlayer
data class CommonGetHeaderBiddingToken(val getByteStringId: GetByteStringId, val getClientInfo: GetClientInfo, val getSharedDataTimestamps: GetSharedDataTimestamps, val deviceInfoRepository: DeviceInfoRepository, val sessionRepository: SessionRepository, val campaignRepository: CampaignRepository) : GetHeaderBiddingToken
data class CommonGetInitializationState(val sessionRepository: SessionRepository) : GetInitializationState
data class CommonGetIsFileCache(val cacheRepository: CacheRepository, val sendDiagnosticEvent: SendDiagnosticEvent) : GetIsFileCache
data class CommonInitAwaitingGetHeaderBiddingToken(val getHeaderBiddingToken: GetHeaderBiddingToken, val sendDiagnosticEvent: SendDiagnosticEvent, val getInitializationState: GetInitializationState, val awaitInitialization: AwaitInitialization) : GetAsyncHeaderBiddingToken
data class CommonSetInitializationState(val sessionRepository: SessionRepository) : SetInitializationState
data class GetAdRequestPolicy(val sessionRepository: SessionRepository) : GetRequestPolicy
data class GetAndroidAdDataRefreshRequest(val getUniversalRequestForPayLoad: GetUniversalRequestForPayLoad, val sessionRepository: SessionRepository, val deviceInfoRepository: DeviceInfoRepository, val campaignRepository: CampaignRepository) : GetAdDataRefreshRequest
data class GetAndroidAdPlayerConfigRequest(val getUniversalRequestForPayLoad: GetUniversalRequestForPayLoad) : GetAdPlayerConfigRequest
data class GetAndroidAdPlayerContext(val deviceInfoRepository: DeviceInfoRepository, val sessionRepository: SessionRepository)
data class GetAndroidAdRequest(val getUniversalRequestForPayLoad: GetUniversalRequestForPayLoad, val sessionRepository: SessionRepository, val deviceInfoRepository: DeviceInfoRepository, val campaignRepository: CampaignRepository, val webviewConfigurationDataSource: WebviewConfigurationDataSource) : GetAdRequest
data class GetAndroidClientInfo(val sessionRepository: SessionRepository, val mediationRepository: MediationRepository) : GetClientInfo
data class GetAndroidInitializationCompletedRequest(val getUniversalRequestForPayLoad: GetUniversalRequestForPayLoad, val deviceInfoRepository: DeviceInfoRepository) : GetInitializationCompletedRequest
data class GetAndroidInitializationRequest(val getUniversalRequestForPayLoad: GetUniversalRequestForPayLoad, val getClientInfo: GetClientInfo, val sessionRepository: SessionRepository, val deviceInfoRepository: DeviceInfoRepository, val legacyUserConsentRepository: LegacyUserConsentRepository) : GetInitializationRequest
data class GetAndroidLimitedSessionToken(val deviceInfoRepository: DeviceInfoRepository, val sessionRepository: SessionRepository, val mediationRepository: MediationRepository) : GetLimitedSessionToken
data class GetAndroidOpenGLRendererInfo(val sessionRepository: SessionRepository) : GetOpenGLRendererInfo
data class GetAndroidUniversalRequestForPayLoad(val getUniversalRequestSharedData: GetUniversalRequestSharedData) : GetUniversalRequestForPayLoad
interface AwaitInitialization
interface CacheFile
interface ClearCache
interface ExecuteAdViewerRequest
interface GetAdDataRefreshRequest
interface GetAdObject
interface GetAdPlayer
interface GetAdPlayerConfigRequest
interface GetAdRequest
interface GetAsyncHeaderBiddingToken
interface GetByteStringId
interface GetCachedAsset
interface GetClientInfo
interface GetHeaderBiddingToken
interface GetInitializationCompletedRequest
interface GetInitializationRequest
interface GetInitializationState
interface GetIsFileCache
interface GetLimitedSessionToken
interface GetOpenGLRendererInfo
interface GetRequestPolicy
interface GetSharedDataTimestamps
interface GetUniversalRequestForPayLoad
interface GetUniversalRequestSharedData
interface HandleGatewayAdResponse
interface HandleGatewayUniversalResponse
interface Load
interface Refresh
interface SendDiagnosticEvent
interface SendWebViewClientErrorDiagnostics
interface SetInitializationState
interface Show
