// Stand-in for the ads SDK's internals: only what the core.di factories construct or resolve.
package com.unity3d.ads.core.configuration

interface GameServerIdReader
