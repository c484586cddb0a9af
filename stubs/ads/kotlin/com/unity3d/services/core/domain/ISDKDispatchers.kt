// Stand-in for the ads SDK's internals: only what the core.di factories construct or resolve.
package com.unity3d.services.core.domain

import kotlinx.coroutines.CoroutineDispatcher

interface ISDKDispatchers {
    val default: CoroutineDispatcher
}
