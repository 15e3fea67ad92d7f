/*
 * Base for converters that turn spreadsheet workbooks into output files. convertXlsx opens a
 * workbook and walks its sheets in order. It selects the reader's sheet, then passes the reader to
 * the subclass's onConvertXlsx, using the capitalized first part of the sheet name as the name.
 * Subclasses also handle yml input, name their output folder and write i18n data. The static i18n
 * map is shared by every subclass.
 */
package org.selnorel.xls.convert.file;

import cn.hutool.core.util.StrUtil;
import cn.hutool.log.Log;
import cn.hutool.log.LogFactory;
import cn.hutool.poi.excel.ExcelReader;
import cn.hutool.poi.excel.ExcelUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * excel转换抽象类
 *
 */
public abstract class AbstractFileConvert {

    private static final Log log = LogFactory.get(AbstractFileConvert.class);

    public static final String TYPE_STRING = "str";
    public static final String TYPE_STRING_ARRAY = "strs";

    public static final String TYPE_INT = "int";
    public static final String TYPE_INT_ARRAY = "ints";

    //json类型
    public static final String TYPE_JSON = "json";

    public static final String TYPE_MAP = "map";
    public static final String TYPE_TXT = "txt";

    protected static Map<String, String> i18n = new HashMap<>();

    public void convertXlsx(File file, String outputPath) {
        //可能为xlsx,xls,xlsm
        ExcelReader reader = ExcelUtil.getReader(file);
        //跳过空行
        reader.setIgnoreEmptyRow(true);
        List<String> sheetNames = reader.getSheetNames();
        for (String sheetName : sheetNames) {
            reader.setSheet(sheetName);
            // 只导出名称形如 "名称|说明" 的sheet
            String[] strs = StrUtil.splitToArray(sheetName, "|");
            // A name like "item|物品" splits into two parts and is exported as "Item". Names with no
            // "|" or with more than one are skipped.
            if (strs.length != 2) {
                continue;
            }
            log.debug("export {}", StrUtil.upperFirst(strs[0]));
            onConvertXlsx(StrUtil.upperFirst(strs[0]), reader, outputPath);
        }
        // Runs only after every sheet is handled, so the reader stays open while each subclass
        // reads it.
        reader.close();
    }


    /**
     * The reader is already switched to the matching sheet, so an implementation reads rows from
     * the current sheet.
     */
    public abstract void onConvertXlsx(String name, ExcelReader reader, String outputPath);

    /**
     * 导出表数据到yml
     */
    public abstract void convertYml(File inputFile, String outputPath);

    /**
     * 获取生成所在的文件夹名称
     */
    public abstract String getDir();

    /**
     * 转换excel table到i18n
     */
    public abstract void writeI18nFile(String outputPath);

}
