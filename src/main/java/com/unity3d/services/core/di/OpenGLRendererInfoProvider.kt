/*
 * Supplies GetOpenGLRendererInfo by wrapping the registry's SessionRepository in a
 * GetAndroidOpenGLRendererInfo.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.GetAndroidOpenGLRendererInfo
import com.unity3d.ads.core.domain.GetOpenGLRendererInfo

/**
 * As a Function0, an instance can be called like a function: provider() is provider.invoke().
 */
class OpenGLRendererInfoProvider(private val registry: ServicesRegistry) : Function0<GetOpenGLRendererInfo> {
    override fun invoke(): GetOpenGLRendererInfo {
        // Only SessionRepository is needed; each invocation builds a new
        // GetAndroidOpenGLRendererInfo.
        return GetAndroidOpenGLRendererInfo(
            registry.resolveService(ServiceKey("", SessionRepository::class)) as SessionRepository
        )
    }
}
