package sdk;

/**
 * Marks the activity methods that the native engine calls.
 */
public @interface InternalSDK {}
