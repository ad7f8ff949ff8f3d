/*
 * Maps stored integer codes to identifier types, with NONE at -1 serving as the fallback.
 */
package io.selvedex.sdk.domain.model;

public enum IdentifierType {
    ADID(0), LOG_ID(1), NONE(-1);

    private final int value;

    IdentifierType(int value) {
        this.value = value;
    }

    /**
     * Any value other than 0 and 1 gives NONE.
     */
    public static IdentifierType fromValue(int value) {
        // Linear search over all constants; -1 matches NONE directly.
        for (IdentifierType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return NONE;
    }
}
