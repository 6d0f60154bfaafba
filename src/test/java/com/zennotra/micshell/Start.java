/*
 * Starts the game once in Robolectric and prints what is checked by eye: the web view's class, the
 * URL it loaded, whether the mir_img_bg loading background is visible, and every log line
 * ShadowLog captured, as tag and message.
 */
package com.zennotra.micshell;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The README's start: not a test, run only by name (-Dtest=Start). */
@RunWith(RobolectricTestRunner.class)
public class Start extends Harness {
    @Test
    public void start() {
        startGame();
        System.out.println("web view: " + webView().getClass().getName());
        System.out.println("loaded: " + loadedUrl());
        System.out.println("loading background shown: "
                + (activity.findViewById(R.id.mir_img_bg).getVisibility() == View.VISIBLE));
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            System.out.println(item.tag + ": " + item.msg);
        }
    }
}
