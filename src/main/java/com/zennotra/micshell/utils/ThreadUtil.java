/*
 * Runs tasks on the main thread through one Handler on the main looper.
 */
package com.zennotra.micshell.utils;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtil {

    //作用与主线程的Handler
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 在主线程执行任务
     */
    public static void runOnUiThread(Runnable runnable) {
        runOnUiThread(runnable, 0);
    }

    /**
     *
     * @param runnable 任务
     * @param delayMillis 延迟执行的时间
     */
    public static void runOnUiThread(Runnable runnable, long delayMillis){
        // When the caller is already on the main thread and there is no delay, the task runs
        // before this call returns. Otherwise it is queued and runs later.
        if(Looper.getMainLooper() == Looper.myLooper() && delayMillis == 0){
            //当前运行在主线程中，且无延时时，直接执行
            runnable.run();
        }else{
            //运行在子线程中，或者有延时时，则加入主线程的消息队列，等待执行
            handler.postDelayed(runnable, delayMillis);
        }
    }
}
