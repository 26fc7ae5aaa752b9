/*
 * Hosts the game site in a full-screen WebView and connects page scripts, file pickers and
 * analytics to Android. onCreate loads the layout, configures the WebView through initView, loads
 * App.siteUrl and hides a cover view after a fixed delay. The WebViewClient intercepts resource
 * requests and serves listed images and one script from the app's bundled assets, so those files
 * skip the network. MyWebChromeClient handles permission requests, the file chooser and JavaScript
 * alerts. The JavascriptInterface lets page scripts send Adjust events. Activity results are
 * forwarded to the chrome client, which completes the pending upload callback.
 */
package selroria.game.dice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;

import selroria.game.dice.helper.LogHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Single-screen activity around one WebView. The static lists and the token map are shared by
 * every instance, and the request interceptor reads them.
 */
public class WViewAty extends Activity {
    /**
     * File names the interceptor may serve from assets/files/. A name matches only if it equals
     * the extracted path segment exactly, including the hash part. List.contains is a linear scan,
     * so each intercepted image compares against every entry.
     */
    private static List<String> pngFileCacheList = new ArrayList<>();
    private static List<String> jpegFileCacheList = new ArrayList<>();
    private static List<String> jpgFileCacheList = new ArrayList<>();
    /**
     * Maps page identifiers sent from JavaScript to Adjust event tokens. A pageId with no key here
     * makes firebaseEvent send nothing.
     */
    private static Map<String, String> eventTknMap = new HashMap<>();
    private WebView mainWebView;
    /**
     * Bound to the main looper, so posted runnables can touch views. Used only for the delayed
     * cover hide.
     */
    private Handler mainHandler;
    private MyWebChromeClient myWebChromeClient;
    private Context context;
    /**
     * Created once and reused, so onKeyDown can test whether this same toast is still on screen to
     * detect a second back press.
     */
    private Toast exitToast;
    /**
     * Overlay that hides the WebView while the first page renders. It is set to GONE after a
     * delay.
     */
    private View coverView;

