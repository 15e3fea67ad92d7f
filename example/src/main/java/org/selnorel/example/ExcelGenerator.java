/*
 * Runs ExcelExport with the design directory, the output directory and the package name taken from
 * the command line.
 */
package org.selnorel.example;

import java.io.File;

import org.selnorel.xls.ExcelExport;

/**
 * 配置表导出：参数依次为设计目录、输出目录、包名
 */
public class ExcelGenerator {

    /**
     * Fewer than three arguments end in an ArrayIndexOutOfBoundsException.
     */
    public static void main(String[] args) throws Exception {
        // hutool 把相对路径当作 classpath 下的路径，所以先转成绝对路径
        ExcelExport.builder().designSourcePath(new File(args[0]).getAbsolutePath())
                .outputPath(new File(args[1]).getAbsolutePath()).packageName(args[2]).build().exec();
    }
}
