/*
 * Holds one push entry: a short id, its name, a map from parameter names to ProtocolType, and a
 * remark; Lombok @Data adds accessors.
 */
package org.selnorel.protocol;

import java.util.Map;

import lombok.Data;

/**
 * @Description PUSH协议
 */
@Data
public class ProtocolPush {
    private short id;
    private String pushName;
    private Map<String, ProtocolType> pushParameter;
    /**
     * 说明
     */
    private String remark;

    public ProtocolPush(short id, String pushName, Map<String, ProtocolType> pushParameter, String remark) {
        this.id = id;
        this.pushName = pushName;
        this.pushParameter = pushParameter;
        this.remark = remark;
    }
}
