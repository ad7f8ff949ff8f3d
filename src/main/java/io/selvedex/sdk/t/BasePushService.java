package io.selvedex.sdk.t;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Receives a push handed to it as a service start and posts its notification.
 */
public class BasePushService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            new BaseNotificationMessage(this, intent.getExtras()).post();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
