/*
 * Checks how the shell maps web requests to packaged assets, using a temporary zip of assets built
 * per test. withAssets writes the zip and swaps it into the static testAssets, which both the
 * returned context and AssetsGameActivity read, so the latest call decides what every later lookup
 * sees. Tests pick an adapter through GameDifCreator, call an adapter's URL mapping directly, or
 * go through GameWebViewClient. They compare the asset path, body, MIME type or CORS headers that
 * result. One test also runs a loopback HTTPS server so that an adapter can fetch and rewrite a
 * remote page.
 */
package com.zennotra.micshell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.webkit.WebResourceResponse;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.zennotra.micshell.gamedif.GameDifCreator;
import com.zennotra.micshell.gamedif.IGameDifCompatible;
import com.zennotra.micshell.gamedif.imp.DefaultGame;
import com.zennotra.micshell.gamedif.imp.HlxxzGame;
import com.zennotra.micshell.gamedif.imp.JmxyGame;
import com.zennotra.micshell.gamedif.imp.JzxjzGame;
import com.zennotra.micshell.gamedif.imp.QgshjGame;
import com.zennotra.micshell.gamedif.imp.TjqyGame;
import com.zennotra.micshell.gamedif.imp.TxdGame;
import com.zennotra.micshell.gamedif.imp.YjxzGame;
import com.zennotra.micshell.webview.impl.GameWebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/** Game adapters and the local-resource interception, with assets of the test's own. */
@RunWith(RobolectricTestRunner.class)
public class LocalResourcesTest extends Harness {
    /**
     * Every withAssets call sets this, and each getAssets call reads it afresh, so an activity
     * built earlier still sees assets swapped in later.
     */
    static AssetManager testAssets;

    /** The game activity of a package whose assets are the test's. */
    public static class AssetsGameActivity extends GameActivity {
        @Override
        public AssetManager getAssets() {
            return testAssets;
        }
    }