    static {
        // Keys must match exactly what the page passes as pageId. Matching is case-sensitive
        // because HashMap.get uses String.equals.
        eventTknMap.put("LOGIN", "EVENT_TOKEN_LOGIN");
        eventTknMap.put("REGISTER", "EVENT_TOKEN_REGISTER");
        eventTknMap.put("PAGE_VIEW", "EVENT_TOKEN_PAGE_VIEW");
        eventTknMap.put("FIRST_RECHARGE", "EVENT_TOKEN_FIRST_RECHARGE");
        eventTknMap.put("SECOND_RECHARGE", "EVENT_TOKEN_SECOND_RECHARGE");
        eventTknMap.put("PAY_RECHARGE", "EVENT_TOKEN_PAY_RECHARGE");
        eventTknMap.put("FB_LOGIN", "EVENT_TOKEN_FB_LOGIN");
        eventTknMap.put("FB_REGISTER", "EVENT_TOKEN_FB_REGISTER");
        eventTknMap.put("GOOGLE_LOGIN", "EVENT_TOKEN_GOOGLE_LOGIN");
        eventTknMap.put("GOOGLE_REGISTER", "EVENT_TOKEN_GOOGLE_REGISTER");

        // 首页图片
        pngFileCacheList.add("double_torneio_banner.ea474992591952cc0117.png");
        // Some .jpg entries appear inside this PNG block, but they go into jpgFileCacheList. Only
        // the .jpg branch of the interceptor checks that list.
        pngFileCacheList.add("1118Banner.ead1ff4f84fe36dccf72.png");
        pngFileCacheList.add("world_cup_banner.5954b091863d804bb543.png");
        pngFileCacheList.add("wheel_banner.395d7b05c7b92f50bd2f.png");
        pngFileCacheList.add("world_cup.e6ecaffc931b02dd2a2c.png");
        pngFileCacheList.add("0816BannerDouble.57eebb64b3bf423e2b97.png");
        pngFileCacheList.add("game_icon_03.947833e813c047797343.png");
        pngFileCacheList.add("evoplay-burningaces.78ffe0a9be400081c999.png");
        pngFileCacheList.add("evoplay-elvenprincesses.9eeb2f3e6579c2207b56.png");
        pngFileCacheList.add("evoplay-et.b0ffe9df73d5579e21c8.png");
        pngFileCacheList.add("evoplay-fruitsupernova.aa72865267cf06d7acbc.png");
        pngFileCacheList.add("evoplay-robots.17a32ea0cdfb99a29155.png");
        pngFileCacheList.add("evoplay-templeofthunder.6655c4f012017e55d44d.png");
        pngFileCacheList.add("evoplay-treeoflight.d0ff67e493132ac4dc7c.png");
        pngFileCacheList.add("evoplay-wildoverlords.0fca3cfeed95c18a8c65.png");
        pngFileCacheList.add("evoplay-wolfHiding.dfa091ecc6f2fefdfb51.png");
        jpgFileCacheList.add("evoplay-greatestcatch.e4656c00381c5f53e215.jpg");
        jpgFileCacheList.add("evoplay-juicygems.1975d94cd246fe6ed0f4.jpg");
        jpgFileCacheList.add("evoplay-pridefight.bdfcd2cb52095c74efc2.jpg");
        pngFileCacheList.add("ring.a853d524771c1b54412b.png");
        pngFileCacheList.add("ring2x.f34007488916e52ddecd.png");
        pngFileCacheList.add("crash@3x.7d1d2a5ca7584ec4d3f0.png");
        // 其他
        pngFileCacheList.add("dice_min@3x.9115d37d10bee5d7ca89.png");
        pngFileCacheList.add("keno2x.7f5d8464e0d3620f81fb.png");
        pngFileCacheList.add("fierybot2x.61c757996af4722ee0c0.png");
        pngFileCacheList.add("loading@3x.2fe672c9a901dee31f0f.png");
        pngFileCacheList.add("bg.a876efbaeba20837c3a2.png");
        pngFileCacheList.add("lines-bg.ac1275cf002df0104ba1.png");
        pngFileCacheList.add("fierybot@3x.ccef8d18d2f47cda2ab6.png");
        pngFileCacheList.add("a07.f94c505039dc93174766.png");
        pngFileCacheList.add("type1_01.eb3d050e4e59ba2959af.png");
        pngFileCacheList.add("type1_02.c31ee29500df006efc2f.png");
        pngFileCacheList.add("logo-min.edfb5232a54844746448.png");
        // 活动
        pngFileCacheList.add("gamecentre@2x.4a2a2de531dd55127c2f.png");
        pngFileCacheList.add("gamecentre@3x.75df9e8d58b023e1fc3c.png");
        pngFileCacheList.add("activity@2x.c57126d150d6e4672a41.png");
        pngFileCacheList.add("activity@3x.d4063b39b9b978e1224d.png");

        pngFileCacheList.add("crash.b5e99991d4bdab096de7.png");
        pngFileCacheList.add("dice.78084213e65584f17378.png");
        pngFileCacheList.add("limbo.80119b725a26111defee.png");
        pngFileCacheList.add("1.e2b470e08c061e5bff82.png");
        pngFileCacheList.add("2.aa801c32dd156e91532a.png");
        pngFileCacheList.add("a03.be51c62eb3ec9dfef51f.png");
        pngFileCacheList.add("limbobanner.8738fba33d8302cf6e8a.png");
        pngFileCacheList.add("a01.7ae8a134bc2ecddc2610.png");
        pngFileCacheList.add("a02.3db65b4b652a7cf64d9b.png");
        pngFileCacheList.add("a04.aa707867cbd6bcf5af32.png");
        pngFileCacheList.add("a08.e4064fad093caaf7fa2f.png");
        pngFileCacheList.add("banner.d3021a3e3576c6cb7fed.png");
        pngFileCacheList.add("hal_ac.078eb619181ba8d5e610.png");
        pngFileCacheList.add("hal_07.900927ed3e6c951f50c1.png");
        pngFileCacheList.add("a01.4c980adb38c51b184cd1.png");
        pngFileCacheList.add("a02.8fb7840d63c15f060b70.png");
        pngFileCacheList.add("a04.34555b68ba2838d97f80.png");
        pngFileCacheList.add("a08.0d6d781b6272dcfade41.png");
        pngFileCacheList.add("a100.32ffde9b095deed55185.png");
        pngFileCacheList.add("mobile_banner_left.5e1bdf7c7fb9c92ef376.png");
        pngFileCacheList.add("mobile_banner_right.ff8482f55cadce2a06e9.png");
        pngFileCacheList.add("0.0f491d6ff65d19a10a01.png");
        pngFileCacheList.add("a40345@3x.a60adf6498c4d24ddf5f.png");
        pngFileCacheList.add("avatar.c717d319d88f4599928e.png");
        pngFileCacheList.add("crash-rule-step1.ab5e8b16d9befcee6d27.png");

        // Names without a hash suffix still match only when the requested path ends in exactly
        // this name, for example /assets/limbo/glow.png.
        pngFileCacheList.add("ground.png");
        pngFileCacheList.add("racoon.png");
        // limbo
        pngFileCacheList.add("glow.png");
        pngFileCacheList.add("racoonP.png");
        pngFileCacheList.add("tail.png");
        pngFileCacheList.add("progress.png");
        pngFileCacheList.add("atlas.png");
        // plinko
        pngFileCacheList.add("dx.png");
        pngFileCacheList.add("fairness_09.d3ea50f757065a251c31.png");
        pngFileCacheList.add("headerbg.68a595e559601ec28469.png");
        pngFileCacheList.add("toptitle.png");
        pngFileCacheList.add("Entrar.png");
        pngFileCacheList.add("headtop.png");
        //游戏列表png
        pngFileCacheList.add("doubleBg.1a80b111250717f59222.png");
        pngFileCacheList.add("minesBg.e5282909b132653d03be.png");
        pngFileCacheList.add("ringBg.68764a04392afb5ed597.png");
        pngFileCacheList.add("diceBg.9b1372e6323422c96b10.png");
        pngFileCacheList.add("crashBg.875fd4b13657e2207872.png");
        pngFileCacheList.add("limboBg.bef8f676d37c316ea7b2.png");
        pngFileCacheList.add("rouletteBg.b18594e2e45130f0da11.png");
        pngFileCacheList.add("cryptosBg.4a1dc7c2f4430da91a4b.png");
        pngFileCacheList.add("plinkoBg.e2b9240e0084fa4270d8.png");
        pngFileCacheList.add("kenoBg.ae2e984833b7c57286f1.png");
        pngFileCacheList.add("coinBg.c374aa41e37496eeea37.png");
        //游戏列表jpeg存在本地
        jpegFileCacheList.add("lightningRoulette.cc49b7fc0dfd9ed23ba8.jpeg");
        // Checked only by the .jpeg branch under /static/media/. A .jpeg name placed in another
        // list would never be served locally.
        jpegFileCacheList.add("crazyTime.00b1a2bab06774e7755a.jpeg");
        jpegFileCacheList.add("dreamCatcher.39d69fe0587820edca1b.jpeg");
        jpegFileCacheList.add("casinoHoldEm.900f41a6244f87268a33.jpeg");
        jpegFileCacheList.add("infiniteBlackjack.259e622b30f3ac0f1966.jpeg");
        jpegFileCacheList.add("threeCardPoker.bf32cf8172eb9f794a12.jpeg");
        //游戏列表jpg
        jpgFileCacheList.add("0819ringBg.9fc851d269474716c6a1.jpg");
        jpgFileCacheList.add("liveRouletteBg.ea6552be6126877353f5.jpg");
        jpgFileCacheList.add("liveBlackjackBg.a009d4eabb9811739295.jpg");
        jpgFileCacheList.add("liveBaccaratBg.ba6d2713a19188946e3e.jpg");
        jpgFileCacheList.add("liveEthBg.e58555f52c608a40e84b.jpg");
        jpgFileCacheList.add("liveThbBg.d15dc825ece285eddf37.jpg");
        jpgFileCacheList.add("liveDragontigerBg.afd565a87ac2a7e552da.jpg");
        jpgFileCacheList.add("game_icon_01.a28c484a858f33fb1c9f.jpg");
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wview_aty);

