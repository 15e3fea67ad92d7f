/*
 * Generates config-loading code and data files from spreadsheet design files. exec sets up a
 * default UTF-8 classpath template config when none is given, then checks the settings and
 * folders. execute reads every sheet named "Name|Remark" into an ExcelBean and renders C# and Java
 * loader and per-table sources under outputPath/script. It then passes each spreadsheet or yml
 * file through the CSV and Lua file converters into outputPath/data. Instances are built through
 * Lombok's builder, and a successful exec ends by exiting the JVM.
 */
package org.selnorel.xls;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.io.IORuntimeException;
import cn.hutool.core.util.CharsetUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.extra.template.Template;
import cn.hutool.extra.template.TemplateConfig;
import cn.hutool.extra.template.TemplateEngine;
import cn.hutool.extra.template.TemplateUtil;
import cn.hutool.log.Log;
import cn.hutool.log.LogFactory;
import cn.hutool.poi.excel.ExcelReader;
import cn.hutool.poi.excel.ExcelUtil;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.Builder;

import org.selnorel.xls.convert.file.AbstractFileConvert;
import org.selnorel.xls.convert.file.CsvFileConvert;
import org.selnorel.xls.convert.file.LuaFileConvert;

@Builder
public class ExcelExport {
    private static final Log log = LogFactory.get(ExcelExport.class);

    /** 模板配置*/
    private TemplateConfig templateConfig;
    /**
     * Passed to the Java templates; exec rejects a blank value.
     */
    private String packageName;
    /* 设计源文件目录 */
    private String designSourcePath;
    /**
     * Root of the generated script and data folders; check creates it when it is missing.
     */
    private String outputPath;

    /**
     * Maps a table name to the table set as its ext. Both keys and values must name loaded tables,
     * or beans.get returns null and execute throws.
     */
    @Builder.Default
    private Map<String, String> exts = new HashMap<>();

    /** sheet模式 */
    public static final boolean SHEET_MODE = true;

    /**
     * Makes templates load from the classpath as UTF-8; exec calls this only when no
     * templateConfig was supplied.
     */
    public void useDefaultGroupTemplate() {
        this.templateConfig = new TemplateConfig();
        templateConfig.setCharset(CharsetUtil.CHARSET_UTF_8);
        templateConfig.setResourceMode(TemplateConfig.ResourceMode.CLASSPATH);
    }

    /**
     * The order matters: the template config is settled first, then the settings are validated,
     * and check makes sure the source folder exists before execute writes anything. completeInfo
     * then calls System.exit, so exec never returns after a successful run.
     */
    public void exec() throws Exception {
        if (templateConfig == null) {
            useDefaultGroupTemplate();
        }

        if (StrUtil.isBlank(outputPath) || StrUtil.isBlank(packageName) || designSourcePath == null) {
            throw new IllegalStateException("请检查配置");
        }

        check();
        execute();
        completeInfo();
    }

