/*
 * Strategy that answers requests from a JSON map in the jzxxz assets, and it does so through the
 * ResourceResponse hook only. The entry page URL can switch it off.
 */
package com.zennotra.micshell.gamedif.imp;

import android.content.Context;
import android.text.TextUtils;

import com.dlhm.union.b_common.utils.LogUtil;
import com.zennotra.micshell.gamedif.AbsBaseGame;
import com.zennotra.micshell.utils.AssetsUtil;
import com.zennotra.micshell.utils.ReplaceResourceUtil;
import com.zennotra.micshell.webview.impl.GameWebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

public class JzxjzGame extends AbsBaseGame {

    /**
     * Static, so each construction replaces the map for every instance. If the text fails to
     * parse, the earlier value (null at first) stays, and a null map makes every lookup return
     * null.
     */
    private static JSONObject gameJsonConfig;

    public JzxjzGame(Context context) {
        super(context);
        String gameConfig = AssetsUtil.readFile(context, "jzxxz/config.json");
        try {
            gameJsonConfig = new JSONObject(gameConfig);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public GameWebViewClient.ResourceResponse getLocalResResponse(String pageUrl, String url) {
        if (!canLoadLocalFromUrl(pageUrl)) {
            LogUtil.d("webview入口url ---> " + pageUrl + " 关闭加载本地资源");
            return null;
        }
        if (gameJsonConfig == null) return null;
        // A URL like a/b.js?v=3 gives the key a/b.js. optString gives an empty string for a
        // missing key, but an object value still yields non-empty text, so the object branch below
        // is reachable.
        final String urlKey = url.split("\\?")[0];
        final String localPath = gameJsonConfig.optString(urlKey);
        final JSONObject jsonObj = gameJsonConfig.optJSONObject(urlKey);
        if (TextUtils.isEmpty(localPath)) return null;
        if (jsonObj!= null) {
            return ReplaceResourceUtil.getWebResourceResponse(mContext,url,jsonObj);
        } else {
            return ReplaceResourceUtil.getWebResourceResponse(mContext, url, localPath);
        }
    }

    @Override
    public boolean canLoadLocal() {
        return true;
    }

    @Override
    public String getLocalResourceResponse(String pageUrl, String url) {
        return null;
    }
}
