/*
 * Command-line entry that converts every workbook and yml file under an input folder. It registers
 * a Lua and a CSV converter and collects matching files recursively. Each file then goes through
 * both converters in registration order. Once all files are done, each converter writes its i18n
 * output. Both paths start at a fixed default folder and change only when at least two arguments
 * are given.
 */
package org.selnorel.xlsx;

import cn.hutool.core.io.FileUtil;
import cn.hutool.log.Log;
import cn.hutool.log.LogFactory;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.selnorel.xls.convert.file.AbstractFileConvert;
import org.selnorel.xls.convert.file.CsvFileConvert;
import org.selnorel.xls.convert.file.LuaFileConvert;

/**
 * convert入口
 */
public class ConvertUtil {
    static final Log log = LogFactory.get();

    /**
     * Used when fewer than two arguments are passed. Input and output default to the same folder.
     */
    static String inputPath = "C:\\Users\\Administrator\\Desktop\\gameConfig";
    static String outputPath = "C:\\Users\\Administrator\\Desktop\\gameConfig";

    /**
     * Filled in main. The list order decides which converter handles each file first.
     */
    static List<AbstractFileConvert> converts = new ArrayList<>();

    static Map<String, String> i18n = new HashMap<>();

    public static void main(String[] args) {
        // 参数：输入路径、输出路径，相对路径按当前目录解析
        if (args.length > 1) {
            // With a single argument both defaults stay, and arguments after the second are
            // ignored.
            inputPath = new File(args[0]).getAbsolutePath();
            outputPath = new File(args[1]).getAbsolutePath();
        }
        //输入路径
        log.info("输入路径：{}", inputPath);
        //输出路径
        log.info("输出路径：{}", outputPath);
        converts.add(new LuaFileConvert());
        converts.add(new CsvFileConvert());
        //获取文件
        List<File> files = FileUtil.loopFiles(inputPath, new FileFilter() {
            @Override
            public boolean accept(File file) {
                //只处理xls xlsx xlsm yml 后缀类型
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
        for (File file : files) {
            //可能为xlsx,xls,xlsm,yml
            String type = FileUtil.getType(file);
            for (AbstractFileConvert convert : converts) {
                // The switch has no default, so a file whose detected type is none of these cases
                // reaches no converter.
                switch (type) {
                    case "xls":
                    case "xlsm":
                    case "xlsx": {
                        convert.convertXlsx(file, outputPath);
                        break;
                    }
                    case "yml": {
                        convert.convertYml(file, outputPath);
                        break;
                    }
                }
            }
        }
        // Runs after every file so each converter's i18n output covers all workbooks processed.
        for (AbstractFileConvert convert : converts) {
            convert.writeI18nFile(outputPath);
        }
    }

}