        mainWebView = findViewById(R.id.wview_page_wview);
        // Posting to the main looper keeps the cover-view update on the UI thread.
        mainHandler = new Handler(Looper.getMainLooper());
        coverView = this.findViewById(R.id.wview_page_view);

        context = this;
        myWebChromeClient = new MyWebChromeClient(this);

        exitToast = Toast.makeText(this, "Press again to exit", Toast.LENGTH_SHORT);
        // initView must run before loadUrl so the client, interface and settings are already in
        // place for the first request and its subresources.
        initView();
        mainWebView.loadUrl(App.siteUrl);

        //延时隐藏掉白屏
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 1600 ms after onCreate whether or not the page has finished loading. A slow
                // page may therefore show partly rendered, and a fast one stays covered for the
                // full delay.
                coverView.setVisibility(View.GONE);
            }
        }, 1600L);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // WebView pause and resume follow the activity lifecycle. The null checks cover a callback
        // arriving before onCreate has assigned the view.
        if (mainWebView != null) {
            mainWebView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mainWebView != null) {
            mainWebView.onPause();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The chooser was started with this activity's startActivityForResult, so the result
        // arrives here. It must reach the chrome client to complete the page's pending upload
        // callback.
        if (myWebChromeClient != null) {
            myWebChromeClient.onActivityResult(requestCode, resultCode, intent);
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView history. The && short-circuits, so canGoBack is only
        // queried for the back key.
        if (keyCode == KeyEvent.KEYCODE_BACK && mainWebView.canGoBack()) {
            mainWebView.goBack();
            return true;
        }

        // Two-press exit. A non-back key, or back while the toast is visible, goes to super. For
        // example, the first back press on the history root shows the toast, and a second press
        // within its short duration reaches super, which finishes the activity.
        if (keyCode != KeyEvent.KEYCODE_BACK || (exitToast.getView() != null && exitToast.getView().isShown())) {
            return super.onKeyDown(keyCode, event);
        } else if (exitToast.getView() == null) {
            // When getView returns null, visibility cannot be checked, so back goes straight to
            // super and the activity exits on the first press.
            return super.onKeyDown(keyCode, event);
        }

        // Returning true consumes the first back press so the activity stays open.
        exitToast.show();
        return true;
    }

    /**
     * Attaches the clients and the JavaScript bridge and sets WebView options. Called once from
     * onCreate before the first load.
     */
    private void initView() {
        // A scale of 0 leaves the initial zoom to WebView's default, which works together with
        // setUseWideViewPort below.
        mainWebView.setInitialScale(0);

        // 加载WebView Clients
        mainWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Only this four-argument error callback is overridden. On failure it stops
                // loading and replaces the body with a blank space instead of showing the
                // WebView's own error page.
                Log.e("MainActivity", "onReceivedError: ");
                view.stopLoading();
                view.loadUrl("javascript:document.body.innerHTML=\" \"");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads every navigated URL in this same WebView and returns true, so links never
                // leave the app. JavaScript and automatic window opening are re-enabled on each
                // navigation.
                view.loadUrl(url);
                view.getSettings().setJavaScriptEnabled(true);
                view.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                return true;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Branches below are tested in order, and the first match returns. Each match is a
                // substring test on the URL path only, so the host and query are ignored.
                String path = request.getUrl().getPath();
                //验证组件
                if (path.contains("fairness_24.4b41a187c62aecea1c29.png")) {
                    // These named PNG requests are answered with WebP files of the same base name
                    // from assets/files/, with an image/webp MIME type.
                    try {
                        InputStream stream = getAssets().open("files/fairness_24.4b41a187c62aecea1c29.webp");
                        return new WebResourceResponse("image/webp", "utf-8", stream);
                    } catch (IOException e) {
                        // If the asset cannot be opened, the exception is printed and control
                        // falls through to the later checks, ending in a normal network load.
                        e.printStackTrace();
                    }
                }
                if (path.contains("fairness_16.2870381aae2179ddb3df.png")) {
                    try {
                        InputStream stream = getAssets().open("files/fairness_16.2870381aae2179ddb3df.webp");
                        return new WebResourceResponse("image/webp", "utf-8", stream);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                //规则
                if (path.contains("crash-rule-step2.2826b045c62de5cb0b45.png")) {
                    try {
                        InputStream stream = getAssets().open("files/crash-rule-step2.2826b045c62de5cb0b45.webp");
                        return new WebResourceResponse("image/webp", "utf-8", stream);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (path.contains("plinko-rule-step2.41b6c9f04fefc8460430.png")) {
                    try {
                        InputStream stream = getAssets().open("files/plinko-rule-step2.41b6c9f04fefc8460430.webp");
                        return new WebResourceResponse("image/webp", "utf-8", stream);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (path.contains("limbo-rule-2.947638117c20458a26e2.png")) {
                    try {
                        InputStream stream = getAssets().open("files/limbo-rule-2.947638117c20458a26e2.webp");
                        return new WebResourceResponse("image/webp", "utf-8", stream);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (path.contains("limbo-rule-1.038732940d20ec808e11.png")) {
                    try {
                        InputStream stream = getAssets().open("files/limbo-rule-1.038732940d20ec808e11.webp");
                        return new WebResourceResponse("image/webp", "utf-8", stream);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                //androidEM.js 用本地 option.js 代替，并带上跨域头
                if (path.contains("androidEM.js")) {
                    // Any path containing androidEM.js gets the bundled option.js instead. The
                    // CORS headers let a page from another origin use the response, and the
                    // preflight result may be cached for 3600 seconds.
                    try {
                        Map<String, String> map = new HashMap<>();
                        map.put("Access-Control-Allow-Origin", "*");
                        map.put("Access-Control-Allow-Methods", "POST, GET, OPTIONS, DELETE, PUT");
                        map.put("Access-Control-Max-Age", "3600");
                        map.put("Access-Control-Allow-Headers", "Content-Type,Access-Token,Authorization");
                        // Opened through getBaseContext, while the image branches use the
                        // activity's getAssets. Both read the same APK assets.
                        WebResourceResponse webResourceResponse = new WebResourceResponse("application/x-javascript", "utf-8", getBaseContext().getAssets().open("option.js"));
                        webResourceResponse.setResponseHeaders(map);
                        return webResourceResponse;
                    } catch (IOException exp) {
                        exp.printStackTrace();
                    }
                }
                // /images/m/ and /images/pc/ must be tested before /images/, because those paths
                // also contain /images/ and would otherwise take the 8-character cut. The
                // substring offset equals the prefix length, so /images/m/ground.png becomes
                // ground.png. This only yields the file name when the prefix starts the path.
                if (path.contains(".png") && path.contains("/images/m/")) {
                    // "/images/m/" is 10 characters long. Any deeper path keeps its extra folders,
                    // so the name misses the list and the request falls back to the network.
                    String fileName = path.substring(10);
                    if (pngFileCacheList.contains(fileName)) {
                        try {
                            InputStream stream = getAssets().open("files/" + fileName);
                            return new WebResourceResponse("image/png", "utf-8", stream);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    // Returning the base implementation's null lets WebView fetch the resource
                    // from the network as usual.
                    return super.shouldInterceptRequest(mainWebView, request);
                } else if (path.contains(".png") && path.contains("/images/pc/")) {
                    // "/images/pc/" is 11 characters, so /images/pc/x.png yields x.png.
                    String fileName = path.substring(11);
                    if (pngFileCacheList.contains(fileName)) {
                        try {
                            InputStream stream = getAssets().open("files/" + fileName);
                            return new WebResourceResponse("image/png", "utf-8", stream);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    return super.shouldInterceptRequest(mainWebView, request);
                } else if (path.contains(".png") && path.contains("/images/")) {
                    // "/images/" is 8 characters. This branch only sees PNG paths that did not
                    // match the two more specific folders above.
                    String fileName = path.substring(8);
                    if (pngFileCacheList.contains(fileName)) {
                        try {
                            InputStream stream = getAssets().open("files/" + fileName);
                            return new WebResourceResponse("image/png", "utf-8", stream);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    return super.shouldInterceptRequest(mainWebView, request);
                }
                //plinko
                else if (path.contains(".png") && path.contains("/assets/plinko/")) {
                    // "/assets/plinko/" is 15 characters, so /assets/plinko/dx.png yields dx.png.
                    String fileName = path.substring(15);
                    if (pngFileCacheList.contains(fileName)) {
                        try {
                            InputStream stream = getAssets().open("files/" + fileName);
                            return new WebResourceResponse("image/png", "utf-8", stream);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    return super.shouldInterceptRequest(mainWebView, request);
                }
                //crash
                else if (path.contains(".png") && path.contains("/assets/crash/")) {
                    // "/assets/crash/" and "/assets/limbo/" are both 14 characters, so the crash
                    // and limbo branches cut at the same offset.
                    String fileName = path.substring(14);
                    if (pngFileCacheList.contains(fileName)) {
                        try {
                            InputStream stream = getAssets().open("files/" + fileName);
                            return new WebResourceResponse("image/png", "utf-8", stream);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    return super.shouldInterceptRequest(mainWebView, request);
                }
                //limbo
                else if (path.contains(".png") && path.contains("/assets/limbo/")) {
                    String fileName = path.substring(14);
                    if (pngFileCacheList.contains(fileName)) {
                        try {
                            InputStream stream = getAssets().open("files/" + fileName);
                            return new WebResourceResponse("image/png", "utf-8", stream);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    return super.shouldInterceptRequest(mainWebView, request);
                }
                //样式图片
                else if (path.contains(".png") && path.contains("/static/media/")) {
                    // PNGs under /static/media/ are tested before the JPEG branches. A .png path
                    // never reaches them, and .jpeg and .jpg paths never match this branch.
                    String fileName = path.substring(14);
                    if (pngFileCacheList.contains(fileName)) {
                        try {
                            InputStream stream = getAssets().open("files/" + fileName);
                            return new WebResourceResponse("image/png", "utf-8", stream);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    return super.shouldInterceptRequest(mainWebView, request);
                }
                //游戏列表jpeg图片
                else if (path.contains(".jpeg") && path.contains("/static/media/")) {
                    // ".jpg" is not a substring of ".jpeg", so a .jpeg path only reaches this
                    // branch and is looked up in jpegFileCacheList alone.
                    String fileName = path.substring(14);
                    if (jpegFileCacheList.contains(fileName)) {
                        try {
                            InputStream stream = getAssets().open("files/" + fileName);
                            return new WebResourceResponse("image/jpeg", "utf-8", stream);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    return super.shouldInterceptRequest(mainWebView, request);

                } else if (path.contains(".jpg") && path.contains("/static/media/")) {
                    // Same 14-character cut as the other /static/media/ branches, but looked up in
                    // jpgFileCacheList.
                    String fileName = path.substring(14);
                    if (jpgFileCacheList.contains(fileName)) {
                        try {
                            InputStream stream = getAssets().open("files/" + fileName);
                            // Assets opened here are returned as open streams, and WebView reads
                            // them to serve the response.
                            return new WebResourceResponse("image/jpg", "utf-8", stream);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    return super.shouldInterceptRequest(mainWebView, request);
                }
                // Paths that match no rule, such as non-image files or other folders, load from
                // the network unchanged.
                return super.shouldInterceptRequest(view, request);
            }
        });

        // The same client instance is kept in a field so onActivityResult can reach its pending
        // upload callback.
        mainWebView.setWebChromeClient(myWebChromeClient);
        // Exposes the bridge to page scripts as window.AndroidWebView. Only methods annotated with
        // @android.webkit.JavascriptInterface are callable from JavaScript.
        mainWebView.addJavascriptInterface(new JavascriptInterface(this), "AndroidWebView");

        // JavaScript and DOM storage must be enabled for the site's scripts and local storage to
        // work. Zoom controls are disabled so the page keeps its own layout.
        WebSettings webSettings = mainWebView.getSettings();
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        // The check uses a strict greater-than, so the mixed-content rule is set only on API
        // levels above LOLLIPOP. On those levels HTTP subresources of an HTTPS page are blocked.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webSettings.setBlockNetworkImage(false);
        // Pages loaded from file URLs may not read other files or cross-origin content, even
        // though general file access is enabled above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            //file域下的页面不可读取其他文件
            webSettings.setAllowFileAccessFromFileURLs(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            //file域下的页面不可读取任意域（file || 网络）下的文件
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Lets page media start playing without a user tap, on API 17 and above.
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }
    }

    // 自定义WebChromeClient
    public class MyWebChromeClient extends WebChromeClient {
        /**
         * MIME strings used both in the joined setType value and in the EXTRA_MIME_TYPES array.
         * XLS holds two types in one space-separated string.
         */
        public final static String XLSX = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
        public final static String XLS = "application/vnd.ms-excel application/x-excel";
        public final static String PDF = "application/pdf";
        public final static String DOC = "application/msword";
        public final static String DOCX = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
        public final static String PPT = "application/vnd.ms-powerpoint";
        public final static String PPTX = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
        /**
         * Passed as EXTRA_MIME_TYPES, which pickers use to restrict selectable files to images and
         * the listed office and PDF types.
         */
        private String[] mimeTypes = {
                "image/*",
                DOCX,
                PPT,
                PPTX,
                PDF,
                XLSX,
                XLS,
                DOC
        };

        private ValueCallback<Uri> uploadFile;
        /**
         * Pending callback from onShowFileChooser. It must receive exactly one onReceiveValue call
         * before the chooser can be used again, so it is nulled after delivery.
         */
        private ValueCallback<Uri[]> uploadFiles;

        /**
         * Ties the chooser launch to its result. onActivityResult ignores results carrying any
         * other request code.
         */
        private static final int CHOOSE_REQUEST_CODE = 0x0601;

        private Activity mActivity;

        public MyWebChromeClient(Activity mActivity) {
            this.mActivity = mActivity;
        }

        /**
         * Grants permissions such as camera or microphone only when the requesting origin has the
         * same scheme and authority as App.siteUrl, and denies every other origin.
         */
        @Override
        public void onPermissionRequest(PermissionRequest request) {
            //只授权给游戏站点本身
            Uri site = Uri.parse(App.siteUrl);
            Uri origin = request.getOrigin();
            // Authority includes the port, so the same host on a different port is denied.
            if (site.getScheme().equals(origin.getScheme()) && site.getAuthority().equals(origin.getAuthority())) {
                request.grant(request.getResources());
            } else {
                request.deny();
            }
        }

        /**
         * Stores the callback and opens the system picker. Returning true tells WebView the app
         * will deliver the result later.
         */
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         WebChromeClient.FileChooserParams fileChooserParams) {
            this.uploadFiles = filePathCallback;
            openFileChooseProcess();

            return true;
        }

        private void openFileChooseProcess() {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            // The joined string is a single MIME value with "|" separators. The real filtering
            // comes from the EXTRA_MIME_TYPES array on the next line.
            intent.setType("image/*|" +
                    DOCX + "|" +
                    PPT + "|" +
                    PPTX + "|" +
                    PDF + "|" +
                    XLSX + "|" +
                    XLS + "|" +
                    DOC
            );
            // createChooser wraps the intent so the user picks the app that supplies the file.
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
            mActivity.startActivityForResult(Intent.createChooser(intent, "Choose"), CHOOSE_REQUEST_CODE);
        }

        /**
         * 在调用startActivityForResult时需要重新此方法
         */
        public void onActivityResult(int requestCode, int resultCode, Intent intent) {
            // Completes the pending callback. With RESULT_OK and the chooser's request code, the
            // single chosen Uri is delivered. With RESULT_CANCELED, null is delivered. Any other
            // result code leaves the callback pending.
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == CHOOSE_REQUEST_CODE) {
                    if (null != this.uploadFile) {
                        Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
                        this.uploadFile.onReceiveValue(result);
                        this.uploadFile = null;
                    }
                    if (null != this.uploadFiles) {
                        // Only one Uri is read, from getData. When the intent is null the page
                        // receives a one-element array holding null rather than null itself.
                        Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
                        this.uploadFiles.onReceiveValue(new Uri[]{result});
                        this.uploadFiles = null;
                    }
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                if (null != this.uploadFile) {
                    this.uploadFile.onReceiveValue(null);
                    this.uploadFile = null;
                }
                if (null != this.uploadFiles) {
                    // Delivering null tells WebView the selection was cancelled, which allows the
                    // page to open the chooser again.
                    this.uploadFiles.onReceiveValue(null);
                    this.uploadFiles = null;
                }
            }
        }

        /**
         * Replaces the default alert with a native dialog. Returning true means the app must call
         * result.confirm, done by the ok button, or the page's script stays blocked.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            AlertDialog.Builder builder = new AlertDialog.Builder(WViewAty.this)
                    .setTitle("alert")
                    .setMessage(message)
                    .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    });

            // Not cancelable, so back or an outside tap cannot dismiss the dialog without
            // confirming the result.
            builder.setCancelable(false);
            builder.create();
            builder.show();
            return true;
        }

        /**
         * Confirm and prompt dialogs keep WebView's default handling.
         */
        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
    }

    /**
     * Instance passed to addJavascriptInterface. Its annotated methods are called from page
     * JavaScript on a background thread, not the UI thread.
     */
    public class JavascriptInterface {
        private Context context;

        public JavascriptInterface(Context context) {
            this.context = context;
        }

        /**
         * Logs the call, looks up pageId in eventTknMap and sends an Adjust event when a token
         * exists. For the three recharge ids, key is parsed as a revenue amount. For example,
         * ("FIRST_RECHARGE", "25.5") tracks 25.5 BRL, while ("LOGIN", "x") tracks a plain event
         * and ignores key.
         */
        @android.webkit.JavascriptInterface
        public void firebaseEvent(String pageId, String key) {
            LogHelper.Logf(String.format("data fbase :%s: key: %s", pageId, key));

            String token;
            AdjustEvent adjustEvent;
            // A null pageId throws NullPointerException here, since equals is called on it.
            if (pageId.equals("FIRST_RECHARGE")
                    || pageId.equals("SECOND_RECHARGE")
                    || pageId.equals("PAY_RECHARGE")) {
                token = eventTknMap.get(pageId);
                if (token != null) {
                    adjustEvent = new AdjustEvent(token);
                    // Double.valueOf throws NumberFormatException for a non-numeric or null key,
                    // and then no event is tracked.
                    adjustEvent.setRevenue(Double.valueOf(key), "BRL");
                    LogHelper.Logf("to trace recharge event");
                    Adjust.trackEvent(adjustEvent);
                }
            } else {
                // Other ids carry no revenue. An id missing from the map is silently skipped.
                token = eventTknMap.get(pageId);
                if (token != null) {
                    adjustEvent = new AdjustEvent(token);
                    LogHelper.Logf("to trace normal event");
                    Adjust.trackEvent(adjustEvent);
                }
            }
        }
    }
}
