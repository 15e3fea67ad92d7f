package org.selnorel.xls.convert.type;

/**
 * 表格类型转换为目标语言类型
 */
public abstract class AbstractTypeConvert {

    /**
     * baseType 为 true 时取基本类型，否则取包装类型
     */
    public abstract String convert(String type, boolean baseType);
}
