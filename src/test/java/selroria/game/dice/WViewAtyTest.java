/*
 * Drives WViewAty under Robolectric and checks what the page can observe. It covers the first load
 * and web settings, the delayed cover, back-key handling, lifecycle forwarding, and the chrome
 * client's file chooser, permission and alert callbacks. It also covers the JavaScript bridge's
 * event tracking, which is read back from the log, and the request interceptor that answers some
 * URLs from bundled assets. Each test gets a fresh activity from setUp, and the private helpers
 * build fake permission and resource requests to feed the callbacks.
 */
package selroria.game.dice;

import static java.util.stream.Collectors.toList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WViewAtyTest {
    private WViewAty activity;
    private WebView webView;

    /**
     * setup() runs create, start, resume and visible, so every test starts with the page already
     * loaded and the bridge and clients registered.
     */
    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(WViewAty.class).setup().get();
        webView = activity.findViewById(R.id.wview_page_wview);
    }

    @Test
    public void launchOpensTheSiteAndHidesTheCoverAfterItsDelay() {
        ShadowWebView shadow = shadowOf(webView);
        assertEquals(App.siteUrl, shadow.getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getDomStorageEnabled());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());
        assertFalse(webView.getSettings().getAllowFileAccessFromFileURLs());
        assertFalse(webView.getSettings().getAllowUniversalAccessFromFileURLs());
        assertNotNull(shadow.getJavascriptInterface("AndroidWebView"));

        View cover = activity.findViewById(R.id.wview_page_view);
        // The cover must survive 1500 ms and be gone after 100 more, which pins its hide delay to
        // between 1500 and 1600 ms.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, cover.getVisibility());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, cover.getVisibility());
    }

    /**
     * With history available, onKeyDown consumes the key and calls goBack once. Without history,
     * the key falls to the Activity default, which finishes the activity, and the goBack count
     * staying at 1 shows no second call.
     */
    @Test
    public void backKeyGoesBackInThePageElseIsLeftToTheSystem() {
        ShadowWebView shadow = shadowOf(webView);
        shadow.setCanGoBack(true);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        shadow.setCanGoBack(false);
        // Both down and up are sent because the default back handling acts on key up; a down event
        // alone would not finish the activity.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadow.getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }

    /**
     * A separate controller stops after start, so onResume has not yet reached the WebView. This
     * shows that the activity's own resume and pause are what forward to it.
     */
    @Test
    public void pauseAndResumeReachTheWebView() {
        ActivityController<WViewAty> controller = Robolectric.buildActivity(WViewAty.class).create().start();
        ShadowWebView shadow = shadowOf((WebView) controller.get().findViewById(R.id.wview_page_wview));
        assertFalse(shadow.wasOnResumeCalled());
        controller.resume();
        assertTrue(shadow.wasOnResumeCalled());
        assertFalse(shadow.wasOnPauseCalled());
        controller.pause();
        assertTrue(shadow.wasOnPauseCalled());
    }

    /**
     * Null is passed as the chooser parameters. On OK the callback gets a one-element array with
     * the picked URI; on cancel it gets null. A list size of 2 after two picks shows exactly one
     * call per pick.
     */
    @Test
    public void fileChooserHandsThePickedFileOrNullOnCancelToThePage() {
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        List<Uri[]> received = new ArrayList<>();
        assertTrue(chrome.onShowFileChooser(webView, received::add, null));
        // getNextStartedActivityForResult removes the request it returns, so the second call below
        // gets the newer chooser request.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());

        Uri picked = Uri.parse("content://media/external/images/1");
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, received.get(0));

        chrome.onShowFileChooser(webView, received::add, null);
        started = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertEquals(2, received.size());
        assertNull(received.get(1));
    }

    /**
     * Grant depends on the request origin. The first request, from App.siteUrl, gets exactly the
     * asked resources. The second, from another origin, leaves the granted count at 1 and is
     * denied.
     */
    @Test
    public void permissionRequestIsGrantedToTheSiteAndDeniedToOtherPages() {
        String[] asked = {PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_AUDIO_CAPTURE};
        List<String[]> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        requestPermission(App.siteUrl, asked, granted, denied);
        assertEquals(1, granted.size());
        assertArrayEquals(asked, granted.get(0));
        assertTrue(denied.isEmpty());

        requestPermission("https://other.example/", asked, granted, denied);
        assertEquals(1, granted.size());
        assertEquals(List.of("https://other.example/"), denied);
    }

    @Test
    public void alertShowsThePageMessageAndOkConfirmsIt() {
        List<Boolean> results = new ArrayList<>();
        // The receiver records each answer, so an empty list means the page's alert is still
        // pending, and true means it was confirmed.
        JsResult result = new JsResult(r -> results.add(r.getResult()));
        // True from onJsAlert means the app shows its own dialog and must answer the result
        // itself.
        assertTrue(shadowOf(webView).getWebChromeClient().onJsAlert(webView, App.siteUrl, "Saldo insuficiente", result));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Saldo insuficiente", shadowOf(dialog).getMessage());
        assertTrue(results.isEmpty());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the looper runs anything the button click posted before the result is checked.
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(true), results);
    }

    /**
     * Adjust.trackEvent logs each event under the tag Adjust, so the captured lines show what was
     * tracked. LOGIN and PAY_RECHARGE are tracked and LOGOUT is not. The recharge string "25.5"
     * becomes a revenue of 25.5 paired with BRL.
     */
    @Test
    public void bridgeTracksKnownEventsAndRechargesWithTheirRevenue() {
        WViewAty.JavascriptInterface bridge =
                (WViewAty.JavascriptInterface) shadowOf(webView).getJavascriptInterface("AndroidWebView");
        bridge.firebaseEvent("LOGIN", "");
        bridge.firebaseEvent("PAY_RECHARGE", "25.5");
        bridge.firebaseEvent("LOGOUT", "");
        List<String> tracked = ShadowLog.getLogsForTag("Adjust").stream().map(log -> log.msg).collect(toList());
        assertEquals(List.of("trackEvent EVENT_TOKEN_LOGIN", "trackEvent EVENT_TOKEN_PAY_RECHARGE revenue 25.5 BRL"),
                tracked);
    }

    /**
     * Only the file name after the last slash matters. For example, "/assets/plinko/dx.png"
     * becomes "dx.png" and is compared with assets/files/dx.png, whatever directory it was
     * requested under. The mime type follows the extension, so .jpg gives image/jpg rather than
     * image/jpeg.
     */
    @Test
    public void listedImagesAreServedFromTheAssetsUnderEachPath() throws IOException {
        String[][] served = {
                {"/images/m/logo-min.edfb5232a54844746448.png", "image/png"},
                {"/images/pc/banner.d3021a3e3576c6cb7fed.png", "image/png"},
                {"/images/avatar.c717d319d88f4599928e.png", "image/png"},
                {"/assets/plinko/dx.png", "image/png"},
                {"/assets/crash/ground.png", "image/png"},
                {"/assets/limbo/glow.png", "image/png"},
                {"/static/media/coinBg.c374aa41e37496eeea37.png", "image/png"},
                {"/static/media/crazyTime.00b1a2bab06774e7755a.jpeg", "image/jpeg"},
                {"/static/media/liveEthBg.e58555f52c608a40e84b.jpg", "image/jpg"},
        };
        for (String[] path : served) {
            WebResourceResponse response = request(path[0]);
            // The path is the assertion message, so a failure names the URL that broke.
            assertEquals(path[0], path[1], response.getMimeType());
            String fileName = path[0].substring(path[0].lastIndexOf('/') + 1);
            assertArrayEquals(path[0], asset("files/" + fileName), response.getData().readAllBytes());
        }
    }

    /**
     * A .png request is answered with the .webp asset of the same base name, and the mime type
     * becomes image/webp.
     */
    @Test
    public void fairnessAndRuleImagesAreServedAsWebp() throws IOException {
        WebResourceResponse response = request("/static/media/limbo-rule-1.038732940d20ec808e11.png");
        assertEquals("image/webp", response.getMimeType());
        assertArrayEquals(asset("files/limbo-rule-1.038732940d20ec808e11.webp"), response.getData().readAllBytes());
    }

    /**
     * The script request is answered with the bundled option.js content, not fetched. The
     * cross-origin headers let pages from any origin load it.
     */
    @Test
    public void androidEmScriptIsAnsweredWithOptionJsAndCrossOriginHeaders() throws IOException {
        WebResourceResponse response = request("/js/androidEM.js");
        assertEquals("application/x-javascript", response.getMimeType());
        assertArrayEquals(asset("option.js"), response.getData().readAllBytes());
        Map<String, String> headers = response.getResponseHeaders();
        assertEquals("*", headers.get("Access-Control-Allow-Origin"));
        assertEquals("POST, GET, OPTIONS, DELETE, PUT", headers.get("Access-Control-Allow-Methods"));
        assertEquals("3600", headers.get("Access-Control-Max-Age"));
        assertEquals("Content-Type,Access-Token,Authorization", headers.get("Access-Control-Allow-Headers"));
    }

    /**
     * Null from shouldInterceptRequest means the WebView fetches the URL itself, so only listed
     * files are answered locally.
     */
    @Test
    public void unlistedImageIsLeftToTheNetwork() {
        assertNull(request("/static/media/unlisted.0123456789abcdef.png"));
    }

    /**
     * Returning true with the link as the last loaded URL shows the client loads the link in this
     * WebView instead of handing it to another app.
     */
    @Test
    public void followedLinkOpensInTheSameWebView() {
        String link = App.siteUrl + "dice";
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link));
        assertEquals(link, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void loadErrorStopsThePageAndBlanksIt() {
        List<String> stopped = new ArrayList<>();
        // This subclass only records stopLoading, which shows the error handler acts on the
        // WebView passed in rather than the activity's own.
        WebView page = new WebView(activity) {
            @Override
            public void stopLoading() {
                stopped.add("stopLoading");
            }
        };
        shadowOf(webView).getWebViewClient()
                .onReceivedError(page, WebViewClient.ERROR_CONNECT, "net::ERR_CONNECTION_REFUSED", App.siteUrl);
        assertEquals(List.of("stopLoading"), stopped);
        // After stopping, the handler loads a javascript: URL that replaces the body with a single
        // space, blanking the page.
        assertEquals("javascript:document.body.innerHTML=\" \"", shadowOf(page).getLastLoadedUrl());
    }

    /**
     * Builds a permission request for the given origin and resources, then records a grant as its
     * resource array and a denial as the origin string.
     */
    private void requestPermission(String origin, String[] asked, List<String[]> granted, List<String> denied) {
        shadowOf(webView).getWebChromeClient().onPermissionRequest(new PermissionRequest() {
            @Override
            public Uri getOrigin() {
                return Uri.parse(origin);
            }

            @Override
            public String[] getResources() {
                return asked;
            }

            @Override
            public void grant(String[] resources) {
                granted.add(resources);
            }

            @Override
            public void deny() {
                denied.add(origin);
            }
        });
    }

    /**
     * Sends a GET sub-resource request for the path on localhost:8080, the same host as
     * App.siteUrl's default. It returns whatever the interceptor answers, which is null when the
     * request is left to the network.
     */
    private WebResourceResponse request(String path) {
        Uri url = Uri.parse("http://localhost:8080" + path);
        return shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return url;
            }

            @Override
            public boolean isForMainFrame() {
                return false;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return false;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return Map.of();
            }
        });
    }

    /**
     * Reads from src/main/assets relative to the working directory, so the tests must run from the
     * module root.
     */
    private static byte[] asset(String name) throws IOException {
        return Files.readAllBytes(Paths.get("src/main/assets", name));
    }
}
