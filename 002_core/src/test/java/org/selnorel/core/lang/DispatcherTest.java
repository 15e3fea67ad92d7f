/*
 * Drives the Dispatcher through a session on an EmbeddedChannel and checks the status of each
 * reply. The cases are a normal answer, an unknown module, a coded exception, an unexpected
 * exception, a dropped packet and an intercepted one. The channel's pipeline is empty, so whatever
 * the session writes is read back as an IPacket.
 */
package org.selnorel.core.lang;

import static org.junit.jupiter.api.Assertions.*;

import io.netty.channel.embedded.EmbeddedChannel;

import org.junit.jupiter.api.Test;
import org.selnorel.core.context.packet.IPacket;
import org.selnorel.core.context.session.Session;
import org.selnorel.core.exception.AbstractArtifactException;

class DispatcherTest {

    final EmbeddedChannel channel = new EmbeddedChannel();
    final Session session = new Session(channel);

    /**
     * Command 1 copies name into hello and replies, 2 throws a coded exception and 3 a plain one.
     * Any other command returns null, so the packet is dropped.
     */
    final IModule module = (s, p) -> {
        switch (p.getCmd()) {
            case 1:
                return q -> {
                    q.getBody().put("hello", q.getBody().get("name"));
                    s.sendPacket(q);
                };
            case 2:
                return q -> {
                    throw new AbstractArtifactException(1001) {
                    };
                };
            case 3:
                return q -> {
                    throw new IllegalStateException("boom");
                };
            default:
                return null;
        }
    };

    IPacket send(int moduleId, int cmd) {
        IPacket p = new IPacket();
        p.setModuleId(moduleId);
        p.setCmd(cmd);
        p.getBody().put("name", "tom");
        session.receivePacket(p);
        // Returns null when nothing was written to the channel.
        return channel.readOutbound();
    }

    @Test
    void statuses() {
        // a consuming interceptor keeps packets of cmd 99 from the module
        IServer.me().getContext().setDispatcher(new Dispatcher(id -> id == 1 ? module : null, (s, p) -> p.getCmd() == 99));

        IPacket ok = send(1, 1);
        assertEquals(0, ok.getStatus());
        assertEquals("tom", ok.getBody().get("hello"));

        IPacket unknown = send(7, 1);
        assertEquals(404, unknown.getStatus());
        // The 404 reply carries no body, so the request's name is not echoed.
        assertTrue(unknown.getBody().isEmpty());

        assertEquals(1001, send(1, 2).getStatus());
        // The code 1001 becomes the reply status, while any other exception gives 500.
        assertEquals(500, send(1, 3).getStatus());
        assertNull(send(1, 4));
        // The interceptor consumes cmd 99 before any module lookup, so module 7 yields no 404
        // reply either.
        assertNull(send(7, 99));
    }
}
