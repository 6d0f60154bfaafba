/*
 * Strategy that serves txd_dapu requests from local files only when a version list names the same
 * file at the same version. The list is read from txd_oldVersion.json in the app data directory,
 * or downloaded there when absent. Until that download succeeds, every lookup returns null.
 */
package com.zennotra.micshell.gamedif.imp;

import android.content.Context;
import android.util.Log;

import com.dlhm.union.b_common.utils.LogUtil;
import com.zennotra.micshell.gamedif.AbsBaseGame;
import com.zennotra.micshell.utils.DownloadUtil;
import com.zennotra.micshell.utils.FileUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class TxdGame extends AbsBaseGame {
    /**
     * Raw text of the version list, which is searched by plain substring rather than parsed.
     */
    private String txdVersionJson;

    public TxdGame(Context context) {
        super(context);
        File fileVersionJson = new File(context.getApplicationInfo().dataDir, "txd_oldVersion.json");
        if (fileVersionJson.exists()) {
            txdVersionJson = FileUtil.read(fileVersionJson);
            LogUtil.d("txdVersionJson = " + txdVersionJson);
        } else {
            DownloadUtil.download("https://cdn.example/txd/txd_dapu/assets/update/oldFileVersion.json", fileVersionJson, new DownloadUtil.OnDownloadCallback() {
                @Override
                public void onSuccess(File file) {
                    txdVersionJson = FileUtil.read(file);
                }

                @Override
                public void onFail(File file, String errorMsg) {

                }

                @Override
                public void onProgress(int progress) {

                }

                @Override
                public void onStart() {

                }
            });
        }
    }

    @Override
    public String getLocalResourceResponse(String pageUrl, String url) {
        if (!url.contains("txd_dapu")) {
            return null;
        }
        String fileUrl;
        if (url.contains("?")) {
            fileUrl = url.substring(url.indexOf("txd_dapu"), url.indexOf("?"));
        } else {
            fileUrl = url.substring(url.indexOf("txd_dapu"));
        }
        int nameEnd = url.contains("?") ? url.indexOf("?") : url.length();
        String resourceName = url.substring(url.lastIndexOf("/") + 1, nameEnd);
        String resourceVersion = url.substring(url.indexOf("v=") + 2);
        // For host/txd_dapu/img/a.png?v=7 this yields the path txd_dapu/img/a.png, the name a.png,
        // the version 7 and the entry text "a.png":"7".
        String fileVersionJson = "\"" + resourceName + "\":\"" + resourceVersion + "\"";
        // Map tiles are versioned per map, so for txd_dapu/maps/m1/0_0.jpg the entry looked up is
        // "m1_map.mpt" with the same version.
        if (fileUrl.contains("maps")) {
            String mapName = fileUrl.substring((fileUrl.indexOf("maps/") + 5), fileUrl.lastIndexOf("/"));
            fileVersionJson = "\"" + mapName + "_map.mpt\":\"" + resourceVersion + "\"";
            Log.d("shouldIntercept", "maps fileVersionJson：" + fileVersionJson);
        }
        Log.d("shouldIntercept", "当前文件版本：" + fileVersionJson);
        // 版本清单尚未下载完成时不走本地资源
        if (txdVersionJson == null) {
            return null;
        }
        // The entry must appear exactly as built, with no spaces around the colon, or the request
        // stays remote.
        boolean fileExist = txdVersionJson.contains(fileVersionJson);
        if (fileExist) {
            try {
                // The returned path is URL-decoded, so %20 becomes a space.
                fileUrl = URLDecoder.decode(fileUrl, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return fileUrl;
        }
        return null;
    }

    @Override
    public boolean canLoadLocal() {
        return true;
    }
}
