/*
 * Runs three shell utilities against local servers made by the harness's serve: the game URL
 * request with its fallback domain, the channel query added to a game URL, and a file download.
 * Results are compared as short strings, such as a failure's code and message or the list of
 * download events, so one assertion checks both the path taken and the answer.
 */
package com.zennotra.micshell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalan.union.dl_common.common.SwitchDomainManager;
import com.dalan.union.dl_common.network.interfaces.HttpCallback;
import com.zennotra.micshell.utils.DownloadUtil;
import com.zennotra.micshell.utils.HttpHelper;
import com.zennotra.micshell.utils.StringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest extends Harness {

    /** Asks for the game URL with only the given fallback domain behind a failing API host. */
    private String requestGameUrl(String domain) {
        System.setProperty("dl.domains", domain);
        SwitchDomainManager.getInstance().init(activity);
        List<String> result = new ArrayList<>();
        HttpHelper.requestGameUrl(activity, new HttpCallback<String>() {
            @Override
            public void onSuccess(String url) {
                result.add("url " + url);
            }

            @Override
            public void onFail(int code, String message) {
                result.add(code + " " + message);
            }
        });
        // The helper waits until some callback has answered, then returns only the first answer.
        waitFor(() -> !result.isEmpty());
        // Whether the request failed or not, the latest dialog is expected to be closed once the
        // answer is in.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        return result.get(0);
    }

    @Test
    public void gameUrlRequestRules() throws Exception {
        startGame();
        AtomicInteger hits = new AtomicInteger();
        // Removing the harness's getGameUrl handler makes the main API host fail, so each request
        // falls back to the given domain. The finally block puts the handler back for other tests.
        SERVER.http.removeContext("/v1/getGameUrl");
        try {
            String failing = serve(500, "", hits);
            // Both 500 answers come back as code -1 with message HTTP 500, and hits reaching 2
            // shows the fallback was asked exactly once per call.
            assertEquals("-1 HTTP 500", requestGameUrl(failing));
            assertEquals("-1 HTTP 500", requestGameUrl(failing));
            assertEquals(2, hits.get());
            // A 200 answer whose ret is 1 still ends as a -1 failure; hits is shared with this
            // server as well.
            assertEquals("-1 数据异常", requestGameUrl(serve(200, "{\"ret\":1}", hits)));
            // The index stood after the one domain, so this request starts the list again.
            String refusing = serve(200, "{\"ret\":0,\"msg\":\"boom\"}", hits);
            assertEquals("-1 HTTP 404", requestGameUrl(refusing));
            // The next call reaches the server, and ret 0 with a msg hands that msg back as the
            // failure message.
            assertEquals("-1 boom", requestGameUrl(refusing));
        } finally {
            SERVER.http.createContext("/v1/getGameUrl", SERVER.gameUrl);
        }
    }

    @Test
    public void channelParamsDropReservedCharactersFromTheGameName() {
        startGame();
        // The characters + / ? % # & = and the space are all dropped, leaving ABCDEFGHI. The
        // channel fields follow the existing x=1, joined with &.
        RuntimeEnvironment.getApplication().getApplicationInfo().nonLocalizedLabel = "A+B/C?D%E#F&G=H I";
        assertEquals("http://h/g?x=1&game_id=101&channel_id=1&game_name=ABCDEFGHI&game_ver=8.6.2&game_channel_id=1001",
                StringUtils.transferGameUrl("http://h/g?x=1"));
    }

    private static List<String> download(String url, File file) throws Exception {
        List<String> events = new ArrayList<>();
        // Success and failure both count the latch down, so the 20-second wait ends on either, and
        // the list is read only after that.
        CountDownLatch done = new CountDownLatch(1);
        DownloadUtil.download(url, file, new DownloadUtil.OnDownloadCallback() {
            public void onStart() {
                events.add("start");
            }

            public void onProgress(int progress) {
                events.add(progress + "%");
            }

            public void onSuccess(File f) {
                events.add("done");
                done.countDown();
            }

            public void onFail(File f, String errorMsg) {
                events.add("fail " + errorMsg);
                done.countDown();
            }
        });
        assertTrue(done.await(20, TimeUnit.SECONDS));
        return events;
    }

    @Test
    public void downloadWritesTheWholeFileOrNone() throws Exception {
        File dir = Files.createTempDirectory("dl").toFile();
        File file = new File(dir, "version.json");
        // For this small body the expected events are start, a single 100% and done.
        assertEquals("[start, 100%, done]", download(serve(200, "{\"a.png\":\"1\"}", new AtomicInteger()), file).toString());
        assertEquals("{\"a.png\":\"1\"}", new String(Files.readAllBytes(file.toPath())));
        File missing = new File(dir, "missing.json");
        // A 404 fails with the IOException text, and the target file is left absent.
        assertEquals("[start, fail java.io.IOException: HTTP 404]", download(serve(404, "", new AtomicInteger()), missing).toString());
        assertFalse(missing.exists());
        // A single entry left in the folder shows the failed download left no partial or temporary
        // file behind.
        assertEquals(1, dir.list().length);
    }
}
