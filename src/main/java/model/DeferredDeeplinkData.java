package model;

import android.content.Context;

/**
 * A deeplink the server kept for the app's first session, and the data that came with it.
 */
public class DeferredDeeplinkData {
    public final Context context;
    public final String deeplink;
    public final String data;

    public DeferredDeeplinkData(Context context, String deeplink, String data) {
        this.context = context;
        this.deeplink = deeplink;
        this.data = data;
    }
}
