/*
 * Strategy that serves requests from the yjxz asset folder by keeping what follows the web-mobile
 * marker, unless the entry page URL switches local loading off.
 */
package com.zennotra.micshell.gamedif.imp;

import android.content.Context;

import com.dlhm.union.b_common.utils.LogUtil;
import com.zennotra.micshell.gamedif.AbsBaseGame;

public class YjxzGame extends AbsBaseGame {

    private static final String YJXZ_FLAG = "web-mobile";

    private static final String RES_DIR_NAME = "yjxz";


    public YjxzGame(Context context) {
        super(context);
    }

    @Override
    public String getLocalResourceResponse(String pageUrl, String url) {
        if (!canLoadLocalFromUrl(pageUrl)) {
            LogUtil.d("close load local by url");
            return null;
        }
        //yjxz本地资源
        if (!url.contains(YJXZ_FLAG)) {
            return null;
        }

        // Split drops trailing empty parts, so a URL that ends in the marker or contains it twice
        // is rejected below. host/web-mobile/index.html gives yjxz/index.html.
        String[] split = url.split(YJXZ_FLAG);

        if (split.length != 2) {
            return null;
        }

        return RES_DIR_NAME + split[1];
    }

    @Override
    public boolean canLoadLocal() {
        return true;
    }
}
