/*
 * Strategy that maps requests into the cn_shj_outweb asset folder. It uses a path marker learned
 * from the first URL that contains one and reuses that marker for every later request.
 */
package com.zennotra.micshell.gamedif.imp;

import android.content.Context;
import android.text.TextUtils;

import com.zennotra.micshell.gamedif.AbsBaseGame;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QgshjGame extends AbsBaseGame {

    private String mShjQgFlag;

    public QgshjGame(Context context) {
        super(context);
    }

    @Override
    public String getLocalResourceResponse(String pageUrl, String url) {
        if (TextUtils.isEmpty(mShjQgFlag)) {
            // The pattern is greedy and runs to the last slash. For host/cn_x/game/a.png?v=1 the
            // marker is cn_x/game/ and the result is cn_shj_outweb/a.png.
            Matcher matcher = Pattern.compile("cn_[\\s\\S]+/").matcher(url);
            if (matcher.find()) {
                mShjQgFlag = matcher.group();
            }
        }

        if (TextUtils.isEmpty(mShjQgFlag)) {
            return null;
        }

        int flagIndex = url.indexOf(mShjQgFlag);
        if (flagIndex < 0) {
            return null;
        }
        String tempStr = url.substring(flagIndex + mShjQgFlag.length());
        int index = tempStr.indexOf("?");
        String fileUrl = index > 0 ? tempStr.substring(0,index) : tempStr;

        return "cn_shj_outweb/" + fileUrl;
    }

    @Override
    public boolean canLoadLocal() {
        return true;
    }
}
