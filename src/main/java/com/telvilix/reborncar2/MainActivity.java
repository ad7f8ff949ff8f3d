/*
 * Hosts the Flutter UI and exposes a method channel through which Dart asks the platform to open
 * external URLs, turn intent-style URLs into app scheme URLs, or end the app.
 * configureFlutterEngine registers the plugins and installs methodCallHandler, which routes calls
 * to openExternalUrl and buildSchemeUrl; openExternalUrl uses launchExternalUri for its
 * fixed-scheme cases. onNewIntent stores each new intent with setIntent, so onResume hands the
 * latest intent to the event-channel plugin's deep-link handler. uiDisplayed is true while Flutter
 * reports its UI as shown.
 */
package com.telvilix.reborncar2;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.GeneratedPluginRegistrant;

import selvedex.eventchannel.SelvedexEventChannelPlugin;

public class MainActivity extends FlutterActivity {
  boolean uiDisplayed = false;
  boolean handled = false;

  private void launchExternalUri(String strUri, Uri underestoodData, String nextAvailablePackage) {
    Intent intent;
    intent = new Intent(Intent.ACTION_VIEW);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

    try {
      intent.setData(underestoodData);
      startActivity(intent);
    } catch (Exception e) {
      e.printStackTrace();
      try {
        // With no "package=" in strUri, indexOf returns -1 and substring throws, which sends
        // control to the nextAvailablePackage fallback.
        String str = strUri.substring(strUri.indexOf("package="));
        str = str.split(";")[0];
        str = str.split("=")[1];
        Uri uri;

        uri = Uri.parse("market://details?id=" + str);
        intent.setData(uri);
        startActivity(intent);
      } catch (Exception e1) {
        e1.printStackTrace();
        if (nextAvailablePackage != null) {
          intent.setData(Uri.parse("market://details?id=" + nextAvailablePackage));
          startActivity(intent);
        }
      }
    }
  }

  private String buildSchemeUrl(String url) {
    String result = "";
    if (url.contains("com.sktelecom.tauth")) {
      Uri uri = Uri.parse(url);
      result = "tauthlink://" + (uri.getHost() == null ? "" : uri.getHost()) + "?" + (uri.getQuery() != null ? uri.getQuery() : "");
    } else if (url.contains("com.kt.ktauth")) {
      Uri uri = Uri.parse(url);
      result = "ktauthexternalcall://" + (uri.getHost() == null ? "" : uri.getHost()) + "?" + (uri.getQuery() != null ? uri.getQuery() : "");
    } else if (url.contains("com.lguplus.smartotp")) {
      Uri uri = Uri.parse(url);
      result = "upluscorporation://" + (uri.getHost() == null ? "" : uri.getHost()) + "?" + (uri.getQuery() != null ? uri.getQuery() : "");
    }

    return result;
  }

  /**
   * Returns "Y" when a fixed-scheme branch ran or the URI failed to parse. Returns "N" after a
   * store redirect, when the intent's target opened, or when there is no fallback. Otherwise it
   * returns the browser_fallback_url extra for the caller to load.
   */
  private String openExternalUrl(String strUri) {
    String strReturnData = null;

    Uri underestoodData;
    if ((strUri.contains("com.kbcard")) && (strUri.contains("kb-acp"))) {
      Uri uri = Uri.parse(strUri);
      String srCode = uri.getQueryParameter("srCode");
      underestoodData = Uri.parse("kb-acp://pay?srCode=" + srCode + "&kb-acp://");
      // The fixed package name lets launchExternalUri still open a store page when both the scheme
      // and the package= lookup fail.
      launchExternalUri(strUri, underestoodData, "com.kbcard.kbkookmincard");
      Log.d("MainActivity > ", "kb-acp:// 실행 [srCode=" + srCode + "]");
      // These fixed-scheme branches return "Y" once launchExternalUri returns, whether it opened
      // the app or a store page.
      strReturnData = "Y";
    } else if (strUri.contains("com.sktelecom.tauth")) {
      Uri uri = Uri.parse(strUri);
      underestoodData =
              Uri.parse(
                      "tauthlink://"
                              + (uri.getHost() == null ? "" : uri.getHost())
                              + "?"
                              + (uri.getQuery() != null ? uri.getQuery() : ""));
      launchExternalUri(strUri, underestoodData, null);
      Log.d("MainActivity > ", "외부 앱 실행 : " + underestoodData.toString());
      strReturnData = "Y";
    } else if (strUri.contains("com.kt.ktauth")) {
      Uri uri = Uri.parse(strUri);
      underestoodData =
              Uri.parse(
                      "ktauthexternalcall://"
                              + (uri.getHost() == null ? "" : uri.getHost())
                              + "?"
                              + (uri.getQuery() != null ? uri.getQuery() : ""));
      launchExternalUri(strUri, underestoodData, null);
      Log.d("MainActivity > ", "외부 앱 실행 : " + underestoodData.toString());
      strReturnData = "Y";
    } else if (strUri.contains("com.lguplus.smartotp")) {
      Uri uri = Uri.parse(strUri);
      underestoodData =
              Uri.parse(
                      "upluscorporation://"
                              + (uri.getHost() == null ? "" : uri.getHost())
                              + "?"
                              + (uri.getQuery() != null ? uri.getQuery() : ""));
      launchExternalUri(strUri, underestoodData, null);
      Log.d("MainActivity > ", "외부 앱 실행 : " + underestoodData.toString());
      strReturnData = "Y";
    } else {
      Intent intent = null;

      try {
        // URI_INTENT_SCHEME reads "intent:" URIs, including the package and extras after
        // "#Intent;"; a URI that cannot be parsed returns "Y" at once.
        intent = Intent.parseUri(strUri, Intent.URI_INTENT_SCHEME);
      } catch (Exception e) {
        Log.d("MainActivity > ", "[KCPPayActivity] Exception=[" + e.getMessage() + "]");
        strReturnData = "Y";
        return strReturnData;
      }

      PackageManager pm = getPackageManager();
      ResolveInfo info = pm.resolveActivity(intent, 0);

      // When nothing resolves and the intent names a package, that package's store search opens
      // and "N" is returned; with no package, control falls through to the view attempt.
      if (info == null) {
        String packageName = intent.getPackage();
        if (packageName != null) {
          String marketUrl = "market://search?q=pname:" + packageName;
          Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl));
          startActivity(marketIntent);
          strReturnData = "N";
          return strReturnData;
        }
      }

