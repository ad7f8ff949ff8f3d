package io.selvedex.sdk.a;

import io.selvedex.sdk.domain.model.Empty;
import io.selvedex.sdk.domain.model.Result;

/**
 * Observers of auto-fetch results of in-app messages.
 */
public class s_2 extends ObserverRegistry<Result<Empty>> {
    public static class a_2 {
        public static final s_2 a = new s_2();
    }
}
