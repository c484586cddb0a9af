/*
 * Supplies the objects that some of this package's factories hand back to it: the load and show
 * coroutine scopes, the job those scopes hang from, and the privacy DataStore. It also registers
 * every factory under its ServiceKey. Registering only stores each factory inside a lazy, so
 * nothing here is built until a key is first resolved, and each component is then reused. A scope
 * built here gets its own SupervisorJob under the "public_job" job. Cancelling that job ends every
 * such scope, while one failed child leaves its siblings running. A named key must be resolved
 * with exactly the same name, as ShowCoroutineScopeProvider does for "sdk" and "public_job".
 */
package com.unity3d.services.core.di

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.core.DataStoreFactory
import androidx.datastore.core.Serializer
import com.unity3d.ads.adplayer.AdPlayerScope
import com.unity3d.ads.adplayer.AndroidWebViewClient
import com.unity3d.ads.core.data.repository.DiagnosticEventRepository
import com.unity3d.ads.core.domain.*
import com.unity3d.ads.core.domain.events.TransactionEventObserver
import com.unity3d.ads.core.domain.events.UniversalRequestEventSender
import com.unity3d.ads.core.domain.om.*
import com.unity3d.ads.core.domain.work.BackgroundWorker
import com.unity3d.ads.core.domain.work.DiagnosticEventRequestWorkModifier
import com.unity3d.ads.gatewayclient.GatewayClient
import com.unity3d.services.core.domain.ISDKDispatchers
import com.unity3d.services.store.StoreMonitor
import com.unity3d.services.store.StoreWebViewEventSender
import com.unity3d.services.store.core.StoreEventListenerFactory
import java.io.File
import java.io.InputStream
import java.io.OutputStream
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import unnamed.ByteStringStoreOuterClass.ByteStringStore

/** Builds what four factories hand over to it (the scopes, the public job, the privacy store) and registers all factories. */
class UnityAdsModule {
    /** A scope on the SDK's default dispatcher, failing into [errorHandler], cancelled with [parentJob]. */
    fun loadCoroutineScope(dispatchers: ISDKDispatchers, errorHandler: CoroutineExceptionHandler, parentJob: Job): CoroutineScope =
        CoroutineScope(dispatchers.default + errorHandler + SupervisorJob(parentJob))

    /**
     * ShowCoroutineScopeProvider calls this with the "sdk" handler and the "public_job" job. Each
     * call makes a new SupervisorJob, so a show scope is separate from any scope built by
     * loadCoroutineScope: cancelling one leaves the other running, and cancelling parentJob ends
     * both.
     */
    fun showCoroutineScope(dispatchers: ISDKDispatchers, errorHandler: CoroutineExceptionHandler, parentJob: Job): CoroutineScope =
        loadCoroutineScope(dispatchers, errorHandler, parentJob)

    /** The job the load and show scopes hang from: cancelling it cancels both. */
    fun publicApiJob(diagnosticEventRepository: DiagnosticEventRepository): Job = SupervisorJob()

    /** Keeps one [ByteStringStore] in filesDir/privacy.pb, read and written on [dispatcher]. */
    fun privacyDataStore(context: Context, dispatcher: CoroutineDispatcher): DataStore<ByteStringStore> =
        DataStoreFactory.create(ByteStringStoreSerializer, scope = CoroutineScope(dispatcher + SupervisorJob())) {
            // DataStore allows only one active instance per file in a process, so this store must
            // come from the registry's single "privacy.pb" entry and not be built a second time.
            File(context.filesDir, "privacy.pb")
        }

    /**
     * Stores the record's bytes with no framing: the whole file is the data, and the data is the
     * whole file.
     */
    private object ByteStringStoreSerializer : Serializer<ByteStringStore> {
        /**
         * DataStore uses this when the file does not exist yet: a record holding an empty byte
         * array.
         */
        override val defaultValue = ByteStringStore()
        /**
         * readBytes reads to the end of the stream, so a 0-byte file gives a new record with an
         * empty array rather than the default object.
         */
        override suspend fun readFrom(input: InputStream) = ByteStringStore(input.readBytes())
        /**
         * Writes data unchanged, so what readFrom reads back is exactly these bytes.
         */
        override suspend fun writeTo(t: ByteStringStore, output: OutputStream) = output.write(t.data)
    }

