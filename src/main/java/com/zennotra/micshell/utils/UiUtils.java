package com.zennotra.micshell.utils;

import android.app.Dialog;
import android.content.Context;

public class UiUtils {

    /**
     * One dialog is built with the context passed and reused until it is hidden, so a later show
     * builds it again with its own context. Calls are not counted, so one hide dismisses it for
     * every caller.
     */
    private static Dialog sProgressDialog;

    public static void showProgressDialog(Context context) {
        if (sProgressDialog == null) {
            sProgressDialog = new Dialog(context, ResourcesUtil.getStyleId(context, "mic_simple_dialog"));
            sProgressDialog.setContentView(ResourcesUtil.getLayoutId(context, "mic_dlhm_progress_dialog"));
        }
        if (!sProgressDialog.isShowing()) {
            sProgressDialog.show();
        }
    }

    public static void hideProgressDialog() {
        if (sProgressDialog != null && sProgressDialog.isShowing()) {
            sProgressDialog.dismiss();
        }
        sProgressDialog = null;
    }
}
