package io.selvedex.sdk.domain.model;

/**
 * The value of a Success that carries nothing.
 */
public final class Empty {
    public static final Empty INSTANCE = new Empty();

    private Empty() {
    }
}
