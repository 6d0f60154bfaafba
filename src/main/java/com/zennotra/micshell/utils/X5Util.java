/*
 * Starts X5 kernel initialization and reports readiness through a static flag and a local
 * broadcast of `X5_INIT_ACTION`. Readiness is signalled when the kernel loads, or when loading
 * fails and no download is needed. If a download is needed, readiness waits until the downloaded
 * kernel finishes installing. Receivers react to the broadcast, while late callers can poll
 * `isX5Init`.
 */
package com.zennotra.micshell.utils;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.dlhm.union.b_common.utils.LogUtil;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsDownloader;
import com.tencent.smtt.sdk.TbsListener;

public class X5Util {

    public static final String X5_INIT_ACTION = "x5_init";
    private static boolean sX5InitFlag;

    public static void loadX5(Context context) {
        //x5内核初始化接口
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {

            @Override
            public void onViewInitFinished(boolean isX5Loaded) {
                // x5內核初始化完成的回调，为true表示x5内核加载成功，否则表示x5内核加载失败
                LogUtil.e("onViewInitFinished: " + isX5Loaded);
                if (isX5Loaded) {
                    x5InitFinish(context);
                } else {
                    // When the kernel failed to load and a download is needed, readiness is
                    // delayed until `onInstallFinish`.
                    if (TbsDownloader.needDownload(context, TbsDownloader.DOWNLOAD_OVERSEA_TBS)) {
                        TbsDownloader.startDownload(context);
                    } else {
                        x5InitFinish(context);
                    }
                }
            }

            @Override
            public void onCoreInitFinished() {
            }
        };
        // x5内核异步预加载
        QbSdk.setDownloadWithoutWifi(true);
        QbSdk.initX5Environment(context.getApplicationContext(), cb);

        QbSdk.setTbsListener(new TbsListener() {
            @Override
            public void onDownloadFinish(int resultCode) {
            }

            @Override
            public void onInstallFinish(int resultCode) {
                LogUtil.e("内核下载安装成功: " + resultCode);
                // This runs whatever `resultCode` is reported.
                x5InitFinish(context);
            }

            @Override
            public void onDownloadProgress(int progress) {
            }
        });
    }

    /**
     * The flag is set before the broadcast, so a receiver that checks `isX5Init` sees true. It is
     * never reset.
     */
    private static void x5InitFinish(Context context) {
        sX5InitFlag = true;
        Intent intent = new Intent();
        intent.setAction(X5_INIT_ACTION);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static boolean isX5Init() {
        return sX5InitFlag;
    }
}
