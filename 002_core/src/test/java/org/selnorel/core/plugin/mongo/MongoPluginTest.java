/*
 * Starts an in-memory MongoDB server on a free port and points MongoPlugin at it through the
 * plugins.mongo settings. It then checks a round trip of one document and the database name.
 */
package org.selnorel.core.plugin.mongo;

import static org.junit.jupiter.api.Assertions.*;

import cn.hutool.setting.Setting;

import com.mongodb.client.MongoCollection;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import java.net.InetSocketAddress;

import org.bson.Document;
import org.junit.jupiter.api.Test;
import org.selnorel.core.lang.IServer;

class MongoPluginTest {

    @Test
    void storesAndFindsDocument() {
        MongoServer server = new MongoServer(new MemoryBackend());
        // Port 0 binds a free port, and the real one is read back on the next line.
        server.bind("127.0.0.1", 0);
        InetSocketAddress address = server.getLocalAddress();
        try {
            Setting setting = new Setting();
            setting.putByGroup("host", "plugins.mongo", "127.0.0.1");
            setting.putByGroup("port", "plugins.mongo", String.valueOf(address.getPort()));
            setting.putByGroup("name", "plugins.mongo", "game");
            // The setting is placed on the shared context before start, with host, port and name
            // in one group.
            IServer.me().getContext().setSetting(setting);
            MongoPlugin plugin = new MongoPlugin();
            assertTrue(plugin.start());
            MongoCollection<Document> roles = plugin.getMongoDatabase().getCollection("role");
            roles.insertOne(new Document("_id", 1).append("name", "Tom"));
            assertEquals("Tom", roles.find(new Document("_id", 1)).first().getString("name"));
            assertEquals("game", plugin.getMongoDatabase().getName());
            assertTrue(plugin.stop());
        } finally {
            // Shuts the server down even if an assertion fails.
            server.shutdownNow();
        }
    }
}
