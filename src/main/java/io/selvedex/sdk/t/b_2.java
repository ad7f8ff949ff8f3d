package io.selvedex.sdk.t;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives a push broadcast and posts its notification.
 */
public class b_2 extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        new a_2(context, intent.getExtras()).a();
    }
}
