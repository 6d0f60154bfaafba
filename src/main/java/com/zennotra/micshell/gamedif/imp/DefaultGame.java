/*
 * Fallback strategy that keeps every base behaviour, with no URL change and no local resources.
 */
package com.zennotra.micshell.gamedif.imp;

import android.content.Context;

import com.zennotra.micshell.gamedif.AbsBaseGame;

public class DefaultGame  extends AbsBaseGame {

    public DefaultGame(Context context) {
        super(context);
    }
}
