/*
 * Holds one parsed send protocol from resolveSend: the 15-bit id, the name, the <n> tag as type,
 * ordered request and response maps stored as passed in, and the remark; Lombok @Data adds
 * accessors, equals, hashCode and toString.
 */
package org.selnorel.protocol;

import lombok.Data;

import java.util.Map;

/**
 * send 协议
 *
 */
@Data
public class ProtocolSend {
    /**
     * 协议id
     */
    private short id;
    /**
     * 协议名字
     */
    private String requestName;
    /**
     * 协议类型
     */
    private byte type;
    /**
     * 参数
     */
    private Map<String, ProtocolType> requestParameter;
    /**
     * 返回
     */
    private Map<String, ProtocolType> responseParameter;
    /**
     * 注释
     */
    private String remark;

    public ProtocolSend(short id, String requestName, byte type, Map<String, ProtocolType> requestParameter, Map<String, ProtocolType> responseParameter, String remark) {
        this.id = id;
        this.requestName = requestName;
        this.type = type;
        this.requestParameter = requestParameter;
        this.responseParameter = responseParameter;
        this.remark = remark;
    }
}
