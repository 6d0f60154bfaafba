/*
 * Strategy that serves requests from the jmxy_res asset folder, whatever the entry page URL is.
 */
package com.zennotra.micshell.gamedif.imp;

import android.content.Context;

import com.zennotra.micshell.gamedif.AbsBaseGame;

public class JmxyGame  extends AbsBaseGame {


    public JmxyGame(Context context) {
        super(context);
    }

    @Override
    public String getLocalResourceResponse(String pageUrl, String url) {
        //jmxy本地资源
        int index = url.indexOf("res");
        if (index < 0) {
            return null;
        }
        String path = url.substring(index);
        return "jmxy_res/" + path;
    }

    @Override
    public boolean canLoadLocal() {
        return true;
    }
}
