/*
 * Checks the server lifecycle against a recorded call list, along with two rules of Plugins: one
 * plugin per class, and a start that fails. The expected order is configContext, plugin start,
 * afterServerStart, then beforeServerStop and plugin stop.
 */
package org.selnorel.core.lang;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.selnorel.core.enums.ServerStatusEnum;

class IServerTest {

    /**
     * Static because the plugins record into it; lifecycle asserts its exact contents.
     */
    static final List<String> calls = new ArrayList<>();

    static class RecordingPlugin extends AbstractPlugin {
        @Override
        public boolean start() {
            calls.add("start");
            return true;
        }

        @Override
        public boolean stop() {
            calls.add("stop");
            return true;
        }
    }

    static class FailingPlugin extends AbstractPlugin {
        @Override
        public boolean start() {
            return false;
        }

        @Override
        public boolean stop() {
            return true;
        }
    }

    @Test
    void lifecycle() {
        IServer server = IServer.me();
        // Starting before any config is set throws.
        assertThrows(RuntimeException.class, server::start);

        server.setConfig(new IConfig() {
            public void configContext(IContext context) {
                calls.add("context");
            }

            public void configPlugin(Plugins plugins) {
                plugins.add(new RecordingPlugin());
            }

            public void afterServerStart() {
                calls.add("after");
            }

            public void beforeServerStop() {
                calls.add("before");
            }
        });
        assertEquals(ServerStatusEnum.RUNNING, server.start());
        // A second start while the server is running throws too.
        assertThrows(RuntimeException.class, server::start);
        assertEquals(ServerStatusEnum.STOP, server.stop());
        assertEquals(List.of("context", "start", "after", "before", "stop"), calls);
    }

    @Test
    void pluginRules() {
        Plugins plugins = new Plugins();
        plugins.add(new FailingPlugin());
        // A second plugin of the same class is rejected.
        assertThrows(IllegalArgumentException.class, () -> plugins.add(new FailingPlugin()));
        // A plugin whose start returns false makes Plugins.start throw.
        assertThrows(RuntimeException.class, plugins::start);
    }
}
