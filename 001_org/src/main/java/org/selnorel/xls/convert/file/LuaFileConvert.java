/*
 * Turns each table into a Lua file under "client" that returns a table keyed by the first kept
 * column, and writes the i18n texts as a Lua table of key to original text. write takes the name
 * and type rows from SheetRows and formats every data cell through value. value picks number,
 * nested-table or quoted-string output from the column type, and array and quote handle the
 * element splitting and the string escaping.
 */
package org.selnorel.xls.convert.file;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.CharsetUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.log.Log;
import cn.hutool.log.LogFactory;
import cn.hutool.poi.excel.ExcelReader;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 客户端数据：每张表一个 lua 表，如 Item -> ItemConfig.lua，以首列为键：
 * <pre>
 * local ItemConfig = {
 *     [1001] = { id = 1001, name = "Item.name.1001" },
 * }
 * return ItemConfig
 * </pre>
 * 数组以 "," 分隔，二维数组的行以 "|" 分隔，如 "1,2|3,4" -> {{1, 2}, {3, 4}}
 */
public class LuaFileConvert extends AbstractFileConvert {

    private static final Log log = LogFactory.get(LuaFileConvert.class);

    @Override
    public void onConvertXlsx(String name, ExcelReader reader, String outputPath) {
        write(name, SheetRows.of(name, reader), outputPath);
    }

    @Override
    public void convertYml(File inputFile, String outputPath) {
        write(StrUtil.upperFirst(FileUtil.mainName(inputFile)), SheetRows.of(inputFile), outputPath);
    }

    private void write(String name, List<List<String>> table, String outputPath) {
        String tableName = name + "Config";
        List<String> names = table.get(0);
        List<String> types = table.get(1);
        StringBuilder sb = new StringBuilder("local " + tableName + " = {\n");
        // 没有保留的列时不写数据行
        for (List<String> row : table.subList(names.isEmpty() ? table.size() : 2, table.size())) {
            // Each row's key is its first kept cell formatted by that column's type, so an int id
            // 1001 gives [1001] and a text key would be quoted.
            sb.append("    [").append(value(types.get(0), row.get(0))).append("] = {");
            for (int i = 0; i < names.size(); i++) {
                // The first field gets a leading space and each later field a comma, giving "{ id
                // = 1, attack = {3, 5} }".
                sb.append(i == 0 ? " " : ", ").append(names.get(i)).append(" = ").append(value(types.get(i), row.get(i)));
            }
            sb.append(" },\n");
        }
        sb.append("}\nreturn ").append(tableName).append("\n");
        File file = FileUtil.file(outputPath, getDir(), tableName + ".lua");
        FileUtil.writeString(sb.toString(), file, CharsetUtil.CHARSET_UTF_8);
        log.debug("write {}", file);
    }

    /**
     * int 为数字，ints/intss/strs/strss 为表，其余为字符串
     */
    private static String value(String type, String cell) {
        switch (type) {
            case TYPE_INT:
                // A blank int cell is written as 0, so the Lua literal is never empty.
                return StrUtil.blankToDefault(cell, "0");
            case TYPE_INT_ARRAY:
            case TYPE_STRING_ARRAY:
                return array(type, cell);
            case "intss":
            case "strss": {
                StringBuilder sb = new StringBuilder("{");
                // The cell is split into rows on "|", and each row goes to array with one trailing
                // "s" removed, so "intss" with "1,2|3,4" gives {{1, 2}, {3, 4}}.
                for (String line : StrUtil.split(cell, '|', true, true)) {
                    sb.append(sb.length() > 1 ? ", " : "").append(array(StrUtil.removeSuffix(type, "s"), line));
                }
                return sb.append("}").toString();
            }
            default:
                return quote(cell);
        }
    }

    private static String array(String type, String cell) {
        StringBuilder sb = new StringBuilder("{");
        // Items are trimmed and empty parts skipped. Only the int array type leaves items bare,
        // and every other type quotes them. The length check is true once the builder holds more
        // than its opening brace, so a comma goes only between items.
        for (String item : StrUtil.split(cell, ',', true, true)) {
            sb.append(sb.length() > 1 ? ", " : "").append(TYPE_INT_ARRAY.equals(type) ? item : quote(item));
        }
        return sb.append("}").toString();
    }

    private static String quote(String text) {
        // Backslashes are escaped first, so the backslashes added for quotes and line breaks are
        // not doubled again.
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r") + "\"";
    }

    @Override
    public String getDir() {
        return "client";
    }

    /**
     * 写出 i18n.lua：键 -> 原文
     */
    @Override
    public void writeI18nFile(String outputPath) {
        StringBuilder sb = new StringBuilder("return {\n");
        // Copying the map into a TreeMap writes the keys in sorted order, so the file does not
        // depend on the map's iteration order.
        for (Map.Entry<String, String> entry : new TreeMap<>(i18n).entrySet()) {
            sb.append("    [").append(quote(entry.getKey())).append("] = ").append(quote(entry.getValue())).append(",\n");
        }
        sb.append("}\n");
        FileUtil.writeString(sb.toString(), FileUtil.file(outputPath, getDir(), "i18n.lua"), CharsetUtil.CHARSET_UTF_8);
    }
}
