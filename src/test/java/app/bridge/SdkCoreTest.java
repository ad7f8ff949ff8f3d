/*
 * Robolectric tests of the SDK core against the StubServer from SdkTestBase, with drain and upload
 * used to push queued work out. They cover event batching by count and by time, a retry after a
 * failed upload, paging of commerce products, user properties and their key prefixes, push state,
 * login and logout, a user key that survives restarts and failed inits, sessions, log output and
 * the enum and config lookups. uploadedEvents flattens the "events" array of every upload in the
 * order it arrived, and uploadedNames reads their names.
 */
package app.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.util.Log;

import io.selvedex.sdk.domain.model.Error;
import io.selvedex.sdk.domain.model.IdentifierType;
import io.selvedex.sdk.domain.model.Response;
import io.selvedex.sdk.domain.model.Result;
import io.selvedex.sdk.h.ConfigKey;
import io.selvedex.sdk.p.EventConfig;
import io.selvedex.server.StubServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

public class SdkCoreTest extends SdkTestBase {

    /** Every event the server got so far, in order. */
    private List<JSONObject> uploadedEvents() throws Exception {
        List<JSONObject> events = new ArrayList<>();
        // A count and timeout of 0 read the requests already received, without waiting.
        for (StubServer.Request request : server.await("/events", 0, 0)) {
            JSONArray batch = request.body.getJSONArray("events");
            for (int i = 0; i < batch.length(); i++) {
                events.add(batch.getJSONObject(i));
            }
        }
        return events;
    }

    private List<String> uploadedNames() throws Exception {
        List<String> names = new ArrayList<>();
        for (JSONObject event : uploadedEvents()) {
            names.add(event.getString("event_name"));
        }
        return names;
    }

    @Test
    public void eventsAreQueuedAndUploadedInOneBatchOnceTheCountIsReached() throws Exception {
        // With MIN, nothing is sent while nine events are queued (the null name is dropped); the
        // tenth sends all ten in one request.
        SelveDexFacade.setEventUploadCountInterval(SelveDexFacade.EventUploadCountInterval.MIN);
        SelveDexFacade.logEvent(null);
        SelveDexFacade.logEvent("open");
        // "item name" becomes item_name, 2 becomes "long:2", the 51-character key is over the 50
        // limit and dropped, and the 1100-character note is cut to 1024: three properties remain.
        SelveDexFacade.logEventWithAttributes("buy", new SelveDexFacade.EventAttributes()
                .addAttribute("item name", "car").addAttribute("count", 2)
                .addAttribute("k".repeat(51), 1).addAttribute("note", "x".repeat(1100)));
        // Events logged this way go to group "abx" and keep raw values, so level stays the number
        // 3 and gets no type prefix.
        SelveDexFacade.logAbxEvent("level_up", new JSONObject().put("level", 3));
        for (int i = 0; i < 6; i++) {
            SelveDexFacade.logEvent("e" + i);
        }
        drain();
        assertTrue(server.await("/events", 0, 0).isEmpty());

        SelveDexFacade.logEvent("tenth");
        drain();
        List<JSONObject> events = uploadedEvents();
        assertEquals(10, events.size());
        assertEquals("custom", events.get(0).getString("group"));
        assertEquals("open", events.get(0).getString("event_name"));
        JSONObject attributes = events.get(1).getJSONObject("properties");
        assertEquals("string:car", attributes.getString("item_name"));
        assertEquals("long:2", attributes.getString("count"));
        assertEquals("string:" + "x".repeat(1024), attributes.getString("note"));
        assertEquals(3, attributes.length());
        assertEquals("abx", events.get(2).getString("group"));
        assertEquals(3, events.get(2).getJSONObject("properties").getInt("level"));

        upload();
        // The queue is empty after the batch, so a further upload sends nothing: waiting up to 200
        // ms for a second request still finds one.
        assertEquals(1, server.await("/events", 2, 200).size());
    }

    @Test
    public void failedUploadKeepsTheEventsForTheNextOne() throws Exception {
        // The rejected first upload keeps "kept" queued, so the second request carries it once.
        server.fail("/events", true);
        SelveDexFacade.logEvent("kept");
        upload();
        server.fail("/events", false);
        upload();
        List<StubServer.Request> uploads = server.await("/events", 2, 1000);
        assertEquals(2, uploads.size());
        JSONArray retried = uploads.get(1).body.getJSONArray("events");
        assertEquals(1, retried.length());
        assertEquals("kept", retried.getJSONObject(0).getString("event_name"));
    }

