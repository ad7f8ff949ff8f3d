/*
 * An empty interface that declares no methods, so implementing it only tags a type.
 */
package io.selvedex.sdk.q;

public interface InAppMessageMarker {
}
