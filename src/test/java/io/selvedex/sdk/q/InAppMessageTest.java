/*
 * Tests the in-app message manager end to end against the stub server. It covers fetching messages
 * and settings, showing a message in a web view over MainActivity, trigger events, frequency caps,
 * user-scoped campaigns, 'don't show me today', page button actions, close paths and failed shows.
 * start() puts messages on the server, starts MainActivity (a session start with its auto fetch)
 * and fetches again. open() and fetch() go through call(), which waits for the completion and then
 * idles the main looper so the UI work is done. loadComplete() plays the page's bridge call from
 * another thread, and messageEvents() uploads the queued events and reads back the
 * in_app_message_action ones.
 */
package io.selvedex.sdk.q;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;

import app.bridge.SdkTestBase;
import app.bridge.SelveDexFacade;
import com.telvilix.reborncar2.MainActivity;
import io.selvedex.sdk.domain.function.Completion;
import io.selvedex.sdk.domain.model.DfnInAppMessage;
import io.selvedex.sdk.domain.model.Empty;
import io.selvedex.sdk.domain.model.InAppCloseReason;
import io.selvedex.sdk.domain.model.Result;
import io.selvedex.sdk.domain.model.Success;
import io.selvedex.sdk.h.ConfigKey;
import io.selvedex.sdk.inappwebview.InAppMessageWebView;
import io.selvedex.sdk.inappwebview.JsBridge;
import io.selvedex.sdk.inappwebview.WebInAppMessageFactory;
import io.selvedex.sdk.ui.inappmessage.InAppMessageHost;
import io.selvedex.server.StubServer;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

public class InAppMessageTest extends SdkTestBase {
    private ActivityController<MainActivity> activity;
    /**
     * The singleton manager is shared across tests; SdkTestBase resets its flags and fields after
     * each one.
     */
    private final InAppMessageManager manager = InAppMessageManager.getInstance();

    private static JSONObject message(String id, String type, String event) throws Exception {
        // The html is the campaign id in a paragraph, there is one trigger event name, and the end
        // time is one hour (3,600,000 ms) from now, so the message is live throughout the test.
        return new JSONObject().put("campaign_id", id).put("type", type).put("position", "bottom")
                .put("html", "<p>" + id + "</p>").put("event_names", new JSONArray().put(event))
                .put("end_datetime", System.currentTimeMillis() + 3600000L);
    }

    /** Starts MainActivity (a session start and its auto fetch) and fetches the server's messages. */
    private void start(JSONObject... messages) throws Exception {
        for (JSONObject message : messages) {
            server.putInAppMessage(message);
        }
        // setup() creates, starts and resumes the activity; the explicit fetch afterwards ensures
        // the messages are stored before the test goes on.
        activity = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(fetch().isSuccess());
    }

    private Result<Empty> fetch() throws Exception {
        return call(SelveDexFacade::fetchInAppMessage);
    }

    /** Runs an SDK call that answers through a completion, waits for the answer, then runs the UI work. */
    private static <T> T call(Consumer<Completion<T>> call) throws Exception {
        // A latch with a 10 s limit, since the completion may come on an SDK thread; a missing
        // answer then fails the test rather than hanging it.
        CountDownLatch latch = new CountDownLatch(1);
        AtomicReference<T> answer = new AtomicReference<>();
        call.accept(result -> {
            answer.set(result);
            latch.countDown();
        });
        assertTrue(latch.await(10, TimeUnit.SECONDS));
        // Runs what the SDK posted to the main looper, such as attaching the web view, before the
        // answer is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return answer.get();
    }

    private Result<Empty> open(String campaignId) throws Exception {
        return call(completion -> SelveDexFacade.openInAppMessage(campaignId, completion));
    }

    private WebInAppMessageFactory shown() {
        // viewFactory is null until a show starts, so this throws when nothing is shown.
        return (WebInAppMessageFactory) manager.viewFactory.get();
    }

    /** Opens the message and lets its page report loadComplete, as the common script does. */
    private InAppMessageWebView openLoaded(String campaignId) throws Exception {
        assertTrue(open(campaignId).isSuccess());
        InAppMessageWebView webView = shown().webView;
        loadComplete(webView);
        return webView;
    }

