/*
 * Drives the SDK facade against the stub server from SdkTestBase and checks both what reaches the
 * server and what comes back to callers. It covers the GDPR forget request, the user info and
 * profile calls, the deferred deeplink asked for when MainActivity starts, and the push receiver
 * and service posting notifications. Each test makes facade calls, then drain() waits for the SDK
 * executor and the main looper so callbacks have run before the assertions. restart() stops the
 * SDK and inits it again on the same stored data, which shows the disabled state lasting across a
 * new start.
 */
package app.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.telvilix.reborncar2.MainActivity;

import io.selvedex.sdk.domain.model.ActionHistoryError;
import io.selvedex.sdk.domain.model.Error;
import io.selvedex.sdk.domain.model.Result;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import model.DeferredDeeplinkData;
import model.ResponseData;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class SdkServerCallsTest extends SdkTestBase {

    /**
     * Reads the message of a result the test expects to be an Error; any other result type makes
     * the cast throw ClassCastException, which fails the test.
     */
    private static String message(Object result) {
        return ((Error<?>) result).message;
    }

    @Test
    public void gdprForgetDisablesTheSdkForGoodOnlyWhenTheServerAgrees() throws Exception {
        // The first forget request fails at the server, so the SDK must stay enabled; the failure
        // flag is turned off before the second attempt.
        server.fail("/gdpr/forget", true);
        SelveDexFacade.requestGdprForget(RuntimeEnvironment.getApplication());
        drain();
        assertFalse(SelveDexFacade.isSdkDisabled());

        server.fail("/gdpr/forget", false);
        SelveDexFacade.requestGdprForget(RuntimeEnvironment.getApplication());
        drain();
        // The server has received two forget requests: the one it failed and the one it accepted.
        assertEquals(2, server.await("/gdpr/forget", 2, 0).size());
        // Restarting inits the SDK from its stored data, so the check that follows shows the
        // disabled state was persisted, not only held in memory.
        restart();
        assertTrue(SelveDexFacade.isSdkDisabled());

        // A thread-safe list, since the completions may run off the test thread while the test
        // reads.
        List<Object> results = new CopyOnWriteArrayList<>();
        SelveDexFacade.logEvent("after");
        SelveDexFacade.fetchInAppMessage(results::add);
        SelveDexFacade.openInAppMessage("c1", results::add);
        SelveDexFacade.getAllInAppMessages(results::add);
        SelveDexFacade.login("driver-1", results::add);
        // upload() flushes the event queue and drains, so the 'after' event would have reached
        // /events had the SDK queued it.
        upload();
        // The three in-app calls answer with the shared disabled-state error's message, while
        // login answers with its own text, so the fourth expected message differs.
        String disabled = message(ActionHistoryError.SDK_DISABLED_STATE_ERROR.getError());
        assertEquals(List.of(disabled, disabled, disabled, "Selvedex is Disabled"),
                List.of(message(results.get(0)), message(results.get(1)), message(results.get(2)), message(results.get(3))));
        // No event batch reached the server, so the event logged after the forget was dropped.
        assertTrue(server.await("/events", 0, 0).isEmpty());
    }

    @Test
    public void userInfoSubscriptionAndProfileCallbacksGetTheServersAnswer() throws Exception {
        // The attribution set for the current user key is what the profile answer carries back,
        // checked below as campaign 'spring'.
        server.setAttribution(SelveDexFacade.getUserKey(), new JSONObject().put("campaign", "spring"));
        List<ResponseData> answers = new CopyOnWriteArrayList<>();
        SelveDexFacade.setKakaoId("kakao-7", answers::add);
        SelveDexFacade.setPhoneNumber("010-1234", answers::add);
        SelveDexFacade.updateSubscriptionStatus(io.selvedex.sdk.domain.model.SubscriptionStatus.SUBSCRIBED, answers::add);
        SelveDexFacade.sendUserProfile(answers::add);
        // One drain covers all four requests; the indexes below assume the answers arrive in call
        // order.
        drain();
        assertEquals("abx:kakao_id", answers.get(0).data.getString("key"));
        assertEquals("kakao-7", answers.get(0).data.getString("value"));
        assertEquals("010-1234", answers.get(1).data.getString("value"));
        assertEquals("SUBSCRIBED", answers.get(2).data.getString("subscription"));
        assertEquals("spring", answers.get(3).data.getString("campaign"));
        // Besides the answer, the server's stored user record holds the phone number under its
        // attribute key.
        assertEquals("010-1234", server.user(SelveDexFacade.getUserKey()).getString("abx:phone_number"));

        // With /user/info failing, the next ID update answers a failed ResponseData whose message
        // starts with the status 'HTTP 500'.
        server.fail("/user/info", true);
        SelveDexFacade.setKakaoId("kakao-8", answers::add);
        drain();
        assertFalse(answers.get(4).isSuccess);
        assertTrue(answers.get(4).message.startsWith("HTTP 500"));
    }

    @Test
    public void deferredDeeplinkIsAskedForOnTheFirstSessionOnly() throws Exception {
        // The server answers the deferred request with this link and data; both the Java listener
        // and the Dart event channel must receive it.
        server.setDeferredDeeplink("reborncar2://promo", "ref=spring");
        List<DeferredDeeplinkData> data = new ArrayList<>();
        SelveDexFacade.setDeferredDeeplinkListener(data::add);
        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).create();
        // Subscribed between create() and start(), so the channel is listening before the session
        // start that asks the server.
        List<Object> dart = listen(activity.get().getFlutterEngine().getDartExecutor(), "deferredDeeplink",
                "com.selvedex.stream.deferredDeeplink");
        activity.start().resume();
        drain();
        assertEquals(List.of("reborncar2://promo"), dart);
        assertEquals("reborncar2://promo", data.get(0).deeplink);
        assertEquals("ref=spring", data.get(0).data);

        // Stopping and starting again is a second session start in the same process, yet the
        // server has still seen only one deferred request and the listener one item.
        activity.pause().stop().start();
        drain();
        assertEquals(1, server.await("/deeplink/deferred", 2, 200).size());
        assertEquals(1, data.size());
    }

    @Test
    public void missingDeferredDeeplinkReachesNoListener() throws Exception {
        List<DeferredDeeplinkData> data = new ArrayList<>();
        SelveDexFacade.setDeferredDeeplinkListener(data::add);
        Robolectric.buildActivity(MainActivity.class).setup();
        drain();
        assertEquals(1, server.await("/deeplink/deferred", 1, 0).size());
        assertTrue(data.isEmpty());
    }

    @Test
    public void pushReceiverAndServicePostTheMessageAsNotification() {
        // The receiver is addressed by class name as a nested class of the facade; idle() runs its
        // onReceive on the main looper before the service starts.
        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent().setClassName(app, "app.bridge.SelveDexFacade$PushReceiver")
                .putExtra("title", "Sale").putExtra("body", "Today only"));
        shadowOf(Looper.getMainLooper()).idle();
        // startCommand(0, 1) passes flags 0 and start id 1 to onStartCommand, together with the
        // intent's title and body extras.
        Robolectric.buildService(SelveDexFacade.PushService.class,
                new Intent().putExtra("title", "Car ready").putExtra("body", "Pick it up")).create().startCommand(0, 1);
        // The posted notifications are compared as a set of 'title: text' strings, so the order
        // they were posted in does not matter.
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        Set<String> shown = new HashSet<>();
        for (Notification notification : posted) {
            shown.add(notification.extras.getString(Notification.EXTRA_TITLE) + ": " + notification.extras.getString(Notification.EXTRA_TEXT));
        }
        assertEquals(Set.of("Sale: Today only", "Car ready: Pick it up"), shown);
    }
}
