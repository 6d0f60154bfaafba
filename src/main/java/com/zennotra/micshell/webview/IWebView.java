/*
 * Lets callers load URLs, drive the lifecycle and clear the cache of the game web view without
 * depending on its implementation.
 */
package com.zennotra.micshell.webview;

import android.content.Context;
import android.view.View;

public interface IWebView {
    void requestUrl(String url);
    void reload();
    View getWView();
    String getRequestUrl();
    void onResume();
    void onPause();
    void onDestroy();
    void clearCache();

    Context getContext();
}
