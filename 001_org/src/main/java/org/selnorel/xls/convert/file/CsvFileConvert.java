/*
 * Writes each sheet or yml table as a semicolon-separated UTF-8 csv under "server", and writes the
 * collected i18n texts as a properties file beside them. Both input kinds go through SheetRows,
 * which returns the name row, the type row and the data rows, already cut to the kept columns.
 * write drops the type row, so each csv starts with the field names. SheetRows fills the i18n map
 * as it reads tables, so writeI18nFile only sees texts from tables converted before it is called.
 */
package org.selnorel.xls.convert.file;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.io.IORuntimeException;
import cn.hutool.core.text.csv.CsvUtil;
import cn.hutool.core.text.csv.CsvWriteConfig;
import cn.hutool.core.text.csv.CsvWriter;
import cn.hutool.core.util.CharsetUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.log.Log;
import cn.hutool.log.LogFactory;
import cn.hutool.poi.excel.ExcelReader;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Properties;

/**
 * 服务端数据：每张表一个 ";" 分隔的 csv，如 Item -> item_config.csv（CsvPlugin 对应 ItemConfig 类），
 * 首行为字段名
 */
public class CsvFileConvert extends AbstractFileConvert {

    private static final Log log = LogFactory.get(CsvFileConvert.class);

    /**
     * 国际化文件，I18NPlugin 以前缀 "i18n_"、后缀 ".properties" 读出语言 zh_CN
     */
    public static final String I18N_FILE = "i18n_zh_CN.properties";

    @Override
    public void onConvertXlsx(String name, ExcelReader reader, String outputPath) {
        write(name, SheetRows.of(name, reader), outputPath);
    }

    @Override
    public void convertYml(File inputFile, String outputPath) {
        write(StrUtil.upperFirst(FileUtil.mainName(inputFile)), SheetRows.of(inputFile), outputPath);
    }

    private void write(String name, List<List<String>> table, String outputPath) {
        // The file name is the underscore form of the name plus "Config", so Item gives
        // item_config.csv.
        File file = FileUtil.file(outputPath, getDir(), StrUtil.toUnderlineCase(name + "Config") + ".csv");
        FileUtil.mkParentDirs(file);
        CsvWriteConfig config = new CsvWriteConfig();
        config.setFieldSeparator(';');
        // Passing false as the append flag makes the writer replace an existing file instead of
        // adding to it.
        try (CsvWriter writer = CsvUtil.getWriter(file, CharsetUtil.CHARSET_UTF_8, false, config)) {
            // 类型行不写出
            table.remove(1);
            writer.write(table);
        }
        log.debug("write {}", file);
    }

    @Override
    public String getDir() {
        return "server";
    }

    @Override
    public void writeI18nFile(String outputPath) {
        Properties properties = new Properties();
        properties.putAll(i18n);
        File file = FileUtil.file(outputPath, getDir(), I18N_FILE);
        FileUtil.mkParentDirs(file);
        // store 转义中文等非 ISO-8859-1 字符，Properties.load 可原样读回
        try (OutputStream out = FileUtil.getOutputStream(file)) {
            properties.store(out, null);
        } catch (IOException e) {
            throw new IORuntimeException(e);
        }
    }
}