    private void execute() {
        TemplateEngine engine = TemplateUtil.createEngine(templateConfig);

        // Walks designSourcePath recursively and keeps paths ending in xlsx, xls, xlsm or yml.
        List<File> files = FileUtil.loopFiles(designSourcePath, new FileFilter() {
            @Override
            public boolean accept(File file) {
                if (FileUtil.pathEndsWith(file, "xlsx")) {
                    return true;
                }

                if (FileUtil.pathEndsWith(file, "xls")) {
                    return true;
                }

                if (FileUtil.pathEndsWith(file, "xlsm")) {
                    return true;
                }

                if (FileUtil.pathEndsWith(file, "yml")) {
                    return true;
                }

                return false;
            }
        });
        // Keys are capitalised table names in file and sheet order; a repeated name keeps its
        // first position but takes the later bean.
        Map<String, ExcelBean> beans = getExcelBeans(files);
        for (Map.Entry<String, String> entry : exts.entrySet()) {
            // Links beans before any template runs, so every rendered file sees the ext relations.
            beans.get(entry.getKey()).setExt(beans.get(entry.getValue()));
        }

        // Clears the whole script folder first, so sources for tables that were removed do not
        // remain.
        FileUtil.del(outputPath + File.separator + "script");

        // One loader lists every table, and then each table gets its own <Table>Config.cs under
        // script/c#.
        Template template = engine.getTemplate("ClientConfigLoader_sjs.btl");
        Map<String, Object> bindingMap = new HashMap<>();
        bindingMap.put("structs", beans.values());
        bindingMap.put("exts", exts);
        String pathname = outputPath + File.separator + "script" + File.separator + "c#" + File.separator + "ClientConfigLoader.cs";
        render(pathname, template, bindingMap);


        for (Map.Entry<String, ExcelBean> entry : beans.entrySet()) {
            template = engine.getTemplate("CsBeanConfigTemplate.btl");
            bindingMap = new HashMap<>();
            bindingMap.put("struct", entry.getValue());
            bindingMap.put("exts", exts);
            pathname = outputPath + File.separator + "script" + File.separator + "c#" + File.separator + entry.getKey() + "Config.cs";
            render(pathname, template, bindingMap);
        }

        // java
        template = engine.getTemplate("JavaConfigLoader_helper.btl");
        bindingMap = new HashMap<>();
        bindingMap.put("structs", beans.values());
        bindingMap.put("packageName", this.packageName);
        bindingMap.put("exts", exts);
        pathname = outputPath + File.separator + "script" + File.separator + "java" + File.separator + "JavaConfigLoader.java";
        render(pathname, template, bindingMap);

        for (Map.Entry<String, ExcelBean> entry : beans.entrySet()) {
            template = engine.getTemplate("JavaBeanConfigTemplate.btl");
            bindingMap = new HashMap<>();
            bindingMap.put("struct", entry.getValue());
            bindingMap.put("packageName", this.packageName);
            bindingMap.put("exts", exts);
            pathname = outputPath + File.separator + "script" + File.separator + "java" + File.separator + entry.getKey() + "Config.java";
            render(pathname, template, bindingMap);
        }

        FileUtil.del(outputPath + File.separator + "data");
        // Each input file goes through both converters in turn, CSV first and then Lua.
        List<AbstractFileConvert> converts = new ArrayList<>();
        converts.add(new CsvFileConvert());
        converts.add(new LuaFileConvert());
        for (File file : files) {
            // A file whose detected type matches none of the cases reaches no converter and raises
            // no error.
            String type = FileUtil.getType(file);
            String fileoutpath = outputPath + File.separator + "data";
            for (AbstractFileConvert convert : converts) {
                switch (type) {
                    case "xlsx":
                    case "xls":
                    case "zip":
                        convert.convertXlsx(file, fileoutpath);
                        break;
                    case "yml":
                        convert.convertYml(file, fileoutpath);
                        break;
                }
            }
        }

        // Runs once per converter, after every file has been converted.
        for (AbstractFileConvert convert : converts) {
            convert.writeI18nFile(outputPath + File.separator +"data");
        }
    }

