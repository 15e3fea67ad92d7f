/*
 * Turns lines of a protocol definition text into model objects: send and push lines into
 * ProtocolSend and ProtocolPush, and struct and enum blocks into ProtocolStruct and ProtocolEnum.
 * Every parameter or field type word goes through the shared converter together with classPath.
 * Each remark is the text after the last "//" of beforeLine. The block resolvers move the caller's
 * lineNumber cursor, so the caller resumes at the closing brace.
 */
package org.selnorel.protocol;

import cn.hutool.core.util.StrUtil;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.selnorel.protocol.convert.AbstractConvert;

/**
 * 协议解析
 *
 */
public class ProtocolResolve {

    /**
     * Set once in the constructor and shared by every resolver to turn a type word into a
     * ProtocolType.
     */
    AbstractConvert convert;

    public ProtocolResolve(AbstractConvert convert) {
        this.convert = convert;
    }

    /**
     * 解析 Send
     * <p>
     * 冒号前可用 &lt;n&gt; 指定协议类型，冒号后为 请求(参数)-&gt;(返回参数)
     */
    public ProtocolSend resolveSend(String classPath, String beforeLine, String line) {
        // 协议类型
        String group = StrUtil.subBetween(StrUtil.splitToArray(line, ":")[0], "<", ">");
        // Defaults to 0 when the text before the first colon has no <n>; Byte.parseByte throws
        // NumberFormatException unless n is an integer in -128..127, so <3> gives 3.
        byte tag = 0;
        if (group != null) {
            tag = Byte.parseByte(group);
        }
        // 冒号后的内容
        String content = StrUtil.splitToArray(line, ":")[1];
        // 请求部分
        String request = StrUtil.splitToArray(content, "->")[0];
        // 请求名
        String requestName = StrUtil.subBefore(request, "(", true);
        // 请求参数
        Map<String, ProtocolType> requestParameter = new LinkedHashMap<>();
        for (String parameter : StrUtil.split(StrUtil.subBetween(request, "(", ")"), ",")) {
            // Each comma-separated entry is "type name": index 0 is converted and index 1 is the
            // key, so a repeated name overwrites the earlier type but keeps its first position.
            String[] param = StrUtil.splitToArray(parameter, " ");
            ProtocolType type = convert.convert(classPath, param[0]);
            String name = param[1];
            requestParameter.put(name, type);
        }
        // 返回部分
        String response = StrUtil.splitToArray(line, "->")[1];
        // 返回参数类型
        Map<String, ProtocolType> responseParameter = new LinkedHashMap<>();
        // The response is cut from the whole line after "->", so a line without "->" throws
        // ArrayIndexOutOfBoundsException; its entries follow the same type-name rule.
        for (String parameter : StrUtil.split(StrUtil.subBetween(response, "(", ")"), ",")) {
            String[] param = StrUtil.splitToArray(parameter, " ");
            ProtocolType type = convert.convert(classPath, param[0]);
            String name = param[1];
            responseParameter.put(name, type);
        }
        // 获取注释
        String remark = StrUtil.subAfter(beforeLine, "//", true).trim();

        // 生成 id
        short id = (short) (requestName.hashCode() & Short.MAX_VALUE);
        // Masking with Short.MAX_VALUE keeps the low 15 bits of the name hash, so the id lies in
        // 0..32767; "ab" hashes to 97*31+98 = 3105, giving id 3105.
        return new ProtocolSend(id, requestName, tag, requestParameter, responseParameter, remark);
    }

    /**
     * 解析 Push
     * <p>
     * 冒号后为 推送名(参数)
     */
    public ProtocolPush resolvePush(String classPath, String beforeLine, String line) {
        // 冒号后的内容
        String content = StrUtil.splitToArray(line, ":")[1];
        // 推送名
        String pushName = StrUtil.subBefore(content, "(", true);
        // 推送参数
        Map<String, ProtocolType> pushParameter = new LinkedHashMap<>();
        for (String parameter : StrUtil.split(StrUtil.subBetween(content, "(", ")"), ",")) {
            String[] param = StrUtil.splitToArray(parameter, " ");
            ProtocolType type = convert.convert(classPath, param[0]);
            String name = param[1];
            pushParameter.put(name, type);
        }
        // 获取注释
        String remark = StrUtil.subAfter(beforeLine, "//", true).trim();

        // 生成 id
        short id = (short) (pushName.hashCode() & Short.MAX_VALUE);
        // Push ids come from the same 15-bit hash as send ids, so a push and a send with the same
        // name get the same id.
        return new ProtocolPush(id, pushName, pushParameter, remark);
    }

