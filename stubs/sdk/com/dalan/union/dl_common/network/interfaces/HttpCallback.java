// Stand-in for the union channel SDK's HTTP callback.
package com.dalan.union.dl_common.network.interfaces;

public interface HttpCallback<T> {
    void onSuccess(T data);

    void onFail(int code, String message);
}