    /**
     * An IOException is rethrown as IORuntimeException, so a file that cannot be written stops
     * exec. Output is always UTF-8, whatever the template charset.
     */
    private void render(String path, Template template, Map<String, Object> bindingMap) {
        File file = FileUtil.newFile(path);
        FileOutputStream fos = null;
        OutputStreamWriter osw = null;
        try {
            // Parent folders must be made here, because execute has just deleted the script
            // folder.
            FileUtil.mkParentDirs(file);
            fos = new FileOutputStream(file);
            osw = new OutputStreamWriter(fos, "UTF-8");
            template.render(bindingMap, osw);
            osw.flush();
        } catch (IOException e) {
            throw new IORuntimeException(e);
        } finally {
            // Close failures are only printed, so they never hide an exception thrown inside the
            // try block.
            if (osw != null) {
                try {
                    osw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Throws unless designSourcePath is an existing directory, and creates outputPath together
     * with its parents when it is absent.
     */
    private void check() {
        if (!FileUtil.isDirectory(designSourcePath)) {
            throw new IllegalStateException("不是目录");
        }
        File file = new File(outputPath);
        if (file.exists() && file.isDirectory()) {
            return;
        } else {
            file.mkdirs();
        }
    }

    /**
     * Prints a completion banner and ends the JVM with status 0, so nothing after the call in any
     * caller runs.
     */
    public static void completeInfo(){
        System.out.println("*********************************************");
        System.out.println("*                                           *");
        System.out.println("**********代码生成完成-请刷新项目！**********");
        System.out.println("*                                           *");
        System.out.println("*********************************************");
        System.exit(0);

    }

    /**
     * Merges the tables from the files in list order; for a duplicate table name the later file's
     * bean wins.
     */
    public Map<String, ExcelBean> getExcelBeans(List<File> files) {
        Map<String, ExcelBean> beans = new LinkedHashMap<>();
        for (File file : files) {
            beans.putAll(getExcelBeans(file));
        }
        return beans;
    }

    /**
     * Reads only files whose detected type is xls, xlsx or zip; any other file, yml included,
     * gives an empty map.
     */
    public Map<String, ExcelBean> getExcelBeans(File file) {
        Map<String, ExcelBean> beans = new LinkedHashMap<>();
        String type = FileUtil.getType(file);
        ExcelReader reader = null;
        if (type.equals("xls") || type.equals("xlsx") || type.equals("zip")) {
            reader = ExcelUtil.getReader(file);
        } else {
            return beans;
        }

        reader.setIgnoreEmptyRow(true);

        List<String> sheetNames = reader.getSheetNames();
        for (String sheetName : sheetNames) {
            reader.setSheet(sheetName);
            // A sheet named "item|Items" becomes table "Item" with the remark "Items"; a name that
            // does not split into exactly two parts is skipped.
            String[] strs = StrUtil.splitToArray(sheetName, "|");
            if (strs.length != 2) {
                continue;
            }
            ExcelBean bean = createExcelBean(StrUtil.upperFirst(strs[0]), strs[1], reader);
            beans.put(bean.getName(), bean);
        }
        reader.close();
        return beans;
    }

    /**
     * Treats the sheet's first four rows as per-column headers: row 0 holds names, row 1 types,
     * row 2 remarks and row 3 tags.
     */
    private ExcelBean createExcelBean(String tableName, String tableRemark, ExcelReader reader) {
        log.debug("Create Struct {}", tableName);

        ExcelBean excelBean = new ExcelBean();
        excelBean.setName(tableName);
        excelBean.setRemark(tableRemark);
        List<Object> fieldNames = reader.readRow(0);
        List<Object> fieldTypes = reader.readRow(1);
        List<Object> fieldRemarks = reader.readRow(2);
        List<Object> fieldTags = reader.readRow(3);

        int columnCount = reader.getColumnCount();
        for (int i = 0; i < columnCount; i++) {
            // A column is skipped when the tag row ends before it or its tag cell is null.
            if (i >= fieldTags.size() || fieldTags.get(i) == null) {
                continue;
            }
            ExcelField excelField = new ExcelField();
            // Lower-cases the first letter, so "Level" becomes "level". The name, type and remark
            // cells of a tagged column must be non-null, or toString throws.
            excelField.setName(StrUtil.lowerFirst(fieldNames.get(i).toString()));
            excelField.setType(new ExcelFieldType(fieldTypes.get(i).toString()));
            excelField.setRemark(fieldRemarks.get(i).toString());
            excelField.setTag(fieldTags.get(i).toString());
            // fields without a tag or tagged "n" are skipped
            if (StrUtil.isEmpty(excelField.getTag())
                    || StrUtil.contains(excelField.getTag(), "n")) {
                // contains matches anywhere in the tag, so a tag such as "cn" also drops the
                // column.
                continue;
            }
            // Fields are keyed by the adjusted name, so a later column with the same name replaces
            // the earlier one.
            excelBean.getFields().put(excelField.getName(), excelField);
        }

        return excelBean;
    }
}
