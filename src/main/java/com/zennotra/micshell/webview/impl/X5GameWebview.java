/*
 * Hosts the game page in the X5 WebView from the com.tencent.smtt SDK, behind the same IWebView
 * interface as the platform implementation. A non-null getX5WebViewExtension means the X5 engine
 * is active; otherwise the SDK runs on the system engine, and only a log line differs between the
 * two. Settings, the UnionSdk script bridge and request interception through GameWebViewClient
 * match the platform version, keyed by the last http(s) URL recorded in requestUrl. A failed load
 * of the current top-level page shows the error view. There is no renderer-loss handling here, and
 * page debugging is enabled only for debuggable builds.
 */
package com.zennotra.micshell.webview.impl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.Log;
import android.view.View;

import com.dlhm.union.b_common.utils.LogUtil;
import com.zennotra.micshell.webview.IWebView;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.net.HttpURLConnection;

public class X5GameWebview extends WebView implements IWebView {
    /**
     * Last URL passed to requestUrl that begins with "http"; it is null until then, and the
     * interceptor receives it as the page context.
     */
    private String mRequestUrl;
    /**
     * Created in initSetting, so it is non-null once construction finishes; intercepted resources
     * and page-finished events go through it.
     */
    private GameWebViewClient mGameWebViewClient;
    /**
     * Shown when the current top-level document fails to load; nothing in this class hides it
     * again.
     */
    View mFailView;

    public X5GameWebview(Activity activity, View errorView) {
        super(activity);
        LogUtil.e("X5GameWebview");
        if (getX5WebViewExtension() != null) {//不为null时使用腾讯X5内核
            LogUtil.e("使用x5浏览器");
        } else {
            LogUtil.e("使用系统浏览器1");
        }
        initSetting(activity);
        mFailView = errorView;
    }

    @SuppressLint({"SetJavaScriptEnabled"})
    private void initSetting(Activity activity) {
        // Exposed to page scripts as UnionSdk before any URL is loaded, so it is available from
        // the first page on.
        addJavascriptInterface(new H5GameJsInterface(this, activity), "UnionSdk");
        mGameWebViewClient = new GameWebViewClient(activity);
        WebSettings webSettings = getSettings();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Lets game media start playing without a user tap.
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setAppCacheEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCachePath(getContext().getFilesDir().getAbsolutePath() + "cache/");
        // Caps the application cache at 100 × 1024 × 1024 = 104,857,600 bytes.
        webSettings.setAppCacheMaxSize(100 * 1024 * 1024L);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDatabasePath(getContext().getFilesDir().getAbsolutePath() + "db/");
        webSettings.setDatabaseEnabled(true);
        setWebChromeClient(new WebChromeClient() {

        });
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        setScrollContainer(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        // 打开页面调试
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ApplicationInfo appInfo = getContext().getApplicationInfo();
            // FLAG_DEBUGGABLE is set only for debuggable builds, so release builds never get
            // remote inspection; the call goes to the platform WebView class and applies to the
            // whole process.
            if ((appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                android.webkit.WebView.setWebContentsDebuggingEnabled(true);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Blocks http subresources requested by an https page.
            webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // Logs load progress and writes page console output to logcat under the onConsoleMessage
        // tag; returning true marks every message as handled, including a null one.
        setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                LogUtil.d("game url load progress " + newProgress);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                if (consoleMessage != null) {
                    Log.d("onConsoleMessage", consoleMessage.message() + " -- From line "
                            + consoleMessage.lineNumber() + " of "
                            + consoleMessage.sourceId());
                } else {
                    Log.d("onConsoleMessage", "onConsoleMessage null");
                }
                return true;
            }
        });
        setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
                // Sends the last recorded http(s) URL and the resource URL to GameWebViewClient; a
                // null result lets X5 load the resource itself.
                GameWebViewClient.ResourceResponse resourceResponse = mGameWebViewClient.shouldInterceptRequest(getRequestUrl(), url);
                if (resourceResponse == null) {
                    return null;
                }
                // A response without headers needs only content type, charset and stream; a
                // headered response takes the branch below and is answered with a fixed 200 OK
                // status.
                if (resourceResponse.responseHeaders == null) {
                    return new WebResourceResponse(resourceResponse.contentType ,
                            resourceResponse.charset, resourceResponse.inputStream);
                } else {
                    // Android版本不低于21，支持接入header信息
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        return null;
                    } else {
                        return new WebResourceResponse(resourceResponse.contentType ,
                                resourceResponse.charset, HttpURLConnection.HTTP_OK, "OK",
                                resourceResponse.responseHeaders, resourceResponse.inputStream);
                    }
                }
            }
            @Override
            public void onPageFinished(WebView webView, String url) {
                mGameWebViewClient.onPageFinished(webView, url);
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest,
                                        WebResourceError webResourceError) {
                LogUtil.e("onReceivedError--->" + webResourceRequest.getUrl().toString()
                        + " error=" + webResourceError.toString()
                        + " isMainFrame=" + webResourceRequest.isForMainFrame());
                // Only failures of the current top-level page show the error view; subresource and
                // subframe errors are only logged.
                if (checkIsRootUrl(webResourceRequest)) {
                    mFailView.setVisibility(View.VISIBLE);
                }
            }

        });
    }

    private boolean checkIsRootUrl(WebResourceRequest request) {
        String root = getUrl();
        if (root == null) {
            return request.isForMainFrame();
        } else {
            return request.isForMainFrame() && request.getUrl().toString().startsWith(root);
        }
    }

    @Override
    public void requestUrl(String url) {
        // Also accepts https; other schemes are still loaded but do not replace the remembered
        // URL.
        if (url.startsWith("http")) {
            mRequestUrl = url;
        }
        loadUrl(url);
    }

    @Override
    public String getRequestUrl() {
        return mRequestUrl;
    }

    /**
     * 清空H5缓存
     */
    @Override
    public void clearCache() {
        clearCache(true);
    }

    @Override
    public void onDestroy() {
        // Releases the underlying WebView; the instance must not be used afterwards.
        destroy();
    }

    @Override
    public View getWView() {
        return this;
    }
}