    /**
     * 解析 Struct
     * <p>
     * line 格式：
     * struct DirectionInfo {
     * String id;
     * DirectionInfo mp;
     * }
     */
    public ProtocolStruct resolveStruct(String classPath, String beforeLine, String line, List<String> lines, AtomicInteger lineNumber) {
        String structName = "";
        String extendsName = "";
        // The whole header is searched, so extendsName stays empty unless the word extends
        // appears.
        if (line.contains("extends")) {
            structName = StrUtil.subBetween(line, "struct", "extends").trim();
            extendsName = StrUtil.subBetween(line, "extends", "{").trim();
        } else {
            structName = StrUtil.subBetween(line, "struct", "{").trim();
        }

        // String id;
        Map<ProtocolField, ProtocolType> fields = new LinkedHashMap<>();
        // The cursor is incremented before each read, so reading starts after the header and stops
        // on a line that is exactly "}" with no spaces; blank lines are skipped.
        while (!"}".equals(line = lines.get(lineNumber.incrementAndGet()))) {
            if (StrUtil.isBlank(line)) {
                continue;
            }
            // 类型和名字
            List<String> parameter = StrUtil.split(line, " ", 2, true, true);
            // The split trims, drops empty parts and stops at two pieces, so "String id;" gives
            // type "String" and the name is cut at the first semicolon.
            ProtocolType type = convert.convert(classPath, parameter.get(0));
            String name = StrUtil.subBefore(parameter.get(1), ";", false);
            // 获取注释
            String remark = StrUtil.subAfter(line, "//", true).trim();
            // 注释和名字等
            ProtocolField field = new ProtocolField(name, remark);
            fields.put(field, type);
        }

        // 获取注释
        String remark = StrUtil.subAfter(beforeLine, "//", true).trim();
        // 生成结构
        return new ProtocolStruct(StrUtil.upperFirst(structName), extendsName, fields, remark);
    }

    /**
     * 解析 Enum
     * <p>
     * line 格式：
     * enum MapConfigType {
     * Default: 0;
     * NoSwitchToRole: 1; // 未成年人没有切换角色成功 禁止操作
     * NoSwitchFilter: 2; // 没有切换角色成功 过滤条件模式
     * }
     */
    public ProtocolEnum resolveEnum(String beforeLine, String line, List<String> lines, AtomicInteger lineNumber) {
        // 获取名字
        String enumName = StrUtil.subBetween(line, "enum", "{").trim();

        Map<String, ProtocolField> fields = new LinkedHashMap<>();
        while (!"}".equals(line = lines.get(lineNumber.incrementAndGet()))) {
            if (StrUtil.isBlank(line)) {
                continue;
            }
            // 获取注释
            String remark = StrUtil.subAfter(line, "//", true).trim();
            // 删除注释 删除逗号
            line = StrUtil.subBefore(line, ",", false);
            // 删除 分号 ;
            line = StrUtil.subBefore(line, ";", false);
            // 得到字段变量
            String[] l = StrUtil.splitToArray(line, ":");
            // The remark was taken before the cuts at the first comma and then the first
            // semicolon, which also drop a trailing comment; "NoSwitchToRole: 1;" leaves the key
            // "NoSwitchToRole" in l[0] and the value text in l[1].
            String name = StrUtil.subBefore(l[1], ";", false);
            // 注释和名字等
            ProtocolField field = new ProtocolField(name, remark);
            fields.put(l[0], field);
        }

        // 获取注释
        String remark = StrUtil.subAfter(beforeLine, "//", true).trim();
        // 生成枚举
        return new ProtocolEnum(StrUtil.upperFirst(enumName), fields, remark);
    }
}
