/*
 * Wraps a sheet type string and resolves its Java and C# type names once, in the constructor,
 * through converters that every instance shares.
 */
package org.selnorel.xls;

import lombok.Data;

import org.selnorel.xls.convert.type.CsTypeConvert;
import org.selnorel.xls.convert.type.JavaTypeConvert;

/**
 * 字段类型，如 "int"、"ints"、"txt"
 */
@Data
public class ExcelFieldType {

    private static final JavaTypeConvert JAVA_CONVERT = new JavaTypeConvert();
    private static final CsTypeConvert CS_CONVERT = new CsTypeConvert();

    /**
     * 表格中的类型
     */
    private String type;
    /**
     * java 类型，如 "ints" -> "int[]"
     */
    private String javaType;
    /**
     * c# 类型，如 "ints" -> "int[]"
     */
    private String csType;

    public ExcelFieldType(String type) {
        this.type = type;
        // Passing true as baseType asks the converters for the basic rather than the wrapper form
        // of each type.
        this.javaType = JAVA_CONVERT.convert(type, true);
        this.csType = CS_CONVERT.convert(type, true);
    }
}
