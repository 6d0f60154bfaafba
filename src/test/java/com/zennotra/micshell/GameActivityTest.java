/*
 * Drives GameActivity under Robolectric against the HTTP server that Harness starts. The tests
 * check window setup, adapter choice by game id, crash-report setup, the game URL request with
 * domain failover, login retry and relogin, web view failure recovery, the back-key exit flow and
 * lifecycle forwarding. Most tests start through startGame, which waits until a URL is loaded, and
 * idle the main looper before asserting because the activity posts its work there. Paths that end
 * by finishing the activity run under noExit.
 */
package com.zennotra.micshell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.dalan.union.dl_base.channelapi.ChannelInterface;
import com.tencent.bugly.crashreport.CrashReport;
import com.zennotra.micshell.gamedif.imp.DefaultGame;
import com.zennotra.micshell.gamedif.imp.HlxxzGame;
import com.zennotra.micshell.webview.IWebView;
import com.zennotra.micshell.webview.impl.H5GameJsInterface;
import com.zennotra.micshell.webview.impl.SystemGameWebview;
import com.zennotra.micshell.webview.impl.X5GameWebview;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest extends Harness {

    private static boolean logged(String text) {
        // Matches any message that ShadowLog holds, so the SDK-side calls are proved by the text
        // they log.
        return ShadowLog.getLogs().stream().anyMatch(item -> item.msg.contains(text));
    }

    @Test
    public void startShowsLoadingScreenFullScreenAndPicksAdapter() {
        startGame();
        // Keep-screen-on and hide-navigation must both be present as bits; other flags may also be
        // set.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
        ImageView bg = activity.findViewById(R.id.mir_img_bg);
        assertEquals(View.VISIBLE, bg.getVisibility());
        assertNotNull(bg.getDrawable());
        View child = activity.findViewById(R.id.mir_rl_root_view);
        // Running a global layout by hand invokes the keyboard workaround. With no keyboard the
        // difference is not over a quarter, so the root view child gets the root's full height.
        activity.getWindow().getDecorView().getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(child.getRootView().getHeight(), child.getLayoutParams().height);
        // With the default game id, the generic adapter is chosen.
        assertTrue(activity.iGameDifCompatible instanceof DefaultGame);
        assertTrue(logged("sdk onCreate"));
    }

    @Test
    public void notchModeAddsAdapterCutScreenParams() throws Exception {
        // Meta-data must be set before startGame, because the activity reads it while it is
        // created.
        meta("IS_ADAPTER_FULL_SCREEN", true);
        meta("DL_GAME_ID", "121");
        startGame();
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
        assertTrue(activity.iGameDifCompatible instanceof HlxxzGame);
        // notch_height is 0 because the test display reports no cutout. It comes right after
        // v_time and before game_id.
        assertTrue(loadedUrl().matches(".*/h5/121/index.html\\?v_time=\\d+&notch_height=0&game_id=121&.*"));
    }

    @Test
    public void buglyStartsOnlyWithCrashReportId() throws Exception {
        startGame();
        // Without crash_report_id, crash reporting is not started with that id.
        assertNotEquals("bugly-app", CrashReport.getAppID());
        meta("crash_report_id", "bugly-app");
        startGame();
        assertEquals("bugly-app", CrashReport.getAppID());
        // The channel and version are the same values the game URL carries as channel_id and
        // game_ver.
        assertEquals("1", CrashReport.getAppChannel());
        assertEquals("8.6.2", CrashReport.getAppVer());
    }

    @Test
    public void initRequestsGameUrlLogsInAndLoadsIt() {
        startGame();
        assertTrue(webView() instanceof SystemGameWebview);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, platformWebView().getSettings().getMixedContentMode());
        // Dots in the server URL are escaped so that they match only literal dots. v_time is the
        // only part that varies.
        assertTrue(loadedUrl().matches(SERVER.url().replace(".", "\\.") + "/h5/101/index.html\\?v_time=\\d+"
                + "&game_id=101&channel_id=1&game_name=MicShell&game_ver=8\\.6\\.2&game_channel_id=1001"));
        assertNotNull(activity.getGameViewModel().getLoginResultInfo());
        // The progress dialog shown during startup has been dismissed by the time the page loads.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Destroying the activity leads to a process exit, which noExit refuses.
        noExit(controller::destroy);
        startGame();
        // UiUtils.sProgressDialog is not reset within one test, so this proves the second start
        // builds its dialog on the new activity rather than reusing the old one.
        assertSame(activity, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
    }

    @Test
    public void failedGameUrlRequestTriesEachFallbackDomainOnce() throws Exception {
        AtomicInteger deadHits = new AtomicInteger();
        AtomicInteger liveHits = new AtomicInteger();
        String dead = serve(500, "", deadHits);
        String live = serve(200, "{\"ret\":1,\"content\":{\"game_url\":\"http://game.test/g?x=1\"}}", liveHits);
        // Both local servers are listed as fallback domains: the first always returns 500, and the
        // second returns a game URL.
        System.setProperty("dl.domains", dead + "," + live);
        // Removing the handler makes the main server fail the game URL request, which forces the
        // fallbacks to be tried.
        SERVER.http.removeContext("/v1/getGameUrl");
        try {
            startGame();
        } finally {
            // The handler is restored in finally, so later tests get a working server even if
            // startGame throws.
            SERVER.http.createContext("/v1/getGameUrl", SERVER.gameUrl);
        }
        // The returned URL already has a query, so v_time is joined to it with an ampersand.
        assertTrue(loadedUrl().startsWith("http://game.test/g?x=1&v_time="));
        // One hit on each server shows the failing domain is not retried and the list is walked
        // only until a success.
        assertEquals(1, deadHits.get());
        assertEquals(1, liveHits.get());
    }

    @Test
    public void sdkInitFailureShowsToastAndExitDialog() throws Exception {
        // Removing the game id makes SDK initialisation fail. startGame is not used because no
        // page ever loads on this path.
        meta("DL_GAME_ID", null);
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        activity = controller.get();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("初始化失败：", ShadowToast.getTextOfLatestToast());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("退出游戏", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        noExit(() -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        assertTrue(activity.isFinishing());
        // No web view is created when initialisation fails.
        assertNull(webView());
    }

    @Test
    public void x5OnBuildsX5WebViewWithTheBridge() {
        // This only changes what SERVER reports; clearState sets it back before the next test.
        SERVER.x5 = true;
        startGame();
        assertTrue(webView() instanceof X5GameWebview);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, platformWebView().getSettings().getMixedContentMode());
        assertTrue(loadedUrl().contains("/h5/101/index.html?v_time="));
        // The same bridge class is registered under UnionSdk on the platform view inside the X5
        // view.
        assertTrue(js() instanceof H5GameJsInterface);
    }

    @Test
    public void loginIsRetriedAfterASecondAndReloggedAfterSdkLogout() {
        ChannelInterface.setLoginFails(true);
        startGame();
        assertNull(activity.getGameViewModel().getLoginResultInfo());
        ChannelInterface.setLoginFails(false);
        // Advancing the main looper clock by one second runs the posted login retry, which now
        // succeeds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        String first = activity.getGameViewModel().getLoginResultInfo();
        assertNotNull(first);

        // The loading image is hidden first, so seeing it again proves the logout brought it back.
        activity.hideLoadingBg();
        ChannelInterface.fireAccountLogout();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mir_img_bg).getVisibility());
        // The page is reloaded exactly once, not rebuilt.
        assertEquals(1, shadowOf(platformWebView()).getReloadInvocations());
        assertNotNull(activity.getGameViewModel().getLoginResultInfo());
        // Compared by identity: the relogin must produce a new result string, not keep the old
        // one.
        assertNotSame(first, activity.getGameViewModel().getLoginResultInfo());
    }

    @Test
    public void pageEventsFailViewAndRendererLoss() {
        startGame();
        WebView web = platformWebView();
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageFinished(web, loadedUrl());
        // The page-finished event reaches the log only after the main looper runs what was posted
        // to it.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logged("onReceive==>page_finish"));

        View failView = activity.findViewById(R.id.dlhm_webview_load_fail);
        // The request is for the main frame; the fail view is then expected to appear.
        client.onReceivedError(web, request(loadedUrl(), true), new WebResourceError() {
            @Override
            public int getErrorCode() {
                return WebViewClient.ERROR_CONNECT;
            }

            @Override
            public CharSequence getDescription() {
                return "refused";
            }
        });
        assertEquals(View.VISIBLE, failView.getVisibility());
        failView.performClick();
        assertEquals(View.GONE, failView.getVisibility());
        // Clicking the fail view hides it and reloads the page once.
        assertEquals(1, shadowOf(web).getReloadInvocations());

        IWebView old = webView();
        // A crashed renderer makes the activity replace the web view; the replacement is posted,
        // so the looper is idled.
        client.onRenderProcessGone(web, new RenderProcessGoneDetail() {
            @Override
            public boolean didCrash() {
                return true;
            }

            @Override
            public int rendererPriorityAtExit() {
                return 0;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(old, webView());
        // The new web view loads the game page again.
        assertTrue(loadedUrl().contains("/h5/101/index.html"));
    }

    private static WebResourceRequest request(String url, boolean mainFrame) {
        // A plain GET request with no headers, no redirect and no gesture; only the URL and the
        // main-frame flag vary.
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return mainFrame;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }

    @Test
    public void backFollowsTheSdkExitAnswer() throws Exception {
        startGame();
        // The default exit answer set in clearState makes back show a dialog; its positive button
        // keeps the activity running.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(activity.isFinishing());

        // An answer of 25, with no content or with content 33, must not finish the activity.
        ChannelInterface.setExitAnswer(25, new JSONObject());
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        ChannelInterface.setExitAnswer(25, new JSONObject().put("content", 33));
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());

        // With content 1, back finishes the activity. noExit with an empty body only idles the
        // looper, so the posted finish runs with the exit refused.
        ChannelInterface.setExitAnswer(25, new JSONObject().put("content", 1));
        activity.onBackPressed();
        noExit(() -> { });
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitDialogQuitButtonFinishes() {
        startGame();
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button is the one that keeps the game going; the negative one quits.
        assertEquals("继续游戏", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        noExit(() -> dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lifecycleReachesSdkWebViewAndPage() {
        startGame();
        controller.pause();
        // Pausing sends kgBlur to the page as a javascript: URL; resuming sends kgFocus.
        assertEquals("javascript:kgBlur()", loadedUrl());
        assertTrue(shadowOf(platformWebView()).wasOnPauseCalled());
        controller.stop();
        controller.restart();
        controller.resume();
        assertEquals("javascript:kgFocus()", loadedUrl());
        assertTrue(shadowOf(platformWebView()).wasOnResumeCalled());
        for (String call : new String[] {"sdk onPause", "sdk onStop", "sdk onRestart", "sdk onResume"}) {
            // The call text doubles as the failure message, naming which lifecycle step was not
            // forwarded.
            assertTrue(call, logged(call));
        }
    }
}
