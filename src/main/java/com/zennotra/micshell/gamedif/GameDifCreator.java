/*
 * Picks a per-game strategy from marker folders in the assets and from a game id read under the
 * key DL_GAME_ID. Three marker folders are checked first and win over any id. Otherwise the ids
 * and a fourth folder are tried in a fixed order, and anything unmatched gets the default
 * strategy.
 */
package com.zennotra.micshell.gamedif;

import android.content.Context;
import android.text.TextUtils;

import com.zennotra.micshell.gamedif.imp.DefaultGame;
import com.zennotra.micshell.gamedif.imp.HlxxzGame;
import com.zennotra.micshell.gamedif.imp.JmxyGame;
import com.zennotra.micshell.gamedif.imp.JzxjzGame;
import com.zennotra.micshell.gamedif.imp.QgshjGame;
import com.zennotra.micshell.gamedif.imp.TjqyGame;
import com.zennotra.micshell.gamedif.imp.TxdGame;
import com.zennotra.micshell.gamedif.imp.YjxzGame;
import com.zennotra.micshell.utils.AssetsUtil;
import com.zennotra.micshell.utils.XmlUtil;

public class GameDifCreator {
    /**
     * These static flags hold the result of the most recent call only, because each call
     * recomputes them before deciding.
     */
    private static boolean isTxdGame = false;
    private static boolean isJmxyGame = false;
    private static boolean isShjQg = false;

    public static IGameDifCompatible createGameDif(Context context) {
        String gameId = XmlUtil.getStringValue(context, "DL_GAME_ID");
        isTxdGame = AssetsUtil.fileExists(context, "txd_dapu");
        isJmxyGame = AssetsUtil.fileExists(context, "jmxy_res");
        isShjQg = AssetsUtil.fileExists(context, "cn_shj_outweb");
        if (isTxdGame) {
            return new TxdGame(context);
        } else if (isShjQg) {
            return new QgshjGame(context);
        } else if (isJmxyGame) {
            return new JmxyGame(context);
        } else {
            // TextUtils.equals returns false when the id is null, so a missing id falls through
            // the later checks to the default strategy.
            if (TextUtils.equals(gameId, "121")) {
                return new HlxxzGame(context);
            }
            if (AssetsUtil.fileExists(context, "jzxxz")) {
                return new JzxjzGame(context);
            }
            if (TextUtils.equals(gameId, "133")) {
                return new TjqyGame(context);
            }
            if (TextUtils.equals(gameId, "178")) {
                return new YjxzGame(context);
            }
        }
        return new DefaultGame(context);
    }


}
