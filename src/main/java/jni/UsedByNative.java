package jni;

/**
 * Marks types, methods and fields that native code reaches through JNI, so that nothing renames
 * or removes them.
 */
public @interface UsedByNative {}
