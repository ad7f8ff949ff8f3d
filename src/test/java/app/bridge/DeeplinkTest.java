package app.bridge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.telvilix.reborncar2.MainActivity;

import java.util.ArrayList;
import java.util.List;

import model.DeeplinkData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class DeeplinkTest extends SdkTestBase {

    @Test
    public void deeplinkIntentsReachTheDartStreamDecodedAndTheListenerAsOpened() {
        List<DeeplinkData> opened = new ArrayList<>();
        SelveDexFacade.setDeeplinkListener(opened::add);
        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("reborncar2://car?name=red%20car"))).setup();
        List<Object> dart = listen(activity.get().getFlutterEngine().getDartExecutor(), "deeplink",
                "com.selvedex.stream.deeplink");
        activity.pause().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("reborncar2://garage"))).resume();
        activity.pause().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(""))).resume();
        activity.pause().newIntent(new Intent(Intent.ACTION_MAIN)).resume();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("reborncar2://car?name=red car", "reborncar2://garage"), dart);
        assertEquals("reborncar2://car?name=red%20car", opened.get(0).deeplink);
        assertEquals(2, opened.size());
    }
}
