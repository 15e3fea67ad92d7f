package org.selnorel.xls;

import lombok.Data;

import java.util.LinkedHashMap;

/**
 * sheet 对应的配置结构，sheet 名形如 "item|道具"
 */
@Data
public class ExcelBean {

    /**
     * 类名
     */
    private String name;
    /**
     * 注释
     */
    private String remark;
    /**
     * 字段，按列顺序
     */
    private LinkedHashMap<String, ExcelField> fields = new LinkedHashMap<>();
    /**
     * 继承的配置，没有时为 null
     */
    private ExcelBean ext;
}
