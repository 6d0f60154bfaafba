// Stand-in for the union channel SDK's result callback.
package com.dalan.union.dl_base.interfaces;

import org.json.JSONObject;

public interface IDispatcherCb {
    void onFinished(int ret, JSONObject content);
}
