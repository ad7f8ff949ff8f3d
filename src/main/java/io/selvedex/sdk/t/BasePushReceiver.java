package io.selvedex.sdk.t;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives a push broadcast and posts its notification.
 */
public class BasePushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        new BaseNotificationMessage(context, intent.getExtras()).post();
    }
}
