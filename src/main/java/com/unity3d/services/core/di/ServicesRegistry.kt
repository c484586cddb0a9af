package com.unity3d.services.core.di

/**
 * Components by [ServiceKey]. A factory runs once, at the first resolve of its key, and that
 * component is then shared: the factories build a new component on each invoke, so sharing is
 * decided here.
 */
class ServicesRegistry {
    private val services = HashMap<ServiceKey, Lazy<Any>>()

    fun register(key: ServiceKey, factory: () -> Any) {
        services[key] = lazy(factory)
    }

    fun resolveService(key: ServiceKey): Any = services[key]?.value
        ?: error("No service registered under name \"${key.named}\" for ${key.clazz.qualifiedName}")
}
