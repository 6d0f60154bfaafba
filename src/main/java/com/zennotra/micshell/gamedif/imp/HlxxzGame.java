/*
 * Strategy that leaves resources remote and only appends the screen notch height to the start URL
 * as the notch_height parameter.
 */
package com.zennotra.micshell.gamedif.imp;

import android.app.Activity;
import android.content.Context;

import com.dlhm.union.b_common.utils.LogUtil;
import com.zennotra.micshell.gamedif.AbsBaseGame;
import com.zennotra.micshell.notchtools.NotchTools;

public class HlxxzGame extends AbsBaseGame {

    public HlxxzGame(Context context) {
        super(context);
    }

    @Override
    public String transferGameUrl(Activity activity, String url) {
        //把刘海高度作为参数附加到游戏 url
        final NotchTools notchTools = NotchTools.getFullScreenTools();
        // The height is measured against the activity's window, so the activity must already have
        // a window when the start URL is rewritten.
        int notchHeight = notchTools.getNotchHeight(activity, activity.getWindow());
        // Uses & when a query already exists, e.g. a.html?x=1 becomes a.html?x=1&notch_height=80.
        String separator = "?";
        if (url.contains("?")) separator = "&";
        url += separator + "notch_height=" + notchHeight;
        LogUtil.d("notch height -> " + notchHeight);
        return url;
    }
}
