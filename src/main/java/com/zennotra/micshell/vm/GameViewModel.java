/*
 * Drives the game screen's startup and its channel login. initSdk starts the channel SDK, then
 * asks the server for the game URL and passes it to the init callback. Any failure on that path
 * ends in a blocking dialog that closes the activity. login runs the channel login, keeps the
 * result in mLoginResultInfo and forwards it to whichever login callback is registered at that
 * moment, so a result that arrives before anyone listens is held until it is read. Callbacks are
 * plain fields, so each new registration replaces the one before it.
 */
package com.zennotra.micshell.vm;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.dalan.union.dl_base.adapter.ActionListenerAdapter;
import com.dalan.union.dl_base.channelapi.ChannelInterface;
import com.dalan.union.dl_base.interfaces.IDispatcherCb;
import com.dalan.union.dl_common.common.SwitchDomainManager;
import com.dalan.union.dl_common.network.interfaces.HttpCallback;
import com.dlhm.union.b_common.utils.LogUtil;
import com.zennotra.micshell.GameActivity;
import com.zennotra.micshell.utils.HttpHelper;
import com.zennotra.micshell.utils.ThreadUtil;

import org.json.JSONObject;

public class GameViewModel {
    private GameActivity mActivity;

    private ICallBack mInitCallback;
    private ICallBack mLoginCallback;

    /**
     * True from the start of a channel login until its result arrives; it keeps login from
     * overlapping itself.
     */
    private boolean mLoginIng;

    //登录结果信息
    private String mLoginResultInfo;

    public GameViewModel(GameActivity activity) {
        mActivity = activity;
    }

    //初始化渠道的SDK
    public void initSdk(ICallBack initCallback) {
        mInitCallback = initCallback;
        ChannelInterface.init(mActivity, true, new IDispatcherCb() {
            @Override
            public void onFinished(int ret, JSONObject content) {
                //配置域名初始化
                SwitchDomainManager.getInstance().init(mActivity);
                LogUtil.d("init：" + ret);
                // 初始化成功后请求游戏url，否则提示初始化失败
                if (ret == 0) {
                    LogUtil.d("初始化成功");
                    // Only ret 0 counts as success. The game URL request is chained here so it
                    // never starts before the channel SDK is ready.
                    requestGameUrl();
                } else {
                    LogUtil.d("初始化失败");
                    initFail("");
                }
            }
        });
    }

    //请求服务器获取游戏的url
    private void requestGameUrl() {
        HttpHelper.requestGameUrl(mActivity, new HttpCallback<String>() {
            @Override
            public void onSuccess(String data) {
                // Only success reaches mInitCallback; its onFail is never called, because failures
                // go to initFail instead.
                mInitCallback.onSuccess(data);
            }

            @Override
            public void onFail(int code, String message) {
                initFail(message);
            }
        });
    }

    /**
     * message appears only in the toast, and the dialog text is fixed. The dialog cannot be
     * cancelled and its only button finishes the activity, so a failed init always ends the game
     * screen.
     */
    private void initFail(String message) {
        Toast.makeText(mActivity, "初始化失败：" + message, Toast.LENGTH_SHORT).show();
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle("提示");
        builder.setMessage("初始化失败");
        builder.setCancelable(false);
        builder.setPositiveButton("退出游戏", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                mActivity.finish();
            }
        });
        builder.create().show();
    }

    //登录游戏
    public void login() {
        //过滤登录
        if (mLoginIng) {
            LogUtil.d("mLoginIng 不需要重复调用登录");
            return;
        }
        // Set before the channel call so that a second login() made while the request is pending
        // returns early.
        mLoginIng = true;

        ChannelInterface.login(mActivity, (ret, content) -> {
            if (ret != 0) {
                LogUtil.d("登录失败");
                // The flag is cleared before the retry is scheduled; otherwise the delayed login()
                // would hit the guard and stop.
                mLoginIng = false;
                if (mLoginCallback != null) {
                    mLoginCallback.onFail("登录失败");
                }
                // Failed logins retry without limit. Each failure reports to the callback and then
                // posts another login() through ThreadUtil with a delay of 1000.
                ThreadUtil.runOnUiThread(() -> {
                    login();
                }, 1000);
                return;
            } else {
                LogUtil.d("登录成功：" + content.toString());
                // The result is stored as well as forwarded, because the web page may ask for the
                // login after it has completed, and H5GameJsInterface.loginSdk reads it then.
                mLoginResultInfo = content.toString();
                mLoginIng = false;
                if (mLoginCallback != null) {
                    mLoginCallback.onSuccess(content.toString());
                }
            }
        }, new ActionListenerAdapter() {
            @Override
            public void onAccountLogout() {
                //帐号从SDK控件上登出
                mLoginResultInfo = null;
                mActivity.reLogin();
            }
        });
    }


    public void registerLoginCallback(ICallBack loginCallback) {
        mLoginCallback = loginCallback;
    }

    public String getLoginResultInfo() {
        return mLoginResultInfo;
    }

    /**
     * Also drops the login callback, so later login results are stored but not delivered until a
     * new callback is registered.
     */
    public void clearLoginResultInfo() {
        mLoginCallback = null;
        mLoginResultInfo = null;
    }

    public interface ICallBack {
        void onSuccess(String info);

        void onFail(String message);
    }

}
