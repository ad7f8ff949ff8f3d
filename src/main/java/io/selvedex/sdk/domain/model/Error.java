/*
 * An Error result: a message and, optionally, the exception behind it; isSuccess is always false.
 */
package io.selvedex.sdk.domain.model;

public class Error<T> extends Result<T> {
    public final String message;
    public final Exception exception;

    public Error(String message, Exception exception) {
        this.message = message;
        this.exception = exception;
    }

    public static <T> Error<T> of(String message) {
        return new Error<>(message, null);
    }

    public static <T> Error<T> of(Exception exception) {
        // An exception with a null message gives the text null.
        return new Error<>(String.valueOf(exception.getMessage()), exception);
    }

    @Override
    public boolean isSuccess() {
        return false;
    }
}
