/*
 * Declares a final class with no fields, methods or explicit constructor.
 */
package com.belvavik.application;

public final class Slot {}