    @Test
    public void uploadTimeIntervalUploadsWhenItPasses() throws Exception {
        SelveDexFacade.setEventUploadTimeInterval(SelveDexFacade.EventUploadTimeInterval.MIN);
        SelveDexFacade.logEvent("timed");
        // At 29 seconds the interval has not passed; one more second reaches 30 and the upload
        // goes out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        drain();
        assertTrue(server.await("/events", 0, 0).isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drain();
        assertEquals(List.of("timed"), uploadedNames());
    }

    @Test
    public void sameEventWithPagingSendsPagesOfAtMostHundredProducts() throws Exception {
        List<SelveDexFacade.CommerceProduct> products = new ArrayList<>();
        // 250 products at 100 per page give pages of 100, 100 and 50, and the third page starts at
        // p200; each page carries the "screen" attribute tagged as "string:home".
        for (int i = 0; i < 250; i++) {
            products.add(new SelveDexFacade.CommerceProduct().setProductId("p" + i).setPrice(i));
        }
        SelveDexFacade.logSameEventWithPaging(products, "view_list", new JSONObject().put("screen", "home"));
        upload();
        List<JSONObject> events = uploadedEvents();
        assertEquals(3, events.size());
        int[] sizes = {100, 100, 50};
        for (int i = 0; i < 3; i++) {
            assertEquals("abx", events.get(i).getString("group"));
            assertEquals("view_list", events.get(i).getString("event_name"));
            JSONObject page = events.get(i).getJSONObject("properties");
            assertEquals("string:home", page.getString("screen"));
            assertEquals(sizes[i], page.getJSONArray("abx:items").length());
        }
        assertEquals("p200", events.get(2).getJSONObject("properties").getJSONArray("abx:items")
                .getJSONObject(0).getString("product_id"));
    }

    @Test
    public void userDataIsStoredAndSentWithReservedKeysPrefixed() throws Exception {
        // The empty key and the 51-character key are dropped, so four properties are saved with a
        // "c:" prefix, and setAge and setGender add "abx:" ones: six in all, with a null gender
        // stored as 0.
        SelveDexFacade.saveUserProperties(new SelveDexFacade.UserProperties()
                .addProperty("user_id", "u").addProperty("age", 3).addProperty("gender", "m")
                .addProperty("level", 7).addProperty("", 1).addProperty("k".repeat(51), 1));
        SelveDexFacade.setAge(30);
        SelveDexFacade.setGender(null);
        SelveDexFacade.setCustomId("custom-9");
        SelveDexFacade.setPushEnabled(true);
        drain();
        JSONObject user = server.user(SelveDexFacade.getUserKey());
        JSONObject properties = user.getJSONObject("properties");
        assertEquals("u", properties.get("c:user_id"));
        assertEquals(3, properties.get("c:age"));
        assertEquals("m", properties.get("c:gender"));
        assertEquals(30, properties.get("abx:age"));
        assertEquals(0, properties.get("abx:gender"));
        assertEquals(6, properties.length());
        assertEquals("custom-9", user.get("custom_id"));
        assertEquals(true, user.get("push_enabled"));
        // The same values are also kept in the DataRegistry under their ConfigKey entries.
        io.selvedex.sdk.h.DataRegistry registry = SelveDexFacade.controller.getDataRegistry();
        assertEquals("u", new JSONObject(registry.getString(ConfigKey.STRING_USER_PROPERTIES, "{}")).get("c:user_id"));
        assertEquals("custom-9", registry.getString(ConfigKey.STRING_CUSTOM_ID, null));
        assertTrue(registry.getBoolean(ConfigKey.BOOLEAN_IS_PUSH_ENABLE_USER, false));
    }

    @Test
    public void osPushStateChangeIsStoredAndLoggedOnce() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // After the start, the controller reports OS push as enabled and exactly one set_push
        // event is uploaded.
        SelveDexFacade.onActivityStarted(activity);
        upload();
        assertTrue(SelveDexFacade.controller.isOsPushEnabled());
        assertEquals(1, uploadedNames().stream().filter("set_push"::equals).count());
    }

    @Test
    public void loginStoresTheUserIdAndLogoutClearsIt() throws Exception {
        List<Result<Response>> results = new CopyOnWriteArrayList<>();
        SelveDexFacade.login("driver-1", results::add);
        drain();
        JSONObject user = server.user(SelveDexFacade.getUserKey());
        assertTrue(results.get(0).isSuccess());
        assertEquals("driver-1", SelveDexFacade.getUserId());
        assertEquals("driver-1", user.get("user_id"));

        SelveDexFacade.logout(results::add);
        drain();
        assertTrue(results.get(1).isSuccess());
        assertNull(SelveDexFacade.getUserId());
        // The server record fetched before logout is checked again, and it no longer has user_id.
        assertFalse(user.has("user_id"));
    }

    @Test
    public void loginWithoutAnIdAnswersItsErrorWithoutARequest() throws Exception {
        List<Result<Response>> results = new CopyOnWriteArrayList<>();
        // A null id and a blank one fail with different messages, and neither sends /user/login.
        SelveDexFacade.login(null, results::add);
        SelveDexFacade.login("  ", results::add);
        drain();
        assertEquals("userId is null", ((Error<Response>) results.get(0)).message);
        assertEquals("userId is empty", ((Error<Response>) results.get(1)).message);
        assertTrue(server.await("/user/login", 0, 0).isEmpty());
    }

