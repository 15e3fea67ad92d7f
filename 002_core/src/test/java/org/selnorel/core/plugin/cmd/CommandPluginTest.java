/*
 * Feeds two lines through a replaced System.in and checks that CommandPlugin passes each one, in
 * order, to its config.
 */
package org.selnorel.core.plugin.cmd;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

class CommandPluginTest {

    @Test
    void passesEachLineToConfig() throws Exception {
        // Copy-on-write, as lines are added by another thread while this one polls the list.
        List<String> got = new CopyOnWriteArrayList<>();
        System.setIn(new ByteArrayInputStream("help\nstop\n".getBytes()));
        CommandPlugin.me().setConfig(got::add);
        assertTrue(CommandPlugin.me().start());
        // Polls up to 50 times at 100 ms each, about 5 s in all.
        for (int i = 0; i < 50 && got.size() < 2; i++) {
            Thread.sleep(100);
        }
        assertEquals(List.of("help", "stop"), got);
    }
}
