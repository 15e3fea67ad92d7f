/*
 * Runs the example GameServer in-process from conf/game.setting with test ports, then checks TCP
 * packet dispatch and the WebSocket idle close. call encodes each request with the client-side
 * EmbeddedChannel codec, writes its bytes to a real socket and decodes the replies through the
 * same channel. The server is started and stopped through IServer.me().
 */
package org.selnorel.example;

import static org.junit.jupiter.api.Assertions.*;

import cn.hutool.core.util.CharsetUtil;
import cn.hutool.setting.Setting;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.selnorel.core.context.packet.IPacket;
import org.selnorel.core.enums.ServerStatusEnum;
import org.selnorel.core.lang.IServer;
import org.selnorel.core.plugin.netty.codec.NettyCodec;
import org.selnorel.core.plugin.netty.handler.NettyHandler;
import org.selnorel.core.plugin.netty.session.NettySessionFactory;

/**
 * 启动示例游戏，经 127.0.0.1 的TCP与WebSocket连接收发数据
 */
class GameServerTest {

    /** 客户端一侧的编解码，与服务器同一帧格式和默认密钥 */
    final EmbeddedChannel client = new EmbeddedChannel(new NettyCodec());

    /**
     * Sends one packet whose body holds name=tom and returns the first replies packets decoded; it
     * blocks on the socket until that many arrive or the read timeout fires.
     */
    IPacket[] call(Socket socket, int moduleId, int cmd, int replies) throws Exception {
        IPacket packet = new IPacket();
        packet.setModuleId(moduleId);
        packet.setCmd(cmd);
        packet.getBody().put("name", "tom");
        client.writeOutbound(packet);
        ByteBuf frame = client.readOutbound();
        byte[] bytes = new byte[frame.readableBytes()];
        frame.readBytes(bytes);
        frame.release();
        socket.getOutputStream().write(bytes);

        IPacket[] result = new IPacket[replies];
        InputStream in = socket.getInputStream();
        byte[] buf = new byte[1024];
        // Decoded packets are drained before reading again, since one read may carry several
        // frames or only part of one; two replies arriving in one read are both returned after a
        // single read.
        for (int i = 0; i < replies; ) {
            IPacket p = client.readInbound();
            if (p != null) {
                result[i++] = p;
                continue;
            }
            int n = in.read(buf);
            // End of stream gives -1, which fails the test instead of looping forever.
            assertTrue(n > 0);
            client.writeInbound(Unpooled.copiedBuffer(buf, 0, n));
        }
        return result;
    }

    @Test
    void tcpAndWebSocketClients() throws Exception {
        client.attr(NettyHandler.SESSION).set(new NettySessionFactory().createSession(client));
        // With an empty stdin, any console reader sees end of input at once rather than waiting on
        // a terminal.
        System.setIn(new ByteArrayInputStream(new byte[0]));
        Setting setting = new Setting(new File("conf/game.setting"), CharsetUtil.CHARSET_UTF_8, false);
        // Fixed ports, which the Socket and the ws URI below must match.
        setting.setByGroup("port", "server.tcp", "19700");
        // 未配置的线程数、心跳、epoll 取默认值
        setting.remove("server.tcp", "worknThread");
        setting.remove("server.tcp", "heartbeat");
        setting.remove("server.tcp", "epollActive");
        setting.setByGroup("port", "server.websocket", "19701");
        // A one-second heartbeat lets the idle close arrive well within the ten-second wait below.
        setting.setByGroup("heartbeat", "server.websocket", "1");
        // 测试的工作目录是 example/
        setting.setByGroup("i18nDir", "game", "i18n");
        setting.setByGroup("csvDir", "game", "data/");
        IServer.me().setConfig(new GameServer(setting));
        assertEquals(ServerStatusEnum.RUNNING, IServer.me().start());
        try (Socket socket = new Socket("127.0.0.1", 19700)) {
            // A reply that never comes fails with SocketTimeoutException after ten seconds instead
            // of hanging the test.
            socket.setSoTimeout(10000);
            // 每个数据包只收到调度结果
            IPacket hello = call(socket, RoleModule.ID, RoleModule.CMD_HELLO, 1)[0];
            assertEquals(0, hello.getStatus());
            assertEquals("tom", hello.getBody().get("hello"));
            assertEquals(404, call(socket, 42, 1, 1)[0].getStatus());
            IPacket fail = call(socket, RoleModule.ID, RoleModule.CMD_FAIL, 1)[0];
            assertEquals(RoleModule.NAME_EMPTY, fail.getStatus());
            assertTrue(fail.getBody().isEmpty());
        }

        // 握手成功，发一帧后不再发送，heartbeat 秒后服务器关闭连接
        CompletableFuture<Integer> closed = new CompletableFuture<>();
        WebSocket ws = HttpClient.newHttpClient().newWebSocketBuilder()
                .buildAsync(URI.create("ws://127.0.0.1:19701/ws"), new WebSocket.Listener() {
                    @Override
                    public CompletionStage<?> onClose(WebSocket webSocket, int statusCode, String reason) {
                        closed.complete(statusCode);
                        return null;
                    }

                    @Override
                    public void onError(WebSocket webSocket, Throwable error) {
                        closed.completeExceptionally(error);
                    }
                }).get(10, TimeUnit.SECONDS);
        ws.sendText("hello", true).join();
        // An error completes the future exceptionally, so get rethrows and the test fails rather
        // than passing without a close.
        assertNotNull(closed.get(10, TimeUnit.SECONDS));

        assertEquals(ServerStatusEnum.STOP, IServer.me().stop());
    }
}
