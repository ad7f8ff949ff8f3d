package io.selvedex.sdk.a;

/**
 * What InAppMessageManager is given to build and show messages; ServiceContainer is the one
 * implementation.
 */
public interface InAppMessageFactory {
}
