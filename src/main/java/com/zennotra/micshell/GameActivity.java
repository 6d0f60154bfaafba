/*
 * Hosts the web game. It shows a loading background, starts the channel SDK and the view model,
 * and once the view model's init succeeds it logs in, builds the game URL and creates a web view,
 * either directly or later when the x5_init local broadcast arrives. The web view lives in
 * mWebView: createWebView reuses it, and reCreateWebView destroys it first. Each lifecycle
 * callback is forwarded to ChannelInterface. Finishing the activity ends the whole process.
 */
package com.zennotra.micshell;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalan.dl_assembly.ScreenUtils;
import com.dalan.union.dl_base.channelapi.ChannelInterface;
import com.dalan.union.dl_base.interfaces.IDispatcherCb;
import com.dalan.union.dl_common.network.interfaces.HttpCallback;
import com.dlhm.union.b_common.utils.LogUtil;
import com.zennotra.micshell.gamedif.GameDifCreator;
import com.zennotra.micshell.gamedif.IGameDifCompatible;
import com.zennotra.micshell.utils.AndroidBug5497Workaround;
import com.zennotra.micshell.utils.BuglyChannelUtil;
import com.zennotra.micshell.utils.HttpHelper;
import com.zennotra.micshell.utils.StringUtils;
import com.zennotra.micshell.utils.UiUtils;
import com.zennotra.micshell.utils.X5Util;
import com.zennotra.micshell.utils.XmlUtil;
import com.zennotra.micshell.vm.GameViewModel;
import com.zennotra.micshell.webview.IWebView;
import com.zennotra.micshell.webview.impl.SystemGameWebview;
import com.zennotra.micshell.webview.impl.X5GameWebview;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public class GameActivity extends Activity {
    /**
     * Null until createWebView runs, so resume, pause and destroy check it before use.
     */
    private IWebView mWebView;
    private ImageView mImgBg;
    private GameViewModel mGameViewModel;
    /**
     * Set in the init success callback before any web view is created. It holds the URL with
     * v_time and, when the notch flag is on, the cut-screen parameters.
     */
    private String mGameUrl;
    private View mLoadFailView;
    private RelativeLayout mRootView;
    private MyBroadcastReceiver broadcastReceiver;
    /**
     * Created in initData before the init callback can run appendCutScreenParams, which relies on
     * it.
     */
    public IGameDifCompatible iGameDifCompatible;


    /**
     * initView must run before initData, because the callbacks started in initData use the views
     * found there.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        fullScreen();
        // The layout is resolved by name through getIdentifier rather than through R; an unknown
        // name gives 0.
        setContentView(findIdByName("mic_dlhm_activity_main", "layout"));
        mGameViewModel = new GameViewModel(this);
        initView();
        initData();
    }

    private void initData() {
        initBuglySdk();
        iGameDifCompatible = GameDifCreator.createGameDif(this);
        // Registered before mGameViewModel.initSdk, whose success path can lead to the x5_init
        // broadcast that creates the web view.
        registerReceiver();
        initSdk();

        mGameViewModel.initSdk(new GameViewModel.ICallBack() {
            @Override
            public void onSuccess(String gameUrl) {
                // Login starts first. The URL then gets a fresh v_time, and after that the
                // optional cut-screen parameters.
                mGameViewModel.login();
                gameUrl = urlAppendTime(gameUrl);
                mGameUrl = appendCutScreenParams(gameUrl);
                // With X5 on, loadX5's x5_init broadcast creates the web view; else it is created now.
                HttpHelper.requestUseX5Mobile(GameActivity.this, new HttpCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject content) {
                        X5Util.loadX5(GameActivity.this);
                    }

                    @Override
                    public void onFail(int code, String message) {
                        // Creates the web view right away; it is a system web view unless
                        // X5Util.isX5Init() already reports true.
                        createWebView();
                    }
                });
            }

            @Override
            public void onFail(String message) {
            }
        });
    }

    /**
     * 在原地址后追加时间戳参数 v_time
     */
    private String urlAppendTime(String gameUrl) {
        return gameUrl + (gameUrl.contains("?") ? "&" : "?") + "v_time=" + System.currentTimeMillis();
    }

    private void initView() {
        AndroidBug5497Workaround.assistActivity(this);
        mImgBg = findViewByName("mir_img_bg");
        mRootView = findViewByName("mir_rl_root_view");
        mLoadFailView = findViewByName("dlhm_webview_load_fail");
        // try-with-resources closes the asset stream. A read failure is only printed, leaving the
        // visible background without an image.
        try (InputStream is = getAssets().open("dalan_chameleon/chameleon_login_bg_0.png")) {
            Drawable d = Drawable.createFromStream(is, null);
            mImgBg.setImageDrawable(d);
        } catch (IOException e) {
            e.printStackTrace();
        }
        showLoadingBg();

        // Tapping the failure view reloads the current web view if one exists and always hides the
        // failure view.
        mLoadFailView.setOnClickListener(v -> {
            if (mWebView != null) {
                mWebView.reload();
            }
            mLoadFailView.setVisibility(View.GONE);
        });
    }

    public void showLoadingBg() {
        mImgBg.setVisibility(View.VISIBLE);
    }

    public void hideLoadingBg() {
        mImgBg.setVisibility(View.GONE);
    }

    /**
     * Crash reporting starts only when the crash_report_id value is non-empty. Channel, brand and
     * model, and app version are set on the strategy before init.
     */
    private void initBuglySdk() {
        String crashReportId = XmlUtil.getStringValue(this, "crash_report_id");
        LogUtil.d("crashReportId==>" + crashReportId);
        if (!TextUtils.isEmpty(crashReportId)) {
            CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(getApplicationContext());
            strategy.setAppChannel(BuglyChannelUtil.getBuglyChannel(this));
            strategy.setDeviceModel(Build.BRAND + " " + Build.MODEL);
            strategy.setAppVersion(BuglyChannelUtil.getBuglyAppVersion(getApplicationContext()));
            CrashReport.initCrashReport(getApplicationContext(), crashReportId, true, strategy);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Full screen is applied again each time the window regains focus, on KitKat and later
        // only.
        if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            fullScreen();
        }
    }

    private void fullScreen() {
        adapterCutFullScreen();
    }

    private void adapterCutFullScreen() {
        // IS_ADAPTER_FULL_SCREEN chooses between the notch-aware mode and plain full screen. The
        // same flag decides whether appendCutScreenParams changes the URL.
        if (needFullScreenNotch()) {
            ScreenUtils.adapterCutFullScreen(this);
        } else {
            ScreenUtils.fullScreen(getWindow());
        }
    }

    private boolean needFullScreenNotch() {
        return XmlUtil.getBooleanValue(this, "IS_ADAPTER_FULL_SCREEN");
    }


    private int findIdByName(String name, String type) {
        return getResources().getIdentifier(name, type, getPackageName());
    }


    /**
     * The generic return lets callers assign to any View subtype without a cast; a mismatched type
     * fails with ClassCastException at the assignment.
     */
    private <T extends View> T findViewByName(String name) {
        return super.findViewById(findIdByName(name, "id"));
    }


    private class MyBroadcastReceiver extends BroadcastReceiver {
        public MyBroadcastReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            LogUtil.d("onReceive==>" + action);
            // page_finish does nothing. logout_action falls through to default, which only breaks.
            switch (action) {
                case "page_finish":

                    break;
                case "x5_init":
                    // Builds the web view on first arrival; if one already exists, this only loads
                    // the game URL again.
                    createWebView();
                    break;
                case "logout_action":
                    reLogin();
                default:
                    break;
            }

        }
    }

    private void registerReceiver() {
        broadcastReceiver = new MyBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("x5_init");
        filter.addAction("logout_action");
        filter.addAction("page_finish");
        // A local broadcast registration, so only broadcasts sent in this app reach it; onDestroy
        // unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, filter);
    }

    private void initSdk() {
        ChannelInterface.onCreate(this);
    }

    /**
     * The first call picks an X5 or system web view from X5Util.isX5Init(), adds it to the root
     * layout and loads the URL. Later calls skip creation and only reload the URL into the
     * existing view.
     */
    private void createWebView() {
        if (mWebView != null) {
            startGameUrl();
            return;
        }

        mWebView = X5Util.isX5Init() ? new X5GameWebview(this, mLoadFailView) : new SystemGameWebview(this, mLoadFailView);

        mRootView.addView(mWebView.getWView());
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        startGameUrl();
    }

    private void startGameUrl() {
        mWebView.getWView().setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mWebView.getWView().setVisibility(View.VISIBLE);
        mWebView.getWView().setBackgroundColor(Color.TRANSPARENT);
        // Needs mGameUrl, which the init callback sets before any path reaches here; the URL
        // passes through StringUtils.transferGameUrl first.
        mWebView.requestUrl(StringUtils.transferGameUrl(mGameUrl));
    }

    /**
     * Clears the cache, detaches the view and destroys it, then nulls the field so that
     * createWebView builds a new view instead of reusing the old one.
     */
    public void reCreateWebView() {
        if (mWebView != null) {
            mWebView.clearCache();
            mRootView.removeView(mWebView.getWView());
            mWebView.onDestroy();
            mWebView = null;
        }
        createWebView();
    }

    /**
     * Triggered by logout_action. It shows the loading background again, logs in anew and reloads
     * the page, so mWebView must already exist.
     */
    public void reLogin() {
        LogUtil.d("H5GameActivity reLogin");
        showLoadingBg();
        mGameViewModel.login();
        mWebView.reload();
    }


    @Override
    public void finish() {
        // System.exit after finish ends the whole process, not just this activity.
        super.finish();
        System.exit(0);
    }

    @Override
    protected void onRestart() {
        LogUtil.d("onRestart");
        super.onRestart();
        ChannelInterface.onRestart(this);
    }

    @Override
    protected void onStart() {
        LogUtil.d("onStart");
        super.onStart();
        ChannelInterface.onStart(this);
    }

    @Override
    protected void onResume() {
        LogUtil.d("mH5GameWebview onResume");
        super.onResume();
        ChannelInterface.onResume(this);
        // Besides the web view's own resume, the page's kgFocus JavaScript function is called;
        // onPause mirrors this with kgBlur.
        if (mWebView != null) {
            mWebView.onResume();
            mWebView.requestUrl("javascript:kgFocus()");
        }
    }

    @Override
    protected void onPause() {
        LogUtil.d("mH5GameWebview onPause");
        super.onPause();
        ChannelInterface.onPause(this);
        if (mWebView != null) {
            mWebView.onPause();
            mWebView.requestUrl("javascript:kgBlur()");
        }
    }


    @Override
    protected void onStop() {
        LogUtil.d("onStop");
        super.onStop();
        ChannelInterface.onStop(this);
    }

    @Override
    protected void onDestroy() {
        LogUtil.d(" onDestroy");
        // Hides the progress dialog, unregisters the receiver, and destroys the channel and the
        // web view before exiting the process.
        UiUtils.hideProgressDialog();
        super.onDestroy();
        if (broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(this.broadcastReceiver);
        }
        ChannelInterface.onDestroy(this);
        if (mWebView != null) {
            mWebView.onDestroy();
        }
        System.exit(0);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        LogUtil.d("onNewIntent");
        super.onNewIntent(intent);
        ChannelInterface.onNewIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.d("onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        ChannelInterface.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The channel decides the exit flow. Per the log messages, 26 means it showed no exit UI,
        // so our own dialog appears; 25 means it did show one. Any other code does nothing.
        ChannelInterface.exit(this, new IDispatcherCb() {
            @Override
            public void onFinished(int what, JSONObject data) {
                switch (what) {
                    case 26:
                        LogUtil.d("channel has not exit ui");
                        //渠道没有弹出提示框时，显示退出游戏提示框
                        showExitDialog();
                        break;
                    case 25:
                        LogUtil.d("channel has exit ui");
                        //渠道弹出框，游戏有些不需要弹出提示框。
                        // 如果渠道弹框时有回调值才可退出游戏
                         int backResult  = data.optInt("content", 33);
                        // A missing content key yields the default 33, so {"content":1} finishes
                        // the game while {} keeps it running.
                        if (backResult != 33) {
                            finish();
                        }
                        break;
                }
            }
        });
    }

    /**
     * 退出游戏弹出提示框
     */
    private void showExitDialog() {
        // Continue only dismisses the dialog; exit dismisses it and calls finish, which ends the
        // process.
        AlertDialog alertDialog = new AlertDialog.Builder(GameActivity.this).setPositiveButton("继续游戏", (dialog, which) -> {
                    dialog.dismiss();
                }
        ).setNegativeButton("退出游戏", (dialog, which) -> {
            dialog.dismiss();
            finish();
        }).setMessage("确定要退出游戏吗?").create();
        alertDialog.show();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ChannelInterface.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Returns the URL unchanged unless the notch flag is on; otherwise iGameDifCompatible rewrites
     * it.
     */
    private String appendCutScreenParams(String url) {
        if (!needFullScreenNotch()) {
            return url;
        }

        return iGameDifCompatible.transferGameUrl(this, url);
    }


    /**
     * Gives code holding this activity access to the view model that was created in onCreate.
     */
    public GameViewModel getGameViewModel() {
        return mGameViewModel;
    }
}
