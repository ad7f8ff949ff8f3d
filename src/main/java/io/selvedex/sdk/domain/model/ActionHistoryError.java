/*
 * Lists SDK-level error reasons, each turned into an Error result that carries its fixed message.
 */
package io.selvedex.sdk.domain.model;

public enum ActionHistoryError {
    SDK_DISABLED_STATE_ERROR("SDK is disabled");

    private final String message;

    ActionHistoryError(String message) {
        this.message = message;
    }

    public <T> Error<T> getError() {
        return Error.of(message);
    }
}