    @Test
    public void userKeyIsMadeOnceAndKeptAcrossRestartsAfterAFailedInit() {
        String userKey = SelveDexFacade.getUserKey();
        assertFalse(userKey.isEmpty());
        assertEquals(userKey, SelveDexFacade.getUserKey());
        // The key is made on first use and read back after a restart.
        restart();
        assertEquals(userKey, SelveDexFacade.getUserKey());

        stopSdk();
        // An application with no context makes this init fail; the next init with the real
        // application still finds the same key.
        SelveDexFacade.init(new Application() {
            @Override
            public Context getApplicationContext() {
                return null;
            }
        }, "YOUR_APP_KEY", "YOUR_SECRET_KEY");
        SelveDexFacade.init(RuntimeEnvironment.getApplication(), "YOUR_APP_KEY", "YOUR_SECRET_KEY");
        assertEquals(userKey, SelveDexFacade.getUserKey());
    }

    @Test
    public void sessionsStartAndEndThroughTheLifecycleAndTheDeprecatedCalls() throws Exception {
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        // The lifecycle's start and stop give the first session pair, and the direct calls on the
        // next lines give the second; removeIf keeps only names ending in "_session".
        activity.pause().stop();
        SelveDexFacade.onActivityStarted(activity.get());
        SelveDexFacade.onActivityStopped(activity.get());
        drain();
        List<String> names = uploadedNames();
        names.removeIf(name -> !name.endsWith("_session"));
        assertEquals(List.of("start_session", "end_session", "start_session", "end_session"), names);
    }

    @Test
    public void logMessageWritesToTheLogAndActivityContextKeepsTheApplication() {
        // The message goes to the log at INFO, under the tag given.
        SelveDexFacade.logMessage("RebornCar", "hello");
        ShadowLog.LogItem item = ShadowLog.getLogsForTag("RebornCar").get(0);
        assertEquals(Log.INFO, item.type);
        assertEquals("hello", item.msg);

        SelveDexFacade.setActivityContext(Robolectric.buildActivity(Activity.class).get());
        // Passing an activity still leaves the application as the controller's context.
        assertSame(RuntimeEnvironment.getApplication(), SelveDexFacade.controller.context);
    }

    @Test
    public void valueHelpersResolveNamesAndCodes() throws Exception {
        // Lookups ignore case; an unknown code such as CHF gives an entry whose country and
        // currency codes are both "CHF".
        assertSame(SelveDexFacade.CountryCurrency.usd, SelveDexFacade.CountryCurrency.fromCurrencyCode("usd"));
        SelveDexFacade.CountryCurrency chf = SelveDexFacade.CountryCurrency.fromCurrencyCode("CHF");
        assertEquals("CHF", chf.countryCode);
        assertEquals("CHF", chf.currencyCode);
        assertSame(SelveDexFacade.PaymentMethod.bankTransfer, SelveDexFacade.PaymentMethod.fromName("banktransfer"));
        // Unmatched names and codes fall back to etc: "coupon", 10 and 11 in the lookups below.
        assertSame(SelveDexFacade.PaymentMethod.etc, SelveDexFacade.PaymentMethod.fromName("coupon"));
        assertSame(SelveDexFacade.SocialChannel.line, SelveDexFacade.SocialChannel.fromName("LINE"));
        assertEquals("Telegram", SelveDexFacade.SocialChannel.fromName("Telegram").getName());
        assertSame(SelveDexFacade.SocialProvider.naver, SelveDexFacade.SocialProvider.fromCode(2));
        assertSame(SelveDexFacade.SocialProvider.etc, SelveDexFacade.SocialProvider.fromCode(10));
        assertSame(SelveDexFacade.LoginProvider.appleId, SelveDexFacade.LoginProvider.fromCode(13));
        assertSame(SelveDexFacade.LoginProvider.etc, SelveDexFacade.LoginProvider.fromCode(11));

        // The empty category is skipped and only the first five of seven are kept.
        SelveDexFacade.CommerceCategories categories = new SelveDexFacade.CommerceCategories().addCategory("");
        for (int i = 0; i < 7; i++) {
            categories.addCategory("c" + i);
        }
        assertEquals(List.of("c0", "c1", "c2", "c3", "c4"), categories.categories);

        // type 1 gives LOG_ID, and a missing eventProbabilities gives an empty object; parse then
        // changes the type to ADID and reads the probabilities.
        EventConfig config = new EventConfig(new JSONObject().put("type", 1));
        assertSame(IdentifierType.LOG_ID, config.type);
        assertEquals(0, config.eventProbabilities.length());
        config.parse(new JSONObject().put("type", 0).put("eventProbabilities", new JSONObject().put("buy", 0.5)));
        assertSame(IdentifierType.ADID, config.type);
        assertEquals(0.5, config.eventProbabilities.getDouble("buy"), 0);
    }
}
