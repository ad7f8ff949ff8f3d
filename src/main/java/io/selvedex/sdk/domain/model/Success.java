/*
 * A successful result holding a value; empty() wraps the shared Empty instance for calls that
 * return nothing.
 */
package io.selvedex.sdk.domain.model;

public class Success<T> extends Result<T> {
    public final T value;

    public Success(T value) {
        this.value = value;
    }

    public static Success<Empty> empty() {
        return new Success<>(Empty.INSTANCE);
    }

    public static <T> Success<T> of(T value) {
        return new Success<>(value);
    }

    @Override
    public boolean isSuccess() {
        return true;
    }
}
