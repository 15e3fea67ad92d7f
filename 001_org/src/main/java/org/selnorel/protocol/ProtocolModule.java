/*
 * Holds one module: a 0..32767 id hashed from the file name, the capitalised name, and that file's
 * send and push lists; Lombok @Data adds accessors.
 */
package org.selnorel.protocol;

import java.util.List;

import lombok.Data;

/**
 * @Description 协议模块
 */
@Data
public class ProtocolModule {
    private short id;
    private String name;
    private List<ProtocolSend> protocolSends;
    private List<ProtocolPush> protocolPushs;

    public ProtocolModule(short id, String name, List<ProtocolSend> protocolSends, List<ProtocolPush> protocolPushs) {
        this.id = id;
        this.name = name;
        this.protocolSends = protocolSends;
        this.protocolPushs = protocolPushs;
    }
}
