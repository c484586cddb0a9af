/*
 * Assembles a CommonGetHeaderBiddingToken from six registry entries: three domain helpers (byte
 * string id, client info and shared data timestamps) plus the device info, session and campaign
 * repositories. Each invocation performs all six lookups, so if any of them fails or resolves to
 * the wrong type, the token getter is not built.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.CampaignRepository
import com.unity3d.ads.core.data.repository.DeviceInfoRepository
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.CommonGetHeaderBiddingToken
import com.unity3d.ads.core.domain.GetByteStringId
import com.unity3d.ads.core.domain.GetClientInfo
import com.unity3d.ads.core.domain.GetHeaderBiddingToken
import com.unity3d.ads.core.domain.GetSharedDataTimestamps

/**
 * A GetHeaderBiddingToken implementation factory
 *
 * @param registry ServicesRegistry for dependencies
 */
internal class HeaderBiddingTokenFactory(private val registry: ServicesRegistry): () -> GetHeaderBiddingToken {
    override fun invoke(): GetHeaderBiddingToken {
        // Every lookup here uses the empty qualifier. RefreshFactory, by contrast, selects named
        // bindings.
        return CommonGetHeaderBiddingToken(registry.resolveService(ServiceKey("", GetByteStringId::class)) as GetByteStringId, registry.resolveService(ServiceKey("", GetClientInfo::class)) as GetClientInfo, registry.resolveService(ServiceKey("", GetSharedDataTimestamps::class)) as GetSharedDataTimestamps, registry.resolveService(ServiceKey("", DeviceInfoRepository::class)) as DeviceInfoRepository, registry.resolveService(ServiceKey("", SessionRepository::class)) as SessionRepository, registry.resolveService(ServiceKey("", CampaignRepository::class)) as CampaignRepository)
    }
}
