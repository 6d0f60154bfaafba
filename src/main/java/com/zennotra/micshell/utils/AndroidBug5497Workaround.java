/*
 * There is one instance per activity, and the only reference to it is the layout listener it
 * registers. assistActivity must run after setContentView; otherwise content has no child,
 * getChildAt returns null and registering the listener throws.
 */
package com.zennotra.micshell.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

/**
 * In a full-screen window the soft keyboard does not resize the content. This sets the content's
 * child to the height of the visible display frame, and back to the full height when the keyboard
 * hides.
 */
public class AndroidBug5497Workaround {
    private final View mChildOfContent;
    /**
     * The last frame bottom that was acted on. It starts at 0, so the first global layout always
     * sets a height.
     */
    private int usableHeightPrevious;

    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(this::possiblyResizeChildOfContent);
    }

    private void possiblyResizeChildOfContent() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        int usableHeightNow = r.bottom;
        // Layouts that leave the frame bottom unchanged are skipped. The requestLayout below
        // triggers another global layout, and this check stops that layout from resizing again.
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
            // Example: with a root of 2000 px and a frame bottom of 1200, the difference of 800 is
            // over 500, so the height becomes 1200. With a bottom of 1950, the difference of 50 is
            // not over 500, so the height goes back to 2000.
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // A difference of over a quarter of the screen means the keyboard is showing.
            mChildOfContent.getLayoutParams().height = heightDifference > usableHeightSansKeyboard / 4
                    ? usableHeightNow : usableHeightSansKeyboard;
            mChildOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }
}
