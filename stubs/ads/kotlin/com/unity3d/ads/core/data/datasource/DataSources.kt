// Stand-in for the ads SDK's internals: only what the core.di factories construct or resolve.
package com.unity3d.ads.core.data.datasource

interface ByteStringDataSource
interface LifecycleDataSource
interface WebviewConfigurationDataSource
