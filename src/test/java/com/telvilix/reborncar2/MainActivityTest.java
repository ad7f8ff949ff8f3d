/*
 * Tests MainActivity's method channel handlers by invoking them through a MethodChannel on the
 * activity's Flutter engine, as the Dart side would, and by reading the Intent the activity then
 * started. The cases cover card and auth-app intent URLs turned into scheme links, browsable links
 * with a fallback URL, the store search for an unresolved package, unparsable intents, unknown
 * methods and finishAffinity's process exit. call() reads answer right after invokeMethod, so it
 * relies on the reply arriving during that call; otherwise it returns null.
 */
package com.telvilix.reborncar2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.bridge.SdkTestBase;

import io.flutter.plugin.common.MethodChannel;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends SdkTestBase {
    private MainActivity activity;
    private MethodChannel dart;
    private String answer;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).create().get();
        dart = new MethodChannel(activity.getFlutterEngine().getDartExecutor().getBinaryMessenger(),
                "Android.com.telvilix.reborncar2/MainActivity");
    }

    /** Calls the method as the Dart side does; the answer is its value, or "notImplemented". */
    private String call(String method, String url) {
        // Reset first, so a handler that never replies gives null rather than the previous call's
        // answer.
        answer = null;
        dart.invokeMethod(method, Collections.singletonMap("url", url), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                answer = (String) result;
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                answer = "error " + errorCode;
            }

            @Override
            public void notImplemented() {
                answer = "notImplemented";
            }
        });
        return answer;
    }

    private String opened() {
        // Takes the next started Intent from the shadow's queue; null means nothing was started.
        Intent started = shadowOf(activity).getNextStartedActivity();
        return started == null ? null : started.getDataString();
    }

    @Test
    public void kbCardUrlOpensKbAcpWithSrCode() {
        // The expected link is the intent's scheme with its path and query, followed by '&' and
        // the bare scheme link.
        assertEquals("Y", call("openIntent",
                "intent://pay?srCode=A1#Intent;scheme=kb-acp;package=com.kbcard.kbkookmincard;end"));
        assertEquals("kb-acp://pay?srCode=A1&kb-acp://", opened());
    }

    @Test
    public void authAppUrlsOpenTheirSchemes() {
        // Each auth-app package maps to its own scheme, and the intent's path and query are kept
        // as they are.
        String[][] cases = {
            {"com.sktelecom.tauth", "tauthlink://auth?a=1"},
            {"com.kt.ktauth", "ktauthexternalcall://auth?a=1"},
            {"com.lguplus.smartotp", "upluscorporation://auth?a=1"},
        };
        for (String[] c : cases) {
            assertEquals("Y", call("openExtenalWeb", "intent://auth?a=1#Intent;package=" + c[0] + ";end"));
            assertEquals(c[1], opened());
        }
    }

    @Test
    public void intentUrlOpensItsLinkAsBrowsableElseAnswersItsBrowserFallbackUrl() {
        String url = "intent://shop?x=1#Intent;scheme=https;S.browser_fallback_url=https%3A%2F%2Fm.example.com%2F;end";
        // While the link resolves, which Robolectric assumes until checkActivities(true), it is
        // opened with CATEGORY_BROWSABLE and 'N' is answered; once it cannot resolve, the decoded
        // fallback URL is answered instead.
        assertEquals("N", call("openExtenalWeb", url));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://shop?x=1", started.getDataString());
        assertTrue(started.hasCategory(Intent.CATEGORY_BROWSABLE));
        // As on a device with no app for the link
        shadowOf(activity.getApplication()).checkActivities(true);
        assertEquals("https://m.example.com/", call("openExtenalWeb", url));
    }

    @Test
    public void unresolvableIntentWithPackageOpensStoreSearch() {
        // The package named in the intent ends up as a market search link, and the answer is 'N'.
        assertEquals("N", call("openIntent", "intent://x#Intent;scheme=nope;package=com.example.none;end"));
        assertEquals("market://search?q=pname:com.example.none", opened());
    }

    @Test
    public void unparsableIntentAnswersY() {
        // An intent URL with no usable target still answers 'Y' and starts nothing.
        assertEquals("Y", call("openIntent", "intent:#Intent;X.k=v;end"));
        assertNull(opened());
    }

    @Test
    public void schemeStringFromIntentUrl() {
        assertEquals("tauthlink://auth?a=1", scheme("com.sktelecom.tauth"));
        assertEquals("ktauthexternalcall://auth?a=1", scheme("com.kt.ktauth"));
        assertEquals("upluscorporation://auth?a=1", scheme("com.lguplus.smartotp"));
        // A package not in the mapping gives an empty string.
        assertEquals("", scheme("com.example.other"));
    }

    private String scheme(String pkg) {
        return call("getSchemeStringFromIntentUrl", "intent://auth?a=1#Intent;package=" + pkg + ";end");
    }

    @Test
    public void unknownMethodIsNotImplemented() {
        // A method name the handler does not know is answered through notImplemented.
        assertEquals("notImplemented", call("noSuchMethod", "https://example.com/"));
    }

    /** System.exit is stopped by a security manager that records its status. */
    @Test
    @SuppressWarnings("removal")
    public void finishAffinityEndsTheTaskAndTheProcess() {
        // Starts at -1 so a missing exit call cannot pass as status 0.
        final int[] status = {-1};
        // checkPermission allows everything else, so only System.exit is stopped; the
        // SecurityException it throws propagates out of invokeMethod to the catch below.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit");
            }
        });
        try {
            call("finishAffinity", null);
            fail("System.exit was not called");
        } catch (SecurityException expected) {
            assertEquals(0, status[0]);
        } finally {
            // Removed in finally so later tests run without this manager even when an assertion
            // fails.
            System.setSecurityManager(null);
        }
        assertTrue(activity.isFinishing());
        // The exit comes before any reply, so answer stays null.
        assertNull(answer);
    }
}
