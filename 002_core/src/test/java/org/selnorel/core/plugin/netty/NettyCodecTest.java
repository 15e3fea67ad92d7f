/*
 * Round-trips packets through NettyCodec on an EmbeddedChannel. It encodes two packets, then
 * decodes them from one buffer and from a frame split in two. It checks that a corrupted frame or
 * an oversized length header closes the channel. A last test checks that WebSocketHandler releases
 * the frame it receives.
 */
package org.selnorel.core.plugin.netty;

import static org.junit.jupiter.api.Assertions.*;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.selnorel.core.context.packet.IPacket;
import org.selnorel.core.lang.IServer;
import org.selnorel.core.plugin.netty.codec.NettyCodec;
import org.selnorel.core.plugin.netty.codec.NettyDecoder;
import org.selnorel.core.plugin.netty.handler.NettyHandler;
import org.selnorel.core.plugin.netty.handler.WebSocketHandler;
import org.selnorel.core.plugin.netty.session.NettySessionFactory;

class NettyCodecTest {

    static EmbeddedChannel channel() {
        // Attaches a session with the default keys under NettyHandler.SESSION before any packet
        // passes.
        EmbeddedChannel ch = new EmbeddedChannel(new NettyCodec());
        ch.attr(NettyHandler.SESSION).set(new NettySessionFactory().createSession(ch));
        return ch;
    }

    static IPacket packet(int module, int cmd, Map<String, Object> body) {
        IPacket p = new IPacket();
        p.setModuleId(module);
        p.setCmd(cmd);
        p.getBody().putAll(body);
        return p;
    }

    @Test
    void twoPacketsInOneReadAndSplitFrames() {
        EmbeddedChannel ch = channel();
        ch.writeOutbound(packet(1, 2, Map.of("name", "tom")), packet(3, 4, Map.of("n", 5)));
        ByteBuf first = ch.readOutbound();
        ByteBuf second = ch.readOutbound();
        // Each frame starts with a 4-byte length that counts the bytes after it.
        assertEquals(first.readableBytes() - 4, first.getInt(0));

        // retainedDuplicate keeps first alive with its indices untouched, so it can be reused
        // below.
        ch.writeInbound(Unpooled.wrappedBuffer(first.retainedDuplicate(), second));
        IPacket a = ch.readInbound();
        IPacket b = ch.readInbound();
        assertEquals(1, a.getModuleId());
        assertEquals(2, a.getCmd());
        assertEquals("tom", a.getBody().get("name"));
        assertEquals(3, b.getModuleId());
        assertEquals(5, b.getBody().get("n"));

        // a frame that arrives in two reads is decoded once it is whole
        ch.writeInbound(first.readRetainedSlice(7));
        assertNull(ch.readInbound());
        ch.writeInbound(first);
        assertEquals("tom", ((IPacket) ch.readInbound()).getBody().get("name"));
        assertTrue(ch.isOpen());
    }

    @Test
    void badChecksumClosesTheChannel() {
        EmbeddedChannel ch = channel();
        ch.writeOutbound(packet(1, 1, Map.of("name", "tom")));
        ByteBuf frame = ch.readOutbound();
        // Adds one to the second-to-last byte so the checksum check fails.
        frame.setByte(frame.writerIndex() - 2, frame.getByte(frame.writerIndex() - 2) + 1);
        ch.writeInbound(frame);
        assertNull(ch.readInbound());
        assertFalse(ch.isOpen());

        // a header announcing more than the maximum frame closes the channel at once
        EmbeddedChannel big = channel();
        // Only the length and two more bytes are sent, and the too-large length alone closes the
        // channel.
        big.writeInbound(Unpooled.buffer().writeInt(NettyDecoder.MAX_FRAME_LENGTH + 1).writeShort(0));
        assertFalse(big.isOpen());
    }

    @Test
    void webSocketFrameIsReleased() {
        // Set on the shared context before the handler sees its channel.
        IServer.me().getContext().setSessionFactory(new NettySessionFactory());
        TextWebSocketFrame frame = new TextWebSocketFrame("hello");
        new EmbeddedChannel(new WebSocketHandler()).writeInbound(frame);
        // A count of zero means the handler released the frame.
        assertEquals(0, frame.refCnt());
    }
}
