/*
 * One sheet column: field name, parsed type, remark and export tag.
 */
package org.selnorel.xls;

import lombok.Data;

/**
 * sheet 的一列：字段名、类型、说明、标记
 */
@Data
public class ExcelField {

    private String name;
    private ExcelFieldType type;
    private String remark;
    private String tag;
}
