/*
 * Obtains the privacy DataStore of ByteStringStore messages by delegating to
 * UnityAdsModule.privacyDataStore. It feeds that method the registry's Context and the
 * CoroutineDispatcher named io_dispatcher.
 */
package com.unity3d.services.core.di

import android.content.Context

import androidx.datastore.core.DataStore

import kotlinx.coroutines.CoroutineDispatcher

import unnamed.ByteStringStoreOuterClass

internal class PrivacyDataStoreFactory(
    private val module: UnityAdsModule,
    private val registry: ServicesRegistry,
) : Function0<DataStore<ByteStringStoreOuterClass.ByteStringStore>> {
    /**
     * Unlike the other factories here, this one also needs the module, because the store is built
     * by a module method rather than a constructor.
     */
    override fun invoke(): DataStore<ByteStringStoreOuterClass.ByteStringStore> = module.privacyDataStore(
        registry.resolveService(
            ServiceKey(named = "", clazz = Context::class)
        ) as Context,
        registry.resolveService(
            ServiceKey(
                named = "io_dispatcher",
                clazz = CoroutineDispatcher::class,
            )
        ) as CoroutineDispatcher,
    )
}