      // Only the data URI carries over into a plain ACTION_VIEW intent. The parsed intent's extras
      // and package do not. A view intent without a data URI usually has no handler, and then the
      // fallback below is read.
      Intent newIntent = new Intent(Intent.ACTION_VIEW, intent.getData());
      newIntent.addCategory(Intent.CATEGORY_BROWSABLE);

      try {
        startActivity(newIntent);
        // The target app opened, so the fallback page is not wanted.
        strReturnData = "N";
        return strReturnData;
      } catch (ActivityNotFoundException e) {
        Log.d("MainActivity > ", "[KCPPayActivity] ActivityNotFoundException=[" + e.getMessage() + "]");
      }

      // the fallback URL is carried as an extra of the parsed intent URI
      String fallbackUrl = intent.getStringExtra("browser_fallback_url");

      if (fallbackUrl != null) {
        return fallbackUrl;
      } else {
        strReturnData = "N";
      }

      return strReturnData;
    }

    return strReturnData;
  }

  private MethodChannel.MethodCallHandler methodCallHandler = new MethodChannel.MethodCallHandler() {
    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
      // "openExtenalWeb" and "openIntent" both reply with openExternalUrl's "Y", "N" or fallback
      // URL. The break inside the try ends the case on success, so notImplemented is reached only
      // after an exception is logged.
      switch (call.method) {
        case "openExtenalWeb":
        case "openIntent":
          try {
            String url = call.argument("url");
            Log.i("url", url);
            result.success(openExternalUrl(url));
            break;
          } catch (ActivityNotFoundException ex) {
            Log.i("onMethodCall", ex.toString());
          } catch (Exception ex) {
            Log.i("onMethodCall", ex.toString());
          }
          result.notImplemented();
          break;
        case "getSchemeStringFromIntentUrl":
          String url = call.argument("url");
          Log.i("url", url);

          String scheme = buildSchemeUrl(url);
          Log.i("url", scheme);
          result.success(scheme);
          break;
        // Closes the task and every activity in this affinity, then System.exit ends the process,
        // so no reply is sent on the channel.
        case "finishAffinity":
          finishAndRemoveTask();
          finishAffinity();
          System.runFinalization();
          System.exit(0);
          break;
        default:
          result.notImplemented();
          break;
      }
    }
  };

  @Override
  public void configureFlutterEngine(FlutterEngine flutterEngine) {
    GeneratedPluginRegistrant.registerWith(flutterEngine);

    // Dart code must use this exact channel name for its calls to reach methodCallHandler.
    MethodChannel channel = new MethodChannel(
        flutterEngine.getDartExecutor().getBinaryMessenger(),
        "Android.com.telvilix.reborncar2/MainActivity");

    channel.setMethodCallHandler(methodCallHandler);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onFlutterUiDisplayed() {
    super.onFlutterUiDisplayed();
    uiDisplayed = true;
  }

  @Override
  public void onFlutterUiNoLongerDisplayed() {
    super.onFlutterUiNoLongerDisplayed();
    uiDisplayed = false;
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    /**
     * setIntent(Intent intent)은 Activity가 갖고 있는 Intent를 변경하기 위한 메소드이다.
     * 변경된 Intent를 외부에서 참조하고자 할 때 Activity의 getIntent()를 통해 참조할 수 있는데,
     * 해당 intent를 세팅해주지 않으면 Activity 최초 생성시 사용된 intent를 반환하게 된다.
     */
    setIntent(intent);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Runs on every resume, so the same stored intent is passed again each time the activity
    // returns to the foreground without a new intent.
    SelvedexEventChannelPlugin.handleDeeplinkIntent(getIntent());
  }
}
