/*
 * Application class that only defers to DalanUnionApplication's startup.
 */
package com.zennotra.micshell;

import com.dalan.dl_assembly.DalanUnionApplication;

public class MirApplication extends DalanUnionApplication {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
