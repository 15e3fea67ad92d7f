/*
 * Reads a workbook sheet or a yml table into rows of strings, keeps only the exported columns, and
 * swaps txt cells for i18n keys. Both entry points build a raw row list and pass it to keep along
 * with a table name. keep drops the remark and tag rows and returns the name row, the type row and
 * then the data rows, each with the same kept columns.
 */
package org.selnorel.xls.convert.file;

import cn.hutool.core.convert.Convert;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.io.IORuntimeException;
import cn.hutool.core.util.StrUtil;
import cn.hutool.poi.excel.ExcelReader;
import cn.hutool.setting.yaml.YamlUtil;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * 表数据：第0至3行为字段名、类型、说明、标记，第4行起为数据。
 * yml 表是同样的行列表，例如：
 * <pre>
 * - [id, name, hp]
 * - [int, txt, int]
 * - [编号, 名称, 血量]
 * - [sc, sc, s]
 * - [1, 史莱姆, 30]
 * </pre>
 */
final class SheetRows {

    private SheetRows() {
    }

    /**
     * 读取 reader 当前 sheet
     */
    static List<List<String>> of(String name, ExcelReader reader) {
        List<List<Object>> rows = new ArrayList<>();
        // Rows 0 to 3 are read one at a time as headers, then read(4) appends every row from index
        // 4 on as data.
        for (int i = 0; i < 4; i++) {
            rows.add(reader.readRow(i));
        }
        rows.addAll(reader.read(4));
        return keep(name, rows);
    }

    /**
     * 读取 yml 表，名称取自文件名，如 skill.yml -> Skill
     */
    @SuppressWarnings("unchecked")
    static List<List<String>> of(File file) {
        List<List<Object>> rows;
        try (Reader reader = FileUtil.getUtf8Reader(file)) {
            rows = YamlUtil.load(reader, List.class);
        } catch (IOException e) {
            throw new IORuntimeException(e);
        }
        return keep(StrUtil.upperFirst(FileUtil.mainName(file)), rows);
    }

    /**
     * 只留有标记且标记不含 "n" 的列，返回字段名行、类型行和数据行。
     * txt 单元格换成键 "表名.字段名.首列值"，原文放入 i18n
     */
    private static List<List<String>> keep(String name, List<List<Object>> rows) {
        List<Integer> columns = new ArrayList<>();
        // Columns are chosen from the tag row. The sample tags "sc", "sc", "n", "" keep only
        // columns 0 and 1. A column beyond the tag row's length is never kept.
        for (int i = 0; i < rows.get(3).size(); i++) {
            String tag = cell(rows.get(3), i);
            if (StrUtil.isNotEmpty(tag) && !StrUtil.contains(tag, "n")) {
                columns.add(i);
            }
        }
        List<List<String>> table = new ArrayList<>();
        for (int r = 0; r < rows.size(); r++) {
            if (r == 2 || r == 3) {
                continue;
            }
            List<String> line = new ArrayList<>();
            for (int i : columns) {
                // Field names get a lowered first letter. Cells come through cell, so a row
                // shorter than the kept columns yields empty strings instead of failing.
                String value = r == 0 ? StrUtil.lowerFirst(cell(rows.get(0), i)) : cell(rows.get(r), i);
                if (r > 3 && AbstractFileConvert.TYPE_TXT.equals(cell(rows.get(1), i)) && StrUtil.isNotEmpty(value)) {
                    // The key uses the row's raw column 0 value even when that column is not kept,
                    // so Item, name and 1001 give Item.name.1001. A repeated id reuses the key,
                    // and the later text replaces the earlier one.
                    String key = name + "." + StrUtil.lowerFirst(cell(rows.get(0), i)) + "." + cell(rows.get(r), 0);
                    AbstractFileConvert.i18n.put(key, value);
                    value = key;
                }
                line.add(value);
            }
            table.add(line);
        }
        return table;
    }

    private static String cell(List<Object> row, int i) {
        return i < row.size() ? Convert.toStr(row.get(i), "") : "";
    }
}
