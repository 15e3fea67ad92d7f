/*
 * Serves a checksum list and csv files from a local HTTP server and checks what CsvPlugin does
 * with them. Only changed files are downloaded, downloads stay inside the plugin's directory, and
 * each csv loads into the class named after it. A changed file on disk is reloaded. A second test
 * checks that a csv with no matching class makes start fail.
 */
package org.selnorel.core.plugin.csv;

import static org.junit.jupiter.api.Assertions.*;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.text.csv.CsvData;
import cn.hutool.crypto.SecureUtil;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.selnorel.core.db.BaseCsv;

class CsvPluginTest {

    /**
     * TestItem lives in this package, which is how test_item.csv finds its class.
     */
    static final String PKG = "org.selnorel.core.plugin.csv";

    @Test
    void downloadsLoadsAndReloads(@TempDir File dir) throws Exception {
        FileUtil.writeUtf8String("kept", new File(dir, "readme.txt"));
        // The listed digest for readme.txt matches the local file, so it is skipped. The listed 0
        // for test_item.csv differs, so that file is fetched. The entry ../x.csv points outside
        // the directory.
        Map<String, String> served = Map.of(
                "/md5.setting", "readme.txt = " + SecureUtil.md5("kept") + "\ntest_item.csv = 0\n../x.csv = 0\n",
                "/test_item.csv", "id;name\n1;sword\n",
                "/x.csv", "id\n");
        List<String> requested = new CopyOnWriteArrayList<>();
        // Port 0 picks a free port, and any path not in served gets an empty body.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            requested.add(ex.getRequestURI().getPath());
            byte[] body = served.getOrDefault(ex.getRequestURI().getPath(), "").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        http.start();
        // Concurrent, as reloads may call back from another thread.
        Map<Class<?>, CsvData> got = new ConcurrentHashMap<>();
        String url = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        // The arguments are the base URL, the checksum file name, the local directory, the class
        // package, whether to watch for changes, and the load callback.
        CsvPlugin plugin = new CsvPlugin(url, "md5.setting", dir.getAbsolutePath() + File.separator, PKG, true, got::put);
        try {
            assertTrue(plugin.start());
        } finally {
            // The server stops right after start returns, so every download has to happen within
            // start.
            http.stop(0);
        }
        // Only the checksum file and the one changed csv are requested.
        assertEquals(List.of("/md5.setting", "/test_item.csv"), requested);
        assertFalse(new File(dir.getParentFile(), "x.csv").exists());
        // Row 0 is the header id;name, so row 1, column 1 is the name.
        assertEquals("sword", got.get(TestItem.class).getRow(1).get(1));

        // a non-csv file changing must not end the watch
        for (int i = 0; i < 50 && !"shield".equals(got.get(TestItem.class).getRow(1).get(1)); i++) {
            // Both files are rewritten each round, for up to 50 rounds of 100 ms, until the reload
            // shows shield.
            FileUtil.writeUtf8String("x", new File(dir, "notes.txt"));
            FileUtil.writeUtf8String("id;name\n1;shield\n", new File(dir, "test_item.csv"));
            Thread.sleep(100);
        }
        assertEquals("shield", got.get(TestItem.class).getRow(1).get(1));
        assertTrue(plugin.stop());
    }

    @Test
    void csvWithoutClassFailsStart(@TempDir File dir) {
        FileUtil.writeUtf8String("id\n1\n", new File(dir, "no_such_table.csv"));
        // There is no URL or checksum file, so the test relies on the local file alone.
        CsvPlugin plugin = new CsvPlugin(null, null, dir.getAbsolutePath() + File.separator, PKG, false, (c, d) -> { });
        assertFalse(plugin.start());
    }
}

/**
 * Empty, as the test reads rows through CsvData rather than through fields.
 */
class TestItem extends BaseCsv {
}
