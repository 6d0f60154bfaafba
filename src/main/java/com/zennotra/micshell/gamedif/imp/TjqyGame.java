/*
 * Strategy that serves requests from the tjqy asset folder by matching file names against the URL.
 * The file list is read once at construction, and an unreadable folder makes construction fail
 * with a RuntimeException.
 */
package com.zennotra.micshell.gamedif.imp;

import android.content.Context;

import com.dlhm.union.b_common.utils.LogUtil;
import com.zennotra.micshell.gamedif.AbsBaseGame;

import java.io.IOException;

public class TjqyGame extends AbsBaseGame {
    private String[] mResList;
    private static final String RES_DIR_NAME = "tjqy";

    public TjqyGame(Context context) {
        super(context);
        try {
            mResList = mContext.getAssets().list(RES_DIR_NAME);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public String getLocalResourceResponse(String pageUrl, String url) {
        if (!canLoadLocalFromUrl(pageUrl)) {
            LogUtil.d("close load local by url");
            return null;
        }
        if (mResList == null) {
            return null;
        }
        for (String res : mResList) {
            String[] arr = res.split("\\.");
            // A name with exactly one dot matches on its base, so main.js matches any URL
            // containing main, while other names must appear whole. The first listed match wins.
            String filePre = arr.length == 2 ? arr[0] : res;
            if (url.contains(filePre)) {
                String resultPath = RES_DIR_NAME + "/" + res;
                LogUtil.d("resultPath=" + resultPath);
                return resultPath;
            }
        }
        return null;
    }

    @Override
    public boolean canLoadLocal() {
        return true;
    }
}
