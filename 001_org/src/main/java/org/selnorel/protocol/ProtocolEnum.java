package org.selnorel.protocol;

import lombok.Data;

import java.util.Map;

/**
 * enum 协议枚举
 * <p>
 * line 格式：
 * enum MapConfigType {
 * Default: 0;
 * }
 *
 */
@Data
public class ProtocolEnum {

    /**
     * 枚举名
     */
    private String enumName;
    /**
     * 枚举项名 -> 值和注释
     */
    private Map<String, ProtocolField> fields;
    /**
     * 注释
     */
    private String remark;

    public ProtocolEnum(String enumName, Map<String, ProtocolField> fields, String remark) {
        this.enumName = enumName;
        this.fields = fields;
        this.remark = remark;
    }
}
