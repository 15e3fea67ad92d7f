package org.selnorel.protocol;

import lombok.Data;

import java.util.Map;

/**
 * struct 协议结构
 * <p>
 * line 格式：
 * struct DirectionInfo {
 * String id;
 * DirectionInfo mp;
 * }
 *
 */
@Data
public class ProtocolStruct {

    /**
     * 类名
     */
    private String structName;
    /**
     * 继承
     */
    private String extendsName;
    /**
     * 字段
     */
    private Map<ProtocolField, ProtocolType> fields;
    /**
     * 注释
     */
    private String remark;

    /**
     * extendsName is "" when there is no parent. The resolver upper-cases the first letter of
     * structName.
     */
    public ProtocolStruct(String structName, String extendsName, Map<ProtocolField, ProtocolType> fields, String remark) {
        this.structName = structName;
        this.extendsName = extendsName;
        this.fields = fields;
        this.remark = remark;
    }
}