    /** Registers every factory of this package in [registry], which must already hold what none builds (Context, dispatchers, the "sdk" handler, repositories...). */
    fun registerFactories(registry: ServicesRegistry) {
        // Each call only stores the factory behind a lazy, so no provider runs here and the order
        // of these lines does not decide what gets built first. Most keys use the empty name, and
        // a resolve must use the same name.
        registry.register(ServiceKey("", GetAdDataRefreshRequest::class), AdDataRefreshRequestProvider(registry))
        registry.register(ServiceKey("", GetAdPlayerConfigRequest::class), AdPlayerConfigRequestProvider(registry))
        registry.register(ServiceKey("", GetAndroidAdPlayerContext::class), AdPlayerContextProvider(registry))
        registry.register(ServiceKey("", AdPlayerScope::class), AdPlayerScopeFactory(registry))
        registry.register(ServiceKey("", GetAdRequest::class), AdRequestProvider(registry))
        registry.register(ServiceKey("", AndroidGetWebViewContainerUseCase::class), AndroidGetWebViewContainerUseCaseFactory(registry))
        registry.register(ServiceKey("", AndroidWebViewClient::class), AndroidWebViewClientFactory(registry))
        registry.register(ServiceKey("", GetAsyncHeaderBiddingToken::class), AsyncHeaderBiddingTokenFactory(registry))
        registry.register(ServiceKey("", AwaitInitialization::class), AwaitInitializationFactory(registry))
        registry.register(ServiceKey("", BackgroundWorker::class), BackgroundWorkerFactory(registry))
        registry.register(ServiceKey("", CacheFile::class), CacheFileFactory(registry))
        registry.register(ServiceKey("", ClearCache::class), ClearCacheFactory(registry))
        registry.register(ServiceKey("", GetClientInfo::class), ClientInfoProvider(registry))
        // "load_scope" and "show_scope" both register CoroutineScope and differ only by name. This
        // factory and three others below (privacy.pb, public_job, show_scope) are also given the
        // module itself.
        registry.register(ServiceKey("load_scope", CoroutineScope::class), CoroutineScopeFactory(this, registry))
        registry.register(ServiceKey("", DiagnosticEventRequestWorkModifier::class), DiagnosticEventRequestWorkModifierFactory(registry))
        registry.register(ServiceKey("", GatewayClient::class), GatewayClientFactory(registry))
        registry.register(ServiceKey("", GetAdObject::class), GetAdObjectFactory(registry))
        registry.register(ServiceKey("", GetAdPlayer::class), GetAdPlayerFactory(registry))
        registry.register(ServiceKey("", GetInitializationState::class), GetInitializationStateFactory(registry))
        registry.register(ServiceKey("", GetIsFileCache::class), GetIsFileCacheFactory(registry))
        registry.register(ServiceKey("", GetOmData::class), GetOmDataFactory(registry))
        registry.register(ServiceKey("", GetHeaderBiddingToken::class), HeaderBiddingTokenFactory(registry))
        registry.register(ServiceKey("", GetInitializationCompletedRequest::class), InitializationCompletedRequestProvider(registry))
        registry.register(ServiceKey("", GetInitializationRequest::class), InitializationRequestProvider(registry))
        registry.register(ServiceKey("", InitializeOMSDK::class), InitializeOMSDKFactory(registry))
        registry.register(ServiceKey("", IsOMActivated::class), IsOMActivatedFactory(registry))
        registry.register(ServiceKey("", GetLimitedSessionToken::class), LimitedSessionTokenProvider(registry))
        registry.register(ServiceKey("", Load::class), LoadFactory(registry))
        registry.register(ServiceKey("", OmFinishSession::class), OmFinishSessionFactory(registry))
        registry.register(ServiceKey("", OmImpressionOccurred::class), OmImpressionOccurredFactory(registry))
        registry.register(ServiceKey("", AndroidOmInteraction::class), OmInteractionFactory(registry))
        registry.register(ServiceKey("", GetOpenGLRendererInfo::class), OpenGLRendererInfoProvider(registry))
        // The name is the same as the file name in privacyDataStore, and resolving DataStore under
        // any other name fails with the registry's error.
        registry.register(ServiceKey("privacy.pb", DataStore::class), PrivacyDataStoreFactory(this, registry))
        // ShowCoroutineScopeProvider resolves this exact name, so the show scope's parent is this
        // single shared job.
        registry.register(ServiceKey("public_job", Job::class), PublicApiJobFactory(this, registry))
        registry.register(ServiceKey("", Refresh::class), RefreshFactory(registry))
        // Registered under "ad_req" and not the empty name, so a resolve of GetRequestPolicy with
        // "" finds nothing.
        registry.register(ServiceKey("ad_req", GetRequestPolicy::class), RequestPolicyProvider(registry))
        registry.register(ServiceKey("", SendDiagnosticEvent::class), SendDiagnosticEventFactory(registry))
        registry.register(ServiceKey("", SendWebViewClientErrorDiagnostics::class), SendWebViewClientErrorDiagnosticsFactory(registry))
        registry.register(ServiceKey("", SetInitializationState::class), SetInitializationStateFactory(registry))
        // Resolving this also resolves the public job above. Because of the registry's lazy, that
        // job is built at most once however many scopes hang from it.
        registry.register(ServiceKey("show_scope", CoroutineScope::class), ShowCoroutineScopeProvider(this, registry))
        registry.register(ServiceKey("", Show::class), ShowFactory(registry))
        registry.register(ServiceKey("", StoreEventListenerFactory::class), StoreEventListenerFactoryProvider(registry))
        registry.register(ServiceKey("", StoreMonitor::class), StoreMonitorFactory(registry))
        registry.register(ServiceKey("", StoreWebViewEventSender::class), StoreWebViewEventSenderFactory(registry))
        registry.register(ServiceKey("", TransactionEventObserver::class), TransactionEventObserverFactory(registry))
        registry.register(ServiceKey("", UniversalRequestEventSender::class), UniversalRequestEventSenderFactory(registry))
        registry.register(ServiceKey("", GetUniversalRequestForPayLoad::class), UniversalRequestForPayLoadProvider(registry))
    }
}
