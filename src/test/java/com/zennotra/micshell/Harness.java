/*
 * Base class for the activity tests. A static initializer builds one GameServer for the whole JVM
 * and publishes its URL in the dl.zeus.host property before any test runs. Before every test,
 * clearState resets the static fields and ChannelInterface settings that tests change, so test
 * order does not matter. Tests start the activity with startGame, which blocks until the web view
 * has loaded something, and then inspect it through webView, platformWebView, loadedUrl and js.
 */
package com.zennotra.micshell;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dalan.union.dl_base.channelapi.ChannelInterface;
import com.sun.net.httpserver.HttpServer;
import com.zennotra.micshell.webview.IWebView;
import com.zennotra.micshell.webview.impl.H5GameJsInterface;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import gameserver.GameServer;

/** Starts the game-server stand-in once, points the SDK stand-in at it, and clears static state. */
public abstract class Harness {
    /**
     * Shared by every subclass and test in the JVM; tests change its x5 flag and its handlers, and
     * those changes must be undone.
     */
    protected static final GameServer SERVER;

    static {
        try {
            SERVER = new GameServer();
        } catch (java.io.IOException e) {
            // If the server cannot start, class initialisation fails, and so does every test that
            // extends this class.
            throw new ExceptionInInitializerError(e);
        }
        // Set once in the static block, so every activity built in any test sees SERVER's address
        // under this property.
        System.setProperty("dl.zeus.host", SERVER.url());
    }

    protected ActivityController<? extends GameActivity> controller;
    protected GameActivity activity;

    @Before
    public void clearState() throws Exception {
        // Nulling these fields by reflection puts each back to its state in a fresh process. The
        // metaData field is also cleared by meta after each change.
        setStatic("com.zennotra.micshell.utils.XmlUtil", "metaData", null);
        setStatic("com.zennotra.micshell.utils.X5Util", "sX5InitFlag", false);
        setStatic("com.zennotra.micshell.utils.UiUtils", "sProgressDialog", null);
        // The failover test leaves this index past the first domain.
        setStatic("com.zennotra.micshell.utils.HttpHelper", "domainIndex", 0);
        // Activities of earlier tests are never destroyed: their receivers go with the old instance.
        setStatic("android.support.v4.content.LocalBroadcastManager", "mInstance", null);
        // This is set only by the failover test; clearing it stops later tests from trying its
        // dead servers.
        System.clearProperty("dl.domains");
        // These are the default SDK answers: not paid, ad not watched, login succeeds, logout code
        // 22, and exit answer 26 with an empty object. Individual tests override them.
        ChannelInterface.setPaid(false);
        ChannelInterface.setAdWatched(false);
        ChannelInterface.setLoginFails(false);
        ChannelInterface.setLogoutCode(22);
        ChannelInterface.setExitAnswer(26, new org.json.JSONObject());
        // Boolean.getBoolean is true only for the text true, so the whole suite can run against X5
        // via a system property. Otherwise, a change from the X5 test would carry over.
        SERVER.x5 = Boolean.getBoolean("gameserver.x5");
    }

    /** Sets (or, with null, removes) an app meta-data value as the packager would. */
    protected static void meta(String key, Object value) throws Exception {
        // This edits the meta-data bundle that Robolectric holds for the app's package in place,
        // so later reads see the change.
        Bundle metaData = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.zennotra.micshell").applicationInfo.metaData;
        if (value instanceof Boolean) {
            metaData.putBoolean(key, (Boolean) value);
        } else if (value == null) {
            metaData.remove(key);
        } else {
            // Any value other than a Boolean, a String or null throws ClassCastException here.
            metaData.putString(key, (String) value);
        }
        setStatic("com.zennotra.micshell.utils.XmlUtil", "metaData", null);
    }

    /** A server of the test's own on 127.0.0.1 that answers every request alike and counts them. */
    protected static String serve(int code, String body, AtomicInteger hits) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Counted before the response is sent, so a request counts even if writing the reply
            // fails.
            hits.incrementAndGet();
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(code, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Runs code, and what it posts to the main looper, that ends in System.exit, with the exit refused. */
    protected static void noExit(Runnable code) {
        // Every permission is allowed except exit, so the code runs normally until it tries to
        // stop the JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // This throws out of System.exit and unwinds through code.run or through the idle
                // below, whichever reached it.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            code.run();
            // Finishing paths are often posted rather than run directly, so the looper is drained
            // while the exit is still refused.
            shadowOf(Looper.getMainLooper()).idle();
        } catch (SecurityException expected) {
            // the exit that finish() asks for
        } finally {
            // Removed in every case; otherwise every later test would run with exits blocked.
            System.setSecurityManager(null);
        }
    }

    /** The object that the page sees as UnionSdk. */
    protected H5GameJsInterface js() {
        // The object the bridge registered under that name on the platform web view, which for X5
        // is the inner view.
        return (H5GameJsInterface) shadowOf(platformWebView()).getJavascriptInterface("UnionSdk");
    }

    /** Starts the app as the host does and waits until the web view has loaded the game URL. */
    protected GameActivity startGame() {
        return startGame(GameActivity.class);
    }

    protected GameActivity startGame(Class<? extends GameActivity> type) {
        // setup runs the activity through creation up to resumed and visible, so the request for
        // the game URL is already under way.
        controller = Robolectric.buildActivity(type).setup();
        activity = controller.get();
        // webView is checked first because loadedUrl fails when there is no web view yet; the
        // order of the two conditions matters.
        waitFor(() -> webView() != null && loadedUrl() != null);
        return activity;
    }

    protected IWebView webView() {
        ViewGroup root = activity.findViewById(R.id.mir_rl_root_view);
        // Only direct children of the root layout are searched; the first IWebView found is
        // returned. Null means none has been created yet, or none was ever created, as after a
        // failed initialisation.
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof IWebView) {
                return (IWebView) root.getChildAt(i);
            }
        }
        return null;
    }

    /** The platform web view that draws the page: the web view itself, or the one inside X5's. */
    protected WebView platformWebView() {
        Object view = webView();
        // A platform WebView is returned as is; an X5 view is unwrapped to the platform view that
        // getView returns.
        return view instanceof WebView ? (WebView) view : (WebView) ((com.tencent.smtt.sdk.WebView) view).getView();
    }

    protected String loadedUrl() {
        // Reload calls do not change this, so it shows the last URL or javascript: call loaded.
        return shadowOf(platformWebView()).getLastLoadedUrl();
    }

    protected static void waitFor(BooleanSupplier condition) {
        // The condition is tested before each round. It gives up on the 2002nd failed check, after
        // 2001 rounds of idling the looper and sleeping 10 ms, so about 20 seconds plus idle time.
        for (int i = 0; !condition.getAsBoolean(); i++) {
            if (i > 2000) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure rather than being ignored.
                throw new AssertionError(e);
            }
        }
    }

    protected static void setStatic(String className, String name, Object value) throws Exception {
        // The class is looked up by name, so private statics of app classes and of the support
        // library can be reset without access to them; the field must be static, since the target
        // passed is null.
        Field field = Class.forName(className).getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
