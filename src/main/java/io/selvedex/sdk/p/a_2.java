package io.selvedex.sdk.p;

/**
 * A deferred deeplink from the server: the link a and the data b that came with it.
 */
public class a_2 {
    public final String a;
    public final String b;

    public a_2(String a, String b) {
        this.a = a;
        this.b = b;
    }
}
