package io.selvedex.sdk.a;

/**
 * Observers of deferred deeplinks.
 */
public class g_2 extends ObserverRegistry<io.selvedex.sdk.p.a_2> {
    public static class a_2 {
        public static final g_2 a = new g_2();
    }
}
