package io.selvedex.sdk.a;

import java.util.HashMap;

/**
 * Observers of in-app message clicks.
 */
public class t_2 extends ObserverRegistry<HashMap<String, Object>> {
    public static class a_2 {
        public static final t_2 a = new t_2();
    }
}
