/*
 * Holds a type name with its generic arguments and renders both as one type string.
 */
package org.selnorel.protocol;

import cn.hutool.core.util.ArrayUtil;
import lombok.Data;

/**
 * 协议类型
 *
 */
@Data
public class ProtocolType {

    /**
     * 类型
     */
    private String type;

    /**
     * 泛型
     */
    private String[] generics = {};

    /**
     * 获取完整类型
     */
    public String getIntact() {
        // 判断是否有泛型
        if (ArrayUtil.isEmpty(generics)) {
            // Map with generics {String, Integer} reaches the next return and becomes Map<String,
            // Integer>.
            return type;
        }
        // 返回泛型
        return type + ArrayUtil.toString(generics).replace("[", "<").replace("]", ">");
    }
}
