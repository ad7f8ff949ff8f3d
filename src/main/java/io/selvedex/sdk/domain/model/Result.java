package io.selvedex.sdk.domain.model;

/**
 * Outcome of an SDK call: a Success carrying a value or an Error carrying its reason.
 */
public abstract class Result<T> {
    public abstract boolean isSuccess();
}
