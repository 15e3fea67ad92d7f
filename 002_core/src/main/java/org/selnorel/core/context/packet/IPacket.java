/*
 * A packet holds a module id, a command, a status and a string-keyed body map, and is framed as
 * four ints followed by the body's UTF-8 JSON. forByteBuff and fromByteBuff use the same field
 * order and both get the JSON factory from IServer.me().
 */
package org.selnorel.core.context.packet;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import lombok.Data;

import org.selnorel.core.context.bytebuf.IByteBuff;
import org.selnorel.core.lang.IServer;

/**
 * Description: 数据包 <br/>
 * 模块id、命令id、状态码，消息体为Map，以JSON传输
 */
@Data
public class IPacket {

    private int moduleId;

    private int cmd;

    private int status;

    private Map<String, Object> body = new HashMap<>();

    /**
     * 写入数据包
     */
    public void forByteBuff(IByteBuff byteBuff) {
        byte[] bytes = IServer.me().getContext().getJsonFactory().toJson(body).getBytes(StandardCharsets.UTF_8);
        byteBuff.writeInt(moduleId);
        byteBuff.writeInt(cmd);
        byteBuff.writeInt(status);
        // The length is the UTF-8 byte count, so multi-byte text reads back whole; an empty body
        // gives 16 header bytes plus "{}".
        byteBuff.writeInt(bytes.length);
        byteBuff.writeBytes(bytes);
    }

    /**
     * 读取数据包
     */
    @SuppressWarnings("unchecked")
    public void fromByteBuff(IByteBuff byteBuff) {
        moduleId = byteBuff.readInt();
        cmd = byteBuff.readInt();
        status = byteBuff.readInt();
        byte[] bytes = byteBuff.readBytes(byteBuff.readInt());
        body = IServer.me().getContext().getJsonFactory().parse(new String(bytes, StandardCharsets.UTF_8), HashMap.class);
    }
}
