package io.selvedex.sdk.a;

/**
 * Observers of deeplinks.
 */
public class b_2 extends ObserverRegistry<String> {
    public static class a_2 {
        public static final b_2 a = new b_2();
    }
}
