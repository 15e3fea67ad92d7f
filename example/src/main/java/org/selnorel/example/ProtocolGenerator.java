/*
 * Runs ProtocolBuilder with the .protocol directory, the output directory and the package name
 * from the command line.
 */
package org.selnorel.example;

import java.io.File;

import org.selnorel.protocol.ProtocolBuilder;

/**
 * 协议代码生成：参数依次为 .protocol 目录、输出目录、包名
 */
public class ProtocolGenerator {

    public static void main(String[] args) throws Exception {
        // hutool 把相对路径当作 classpath 下的路径，所以先转成绝对路径
        String design = new File(args[0]).getAbsolutePath();
        // Only the design path is made absolute; the output path is passed on as given.
        ProtocolBuilder.builder().designSourcePath(design).sourcePath(args[1]).packageName(args[2]).build().exec();
    }
}
