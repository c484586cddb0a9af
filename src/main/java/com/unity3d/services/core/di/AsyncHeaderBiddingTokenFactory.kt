/*
 * Supplies the GetAsyncHeaderBiddingToken contract with a CommonInitAwaitingGetHeaderBiddingToken,
 * so code that resolves the interface never depends on the concrete class. Its four constructor
 * inputs are pulled from the registry on every invoke. One of them is the AwaitInitialization that
 * AwaitInitializationFactory builds, which ties this service to that factory's output.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.AwaitInitialization
import com.unity3d.ads.core.domain.CommonInitAwaitingGetHeaderBiddingToken
import com.unity3d.ads.core.domain.GetAsyncHeaderBiddingToken
import com.unity3d.ads.core.domain.GetHeaderBiddingToken
import com.unity3d.ads.core.domain.GetInitializationState
import com.unity3d.ads.core.domain.SendDiagnosticEvent

internal class AsyncHeaderBiddingTokenFactory(private val registry: ServicesRegistry) :
    Function0<GetAsyncHeaderBiddingToken> {
    /**
     * Arguments are passed positionally in the order GetHeaderBiddingToken, SendDiagnosticEvent,
     * GetInitializationState, AwaitInitialization. A failed cast on any of them throws before the
     * object is created.
     */
    override fun invoke(): GetAsyncHeaderBiddingToken = CommonInitAwaitingGetHeaderBiddingToken(
        registry.resolveService(
            ServiceKey(
                named = "",
                clazz = GetHeaderBiddingToken::class,
            )
        ) as GetHeaderBiddingToken,
        registry.resolveService(
            ServiceKey(
                named = "",
                clazz = SendDiagnosticEvent::class,
            )
        ) as SendDiagnosticEvent,
        registry.resolveService(
            ServiceKey(
                named = "",
                clazz = GetInitializationState::class,
            )
        ) as GetInitializationState,
        registry.resolveService(
            ServiceKey(
                named = "",
                clazz = AwaitInitialization::class,
            )
        ) as AwaitInitialization,
    )
}
