/*
 * Calls the H5GameJsInterface methods directly, as page script would, on an activity started
 * before each test. Each call carries JSON naming the callback cb and a params string. The bridge
 * answers by loading a javascript:cb(...) URL, which answer parses after idling the main looper.
 * Other effects are read from the views, the Robolectric log, started intents and the clipboard,
 * and the ChannelInterface settings choose what the SDK side answers.
 */
package com.zennotra.micshell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.dalan.union.dl_base.channelapi.ChannelInterface;
import com.zennotra.micshell.webview.impl.H5GameJsInterface;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The page's calls on UnionSdk, and its answers read from the javascript: URLs loaded. */
@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest extends Harness {
    private H5GameJsInterface sdk;

    @Before
    public void startApp() {
        startGame();
        sdk = js();
    }

    private static String call(String params) {
        // params is itself a JSON string inside the JSON, so it is quoted. For example, call("{}")
        // gives {"method":"cb","params":"{}"}.
        return "{\"method\":\"cb\",\"params\":" + JSONObject.quote(params) + "}";
    }

    /** The answer the page got: ret, and the whole callback argument. */
    private JSONObject answer() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        String url = loadedUrl();
        // Fails with the URL as the message when the last load was not an answer to cb.
        assertTrue(url, url.startsWith("javascript:cb("));
        // The 14-character prefix and the closing bracket are cut. For example,
        // javascript:cb({"ret":1}) leaves {"ret":1}.
        return new JSONObject(url.substring("javascript:cb(".length(), url.length() - 1));
    }

    private static String lastLog() {
        // This is the most recent log message; it throws if nothing has been logged.
        return ShadowLog.getLogs().get(ShadowLog.getLogs().size() - 1).msg;
    }

    @Test
    public void loginAndLogout() throws Exception {
        String kept = activity.getGameViewModel().getLoginResultInfo();
        sdk.loginSdk(call("{}"));
        // The first login request is answered from the login the activity already holds, with the
        // same token, and that stored result is then cleared.
        assertEquals(new JSONObject(kept).getString("token"), answer().getJSONObject("content").getString("token"));
        assertEquals(null, activity.getGameViewModel().getLoginResultInfo());
        sdk.loginSdk(call("{}"));
        // With nothing stored, the second request still answers ret 1.
        assertEquals(1, answer().getInt("ret"));

        sdk.onLoginRsp(call("{\"uid\":\"7\"}"));
        assertEquals(View.GONE, activity.findViewById(R.id.mir_img_bg).getVisibility());
        // The login response hides the loading image and logs the params it was given.
        assertTrue(lastLog().contains("\"uid\":\"7\""));

        sdk.logout(call("{}"));
        // Logout code 22, the default, answers ret 1, shows the loading image again and reloads
        // the page.
        assertEquals(1, answer().getInt("ret"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mir_img_bg).getVisibility());
        assertEquals(1, shadowOf(platformWebView()).getReloadInvocations());

        ChannelInterface.setLogoutCode(23);
        sdk.logout(call("{}"));
        // Logout code 23 answers ret 0.
        assertEquals(0, answer().getInt("ret"));

        sdk.onReloadGame();
        shadowOf(Looper.getMainLooper()).idle();
        // onReloadGame adds a second reload.
        assertEquals(2, shadowOf(platformWebView()).getReloadInvocations());
    }

    @Test
    public void buyAnswersPaidAndUnpaidButNotUnpaidForGames169And170() throws Exception {
        String order = call("{\"order_id\":\"o1\",\"product_id\":\"p1\",\"product_count\":2,\"real_pay_money\":600}");
        sdk.buy(order);
        assertEquals(0, answer().getInt("ret"));
        assertTrue(lastLog().contains("fail"));
        ChannelInterface.setPaid(true);
        sdk.buy(order);
        assertEquals(1, answer().getInt("ret"));

        // meta clears the cached values, so the bridge sees game 169 on its next read.
        meta("DL_GAME_ID", "169");
        ChannelInterface.setPaid(false);
        sdk.onReloadGame();
        String before = loadedUrl();
        sdk.buy(order);
        shadowOf(Looper.getMainLooper()).idle();
        // For this game an unpaid buy loads no answer at all, so the last loaded URL is unchanged.
        assertEquals(before, loadedUrl());
    }

    @Test
    public void reportingKeepsTheRoleForRoleActions() {
        sdk.uploadUserData(call("{\"action\":1,\"server_id\":\"s1\",\"role_id\":\"r1\",\"role_name\":\"Ann\",\"role_level\":\"9\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        // Role data is reported with action 1 and keeps the role id.
        assertTrue(lastLog(), lastLog().matches("sdk uploadUserData .*action=1.*") && lastLog().contains("roleID=r1"));
        sdk.uploadBuyData(call("{\"consume_coin\":30,\"item_name\":\"gem\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        // Purchase data is reported as action 4, with the coin amount under CONSUME_COIN.
        assertTrue(lastLog(), lastLog().contains("action=4") && lastLog().contains("CONSUME_COIN=30"));
        // This takes raw JSON rather than a call wrapper, and fills role id, role name and server
        // id from the earlier uploadUserData.
        sdk.uploadRoleAction("{\"id\":\"levelup\",\"level\":\"10\"}");
        assertTrue(lastLog(), lastLog().contains("type=levelup") && lastLog().contains("roleID=r1")
                && lastLog().contains("roleName=Ann") && lastLog().contains("serverID=s1"));
    }

    @Test
    public void utilities() throws Exception {
        // The device info reads ANDROID_ID from settings each time, so the value set here is what
        // comes back.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1");
        JSONObject device = new JSONObject(sdk.getDeviceInfo());
        assertEquals("a1", device.getString("android_id"));
        assertTrue(device.has("brand") && device.has("model") && device.has("os_version"));

        sdk.showRewordVideoAd(call("{}"));
        // The ad answer follows ChannelInterface: ret 0 until the ad is marked watched, ret 1
        // after.
        assertEquals(0, answer().getInt("ret"));
        ChannelInterface.setAdWatched(true);
        sdk.showRewordVideoAd(call("{}"));
        assertEquals(1, answer().getInt("ret"));

        sdk.chatCheck(call("{\"chatContent\":\"hello\"}"));
        assertEquals(1, answer().getInt("ret"));
        // Empty chat text is refused with ret 0 and an explanatory msg.
        sdk.chatCheck(call("{\"chatContent\":\"\"}"));
        JSONObject refused = answer();
        assertEquals(0, refused.getInt("ret"));
        assertEquals("chat text is empty", refused.getString("msg"));

        sdk.hideLoading();
        assertEquals(View.GONE, activity.findViewById(R.id.mir_img_bg).getVisibility());

        // Opening a URL starts an ACTION_VIEW activity whose data is that URL.
        sdk.openBrowser(call("{\"url\":\"https://example.org/help\"}"));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.org/help", browser.getDataString());

        sdk.copyText(call("{\"text\":\"code-42\"}"));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("code-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // exitGame ends in a finish and a process exit, which noExit refuses.
        noExit(sdk::exitGame);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void onLoginRspWithoutParamsIsIgnored() {
        // Without a params key the call changes nothing, and the loading image stays.
        sdk.onLoginRsp("{\"method\":\"cb\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mir_img_bg).getVisibility());
    }
}
