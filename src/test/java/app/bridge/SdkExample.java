package app.bridge;

import io.selvedex.server.StubServer;

import org.json.JSONObject;
import org.junit.Test;

/**
 * Not part of the test suite: the SDK used as a library against the stand-in server
 * (README: "The SDK as a library").
 */
public class SdkExample extends SdkTestBase {

    @Test
    public void run() throws Exception {
        // BaseApplication.onCreate has already run SelveDexFacade.init(application, appKey, secretKey).
        SelveDexFacade.logEvent("open_garage");
        SelveDexFacade.logEventWithAttributes("rent", new SelveDexFacade.EventAttributes().addAttribute("model", "EV6"));
        SelveDexFacade.logAbxEvent("purchase", new JSONObject().put("price", 42000));
        SelveDexFacade.login("driver-1", result -> System.out.println("login succeeded: " + result.isSuccess()));
        upload();
        for (String path : new String[]{"/user/login", "/events"}) {
            for (StubServer.Request request : server.await(path, 1, 5000)) {
                System.out.println("server got " + path + " " + request.body.toString(2));
            }
        }
    }
}
