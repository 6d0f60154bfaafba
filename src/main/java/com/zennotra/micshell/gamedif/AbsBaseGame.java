/*
 * Base strategy that every per-game class extends. It passes the start URL through unchanged,
 * reports local loading as off and returns null from both lookups, so subclasses override only the
 * hooks they need.
 */
package com.zennotra.micshell.gamedif;

import android.app.Activity;
import android.content.Context;

import com.zennotra.micshell.webview.impl.GameWebViewClient;

public class AbsBaseGame implements IGameDifCompatible{
    protected Context mContext;

    /**
     * The context is kept for subclasses, which read assets and build responses from it.
     */
    public AbsBaseGame(Context context) {
        mContext = context;
    }

    @Override
    public String transferGameUrl(Activity activity, String url) {
        return url;
    }

    @Override
    public boolean canLoadLocal() {
        return false;
    }

    @Override
    public String getLocalResourceResponse(String pageUrl, String url) {
        return null;
    }

    @Override
    public GameWebViewClient.ResourceResponse getLocalResResponse(String pageUrl, String url) {
        return null;
    }
    /**
     * 从Webview 入口页的 url 中判断是否加载本地
     */
    protected boolean canLoadLocalFromUrl(String url){
        //提供游戏侧关闭加载本地资源的方式
        return  !url.contains("canLoadLocal=0");
    }

}
