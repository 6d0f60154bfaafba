// Stand-in for the union channel SDK's entry point: a plain stand-in for the channel's sign-in,
// billing and ad services, not a rebuild of them. Ids come from the app's meta-data (DL_GAME_ID,
// DL_CHANNEL_ID, DL_GAME_CHANNEL_ID). Every answer reaches its callback on the main thread. Billing
// answers unpaid and ads not watched; only a test's own call (setPaid, setAdWatched, ...) changes
// an answer.
package com.dalan.union.dl_base.channelapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dalan.union.dl_base.adapter.ActionListenerAdapter;
import com.dalan.union.dl_base.interfaces.IDispatcherCb;
import com.dlhm.union.b_common.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.UUID;

public class ChannelInterface {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final String GUEST_ID = "guest-" + UUID.randomUUID();

    private static Context sContext;
    private static ActionListenerAdapter sActionListener;
    private static boolean sPaid;
    private static boolean sAdWatched;
    private static boolean sLoginFails;
    private static int sLogoutCode = 22;
    private static int sExitCode = 26;
    private static JSONObject sExitContent = new JSONObject();

    public static void setPaid(boolean paid) {
        sPaid = paid;
    }

    public static void setAdWatched(boolean watched) {
        sAdWatched = watched;
    }

    public static void setLoginFails(boolean fails) {
        sLoginFails = fails;
    }

    public static void setLogoutCode(int code) {
        sLogoutCode = code;
    }

    public static void setExitAnswer(int code, JSONObject content) {
        sExitCode = code;
        sExitContent = content;
    }

    /** Plays the SDK's own logout control: the account listener that login kept is told. */
    public static void fireAccountLogout() {
        MAIN.post(() -> sActionListener.onAccountLogout());
    }

    public static void onCreate(Activity activity) {
        sContext = activity.getApplicationContext();
        LogUtil.d("sdk onCreate");
    }

    public static void init(Activity activity, boolean landscape, IDispatcherCb callback) {
        answer(callback, TextUtils.isEmpty(getGameId()) ? 1 : 0, null);
    }

    public static void login(Activity activity, IDispatcherCb callback, ActionListenerAdapter listener) {
        sActionListener = listener;
        if (sLoginFails) {
            answer(callback, 1, message("login failed"));
            return;
        }
        JSONObject account = new JSONObject();
        try {
            account.put("user_id", GUEST_ID);
            account.put("token", UUID.randomUUID().toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        answer(callback, 0, account);
    }

    public static void logout(Activity activity, IDispatcherCb callback) {
        answer(callback, sLogoutCode, null);
    }

    public static void exit(Activity activity, IDispatcherCb callback) {
        answer(callback, sExitCode, sExitContent);
    }

    public static void buy(Activity activity, String orderId, String roleId, String roleName, String roleLevel,
                           String serverId, String serverName, String productName, String productId,
                           String payInfo, int productCount, int realPayMoney, String notifyUrl,
                           String clientExtra, String extraData, IDispatcherCb callback) {
        LogUtil.d("sdk buy " + orderId + " " + productId + " x" + productCount + " " + realPayMoney);
        answer(callback, sPaid ? 0 : 1, null);
    }

    public static void showRewordAd(IDispatcherCb callback) {
        answer(callback, sAdWatched ? 0 : 1, null);
    }

    public static void chatCheck(String text, IDispatcherCb callback) {
        if (TextUtils.isEmpty(text)) {
            answer(callback, 1, message("chat text is empty"));
        } else {
            answer(callback, 0, null);
        }
    }

    public static void uploadUserData(Activity activity, HashMap<String, Object> data) {
        LogUtil.d("sdk uploadUserData " + data);
    }

    public static void uploadRoleAction(Activity activity, HashMap<String, Object> data) {
        LogUtil.d("sdk uploadRoleAction " + data);
    }

    public static void onLoginRsp(String result) {
        LogUtil.d("sdk onLoginRsp " + result);
    }

    public static String getGameId() {
        return metaData("DL_GAME_ID");
    }

    public static String getChannelID() {
        return metaData("DL_CHANNEL_ID");
    }

    public static String getGameChannelId() {
        return metaData("DL_GAME_CHANNEL_ID");
    }

    public static String getGameName() {
        return sContext.getApplicationInfo().loadLabel(sContext.getPackageManager()).toString();
    }

    public static String getGameVersion() {
        try {
            return sContext.getPackageManager().getPackageInfo(sContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static void onStart(Activity activity) {
        LogUtil.d("sdk onStart");
    }

    public static void onRestart(Activity activity) {
        LogUtil.d("sdk onRestart");
    }

    public static void onResume(Activity activity) {
        LogUtil.d("sdk onResume");
    }

    public static void onPause(Activity activity) {
        LogUtil.d("sdk onPause");
    }

    public static void onStop(Activity activity) {
        LogUtil.d("sdk onStop");
    }

    public static void onDestroy(Activity activity) {
        LogUtil.d("sdk onDestroy");
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        LogUtil.d("sdk onNewIntent");
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LogUtil.d("sdk onActivityResult " + requestCode);
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        LogUtil.d("sdk onRequestPermissionsResult " + requestCode);
    }

    private static String metaData(String key) {
        try {
            Bundle metaData = sContext.getPackageManager()
                    .getApplicationInfo(sContext.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object value = metaData == null ? null : metaData.get(key);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static JSONObject message(String msg) {
        JSONObject content = new JSONObject();
        try {
            content.put("msg", msg);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return content;
    }

    private static void answer(IDispatcherCb callback, int ret, JSONObject content) {
        MAIN.post(() -> callback.onFinished(ret, content));
    }
}
