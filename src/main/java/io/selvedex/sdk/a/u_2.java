package io.selvedex.sdk.a;

/**
 * Observers of the OS push notification state.
 */
public class u_2 extends ObserverRegistry<Boolean> {
    public static class a_2 {
        public static final u_2 a = new u_2();
    }
}
