package io.selvedex.sdk.p;

/**
 * A deferred deeplink from the server: the link and the data that came with it.
 */
public class DeferredDeeplink {
    public final String deeplink;
    public final String data;

    public DeferredDeeplink(String deeplink, String data) {
        this.deeplink = deeplink;
        this.data = data;
    }
}
