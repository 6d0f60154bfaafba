/*
 * Exposes native SDK actions to the game's JavaScript: login, logout, payment, data reporting,
 * ads, chat checks, device info and small utilities. Most methods take a JSON string with two
 * fields. "method" names the JS function to call back, and "params" is a JSON string holding the
 * payload. Android calls these methods off the UI thread, so channel calls are mostly posted to
 * the UI thread. Results go back by loading "javascript:method(json)" through the IWebView. Login
 * ties into GameViewModel, which may already hold a result or will deliver one later. The role
 * info saved by uploadUserData is reused by uploadRoleAction.
 */
package com.zennotra.micshell.webview.impl;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.dalan.union.dl_base.channelapi.ChannelInterface;
import com.dalan.union.dl_base.interfaces.IDispatcherCb;
import com.dlhm.union.b_common.utils.LogUtil;
import com.zennotra.micshell.GameActivity;
import com.zennotra.micshell.bean.GameBasicRoleInfo;
import com.zennotra.micshell.utils.DeviceUtil;
import com.zennotra.micshell.utils.ThreadUtil;
import com.zennotra.micshell.vm.GameViewModel;
import com.zennotra.micshell.webview.IWebView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class H5GameJsInterface {
    public static final String INTERFACE_NAME = "UnionSdk";

    public static final String LOGOUT_ACTION = "logout_action";

    private IWebView mWebView;
    private Activity mActivity;
    /**
     * Set only by uploadUserData with action 1 and read by uploadRoleAction; it is null until the
     * game reports that action.
     */
    private GameBasicRoleInfo mBasicRoleInfo;

    public H5GameJsInterface(IWebView webView, Activity activity) {
        mWebView = webView;
        mActivity = activity;
    }

    /**
     * Answers the JS login callback with ret 1 and the login JSON as content. It then clears the
     * stored result and callback, so each login result is delivered once. A content string that is
     * not JSON becomes a RuntimeException.
     */
    final void callBackLogin(GameViewModel gameViewModel,String params, String content) {
        try {
            JSONObject loginInfo = new JSONObject(content);
            onCallback(getCallback(params), makeCallbackParams(1, loginInfo));

            //清空登录结果信息字段
            gameViewModel.clearLoginResultInfo();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    @JavascriptInterface
    public void loginSdk(String params) {
        LogUtil.d("h5 loginSdk = " + params);
        // The view model is read and the login is started on the UI thread, not on the JS bridge
        // thread.
        mActivity.runOnUiThread(() -> {
            GameViewModel gameViewModel = ((GameActivity) mActivity).getGameViewModel();
            // If the channel login finished before the page asked, the stored result is sent at
            // once. Otherwise a callback is registered and a login started; that login returns
            // early if one is already pending.
            if (!TextUtils.isEmpty(gameViewModel.getLoginResultInfo())) {
                LogUtil.d("loginSdk before login onSuccess");
                callBackLogin(gameViewModel,params, gameViewModel.getLoginResultInfo());
            }else{
                gameViewModel.registerLoginCallback(new GameViewModel.ICallBack() {
                    @Override
                    public void onSuccess(String info) {
                        LogUtil.d("loginSdk callback onSuccess");
                        callBackLogin(gameViewModel,params, info);
                    }

                    // Failures are not passed to JS. GameViewModel keeps retrying, and a later
                    // success reaches onSuccess above.
                    @Override
                    public void onFail(String message) {

                    }
                });
                gameViewModel.login();
            }

        });
    }

    @JavascriptInterface
    public void onLoginRsp(String params) {
        LogUtil.d("h5 onLoginRsp = " + params);
        String loginInfoStr = getJsonParams(params);
        // Returns with no effect when params is not JSON or has no "params" field.
        if (loginInfoStr == null) {
            return;
        }
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject loginInfo = new JSONObject(loginInfoStr);
                    // The payload is wrapped as {"code":0,"loginInfo":{...}} before going to the
                    // channel. The loading background is hidden only after the wrapped result has
                    // been handed on.
                    JSONObject result = new JSONObject();
                    result.put("code",0);
                    result.put("loginInfo",loginInfo);
                    ChannelInterface.onLoginRsp(result.toString());
                    ((GameActivity) mActivity).hideLoadingBg();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @JavascriptInterface
    public void logout(String params) {
        // The cached login is cleared before the channel logout, so a later loginSdk starts a new
        // login whatever the logout outcome.
        mActivity.runOnUiThread(() -> {
            ((GameActivity) mActivity).getGameViewModel().clearLoginResultInfo();
            //退出
            ChannelInterface.logout(mActivity, (ret, content) -> {
                //退出成功
                if (22 == ret) {
                    // Reached only for ret 22, the value treated here as success. JS gets ret 1
                    // and listeners get a local LOGOUT_ACTION broadcast; any other ret answers ret
                    // 0 with no broadcast.
                    LogUtil.d("h5 Logout 成功");
                    onCallback(getCallback(params), makeCallbackParams(1, null));
                    //发送登出广播
                    Intent intent = new Intent();
                    intent.setAction(LOGOUT_ACTION);
                    LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
                } else {
                    LogUtil.d("h5 Logout 失败");
                    onCallback(getCallback(params), makeCallbackParams(0, null));
                }
            });
        });
    }

    @JavascriptInterface
    public void buy(final String params) {
        LogUtil.d("h5 buy Params = " + params);
        try {
            // Fields are read with opt methods, so missing strings become "" and missing numbers
            // 0. Parsing happens on the bridge thread, and only the channel call is posted to the
            // UI thread.
            JSONObject jsonObject = new JSONObject(getJsonParams(params));
            final String orderId = jsonObject.optString("order_id");
            final String roleID = jsonObject.optString("role_uid");
            final String roleName = jsonObject.optString("role_name");
            final String roleLevel = jsonObject.optString("role_level");
            final String serverId = jsonObject.optString("server_id");
            final String serverName = jsonObject.optString("server_name");
            String productName = jsonObject.optString("product_name");
            final String productID = jsonObject.optString("product_id");
            final String payInfo = jsonObject.optString("pay_info");
            final int productCount = jsonObject.optInt("product_count");
            final int realPayMoney = jsonObject.optInt("real_pay_money");
            final String notifyUrl = jsonObject.optString("notify_url");
            final String extraData = jsonObject.optString("extra_data");
            String productCountLimit = jsonObject.optString("product_count_limit");

            // product_count_limit is not a separate buy argument; it travels inside this client
            // extra JSON, for example {"product_count_limit":"5"}.
            JSONObject clientExtra = new JSONObject();
            clientExtra.put("product_count_limit", productCountLimit);

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ChannelInterface.buy(mActivity, orderId, roleID, roleName, roleLevel, serverId, serverName, productName, productID, payInfo, productCount, realPayMoney, notifyUrl, clientExtra.toString(), extraData, new IDispatcherCb() {
                        @Override
                        public void onFinished(int ret, JSONObject content) {
                            if (ret == 0) {
                                LogUtil.d("h5 buy 成功");
                                onCallback(getCallback(params), makeCallbackParams(1, null));
                            } else {
                                LogUtil.d("h5 buy 失败");
                                //这些游戏不回调支付失败
                                if (canNotCallbackPayFail()) {
                                    return;
                                }
                                onCallback(getCallback(params), makeCallbackParams(0, null));
                            }
                        }
                    });
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when the channel game id equals "170" or "169".
     */
    private boolean canNotCallbackPayFail() {
        return TextUtils.equals(ChannelInterface.getGameId(), "170") || TextUtils.equals(ChannelInterface.getGameId(), "169");
    }

    @JavascriptInterface
    public void uploadUserData(String params) {
        LogUtil.d("h5 uploadUserData1 Params = " + params);
        try {
            JSONObject paramsObj = new JSONObject(getJsonParams(params));
            final HashMap<String, Object> paramsMap = new HashMap<>();
            final int action = paramsObj.optInt("action");
            // Only actions 1, 2 and 3 set the action key; any other value is still uploaded, just
            // without it. Action 1 also saves the role for later uploadRoleAction calls.
            switch (action){
                case 1:
                    paramsMap.put("action", 1);
                    mBasicRoleInfo=GameBasicRoleInfo.build(paramsObj);
                    break;
                case 2:
                    paramsMap.put("action", 2);
                    break;
                case 3:
                    paramsMap.put("action", 3);
                    break;
            }
            LogUtil.d("h5 uploadUserData1 mBasicRoleInfo = "+mBasicRoleInfo);
            // Snake_case keys from JS are renamed to the channel's keys, so server_id becomes
            // serverID. Absent fields are sent as "".
            paramsMap.put("serverID", paramsObj.optString("server_id"));
            paramsMap.put("serverName", paramsObj.optString("server_name"));
            paramsMap.put("roleID",paramsObj.optString("role_id"));
            paramsMap.put("roleName", paramsObj.optString("role_name"));
            paramsMap.put("roleLevel",paramsObj.optString("role_level"));
            paramsMap.put("vipLevel", paramsObj.optString("vip_level"));
            paramsMap.put("balance", paramsObj.optString("balance"));
            paramsMap.put("role_create_time", paramsObj.optString("role_create_time"));
            paramsMap.put("role_update_time", paramsObj.optString("role_update_time"));
            paramsMap.put("zoneId", paramsObj.optString("zone_id"));
            paramsMap.put("zoneName", paramsObj.optString("zone_name"));
            LogUtil.d("uploadUserData = "+paramsMap);
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ChannelInterface.uploadUserData(mActivity, paramsMap);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void uploadBuyData(String params){
        LogUtil.d("h5 uploadPayData Params = " + params);
        try {
            final JSONObject paramsObj = new JSONObject(getJsonParams(params));
            final HashMap<String, Object> paramsMap = new HashMap<>();
            // Purchase data goes through the same channel uploadUserData call, marked with action
            // 4 and upper-case keys. Absent numeric fields become 0.
            paramsMap.put("action", 4);
            paramsMap.put("CONSUME_COIN", paramsObj.optInt("consume_coin"));
            paramsMap.put("CONSUME_BIND_COIN", paramsObj.optInt("consume_bind_coin"));
            paramsMap.put("REMAIN_COIN",paramsObj.optInt("remain_coin"));
            paramsMap.put("REMAIN_BIND_COIN", paramsObj.optInt("remain_bind_coin"));
            paramsMap.put("ITEM_COUNT", paramsObj.optInt("item_count"));
            paramsMap.put("ITEM_NAME", paramsObj.optString("item_name"));
            paramsMap.put("ITEM_DESC",paramsObj.optString("item_desc"));
            LogUtil.d("uploadBuyData = " + paramsMap);
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ChannelInterface.uploadUserData(mActivity,paramsMap);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public String getDeviceInfo() {
        LogUtil.d("h5 getDeviceInfo");
        return DeviceUtil.getDeviceInfo(mWebView.getContext());
    }

    @JavascriptInterface
    public void onReloadGame() {
        LogUtil.d("h5 onReloadGame");
        // Relies on the web view's context being the GameActivity.
        final GameActivity gameActivity = (GameActivity) mWebView.getContext();
        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                gameActivity.reLogin();
            }
        });
    }

    @JavascriptInterface
    public void showRewordVideoAd(String params) {
        mActivity.runOnUiThread(() -> {
            // ret 0 from the ad is reported to JS as ret 1, and anything else as ret 0.
            ChannelInterface.showRewordAd((ret, content) -> {
                if (ret == 0) {
                    onCallback(getCallback(params), makeCallbackParams(1, null));
                } else {
                    onCallback(getCallback(params), makeCallbackParams(0, null));
                }
            });
        });
    }

    @JavascriptInterface
    public void chatCheck(String params) {
        mActivity.runOnUiThread(() -> {
            try {
                LogUtil.d("chatCheck");
                final JSONObject paramsObj = new JSONObject(getJsonParams(params));
                final String text = paramsObj.optString("chatContent");

                ChannelInterface.chatCheck(text, (ret, content) -> {
                    if (ret == 0) {
                        onCallback(getCallback(params), makeCallbackParams(1, null));
                    } else {
                        // A rejection reason in content.msg replaces the default "fail" text. With
                        // no content, or an empty msg, makeCallbackParams uses the default.
                        String msg="";
                        if(content!=null){
                            msg=content.optString("msg");
                        }
                        onCallback(getCallback(params), makeCallbackParams(0, null,msg));
                    }

                });
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }

        });
    }

    @JavascriptInterface
    public void uploadRoleAction(String params) {
        LogUtil.d("uploadRoleAction jsParams=" + params+" "+mBasicRoleInfo);

        try {
            // Parses params directly, so "id" and "level" are read at the top level rather than
            // from a nested "params" string. The channel call runs on the bridge thread without
            // being posted to the UI thread.
            JSONObject originalJson = new JSONObject(params);
            HashMap<String, Object> map = new HashMap<>();
            map.put("type", originalJson.optString("id"));
            map.put("level", originalJson.optString("level"));

            // Server and role fields are added only after an action-1 uploadUserData; before that,
            // only type and level are sent.
            if(mBasicRoleInfo!=null){
                map.put("serverID", mBasicRoleInfo.serverId);
                map.put("serverName", mBasicRoleInfo.serverName);
                map.put("roleID", mBasicRoleInfo.roleId);
                map.put("roleName", mBasicRoleInfo.roleName);
                map.put("roleLevel", mBasicRoleInfo .roleLevel);
            }

            ChannelInterface.uploadRoleAction(mActivity,map);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

    }

    @JavascriptInterface
    public void hideLoading() {
        LogUtil.d("cp call hideLoading");
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((GameActivity) mActivity).hideLoadingBg();
            }
        });
    }

    @JavascriptInterface
    public void exitGame() {
        LogUtil.d("cp call exitGame");
        if (mActivity != null) {
            mActivity.finish();
            // finish alone would leave the process running; System.exit(0) then ends it at once.
            System.exit(0);
        }
    }

    @JavascriptInterface
    public void openBrowser(String params) {
        LogUtil.d("cp call openBrowser=" + params);

        mActivity.runOnUiThread(() -> {
            try {
                JSONObject paramsObj = new JSONObject(getJsonParams(params));
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri uri = Uri.parse(paramsObj.optString("url"));
                intent.setData(uri);
                mActivity.startActivity(intent);
            } catch (JSONException | RuntimeException e) {
                e.printStackTrace();
            }

        });
    }

    @JavascriptInterface
    public void copyText(String params) {
        LogUtil.i("JS 调起 copyText=" + params);
        mActivity.runOnUiThread(() -> {
            try {
                Toast.makeText(mActivity, "复制成功", Toast.LENGTH_LONG).show();
                JSONObject paramsObj = new JSONObject(getJsonParams(params));

                ClipboardManager myClipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                // The clipboard entry takes the payload's "text" field, with the fixed label
                // "Label".
                ClipData myClip = ClipData.newPlainText("Label", paramsObj.optString("text"));
                myClipboard.setPrimaryClip(myClip);

            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        });
    }

    /**
     * Unwraps the "params" field, which holds the payload as a JSON string:
     * {"method":"cb","params":"{\"url\":\"x\"}"} gives {"url":"x"}. Returns null when params is
     * not JSON or has no "params" key.
     */
    private String getJsonParams(String params) {
        LogUtil.d("getParams " + params);
        try {
            JSONObject jsonObject = new JSONObject(params);
            return jsonObject.getString("params");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    private String makeCallbackParams(int ret, JSONObject content) {
        return makeCallbackParams(ret, content, null);
    }

    /**
     * msg defaults by ret: nonzero gives "success" and zero gives "fail". For example, ret 1 with
     * no content and no msg gives {"ret":1,"msg":"success","content":"{}"}, where content is the
     * string "{}" rather than an object.
     */
    private String makeCallbackParams(int ret, JSONObject content, String msg) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ret", ret);
            if (TextUtils.isEmpty(msg)) {
                jsonObject.put("msg", ret != 0 ? "success" : "fail");
            } else {
                jsonObject.put("msg", msg);
            }
            jsonObject.put("content", content == null ? "{}" : content);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LogUtil.d("callbackParams = " + jsonObject);
        return jsonObject.toString();
    }

    /**
     * Returns the JS callback function name from "method", or null when params is not JSON or
     * lacks that key.
     */
    private String getCallback(String params) {
        try {
            JSONObject jsonObject = new JSONObject(params);
            return jsonObject.getString("method");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void onCallback(String method, String params) {
        // With method "onBuy" and params {"ret":1,...}, this builds
        // javascript:onBuy({"ret":1,...}). The JSON goes in unquoted, so the JS function receives
        // an object.
        String url = "javascript:" + method + "(" + params + ")";
        LogUtil.d("js callback method = " + method + ", params = " + params);
        mWebView.requestUrl(url);
    }
}
