/*
 * Hooks each game strategy implements: whether local assets may replace web requests, two lookups
 * that map a request to a local resource, and start-URL rewriting.
 */
package com.zennotra.micshell.gamedif;

import android.app.Activity;

import com.zennotra.micshell.webview.impl.GameWebViewClient;

public interface IGameDifCompatible {

    /**
     * 是否支持本地资源适配
     */
    boolean canLoadLocal();

    /**
     * 本地资源加载兼容
     */
    String getLocalResourceResponse(String pageUrl, String url);

    GameWebViewClient.ResourceResponse getLocalResResponse(String pageUrl, String url);


    String transferGameUrl(Activity activity, String url);
}
