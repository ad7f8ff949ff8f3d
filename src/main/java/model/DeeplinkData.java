package model;

import android.content.Context;

/**
 * A deeplink that opened the app, as it came.
 */
public class DeeplinkData {
    public final Context context;
    public final String deeplink;

    public DeeplinkData(Context context, String deeplink) {
        this.context = context;
        this.deeplink = deeplink;
    }
}
