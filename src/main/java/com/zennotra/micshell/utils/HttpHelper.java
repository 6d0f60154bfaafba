/*
 * Fetches the H5 game URL and the X5-kernel setting from the server, showing the shared progress
 * dialog while a request is running. Both requests unwrap the same reply shape: `ret` equal to 1
 * means success, `content` holds the data and `msg` holds the error text. Only the game-URL
 * request retries: on each failure it rebuilds the same path on the next domain from
 * `SwitchDomainManager`, walking the static `domainIndex`. When no domain is left it reports the
 * last error.
 */
package com.zennotra.micshell.utils;

import android.content.Context;
import android.text.TextUtils;

import com.dalan.union.dl_base.channelapi.ChannelInterface;
import com.dalan.union.dl_common.bean.DomainBean;
import com.dalan.union.dl_common.common.RequestManager;
import com.dalan.union.dl_common.common.SwitchDomainManager;
import com.dalan.union.dl_common.network.interfaces.HttpCallback;
import com.dlhm.union.b_common.utils.LogUtil;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HttpHelper {

    /**
     * Index of the next alternate domain to try. It is static, so it carries over between
     * `requestGameUrl` calls, and it goes back to 0 only when the domain list is empty or used up.
     */
    private static int domainIndex;

    /**
     * 获取游戏链接
     */
    public static void requestGameUrl(Context context, HttpCallback<String> callBack) {
        UiUtils.showProgressDialog(context);
        Map<String, String> map = new HashMap<>();
        map.put("game_id", ChannelInterface.getGameId());
        map.put("channel_id", ChannelInterface.getChannelID());
        map.put("game_channel_id", ChannelInterface.getGameChannelId());
        // The same `map` is sent again on every retry, so each domain gets identical parameters.
        RequestManager.requestNormal(UrlConstants.GET_H5_GAME_NAME, map, new HttpCallback<JSONObject>() {

            @Override
            public void onSuccess(JSONObject json) {
                LogUtil.d("gm onSuccess");
                UiUtils.hideProgressDialog();
                if (json == null) {
                    callBack.onFail(-1, "数据异常");
                    return;
                }
                // `optInt` gives 0 when `ret` is missing, so a reply without it takes the failure
                // branch.
                int ret = json.optInt("ret");
                if (ret == 1) {
                    JSONObject content = json.optJSONObject("content");
                    if (content != null) {
                        // `optString` gives an empty string when `game_url` is absent, so success
                        // can still deliver "".
                        callBack.onSuccess(content.optString("game_url"));
                    } else {
                        callBack.onFail(-1, "数据异常");
                    }
                } else {
                    callBack.onFail(-1, json.optString("msg"));
                }
            }

            @Override
            public void onFail(int code, String message) {
                LogUtil.d("gm onFail：" + message);
                // The URL is always built from the original constant, and `this` is passed so that
                // each further failure moves on one domain. The dialog stays up until the domains
                // run out.
                String url = getRetryUrl(UrlConstants.GET_H5_GAME_NAME);
                if (!TextUtils.isEmpty(url)) {
                    RequestManager.requestNormal(url, map, this);
                } else {
                    UiUtils.hideProgressDialog();
                    callBack.onFail(-1, message);
                }
            }
        });
    }

    /**
     * 重新组合域名
     * @param url 原url
     * @return 新url
     */
    private static String getRetryUrl(String url) {
        ArrayList<DomainBean> domain = SwitchDomainManager.getInstance().getDomain();
        // With two domains, calls return domain 0, then domain 1, then null. The null call resets
        // the index, so the next request starts again from the first domain.
        if (domain.isEmpty() || domainIndex >= domain.size()) {
            domainIndex = 0;
            return null;
        }
        try {
            URI uri = new URI(url);
            String path = uri.getPath(); // path  /user/sign
            String q = uri.getQuery(); // query  param=123&keyword=测试
            if (q != null) { // 如果有参数，则path拼上参数
                path += "?" + q;
            }
            DomainBean bean = domain.get(domainIndex);
            // The index is advanced after reading, so the next call picks the following domain.
            domainIndex++;
            return bean.getUrl() + path;
        } catch (URISyntaxException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 请求是否启用X5内核
     */
    public static void requestUseX5Mobile(Context context, HttpCallback<JSONObject> callBack) {
        UiUtils.showProgressDialog(context);
        // No parameters are sent, and on failure there is no domain retry.
        RequestManager.requestNormal(UrlConstants.GET_USE_X5_MOBILE, null, new HttpCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                LogUtil.d("requestUseX5Mobile：" + json);
                UiUtils.hideProgressDialog();
                if (json == null) {
                    callBack.onFail(-1, "数据异常");
                    return;
                }
                int ret = json.optInt("ret");
                if (ret == 1) {
                    JSONObject content = json.optJSONObject("content");
                    if (content != null) {
                        callBack.onSuccess(content);
                    } else {
                        callBack.onFail(-1, "数据异常");
                    }
                } else {
                    callBack.onFail(-1, json.optString("msg"));
                }
            }

            @Override
            public void onFail(int code, String message) {
                LogUtil.d("requestUseX5Mobile：" + message);
                UiUtils.hideProgressDialog();
                callBack.onFail(-1, message);
            }
        });
    }
}