    /**
     * The page reports loadComplete on the bridge's own thread, as in WebView. Gives the animation
     * that the view then ran to its end, if any.
     */
    private static Animation loadComplete(InAppMessageWebView webView) throws Exception {
        // The page's call runs on its own thread and is joined; two main-looper tasks are then run
        // one at a time, so the animation the view started can be read before idle() plays it out.
        // It is returned only if idle() ended it, that is, if getAnimation() is null afterwards.
        Thread page = new Thread(() -> bridge(webView).invoke("{\"method_name\":\"loadComplete\"}"));
        page.start();
        page.join();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        looper.runOneTask();
        looper.runOneTask();
        Animation slide = webView.getAnimation();
        looper.idle();
        return webView.getAnimation() == null ? slide : null;
    }

    private static JsBridge bridge(InAppMessageWebView webView) {
        // The bridge is the JavaScript interface the view registered under that name.
        return (JsBridge) shadowOf(webView).getJavascriptInterface("selvedexBridge");
    }

    /** "type campaign" of each in_app_message_action event the server got. */
    private List<String> messageEvents() throws Exception {
        // Flushes first so events still queued are included, then reads the body of every /events
        // request.
        upload();
        List<String> found = new ArrayList<>();
        for (StubServer.Request request : server.await("/events", 0, 0)) {
            JSONArray events = request.body.getJSONArray("events");
            for (int i = 0; i < events.length(); i++) {
                JSONObject properties = events.getJSONObject(i).getJSONObject("properties");
                if (events.getJSONObject(i).getString("event_name").equals("in_app_message_action")) {
                    String event = properties.getString("abx:gf:event_type") + " " + properties.getString("abx:gf:campaign_id");
                    // Property values carry a 'string:' prefix, dropped here so entries read like
                    // 'impression c1'.
                    found.add(event.replace("string:", ""));
                }
            }
        }
        return found;
    }

    private List<Object> listen(String channel) {
        return listen(activity.get().getFlutterEngine().getDartExecutor().getBinaryMessenger(), channel,
                "com.selvedex.stream." + channel);
    }

    private static WebViewClient client(InAppMessageWebView webView) {
        return shadowOf(webView).getWebViewClient();
    }

    private InAppMessageHost host() {
        // A new host over the same data registry reads and writes the stored messages and
        // frequency counts directly, without the manager.
        return new InAppMessageHost(RuntimeEnvironment.getApplication(), SelveDexFacade.controller.getDataRegistry());
    }

    @Test
    public void fetchStoresMessagesAndSettingsAndAutoFetchReachesItsListener() throws Exception {
        List<Result<Empty>> autoFetched = new ArrayList<>();
        // The auto fetch from MainActivity's session start reports to this listener exactly once.
        SelveDexFacade.setAutoFetchListener(autoFetched::add);
        server.putInAppMessage(message("c1", "modal", "purchase"));
        activity = Robolectric.buildActivity(MainActivity.class).setup();

        assertTrue(fetch().isSuccess());
        assertEquals(1, autoFetched.size());
        assertTrue(autoFetched.get(0).isSuccess());
        // The fetch stored the active flag as 1 and the common script URL under the server's base
        // URL.
        assertEquals(1L, SelveDexFacade.controller.getDataRegistry().getLong(ConfigKey.LONG_S3_CONFIG_IN_APP_MESSAGE_ACTIVE, -1L));
        assertEquals(server.url() + "/inapp/common.js",
                SelveDexFacade.controller.getDataRegistry().getString(ConfigKey.STRING_IN_APP_MESSAGE_COMMON_JS_URL, null));

        // A failing refetch answers an error, but getAllInAppMessages still returns the stored c1.
        server.fail("/inapp/messages", true);
        assertFalse(fetch().isSuccess());
        Result<List<DfnInAppMessage>> all = call(SelveDexFacade::getAllInAppMessages);
        assertEquals("c1", ((Success<List<DfnInAppMessage>>) all).value.get(0).getCampaignId());
    }

