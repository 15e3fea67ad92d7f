/*
 * Holds a protocol field's name, or an enum item's value, with its remark; Lombok equality
 * compares both.
 */
package org.selnorel.protocol;

import lombok.Data;

/**
 * 协议字段
 *
 */
@Data
public class ProtocolField {

    /**
     * 名字（枚举中为值）
     */
    private String name;
    /**
     * 注释
     */
    private String remark;

    public ProtocolField(String name, String remark) {
        this.name = name;
        this.remark = remark;
    }
}
