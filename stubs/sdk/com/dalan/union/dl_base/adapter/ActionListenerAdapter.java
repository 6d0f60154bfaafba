// Stand-in for the union channel SDK's account listener: told when the account logs out in the SDK.
package com.dalan.union.dl_base.adapter;

public class ActionListenerAdapter {
    public void onAccountLogout() {
    }
}
