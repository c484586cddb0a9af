// Stand-in for the ads SDK's internals: what its start-up hands the registry, and a demo main.
package com.unity3d.services.core

import android.content.Context
import com.unity3d.ads.adplayer.*
import com.unity3d.ads.core.configuration.GameServerIdReader
import com.unity3d.ads.core.data.datasource.*
import com.unity3d.ads.core.data.repository.*
import com.unity3d.ads.core.domain.*
import com.unity3d.ads.core.domain.events.*
import com.unity3d.services.core.di.ServiceKey
import com.unity3d.services.core.di.ServicesRegistry
import com.unity3d.services.core.di.UnityAdsModule
import com.unity3d.services.core.domain.ISDKDispatchers
import com.unity3d.services.core.network.core.HttpClient
import com.unity3d.services.core.webview.bridge.IEventSender
import com.unity3d.services.store.core.StoreExceptionHandler
import java.lang.reflect.Proxy
import kotlin.reflect.KClass
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers

/** A registry holding a stand-in for everything the factories resolve and none builds ([context] if given). */
fun standInServices(context: Context?) = ServicesRegistry().apply {
    context?.let { register(ServiceKey("", Context::class)) { it } }
    register(ServiceKey("default_dispatcher", CoroutineDispatcher::class)) { Dispatchers.Default }
    register(ServiceKey("main_dispatcher", CoroutineDispatcher::class)) { Dispatchers.Main }
    register(ServiceKey("io_dispatcher", CoroutineDispatcher::class)) { Dispatchers.IO }
    register(ServiceKey("sdk", CoroutineExceptionHandler::class)) { CoroutineExceptionHandler { _, _ -> } }
    register(ServiceKey("", ISDKDispatchers::class)) { object : ISDKDispatchers { override val default = Dispatchers.Default } }
    register(ServiceKey("other_req", GetRequestPolicy::class)) { standIn(GetRequestPolicy::class) }
    register(ServiceKey("iap_transaction.pb", ByteStringDataSource::class)) { standIn(ByteStringDataSource::class) }
    listOf(
        GetWebViewCacheAssetLoader::class, GetAdAssetLoader::class, GetCachedAsset::class, GameServerIdReader::class,
        SessionRepository::class, DeviceInfoRepository::class, CampaignRepository::class, MediationRepository::class,
        OpenMeasurementRepository::class, CacheRepository::class, AdRepository::class, DiagnosticEventRepository::class,
        TransactionEventRepository::class, LegacyUserConsentRepository::class, WebviewConfigurationDataSource::class,
        LifecycleDataSource::class, GetUniversalRequestSharedData::class, GetByteStringId::class,
        GetSharedDataTimestamps::class, ExecuteAdViewerRequest::class, HandleGatewayAdResponse::class,
        HandleGatewayUniversalResponse::class, HandleGatewayEventResponse::class, GetDiagnosticEventRequest::class,
        HttpClient::class, IEventSender::class, StoreExceptionHandler::class,
    ).forEach { c -> register(ServiceKey("", c)) { standIn(c) } }
}

/** An instance of the member-less interface [c] that prints as its name. */
private fun standIn(c: KClass<*>): Any = Proxy.newProxyInstance(c.java.classLoader, arrayOf(c.java)) { p, m, a ->
    when (m.name) { "equals" -> p === a[0]; "hashCode" -> System.identityHashCode(p); else -> c.simpleName }
}

/** Builds the registry, resolves Load and prints it. */
fun main() {
    val registry = standInServices(null)
    UnityAdsModule().registerFactories(registry)
    println(registry.resolveService(ServiceKey("", Load::class)))
}
