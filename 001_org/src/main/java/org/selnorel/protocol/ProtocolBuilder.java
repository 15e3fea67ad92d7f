/*
 * Generates source files from every file ending in ".protocol" under designSourcePath. exec
 * supplies a default template config if none is set, validates the settings, creates the output
 * folders through check, then runs execute. execute parses each file line by line, sending each
 * line to ProtocolResolve according to its leading keyword. It then renders per-module Java
 * classes, struct and enum classes, a Lua file and StructUtil.java. It also calls outCsClient and
 * outJavaClient, which parse the same files again for their client outputs, and every output goes
 * through render. completeInfo then prints a banner and ends the JVM.
 */
package org.selnorel.protocol;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.io.IORuntimeException;
import cn.hutool.core.io.IoUtil;
import cn.hutool.core.util.CharsetUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.extra.template.Template;
import cn.hutool.extra.template.TemplateConfig;
import cn.hutool.extra.template.TemplateEngine;
import cn.hutool.extra.template.TemplateUtil;

import java.io.File;
import java.io.FileFilter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import lombok.Builder;
import org.selnorel.protocol.convert.CsConvert;
import org.selnorel.protocol.convert.JavaConvert;
import org.selnorel.protocol.enums.ProtocolConstant;

/**
 * Instances come from the Lombok builder; templateConfig may be left unset because exec then fills
 * in a default.
 */
@Builder
public class ProtocolBuilder {

    /**
     * @Description template config
     */
    private TemplateConfig templateConfig;
    /**
     * @Description output source path
     */
    private String sourcePath;
    /**
     * @Description package name
     */
    private String packageName;
    /**
     * @Description .protocol source path
     */
    private String designSourcePath;

    /**
     * Replaces any existing config so templates are loaded from the classpath and read as UTF-8.
     */
    public void useDefaultGroupTemplate(){
        templateConfig = new TemplateConfig();
        templateConfig.setCharset(CharsetUtil.CHARSET_UTF_8);
        templateConfig.setResourceMode(TemplateConfig.ResourceMode.CLASSPATH);
    }
    /**
     * The order matters: the engine in execute needs templateConfig, and render needs the folders
     * that check creates. Because completeInfo exits the JVM, this method never returns normally.
     */
    public void exec() throws Exception {
       if (templateConfig==null){
           useDefaultGroupTemplate();
       }

       // sourcePath and packageName must be non-blank, but designSourcePath is only checked for
       // null, so an empty string passes here.
       if (StrUtil.isBlank(sourcePath) || StrUtil.isBlank(packageName) || designSourcePath == null) throw new IllegalStateException("请检查配置");
       check();
       execute();
       completeInfo();
    }