    /** Asset files given as path, text, path, text, ... */
    private static Context withAssets(String... files) throws Exception {
        // Each path and text pair becomes a zip entry under assets/, the layout an APK uses, so
        // the AssetManager finds the names without that prefix. The argument count must be even,
        // or files[i + 1] throws on the last path. An empty text gives a zero-byte entry.
        File apk = File.createTempFile("assets", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            for (int i = 0; i < files.length; i += 2) {
                zip.putNextEntry(new ZipEntry("assets/" + files[i]));
                zip.write(files[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        // A fresh manager per call keeps assets of an earlier call out. The try block above has
        // already closed the zip before it is added here.
        testAssets = new AssetManager();
        testAssets.addAssetPath(apk.getPath());
        // The wrapper changes only getAssets; everything else, such as getApplicationInfo, comes
        // from the Robolectric application.
        return new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public AssetManager getAssets() {
                return testAssets;
            }
        };
    }

    /**
     * Reads the whole stream as UTF-8 and leaves it open.
     */
    private static String text(InputStream in) throws Exception {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void webViewServesTheAdaptersAssetsWithContentTypes() throws Exception {
        // Only jmxy_res/res/a.js and a content_type.json with a .js entry are packaged. The
        // request's path from res/ onward is expected to be found under jmxy_res, whatever the
        // host and leading folder.
        withAssets("jmxy_res/res/a.js", "var a;", "dalan_chameleon/content_type.json", "{\".js\":\"text/javascript\"}");
        // AssetsGameActivity makes the started game read the assets above, and the client taken
        // from the platform web view's shadow is the one that serves them.
        startGame(AssetsGameActivity.class);
        WebResourceResponse response = shadowOf(platformWebView()).getWebViewClient()
                .shouldInterceptRequest(platformWebView(), "http://cdn.test/g/res/a.js");
        // The type comes from content_type.json's .js entry; without that file the same extension
        // gives application/x-javascript, as the last test shows.
        assertEquals("text/javascript", response.getMimeType());
        assertEquals("var a;", text(response.getData()));
    }

    @Test
    public void creatorPicksByMarkersThenGameId() throws Exception {
        // An empty txd_oldVersion.json is put in the app's data directory, so every case below
        // runs with that file present.
        Files.write(new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir, "txd_oldVersion.json").toPath(), new byte[0]);
        // Each row holds a game id, the expected adapter class, then marker asset paths. For these
        // ids the rows form a precedence: txd_dapu wins over cn_shj_outweb, which wins over
        // jmxy_res, which wins over jzxxz/config.json. jzxxz/config.json alone gives HlxxzGame for
        // 121 and JzxjzGame for 133. With no markers, 133 gives TjqyGame, 178 gives YjxzGame and
        // 101 gives DefaultGame.
        Object[][] cases = {
                {"101", TxdGame.class, "txd_dapu/a", "cn_shj_outweb/a", "jmxy_res/a"},
                {"101", QgshjGame.class, "cn_shj_outweb/a", "jmxy_res/a"},
                {"121", JmxyGame.class, "jmxy_res/a", "jzxxz/config.json"},
                {"121", HlxxzGame.class, "jzxxz/config.json"},
                {"133", JzxjzGame.class, "jzxxz/config.json"},
                {"133", TjqyGame.class},
                {"178", YjxzGame.class},
                {"101", DefaultGame.class},
        };
        for (Object[] c : cases) {
            // Markers become path and content pairs with content {}. A row of five gives three
            // markers and six strings, and a row of two gives an empty array, so that context has
            // no assets.
            String[] files = new String[(c.length - 2) * 2];
            for (int i = 2; i < c.length; i++) {
                files[(i - 2) * 2] = (String) c[i];
                files[(i - 2) * 2 + 1] = "{}";
            }
            Context context = withAssets(files);
            // The id is set before every createGameDif call, since some rows share their markers
            // and differ only by it.
            meta("DL_GAME_ID", c[0]);
            assertEquals(c[1], GameDifCreator.createGameDif(context).getClass());
        }
    }

    @Test
    public void adaptersMapUrlsToAssets() throws Exception {
        // Only tjqy/main.js and tjqy/a.b.c exist here. The jmxy, qgshj and yjxz mappings below are
        // still expected to return paths, so those adapters map by URL shape alone, while tjqy
        // gives null for a file it lacks.
        Context context = withAssets("tjqy/main.js", "", "tjqy/a.b.c", "");
        IGameDifCompatible jmxy = new JmxyGame(context);
        // The URL part from res/ on is put under jmxy_res/; a URL with no res/ segment gives null.
        assertEquals("jmxy_res/res/x.png", jmxy.getLocalResourceResponse("", "http://h/g/res/x.png"));
        assertNull(jmxy.getLocalResourceResponse("", "http://h/g/index.html"));

        IGameDifCompatible qgshj = new QgshjGame(context);
        // A URL under cn_a/b maps to its last segment under cn_shj_outweb/, with any query
        // dropped, as d.png?v=1 shows; one under x/ gives null.
        assertEquals("cn_shj_outweb/c.js", qgshj.getLocalResourceResponse("", "https://h/cn_a/b/c.js"));
        assertEquals("cn_shj_outweb/d.png", qgshj.getLocalResourceResponse("", "https://h/cn_a/b/d.png?v=1"));
        assertNull(qgshj.getLocalResourceResponse("", "https://h/x/e.js"));

        IGameDifCompatible tjqy = new TjqyGame(context);
        // tjqy maps by file name alone: the folder x/ and the query ?v=2 are dropped and dots
        // inside a name are kept. other.png, which is not packaged, gives null, and a page URL
        // carrying canLoadLocal=0 turns local loading off.
        assertEquals("tjqy/main.js", tjqy.getLocalResourceResponse("http://h/i.html", "http://h/main.js?v=2"));
        assertEquals("tjqy/a.b.c", tjqy.getLocalResourceResponse("http://h/i.html", "http://h/x/a.b.c"));
        assertNull(tjqy.getLocalResourceResponse("http://h/i.html", "http://h/other.png"));
        assertNull(tjqy.getLocalResourceResponse("http://h/i.html?canLoadLocal=0", "http://h/main.js"));

        IGameDifCompatible yjxz = new YjxzGame(context);
        // The web-mobile/ prefix is swapped for yjxz/, a URL outside web-mobile gives null, and
        // canLoadLocal=0 on the page again turns mapping off.
        assertEquals("yjxz/assets/x.png", yjxz.getLocalResourceResponse("http://h/i.html", "http://h/web-mobile/assets/x.png"));
        assertNull(yjxz.getLocalResourceResponse("http://h/i.html", "http://h/other/x.png"));
        assertNull(yjxz.getLocalResourceResponse("http://h/i.html?canLoadLocal=0", "http://h/web-mobile/assets/x.png"));

        // The version file lists a.png at 5, m1_map.mpt at 2 and the still-encoded a%20b.png at 1,
        // and it is written before TxdGame is built.
        Files.write(new File(context.getApplicationInfo().dataDir, "txd_oldVersion.json").toPath(),
                "{\"a.png\":\"5\",\"m1_map.mpt\":\"2\",\"a%20b.png\":\"1\"}".getBytes(StandardCharsets.UTF_8));
        IGameDifCompatible txd = new TxdGame(context);
        // v=5 matches the listed version and gives the path without its query; v=6 does not match
        // and gives null.
        assertEquals("txd_dapu/img/a.png", txd.getLocalResourceResponse("", "https://h/txd_dapu/img/a.png?v=5"));
        assertNull(txd.getLocalResourceResponse("", "https://h/txd_dapu/img/a.png?v=6"));
        // x.jpg is not listed itself; a file under maps/m1/ is checked against the m1_map.mpt
        // entry, so v=2 passes.
        assertEquals("txd_dapu/maps/m1/x.jpg", txd.getLocalResourceResponse("", "https://h/txd_dapu/maps/m1/x.jpg?v=2"));
        // The lookup uses the encoded name a%20b.png, but the returned path is decoded to a b.png.
        assertEquals("txd_dapu/a b.png", txd.getLocalResourceResponse("", "https://h/txd_dapu/a%20b.png?v=1"));
        assertNull(txd.getLocalResourceResponse("", "https://h/index.html"));
    }

    @Test
    public void jzxjzServesAssetEntriesAndRewritesFetchedPages() throws Exception {
        // The JDK's keytool makes a throwaway PKCS12 key pair for CN=localhost, and waitFor blocks
        // until the keystore file is written, before it is loaded.
        File keys = new File(Files.createTempDirectory("tls").toFile(), "keys.p12");
        new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "local",
                "-keyalg", "RSA", "-dname", "CN=localhost", "-validity", "2", "-storetype", "PKCS12",
                "-keystore", keys.getPath(), "-storepass", "secret").inheritIO().start().waitFor();
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(new FileInputStream(keys), "secret".toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, "secret".toCharArray());
        // The same store feeds both key and trust managers, so the client side trusts the server's
        // own self-signed certificate.
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(store);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        // Port 0 lets the system pick a free loopback port, which getAddress reads back when the
        // page URL is built.
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", exchange -> {
            // Every path gets the same script: a JSON object assigned to cfg, then a comment line,
            // so a rewrite is expected to touch only the JSON inside.
            byte[] body = "cfg={\"api\":\"old\",\"n\":\"1\"}\n//old\n".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        HttpsURLConnection.setDefaultHostnameVerifier((host, session) -> true);
        String page = "https://127.0.0.1:" + server.getAddress().getPort() + "/cfg.js";

        // plain answers with bare JSON through the harness's serve, covering a fetched body that
        // is nothing but a JSON object.
        String plain = serve(200, "{\"api\":\"old\",\"n\":\"1\"}\n", new AtomicInteger()) + "/p.js";
        // config.json maps a URL either to an asset path that is served as is, or to a JSON object
        // whose keys overwrite the same keys in the fetched body. Keys are URLs without their
        // query.
        Context context = withAssets("jzxxz/config.json", "{\"https://h/a.js\":\"jzxxz/a.js\",\"" + page + "\":{\"api\":\"new\"},\""
                + plain + "\":{\"api\":\"new\"}}",
                "jzxxz/a.js", "local();");
        IGameDifCompatible jzxjz = new JzxjzGame(context);
        // The query v=3 is dropped before the lookup, and the asset answer carries
        // Access-Control-Allow-Origin *.
        GameWebViewClient.ResourceResponse asset = jzxjz.getLocalResResponse("http://h/i.html", "https://h/a.js?v=3");
        assertEquals("local();", text(asset.inputStream));
        assertEquals("*", asset.responseHeaders.get("Access-Control-Allow-Origin"));
        GameWebViewClient.ResourceResponse fetched = jzxjz.getLocalResResponse("http://h/i.html", page + "?v=1");
        // Only api changes, from old to new; n and the trailing //old line stay, so the JSON after
        // cfg= is edited in place.
        assertEquals("cfg={\"api\":\"new\",\"n\":\"1\"}\n//old\n", text(fetched.inputStream));
        assertEquals("POST, GET, OPTIONS, DELETE", fetched.responseHeaders.get("Access-Control-Allow-Methods"));
        assertEquals("{\"api\":\"new\",\"n\":\"1\"}\n", text(jzxjz.getLocalResResponse("http://h/i.html", plain).inputStream));
        // A URL missing from config.json gives null, as does any URL when the page carries
        // canLoadLocal=0.
        assertNull(jzxjz.getLocalResResponse("http://h/i.html", "https://h/missing.js"));
        assertNull(jzxjz.getLocalResResponse("http://h/i.html?canLoadLocal=0", "https://h/a.js"));
        server.stop(0);
        // With the server stopped the fetch fails, and the expected answer is null rather than an
        // exception.
        assertNull(jzxjz.getLocalResResponse("http://h/i.html", page));
    }

    @Test
    public void clientContentTypesWithAndWithoutContentTypeJson() throws Exception {
        withAssets("jmxy_res/res/a.js", "", "jmxy_res/res/a.png", "", "jmxy_res/res/a.json", "",
                "jmxy_res/res/a.ani", "", "jmxy_res/res/a.txt", "");
        // get() builds the activity without running onCreate, and iGameDifCompatible is set by
        // hand so the adapter is fixed to JmxyGame.
        activity = Robolectric.buildActivity(AssetsGameActivity.class).get();
        activity.iGameDifCompatible = new JmxyGame(activity);
        GameWebViewClient client = new GameWebViewClient(activity);
        // Without content_type.json the type follows the extension, and .ani falls to
        // application/octet-stream. .txt gives no response at all, and neither does b.js, which is
        // not packaged.
        String[][] expected = {{"a.js", "application/x-javascript"}, {"a.png", "image/png"},
                {"a.json", "text/plain"}, {"a.ani", "application/octet-stream"}, {"a.txt", null}, {"b.js", null}};
        for (String[] e : expected) {
            GameWebViewClient.ResourceResponse response = client.shouldInterceptRequest("", "http://h/res/" + e[0]);
            // The file name is the failure message, naming the row that broke.
            assertEquals(e[0], e[1], response == null ? null : response.contentType);
        }

        // This set replaces the first one for the same activity, whose getAssets reads testAssets;
        // a new client is built after the swap. With only .js listed, .png and a name without
        // extension are both expected as application/octet-stream, so the file's table stands in
        // place of the built-in one.
        withAssets("jmxy_res/res/a.png", "", "jmxy_res/res/a", "", "dalan_chameleon/content_type.json", "{\".js\":\"text/javascript\"}");
        client = new GameWebViewClient(activity);
        assertEquals("application/octet-stream", client.shouldInterceptRequest("", "http://h/res/a.png").contentType);
        assertEquals("application/octet-stream", client.shouldInterceptRequest("", "http://h/res/a").contentType);
    }
}
