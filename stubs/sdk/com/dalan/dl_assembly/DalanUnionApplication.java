// Stand-in for the union channel SDK's Application base class: a plain Application.
package com.dalan.dl_assembly;

import android.app.Application;

public class DalanUnionApplication extends Application {
}
