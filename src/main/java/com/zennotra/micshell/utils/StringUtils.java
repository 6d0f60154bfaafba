/*
 * Adds the channel's identity as query parameters to a game URL, starting with `?` or with `&`
 * when the URL already has a query. The game name is made URL-safe by deleting reserved characters
 * rather than by percent-encoding them.
 */
package com.zennotra.micshell.utils;

import android.os.Build;
import android.text.TextUtils;

import com.dalan.union.dl_base.channelapi.ChannelInterface;
import com.dlhm.union.b_common.utils.LogUtil;

import java.util.Base64;

public class StringUtils {

    public static String transferGameUrl(String gameUrl) {
        String symbol;
        if (gameUrl.contains("?")) { // gameUrl中已带参数，所以拼参数的话用&拼接
            symbol = "&";
        } else {
            symbol = "?";
        }
        String gameName = ChannelInterface.getGameName();
        // Only the game name is cleaned. The other values are joined in as they are, and a null
        // value becomes the text "null".
        gameUrl = gameUrl + symbol +
                "game_id=" + ChannelInterface.getGameId() +
                "&channel_id=" + ChannelInterface.getChannelID() +
                "&game_name=" + transferString(gameName) +
                "&game_ver=" + ChannelInterface.getGameVersion() +
                "&game_channel_id=" + ChannelInterface.getGameChannelId();
        // `java.util.Base64` is only available from API 26, so on older devices nothing is logged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LogUtil.d("gml " + Base64.getEncoder().encodeToString(gameUrl.getBytes()));
        }
        return gameUrl;
    }

    private static String transferString(String input) {
        String[] strings = {"+", "/", "?", "%", "#", "&", "=", " "};
        // Null or empty input comes back unchanged.
        if (TextUtils.isEmpty(input)) {
            return input;
        }
        // For example, "My Game+1" becomes "MyGame1".
        for (String s : strings) {
            input = input.replace(s, "");
        }
        return input;
    }

}
