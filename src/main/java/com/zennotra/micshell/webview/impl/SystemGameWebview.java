/*
 * Hosts the game page in the platform WebView and implements IWebView, so callers can load, pause,
 * resume and destroy it without knowing which engine runs underneath. The constructor configures
 * settings and exposes H5GameJsInterface to page scripts under the name UnionSdk. It installs a
 * chrome client that only logs, and a view client that sends every resource request through
 * GameWebViewClient. requestUrl records the last http(s) URL, and the interceptor receives that
 * URL as the page context. A failed load of the current top-level page shows the supplied error
 * view, and a lost renderer asks the owning GameActivity to rebuild the web view.
 */
package com.zennotra.micshell.webview.impl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dlhm.union.b_common.utils.LogUtil;
import com.zennotra.micshell.GameActivity;
import com.zennotra.micshell.webview.IWebView;

import java.net.HttpURLConnection;

public class SystemGameWebview extends WebView implements IWebView {
    /**
     * Supplies intercepted resources and page-finished handling; it is created in initSetting, so
     * it is non-null once the constructor returns.
     */
    private GameWebViewClient mGameWebViewClient;
    /**
     * Last URL passed to requestUrl that begins with "http"; it stays null until such a call, and
     * a non-http URL leaves the previous value in place.
     */
    private String mRequestUrl;
    /**
     * Made visible when the top-level document fails to load; this class only ever shows it and
     * never hides it again.
     */
    View mFailView;
    /**
     * Used to post web view recreation to the UI thread and cast to GameActivity there, so it must
     * be a GameActivity instance.
     */
    private Activity mActivity;

    public SystemGameWebview(Activity activity, View errorView) {
        super(activity);
        LogUtil.e("使用系统浏览器");
        initSetting(activity);
        mFailView = errorView;
        mActivity = activity;
    }

    @SuppressLint({"SetJavaScriptEnabled"})
    private void initSetting(Activity activity) {
        // Registered before any page is loaded, so scripts can reach the UnionSdk object from the
        // first page on.
        addJavascriptInterface(new H5GameJsInterface(this, activity), "UnionSdk");
        mGameWebViewClient = new GameWebViewClient(activity);
        WebSettings webSettings = getSettings();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Lets game audio and video start without a user tap.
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
        webSettings.setAppCacheEnabled(true);
        webSettings.setDatabasePath(getContext().getFilesDir().getAbsolutePath() + "db/");
        webSettings.setDatabaseEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(true);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        setScrollContainer(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Blocks http subresources requested by an https page.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                LogUtil.d("game url load progress " + newProgress);
            }

            @Override
            public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                LogUtil.d("onConsoleMessage " + message + " -- From line "
                        + lineNumber + " of "
                        + sourceID);
            }
        });
        setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Passes the last recorded http(s) URL, not the URL currently shown, together with
                // the resource URL; a null result lets the WebView fetch the resource itself.
                GameWebViewClient.ResourceResponse resourceResponse = mGameWebViewClient.shouldInterceptRequest(getRequestUrl(), url);
                if (resourceResponse == null) {
                    return null;
                }
                // A response without headers uses the three-argument constructor; the
                // header-bearing constructor needs API 21, so below that level a headered response
                // is dropped and the normal network load goes ahead.
                if (resourceResponse.responseHeaders == null) {
                    return new WebResourceResponse(resourceResponse.contentType, resourceResponse.charset, resourceResponse.inputStream);
                } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    return null;
                } else {
                    return new WebResourceResponse(resourceResponse.contentType, resourceResponse.charset, HttpURLConnection.HTTP_OK, "OK", resourceResponse.responseHeaders, resourceResponse.inputStream);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mGameWebViewClient.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request,
                                        WebResourceError error) {
                super.onReceivedError(view, request, error);
                LogUtil.e("onReceivedError--->" + request.getUrl().toString() + " error=" + error.toString() + " isMainFrame=" + request.isForMainFrame());
                // Only failures of the current top-level document show the error view; failed
                // images, scripts and subframes are just logged.
                if (checkIsRootUrl(request)) {
                    mFailView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                LogUtil.e("onRenderProcessGone detail=" + detail);
                // didCrash exists from API 26, so on newer devices a renderer killed for memory
                // rather than crashed is not recreated, while older devices always recreate;
                // returning true tells the WebView the loss was handled, so the app process is not
                // killed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (detail.didCrash()) {
                        mActivity.runOnUiThread(() -> {
                            ((GameActivity) mActivity).reCreateWebView();
                        });
                    }
                } else {
                    mActivity.runOnUiThread(() -> {
                        ((GameActivity) mActivity).reCreateWebView();
                    });
                }
                return true;
            }
        });
    }

    public void loadUrl(String url) {
        super.loadUrl(url);
    }

    public void reload() {
        super.reload();
    }

    /**
     * 清空H5缓存
     */
    public void clearCache() {
        clearCache(true);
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
        // The prefix check also accepts https; a javascript: or file URL is still loaded but
        // leaves mRequestUrl unchanged.
        if (url.startsWith("http")) {
            mRequestUrl = url;
        }
        loadUrl(url);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Releases the native WebView; the instance must not be used after this call.
        destroy();
    }

    @Override
    public View getWView() {
        return this;
    }

    @Override
    public String getRequestUrl() {
        return mRequestUrl;
    }

}
