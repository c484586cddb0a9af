package keep;

/**
 * Marks types, constructors and methods that native code reaches through JNI, so that nothing
 * renames or removes them.
 */
public @interface UsedByNative {}
