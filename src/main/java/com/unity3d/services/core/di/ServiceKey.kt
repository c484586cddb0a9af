package com.unity3d.services.core.di

import kotlin.reflect.KClass

/**
 * Identifies a component in [ServicesRegistry] by its class and a name; the name tells apart
 * components of one class ("default_dispatcher", "main_dispatcher"...) and is "" otherwise.
 */
data class ServiceKey(val named: String, val clazz: KClass<*>)