    @Test
    public void openInAppMessageShowsItOnTheCurrentActivityOnce() throws Exception {
        start(message("c1", "full_screen", "purchase").put("frequency_cap_per_session", 1));

        assertTrue(open("c1").isSuccess());
        InAppMessageWebView webView = shown().webView;
        // The view sits in the activity's content view and stays INVISIBLE until the page reports
        // loadComplete.
        assertEquals(android.R.id.content, ((View) webView.getParent()).getId());
        assertEquals(View.INVISIBLE, webView.getVisibility());
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains(server.url() + "/inapp/common.js"));
        // Once the blank page finishes, the message html is passed in through a script call, with
        // the '/' in '</p>' escaped as '<\/p>'.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "about:blank");
        assertEquals("DfnPopUp.appendHTMLForNative(\"<p>c1<\\/p>\")", shadowOf(webView).getLastEvaluatedJavascript());
        assertEquals(List.of("impression c1"), messageEvents());
        // The show counted against the session cap.
        assertNull(host().findByEventName("purchase"));

        // A second open of c1 before closing fails, as does an unknown id.
        assertFalse(open("c1").isSuccess());
        assertFalse(open("unknown").isSuccess());
        manager.onClose(InAppCloseReason.ON_CLICK_FROM_CLOSE_BUTTON);
        // After the close, the server reports in-app as inactive; once a fetch stores that, c1 can
        // no longer be opened.
        server.setInAppActive(false);
        assertTrue(fetch().isSuccess());
        assertFalse(open("c1").isSuccess());
    }

    @Test
    public void loggingATriggerEventShowsTheMessage() throws Exception {
        start(message("c1", "modal", "purchase"));

        SelveDexFacade.logEvent("login");
        assertNull(manager.viewFactory);
        SelveDexFacade.logEvent("purchase");
        manager.executor.submit(() -> { }).get(); // show's work is done
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("c1", shown().getInAppMessage().getCampaignId());
        assertNotNull(shown().webView.getParent());
    }

    @Test
    public void capsLimitWhatAnEventShowsAndSurviveARefetch() throws Exception {
        long now = System.currentTimeMillis();
        // Five messages, one per cap kind: per session 1, per user 2, per period 1 in 60 minutes,
        // one starting a minute from now, and 2 in 50,000 minutes.
        start(message("session", "modal", "e1").put("frequency_cap_per_session", 1),
                message("user", "modal", "e2").put("frequency_cap_per_user", 2),
                message("period", "modal", "e3").put("frequency_cap_per_period", 1).put("frequency_period_minutes", 60),
                message("later", "modal", "e4").put("start_datetime", now + 60000L),
                message("month", "modal", "e5").put("frequency_cap_per_period", 2).put("frequency_period_minutes", 50000));
        InAppMessageHost host = host();
        // Each capped campaign is given counts that reach its cap; the refetch must keep them, so
        // e1 to e4 find nothing, e4 because its start is still a minute away.
        host.updateFrequency("session", 1, 1, now, 1, "", null, 0L);
        host.updateFrequency("user", 1, 2, now, 1, "", null, 0L);
        host.updateFrequency("period", 1, 1, now, 1, "", null, 0L);
        assertTrue(fetch().isSuccess());
        for (String event : new String[]{"e1", "e2", "e3", "e4"}) {
            assertNull(event, host.findByEventName(event));
        }

        // Resetting session counts frees 'session', and moving the period show to 61 minutes ago,
        // past its 60-minute window, frees 'period'; 'user' stays at its per-user cap.
        host.resetSessionCounts();
        host.updateFrequency("period", 0, 1, now - 61 * 60000L, 1, "", null, 0L);
        assertEquals("session", host.findByEventName("e1").getCampaignId());
        assertNull(host.findByEventName("e2"));
        assertEquals("period", host.findByEventName("e3").getCampaignId());

        // A show inside a 50,000-minute period counts against its cap.
        host.updateFrequency("month", 0, 1, now - 24 * 3600000L, 1, "", null, 0L);
        // The show recorded a day ago plus this open make 2 inside the 50,000-minute window,
        // reaching the cap of 2.
        assertTrue(open("month").isSuccess());
        manager.onClose(InAppCloseReason.ON_CLICK_FROM_CLOSE_BUTTON);
        assertNull(host.findByEventName("e5"));
    }

    @Test
    public void aFailedShowAnswersItsErrorAndFreesTheNextShow() throws Exception {
        start(message("c1", "modal", "purchase"));
        // Renaming the frequency table makes the show's database work fail, so open answers
        // failure; renaming it back shows the failure left the manager free for the next show.
        host().dbHelper.getWritableDatabase().execSQL("ALTER TABLE CurrentFrequency RENAME TO Moved");
        assertFalse(open("c1").isSuccess());
        host().dbHelper.getWritableDatabase().execSQL("ALTER TABLE Moved RENAME TO CurrentFrequency");
        assertTrue(open("c1").isSuccess());
    }

    @Test
    public void aUserIdCampaignShowsOnlyForItsUserWithItsOwnCounters() throws Exception {
        // Logged in as u1 before start, so the fetched user_id campaign is counted for u1.
        SelveDexFacade.login("u1");
        start(message("c1", "modal", "purchase").put("identifier_type", "user_id").put("frequency_cap_per_user", 1));
        InAppMessageHost host = host();
        assertEquals("c1", host.findByEventName("purchase").getCampaignId());
        // Setting u1's count to its cap of 1 hides c1 for u1.
        host.updateFrequency("c1", 1, 1, 0L, 1, "user_id", "u1", 0L);
        assertNull(host.findByEventName("purchase"));

        SelveDexFacade.logout();
        // With no user logged in, and then for u2 before a fetch, the campaign is not found.
        assertNull(host.findByEventName("purchase"));
        SelveDexFacade.login("u2");
        assertNull(host.findByEventName("purchase"));
        // A fetch for u2 gives u2 its own counters and keeps u1's.
        assertTrue(fetch().isSuccess());
        assertEquals("c1", host.findByEventName("purchase").getCampaignId());
        // Back on u1, its spent counter still applies.
        SelveDexFacade.login("u1");
        assertNull(host.findByEventName("purchase"));
    }

    @Test
    public void dontShowMeTodayHoldsTheMessageForTheLocalDay() throws Exception {
        start(message("c1", "modal", "purchase"));
        InAppMessageHost host = host();
        // Local time in ms: UTC now plus the zone's raw offset, which leaves out daylight saving.
        long localNow = System.currentTimeMillis() + TimeZone.getDefault().getRawOffset();

        host.saveDontShowMeToday("c1", "Mon", localNow);
        assertNull(host.findByEventName("purchase"));
        // A hold saved 24 hours before local now belongs to an earlier local day, so c1 is found
        // again.
        host.saveDontShowMeToday("c1", "Sun", localNow - 24 * 3600000L);
        assertEquals("c1", host.findByEventName("purchase").getCampaignId());
    }

    @Test
    public void pageButtonsCloseOpenTheirLinkAndReachTheClickListeners() throws Exception {
        start(message("c1", "sticky_banner", "purchase"));
        // Click and deeplink events are collected as the Dart side would receive them on these
        // channels.
        List<Object> clicks = listen("onReceiveInAppMessageClick");
        List<Object> deeplinks = listen("deeplink");

        // Each action opens c1 anew; actions containing 'link' carry a link that must be the next
        // started activity's data, and the rest carry an empty link and must start nothing.
        String[] actions = {"close", "dont_show_me_today_and_close", "deeplink_and_close", "weblink", "weblink_and_close"};
        for (String action : actions) {
            assertTrue(open("c1").isSuccess());
            InAppMessageWebView webView = shown().webView;
            // A sticky banner slides in: loadComplete ends with a TranslateAnimation and the view
            // visible.
            assertTrue(loadComplete(webView) instanceof TranslateAnimation);
            assertEquals(View.VISIBLE, webView.getVisibility());
            String link = action.contains("link") ? "reborncar2://" + action : "";
            bridge(webView).invoke(new JSONObject().put("method_name", "onClick").put("action_type", action)
                    .put("action_id", "b1").put("action_arg", link).toString());
            shadowOf(Looper.getMainLooper()).idle();

            assertNull(action, webView.getParent());
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(action, link, started == null ? "" : started.getDataString());
            JSONObject click = new JSONObject((String) clicks.get(clicks.size() - 1));
            assertEquals(action, click.getString("actionType"));
            // isClosed is false only for the plain weblink action.
            assertEquals(!action.equals("weblink"), click.getBoolean("isClosed"));
        }
        // Only deeplink_and_close sends its link to the deeplink channel; the five opens log ten
        // message events in all.
        assertEquals(List.of("reborncar2://deeplink_and_close"), deeplinks);
        assertEquals(5, clicks.size());
        assertEquals(10, messageEvents().size());
        // After these shows, the purchase trigger no longer finds c1.
        assertNull(host().findByEventName("purchase"));
    }

    @Test
    public void backSwipeAndPageErrorsCloseTheMessageButAFailedImageDoesNot() throws Exception {
        start(message("c1", "full_screen", "purchase"));
        // A main-frame request, so errors on it concern the page itself and close the message.
        WebResourceRequest request = request(true);
        WebResourceResponse notFound = new WebResourceResponse("text/html", "utf-8", 404, "Not Found", null, null);
        // Four ways to close: the back key, a leftward fling (x from 0 to -200 at velocity -900),
        // a host lookup error and an HTTP 404 on the main frame.
        List<Consumer<InAppMessageWebView>> closers = List.of(
                webView -> webView.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)),
                webView -> webView.new SwipeTouchListener(webView.getContext(), null).new SwipeGestureListener(null)
                        .onFling(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0),
                                MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, -200, 0, 0), -900F, 0F),
                webView -> client(webView).onReceivedError(webView, request, new WebResourceError() {
                    @Override
                    public int getErrorCode() {
                        return WebViewClient.ERROR_HOST_LOOKUP;
                    }

                    @Override
                    public CharSequence getDescription() {
                        return "net::ERR_NAME_NOT_RESOLVED";
                    }
                }),
                webView -> client(webView).onReceivedHttpError(webView, request, notFound));
        for (Consumer<InAppMessageWebView> closer : closers) {
            InAppMessageWebView webView = openLoaded("c1");
            closer.accept(webView);
            assertNull(webView.getParent());
            // Each close also clears the pending message, so nothing is kept for a later show.
            assertNull(manager.pendingMessage);
        }
        InAppMessageWebView webView = openLoaded("c1");
        // Errors on a request that is not the main frame, such as a failed image, leave the
        // message attached.
        client(webView).onReceivedError(webView, request(false), null);
        client(webView).onReceivedHttpError(webView, request(false), notFound);
        assertNotNull(webView.getParent());
    }

    /** A request the page made: for the page itself (the main frame) or for a part of it. */
    private WebResourceRequest request(boolean mainFrame) {
        // The dynamic proxy answers getUrl with a fixed URI, and any other method returns the
        // mainFrame flag.
        return (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse("https://example.com/a") : mainFrame);
    }

    @Test
    public void aSystemKillCrashOrErrorKeepsTheMessageForTheNextShowOnce() throws Exception {
        // Two messages on different triggers; c1 is cut short in each round.
        start(message("c1", "full_screen", "e1"), message("c2", "full_screen", "e2"));
        // The renderer gone without and with a crash, and a close with reason ERROR.
        List<Consumer<InAppMessageWebView>> closers = List.of(renderProcessGone(false), renderProcessGone(true),
                webView -> manager.onClose(InAppCloseReason.ERROR));
        for (Consumer<InAppMessageWebView> closer : closers) {
            // After c1 ends this way, opening c2 shows the kept c1 instead; closing it normally
            // then lets c2 show, so c1 is kept for one show only.
            closer.accept(openLoaded("c1"));
            openLoaded("c2");
            assertEquals("c1", shown().getInAppMessage().getCampaignId());
            manager.onClose(InAppCloseReason.ON_CLICK_FROM_CLOSE_BUTTON);
            openLoaded("c2");
            assertEquals("c2", shown().getInAppMessage().getCampaignId());
            manager.onClose(InAppCloseReason.ON_CLICK_FROM_CLOSE_BUTTON);
        }
        // The three rounds log one c1 and one c2 impression each, in that order, although c1 was
        // loaded twice per round.
        assertEquals(List.of("impression c1", "impression c2", "impression c1", "impression c2",
                "impression c1", "impression c2"), messageEvents());
    }

    private Consumer<InAppMessageWebView> renderProcessGone(boolean crashed) {
        // Must return true, reporting the renderer loss as handled by the client.
        return webView -> assertTrue(client(webView).onRenderProcessGone(webView, new RenderProcessGoneDetail() {
            @Override
            public boolean didCrash() {
                return crashed;
            }

            @Override
            public int rendererPriorityAtExit() {
                return 0;
            }
        }));
    }
}