    private void execute(){

        // One engine serves every template in this run, including those rendered by outCsClient
        // and outJavaClient.
        final TemplateEngine engine = TemplateUtil.createEngine(this.templateConfig);

        // Hutool's loopFiles walks the directory recursively. The suffix match is case-sensitive,
        // so "A.PROTOCOL" is not picked up.
        List<File> files = FileUtil.loopFiles(this.designSourcePath, new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname.getName().endsWith(".protocol");
            }
        });

        // modules, structs and enums accumulate across all files, while the send and push lists
        // below are reset for each file.
        List<ProtocolModule> modules = new ArrayList<>();
        List<ProtocolStruct> protocolStructs = new ArrayList<>();
        List<ProtocolEnum> protocolEnums = new ArrayList<>();
        for (File file : files) {
            List<ProtocolSend> protocolSends = new ArrayList<>();
            List<ProtocolPush> protocolPushs = new ArrayList<>();
            List<String> lines = FileUtil.readUtf8Lines(file);
            // The counter is passed, with the full line list, to resolveStruct and resolveEnum.
            // The loop takes its next index from it, so any advance those calls make skips the
            // lines they consumed.
            AtomicInteger lineNumber = new AtomicInteger(0);

            ProtocolResolve resolve = new ProtocolResolve(new JavaConvert());
            // The resolvers for send, push and struct receive this class path; resolveEnum does
            // not.
            String classPath = this.packageName+"."+ ProtocolConstant.STRUCT.getPath();

            // beforeLine holds the previous trimmed line and is handed to each resolver; for a
            // file's first line it is "".
            String beforeLine = "";
            for (int i=lineNumber.get(); i<lines.size(); i=lineNumber.incrementAndGet() ){
                String line = lines.get(i);
                line = StrUtil.trim(line);
                // Prefixes are tested in the order send, push, struct, enum, and the first match
                // wins. Unmatched lines produce nothing but still become beforeLine.
                if (line.startsWith(ProtocolConstant.SEND.getName())){//返回

                    protocolSends.add(resolve.resolveSend(classPath,beforeLine,line));

                }else if (line.startsWith(ProtocolConstant.PUSH.getName())){//推送

                    protocolPushs.add(resolve.resolvePush(classPath,beforeLine,line));

                }else if (line.startsWith(ProtocolConstant.STRUCT.getName())){//结构

                    protocolStructs.add(resolve.resolveStruct(classPath,beforeLine,line,lines,lineNumber));

                }else if (line.startsWith(ProtocolConstant.ENUM.getName())){//枚举

                    protocolEnums.add(resolve.resolveEnum(beforeLine,line,lines,lineNumber));

                }
                beforeLine = line;
            }
            // A file with neither send nor push lines yields no module and no Module.java, yet any
            // structs and enums it declared are already collected.
            if (!CollUtil.isNotEmpty(protocolSends) && !CollUtil.isNotEmpty(protocolPushs)){
                continue;
            }
            String name = StrUtil.removeSuffixIgnoreCase(file.getName(),".protocol");
            // The id is the name's hash masked to 0..32767. For example, "ab" hashes to 97*31+98 =
            // 3105, giving id 3105. Different names can land on the same id.
            short id = (short) (name.hashCode() & Short.MAX_VALUE);
            // upperFirst turns "login" into "Login", which becomes both the module name and the
            // file name "LoginModule.java".
            ProtocolModule module = new ProtocolModule(id,StrUtil.upperFirst(name),protocolSends,protocolPushs);

            Template template = engine.getTemplate(ProtocolConstant.SEND.getBtl());

            Map<String,Object> bindingMap = new HashMap<>();
            bindingMap.put("module",module);
            bindingMap.put("packageName",this.packageName);

            // The folder under sourcePath comes from the SEND constant's path and was created by
            // check.
            String path = this.sourcePath + File.separator + ProtocolConstant.SEND.getPath()+File.separator + module.getName() + "Module.java";
            render(path,template,bindingMap);
            modules.add(module);
        }
        if (CollUtil.isNotEmpty(protocolStructs)){
            // One map is reused across iterations; packageName stays set while "struct" is
            // overwritten before each render.
            Template template = engine.getTemplate(ProtocolConstant.STRUCT.getBtl());

            Map<String,Object> bindingMap = new HashMap<>();
            bindingMap.put("packageName",this.packageName);

            for (ProtocolStruct protocolStruct : protocolStructs) {
                bindingMap.put("struct",protocolStruct);

                // Each struct is written to its own file named after getStructName, so two structs
                // with the same name overwrite each other's file.
                String path = this.sourcePath + File.separator + ProtocolConstant.STRUCT.getPath()+File.separator + protocolStruct.getStructName() + ".java";
                render(path,template,bindingMap);
            }
        }
        if (CollUtil.isNotEmpty(protocolEnums)){
            Template template = engine.getTemplate(ProtocolConstant.ENUM.getBtl());

            Map<String,Object> bindingMap = new HashMap<>();
            bindingMap.put("packageName",this.packageName);

            for (ProtocolEnum protocolEnum : protocolEnums) {
                // Enums follow the same pattern, each written to its own file in the ENUM folder.
                bindingMap.put("enum",protocolEnum);

                String path = this.sourcePath + File.separator + ProtocolConstant.ENUM.getPath()+File.separator + protocolEnum.getEnumName() + ".java";
                render(path,template,bindingMap);
            }
        }
        // The Lua file is rendered even when all three lists are empty, and its bindings carry no
        // packageName.
        Template template = engine.getTemplate("lua.btl");
        Map<String,Object> bindingMap = new HashMap<>();
        bindingMap.put("structs",protocolStructs);
        bindingMap.put("enums",protocolEnums);
        bindingMap.put("modules",modules);
        String path = this.sourcePath + File.separator + "NetworkProtocol.lua";
        render(path,template,bindingMap);
        // Both client outputs reparse the same files rather than reuse the lists built above.
        outCsClient(engine,files);
        outJavaClient(engine,files);
        // ----------------STRUCT UTIL-----------------
        {
            // StructUtil.java goes directly under sourcePath and receives the struct list from
            // execute's JavaConvert parse.
            Template structTemplate = engine.getTemplate("struct_util.btl");
            Map<String,Object> structBindingMap = new HashMap<>();
            structBindingMap.put("packageName",this.packageName);
            structBindingMap.put("structs",protocolStructs);
            String structPath = this.sourcePath + File.separator + "StructUtil.java";
            render(structPath,structTemplate,structBindingMap);
        }
    }

    /**
     * Client java
     */
    public void outJavaClient(final TemplateEngine engine,List<File> files){
        // These lists are local to this method, so a run of execute does not add to them.
        List<ProtocolModule> modules = new ArrayList<>();
        List<ProtocolStruct> protocolStructs = new ArrayList<>();
        List<ProtocolEnum> protocolEnums = new ArrayList<>();
        for (File file : files) {
            List<ProtocolSend> protocolSends = new ArrayList<>();
            List<ProtocolPush> protocolPushs = new ArrayList<>();
            List<String> lines = FileUtil.readUtf8Lines(file);
            AtomicInteger lineNumber = new AtomicInteger(0);

            // The parse uses JavaConvert, the same converter as execute, and keeps the same skip
            // rule for files without send or push lines.
            ProtocolResolve resolve = new ProtocolResolve(new JavaConvert());
            String classPath = this.packageName+"."+ ProtocolConstant.STRUCT.getPath();

            String beforeLine = "";
            for (int i=lineNumber.get(); i<lines.size(); i=lineNumber.incrementAndGet() ){
                String line = lines.get(i);
                line = StrUtil.trim(line);
                if (line.startsWith(ProtocolConstant.SEND.getName())){//返回

                    protocolSends.add(resolve.resolveSend(classPath,beforeLine,line));

                }else if (line.startsWith(ProtocolConstant.PUSH.getName())){//推送

                    protocolPushs.add(resolve.resolvePush(classPath,beforeLine,line));

                }else if (line.startsWith(ProtocolConstant.STRUCT.getName())){//结构

                    protocolStructs.add(resolve.resolveStruct(classPath,beforeLine,line,lines,lineNumber));

                }else if (line.startsWith(ProtocolConstant.ENUM.getName())){//枚举

                    protocolEnums.add(resolve.resolveEnum(beforeLine,line,lines,lineNumber));

                }
                beforeLine = line;
            }
            if (!CollUtil.isNotEmpty(protocolSends) && !CollUtil.isNotEmpty(protocolPushs)){
                continue;
            }
            String name = StrUtil.removeSuffixIgnoreCase(file.getName(),".protocol");
            short id = (short) (name.hashCode() & Short.MAX_VALUE);
            ProtocolModule module = new ProtocolModule(id,StrUtil.upperFirst(name),protocolSends,protocolPushs);

            modules.add(module);
        }

        // Unlike the C# output, the binding map here includes packageName.
        Template template = engine.getTemplate("client_java.btl");
        Map<String,Object> bindingMap = new HashMap<>();
        bindingMap.put("structs",protocolStructs);
        bindingMap.put("enums",protocolEnums);
        bindingMap.put("modules",modules);
        bindingMap.put("packageName",this.packageName);
        String path = this.sourcePath + File.separator + "ClientNetworkProtocolForJava.java";
        render(path,template,bindingMap);
    }

    /**
     * Client cs C#
     */
    public void outCsClient(final TemplateEngine engine,List<File> files){
        // Same collection rule as outJavaClient, but with lists kept separate from both other
        // parses.
        List<ProtocolModule> modules = new ArrayList<>();
        List<ProtocolStruct> protocolStructs = new ArrayList<>();
        List<ProtocolEnum> protocolEnums = new ArrayList<>();
        for (File file : files) {
            List<ProtocolSend> protocolSends = new ArrayList<>();
            List<ProtocolPush> protocolPushs = new ArrayList<>();
            List<String> lines = FileUtil.readUtf8Lines(file);
            AtomicInteger lineNumber = new AtomicInteger(0);

            // CsConvert replaces JavaConvert here; this is the only resolver difference from the
            // Java path.
            ProtocolResolve resolve = new ProtocolResolve(new CsConvert());
            String classPath = this.packageName+"."+ ProtocolConstant.STRUCT.getPath();

            String beforeLine = "";
            for (int i=lineNumber.get(); i<lines.size(); i=lineNumber.incrementAndGet() ){
                String line = lines.get(i);
                line = StrUtil.trim(line);
                if (line.startsWith(ProtocolConstant.SEND.getName())){//返回

                    protocolSends.add(resolve.resolveSend(classPath,beforeLine,line));

                }else if (line.startsWith(ProtocolConstant.PUSH.getName())){//推送

                    protocolPushs.add(resolve.resolvePush(classPath,beforeLine,line));

                }else if (line.startsWith(ProtocolConstant.STRUCT.getName())){//结构

                    protocolStructs.add(resolve.resolveStruct(classPath,beforeLine,line,lines,lineNumber));

                }else if (line.startsWith(ProtocolConstant.ENUM.getName())){//枚举

                    protocolEnums.add(resolve.resolveEnum(beforeLine,line,lines,lineNumber));

                }
                beforeLine = line;
            }
            if (!CollUtil.isNotEmpty(protocolSends) && !CollUtil.isNotEmpty(protocolPushs)){
                continue;
            }
            String name = StrUtil.removeSuffixIgnoreCase(file.getName(),".protocol");
            short id = (short) (name.hashCode() & Short.MAX_VALUE);
            ProtocolModule module = new ProtocolModule(id,StrUtil.upperFirst(name),protocolSends,protocolPushs);

            modules.add(module);
        }

        // The C# file is written directly under sourcePath, with no packageName binding.
        final Template template = engine.getTemplate("cs2.btl");
        Map<String,Object> bindingMap = new HashMap<>();
        bindingMap.put("structs",protocolStructs);
        bindingMap.put("enums",protocolEnums);
        bindingMap.put("modules",modules);
        String path = this.sourcePath + File.separator + "ClientNetworkProtocol.cs";
        render(path,template,bindingMap);
    }

    /**
     * Overwrites any existing file at path, written as UTF-8 like the templates. An
     * IOException is rethrown as IORuntimeException, so generation stops and exec fails.
     */
    private void render(String path,Template template,Map<String,Object> bindingMap){
        FileWriter fileWriter = null;
        try {
            // FileWriter without an append flag truncates any existing file before the template
            // writes to it.
            fileWriter = new FileWriter(new File(path), CharsetUtil.CHARSET_UTF_8);
            template.render(bindingMap,fileWriter);
            fileWriter.flush();
        } catch (IOException e) {
            throw new IORuntimeException(e);
        } finally {
            // Closing in finally releases the file handle even when render fails or the exception
            // is rethrown.
            IoUtil.close(fileWriter);
        }
    }

    /**
     * Creates sourcePath/<path> for every constant so render can open files in those folders. A
     * failed mkdirs is not reported and surfaces later as an IOException in render.
     */
    private void check(){
        ProtocolConstant[] enums = ProtocolConstant.values();
        for (ProtocolConstant btlEnum : enums) {
            // Each path is sourcePath joined with a constant's path. When a plain file already
            // sits there, mkdirs cannot create the folder.
            File file = new File(sourcePath+ File.separator+btlEnum.getPath());
            if (!file.exists() || !file.isDirectory()){
                file.mkdirs();
            }
        }
    }

    /**
     * Calls System.exit(0), so the process ends with success status; it is reached only when
     * every file was written.
     */
    public static void completeInfo(){
        System.out.println("*********************************************");
        System.out.println("*                                           *");
        System.out.println("**********代码生成完成-请刷新项目！**********");
        System.out.println("*                                           *");
        System.out.println("*********************************************");
        System.exit(0);
    }
}
