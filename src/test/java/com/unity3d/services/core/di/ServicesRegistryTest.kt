package com.unity3d.services.core.di

import androidx.datastore.core.DataStore
import com.unity3d.ads.adplayer.*
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.*
import com.unity3d.ads.core.domain.events.*
import com.unity3d.ads.core.domain.om.*
import com.unity3d.ads.core.domain.work.*
import com.unity3d.ads.gatewayclient.*
import com.unity3d.services.core.standInServices
import com.unity3d.services.store.*
import com.unity3d.services.store.core.StoreEventListenerFactory
import kotlin.reflect.KClass
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import unnamed.ByteStringStoreOuterClass.ByteStringStore

@RunWith(RobolectricTestRunner::class)
class ServicesRegistryTest {
    private val registry = standInServices(RuntimeEnvironment.getApplication()).also { UnityAdsModule().registerFactories(it) }
    /**
     * The default name "" matches the unnamed keys that standInServices registers, such as
     * ServiceKey("", SessionRepository::class).
     */
    private fun get(clazz: KClass<*>, named: String = "") = registry.resolveService(ServiceKey(named, clazz))

    @Test fun everyFactoryBuildsItsComponentFromTheRegistry() {
        mapOf(
            GetAdDataRefreshRequest::class to GetAndroidAdDataRefreshRequest::class, GetAdPlayerConfigRequest::class to GetAndroidAdPlayerConfigRequest::class,
            GetAdRequest::class to GetAndroidAdRequest::class, GetAsyncHeaderBiddingToken::class to CommonInitAwaitingGetHeaderBiddingToken::class,
            AwaitInitialization::class to CommonAwaitInitialization::class, CacheFile::class to CommonCacheFile::class, ClearCache::class to CommonClearCache::class,
            GetClientInfo::class to GetAndroidClientInfo::class, GatewayClient::class to CommonGatewayClient::class, GetAdObject::class to CommonGetAdObject::class,
            GetAdPlayer::class to CommonGetAdPlayer::class, GetInitializationState::class to CommonGetInitializationState::class,
            GetIsFileCache::class to CommonGetIsFileCache::class, GetOmData::class to CommonGetOmData::class, GetHeaderBiddingToken::class to CommonGetHeaderBiddingToken::class,
            GetInitializationCompletedRequest::class to GetAndroidInitializationCompletedRequest::class, GetInitializationRequest::class to GetAndroidInitializationRequest::class,
            InitializeOMSDK::class to InitializeOMAndroidSDK::class, IsOMActivated::class to CommonIsOMActivated::class, GetLimitedSessionToken::class to GetAndroidLimitedSessionToken::class,
            Load::class to AndroidLoad::class, OmFinishSession::class to AndroidOmFinishSession::class, OmImpressionOccurred::class to AndroidOmImpressionOccurred::class,
            GetOpenGLRendererInfo::class to GetAndroidOpenGLRendererInfo::class, Refresh::class to AndroidRefresh::class,
            SendDiagnosticEvent::class to AndroidSendDiagnosticEvent::class, SendWebViewClientErrorDiagnostics::class to AndroidSendWebViewClientErrorDiagnostics::class,
            SetInitializationState::class to CommonSetInitializationState::class, Show::class to AndroidShow::class,
            GetUniversalRequestForPayLoad::class to GetAndroidUniversalRequestForPayLoad::class,
        ).forEach { (key, built) -> assertEquals(built, get(key)::class) }
        // These components are requested under their own class, so the key and the expected class
        // are the same.
        listOf(GetAndroidAdPlayerContext::class, AdPlayerScope::class, AndroidOmInteraction::class, AndroidGetWebViewContainerUseCase::class, AndroidWebViewClient::class,
            BackgroundWorker::class, DiagnosticEventRequestWorkModifier::class, StoreEventListenerFactory::class, StoreMonitor::class,
            StoreWebViewEventSender::class, TransactionEventObserver::class, UniversalRequestEventSender::class,
        ).forEach { assertEquals(it, get(it)::class) }
        assertEquals(GetAdRequestPolicy::class, get(GetRequestPolicy::class, "ad_req")::class)
        // These are library types, so only the type is checked, not a concrete class.
        assertTrue(get(Job::class, "public_job") is Job)
        assertTrue(get(CoroutineScope::class, "load_scope") is CoroutineScope && get(CoroutineScope::class, "show_scope") is CoroutineScope)
        // The cast is unchecked because a KClass key carries no type argument.
        @Suppress("UNCHECKED_CAST") val store = get(DataStore::class, "privacy.pb") as DataStore<ByteStringStore>
        // This is a round trip. updateData writes a store holding the single byte 7, and
        // data.first() reads it back. Both are suspending, hence runBlocking.
        assertArrayEquals(byteArrayOf(7), runBlocking { store.updateData { ByteStringStore(byteArrayOf(7)) }; store.data.first().data })

        // AndroidLoad exposes its constructor arguments as properties. Each assertSame below
        // passes only if repeated resolves of that key return one shared instance.
        val load = get(Load::class) as AndroidLoad
        assertSame(get(CoroutineDispatcher::class, "default_dispatcher"), load.defaultDispatcher)
        assertSame(get(GetAdRequest::class), load.getAdRequest)
        assertSame(get(GetRequestPolicy::class, "ad_req"), load.getRequestPolicy)
        assertSame(get(SessionRepository::class), load.sessionRepository)
        assertSame(get(GatewayClient::class), load.gatewayClient)
    }

    /**
     * TransactionEventObserver must receive the "other_req" policy, not the "ad_req" one, although
     * both share the key class GetRequestPolicy.
     */
    @Test fun namedKeysOfOneClassGiveDifferentComponents() {
        val observer = get(TransactionEventObserver::class) as TransactionEventObserver
        assertSame(get(GetRequestPolicy::class, "other_req"), observer.getRequestPolicy)
        assertNotSame(get(GetRequestPolicy::class, "ad_req"), observer.getRequestPolicy)
        // Both keys have the class CoroutineScope, but they must resolve to two different scope
        // objects.
        assertNotSame(get(CoroutineScope::class, "load_scope"), get(CoroutineScope::class, "show_scope"))
    }

    @Test fun missingKeyFailsNamingIt() {
        // A fresh ServicesRegistry has nothing registered, so any key misses.
        val e = assertThrows(IllegalStateException::class.java) { ServicesRegistry().resolveService(ServiceKey("ad_req", Load::class)) }
        // The first argument is the failure message, so a failing run shows the actual text. The
        // message must quote the name and give the class's qualified name.
        assertTrue(e.message!!, e.message!!.contains("\"ad_req\"") && e.message!!.contains(Load::class.qualifiedName!!))
    }
}
