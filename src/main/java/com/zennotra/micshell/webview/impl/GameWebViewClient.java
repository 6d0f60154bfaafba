/*
 * Decides whether a web request from the game page is answered from the APK assets instead of the
 * network, and announces when the page has finished loading. The per-game policy in
 * IGameDifCompatible chooses what to serve locally, and this class opens the asset and attaches a
 * content type. Content types come from a JSON table in assets when one is present, otherwise from
 * a short built-in list of extensions. Page completion goes out as a local broadcast with
 * PAGE_FINISH_ACTION.
 */
package com.zennotra.micshell.webview.impl;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.dlhm.union.b_common.utils.LogUtil;
import com.zennotra.micshell.GameActivity;
import com.zennotra.micshell.gamedif.IGameDifCompatible;
import com.zennotra.micshell.utils.AssetsUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GameWebViewClient {
    public static final String PAGE_FINISH_ACTION = "page_finish";

    /**
     * Maps an extension, dot included, such as ".js", to a MIME type. It stays null when the asset
     * file is missing, empty or not valid JSON.
     */
    private JSONObject contentTypeJson;

    private Context context;
    private IGameDifCompatible gameDifCompatible;


    public GameWebViewClient(Context context) {
        this.context = context;
        String contentTypeJsonStr = AssetsUtil.readFile(context, "dalan_chameleon/content_type.json");
        if (!TextUtils.isEmpty(contentTypeJsonStr)) {
            try {
                contentTypeJson = new JSONObject(contentTypeJsonStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The context must be a GameActivity; any other context fails this cast with a
        // ClassCastException.
        gameDifCompatible = ((GameActivity) context).iGameDifCompatible;
    }

    /**
     * Returns null to mean there is no local substitute. A ready response from the compat layer
     * wins; otherwise a returned asset path is opened and typed. A returned response carries its
     * open stream, which is not closed here.
     */
    public ResourceResponse shouldInterceptRequest(String pageUrl, String url) {
        if (!gameDifCompatible.canLoadLocal()) {
            return null;
        }

        ResourceResponse localResResponse = gameDifCompatible.getLocalResResponse(pageUrl, url);
        if (localResResponse != null) {
            return localResResponse;
        }

        String localPath = gameDifCompatible.getLocalResourceResponse(pageUrl, url);
        if (TextUtils.isEmpty(localPath)) {
            return null;
        }
        try {
            InputStream inputStream = context.getAssets().open(localPath);
            ResourceResponse response = buildWebResourceResponse(localPath, inputStream);
            if (response != null) {
                Log.d("shouldIntercept", "use loc " + localPath);
                return response;
            }
            // Reached only when the built-in list has no type for the file, so the opened stream
            // is closed before falling back to null.
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void onPageFinished(View view, String url) {
        // The blank page is skipped so that loading it does not count as the game page finishing.
        if (TextUtils.equals(url, "about:blank")) {
            return;
        }
        LogUtil.d("game url load progress onPageFinished");

        Intent intent = new Intent();
        intent.setAction(PAGE_FINISH_ACTION);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }


    private ResourceResponse buildWebResourceResponse(String localPath, InputStream inputStream) {
        // Without the table, only .js, .png, .json and .ani are served. Any other extension
        // returns null and the request is not intercepted.
        if (null == contentTypeJson) {
            if (localPath.endsWith(".js")) {
                return new ResourceResponse("application/x-javascript", "UTF-8", inputStream);
            } else if (localPath.endsWith(".png")) {
                return new ResourceResponse("image/png", "UTF-8", inputStream);
            } else if (localPath.endsWith(".json")) {
                return new ResourceResponse("text/plain", "UTF-8", inputStream);
            } else if (localPath.endsWith(".ani")) {
                return new ResourceResponse("application/octet-stream", "UTF-8", inputStream);
            } else {
                return null;
            }
        }
        // Takes everything from the last dot, so "res/ui/atlas.png" gives ".png". A path with no
        // dot gives "", which then falls to the octet-stream default unless the table has that
        // key.
        String localFormat = localPath.contains(".") ? localPath.substring(localPath.lastIndexOf(".")) : "";
        // Once the table is loaded, unknown extensions are still served as
        // application/octet-stream rather than rejected.
        if (!contentTypeJson.has(localFormat)) {
            return new ResourceResponse("application/octet-stream", "UTF-8", inputStream);
        } else {
            String ct = contentTypeJson.optString(localFormat);
            return new ResourceResponse(ct, "UTF-8", inputStream);
        }
    }

    /**
     * Plain holder for a substitute response. responseHeaders stays null when the three-argument
     * constructor is used, and this class always passes UTF-8 as the charset.
     */
    public static class ResourceResponse {
        public String contentType;
        public String charset;
        public InputStream inputStream;
        public Map<String, String> responseHeaders;

        public ResourceResponse(String contentType, String charset, InputStream inputStream) {
            this.contentType = contentType;
            this.charset = charset;
            this.inputStream = inputStream;
        }

        public ResourceResponse(String contentType, String charset, InputStream inputStream, Map<String, String> responseHeaders) {
            this.contentType = contentType;
            this.charset = charset;
            this.inputStream = inputStream;
            this.responseHeaders = responseHeaders;
        }
    }
}
