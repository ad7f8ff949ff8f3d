package io.selvedex.sdk.component;

/**
 * Receives the values that an observer registry hands on.
 */
public interface IObserver<T> {
    void update(T value);
}
