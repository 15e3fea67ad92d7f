/*
 * Tests the Excel export end to end on a generated workbook. ExcelExport runs in a child JVM,
 * ConvertUtil runs in-process on the same workbook plus a yml table, and bad configurations are
 * checked for rejection. book writes three sheets into a temp folder and returns that folder,
 * which both exports take as their design source. The test compiles the exported Java, then checks
 * the C#, csv, Lua and i18n outputs for skipped sheets, dropped columns, inheritance and txt keys.
 */
package org.selnorel.xls;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.io.IORuntimeException;
import cn.hutool.poi.excel.ExcelUtil;
import cn.hutool.poi.excel.ExcelWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.selnorel.xlsx.ConvertUtil;

import static org.junit.jupiter.api.Assertions.*;

class ExcelExportTest {

    @TempDir
    Path dir;

    /** 道具（txt 列、n 列、空标记列）、武器（继承道具）、名称无 "|" 的说明页 */
    private String book() {
        ExcelWriter writer = ExcelUtil.getWriter(dir.resolve("in/config.xlsx").toFile());
        writer.renameSheet("item|道具");
        // Each sheet's rows follow the layout names, types, remarks, tags, then data; readme stops
        // after the tag row.
        writer.write(List.of(List.of("id", "name", "note", "draft"), List.of("int", "txt", "str", "int"),
                List.of("编号", "名称", "备注", "草稿"), List.of("sc", "sc", "n", ""), List.of(1001, "铁剑", "x", 1)));
        writer.setSheet("weapon|武器");
        writer.write(List.of(List.of("id", "attack"), List.of("int", "ints"), List.of("编号", "攻击"),
                List.of("sc", "s"), List.of(1, "3,5")));
        writer.setSheet("readme");
        writer.write(List.of(List.of("id"), List.of("int"), List.of("编号"), List.of("sc")));
        writer.close();
        return dir.resolve("in").toString();
    }

    /** 子进程入口：exec 以 System.exit 结束 */
    public static void main(String[] args) throws Exception {
        // Weapon is mapped to Item as its parent, which is why WeaponConfig is expected to extend
        // ItemConfig.
        ExcelExport.builder().designSourcePath(args[0]).outputPath(args[1]).packageName("cfg")
                .exts(Map.of("Weapon", "Item")).build().exec();
    }

    private String read(String path) {
        return FileUtil.readUtf8String(dir.resolve(path).toFile());
    }

    @Test
    void exportWritesCompilingCodeAndData() throws Exception {
        String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
        // inheritIO sends the child's output to this console, so no pipe needs draining before
        // waitFor.
        Process process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
                ExcelExportTest.class.getName(), book(), dir.resolve("out").toString()).inheritIO().start();
        assertEquals(0, process.waitFor());

        List<String> args = new ArrayList<>(List.of("-d", dir.resolve("classes").toString()));
        for (File file : FileUtil.loopFiles(dir.resolve("out/script/java").toFile())) {
            args.add(file.getPath());
        }
        // Subtracting the two leading -d arguments leaves the number of generated Java files,
        // expected to be 3.
        assertEquals(3, args.size() - 2);
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])));

        // 说明页跳过；n 列和空标记列不导出；继承的类不重复父类字段
        assertEquals(List.of("ClientConfigLoader.cs", "ItemConfig.cs", "WeaponConfig.cs"),
                FileUtil.listFileNames(dir.resolve("out/script/c#").toString()).stream().sorted().toList());
        String item = read("out/script/java/ItemConfig.java");
        assertTrue(item.contains("public String name;"));
        assertFalse(item.contains("note") || item.contains("draft"));
        String weapon = read("out/script/java/WeaponConfig.java");
        assertTrue(weapon.contains("class WeaponConfig extends ItemConfig {"));
        // Weapon declares only attack, because id comes from the parent class.
        assertTrue(weapon.contains("public int[] attack;") && !weapon.contains(" id;"));
        assertTrue(read("out/script/c#/WeaponConfig.cs").contains("class WeaponConfig : ItemConfig"));

        // txt 单元格换成键，原文进入 i18n
        assertEquals("id;name\r\n1001;Item.name.1001", read("out/data/server/item_config.csv").trim());
        assertTrue(read("out/data/client/ItemConfig.lua").contains("[1001] = { id = 1001, name = \"Item.name.1001\" },"));
        assertTrue(read("out/data/client/WeaponConfig.lua").contains("[1] = { id = 1, attack = {3, 5} },"));
        Properties i18n = new Properties();
        // Properties.load turns the escaped non-ASCII text back into the original string, so it
        // can be compared directly.
        try (InputStream in = new FileInputStream(dir.resolve("out/data/server/i18n_zh_CN.properties").toFile())) {
            i18n.load(in);
        }
        assertEquals("铁剑", i18n.getProperty("Item.name.1001"));
        assertTrue(read("out/data/client/i18n.lua").contains("[\"Item.name.1001\"] = \"铁剑\","));
    }

    @Test
    void convertUtilConvertsWorkbookAndYml() {
        String in = book();
        FileUtil.writeUtf8String("- [id, name, cd]\n- [int, txt, int]\n- [编号, 名称, 冷却]\n- [sc, sc, n]\n- [7, 火球, 3]\n",
                dir.resolve("in/skill.yml").toFile());
        // ConvertUtil takes the input folder and an output folder and writes the server and client
        // folders directly under the output folder.
        ConvertUtil.main(new String[]{in, dir.resolve("conv").toString()});

        // The yml's cd column is tagged n and dropped, and its txt name becomes Skill.name.7 once
        // the file name skill is capitalized.
        assertEquals("id;name\r\n7;Skill.name.7", read("conv/server/skill_config.csv").trim());
        assertTrue(read("conv/client/SkillConfig.lua").contains("[7] = { id = 7, name = \"Skill.name.7\" },"));
        assertTrue(read("conv/server/i18n_zh_CN.properties").contains("Skill.name.7=\\u706B\\u7403"));
        // The readme sheet produces no csv, consistent with the sheet skip the export test
        // expects.
        assertEquals(List.of("i18n_zh_CN.properties", "item_config.csv", "skill_config.csv", "weapon_config.csv"),
                FileUtil.listFileNames(dir.resolve("conv/server").toString()).stream().sorted().toList());
    }

    @Test
    void badConfigIsRejected() throws Exception {
        String out = dir.resolve("out").toString();
        ExcelExport blank = ExcelExport.builder().designSourcePath(dir.toString()).outputPath(out).packageName("").build();
        assertEquals("请检查配置", assertThrows(IllegalStateException.class, blank::exec).getMessage());
        File notDir = dir.resolve("a.xlsx").toFile();
        FileUtil.touch(notDir);
        // A design path that is a file instead of a directory fails with the not-a-directory
        // message.
        ExcelExport file = ExcelExport.builder().designSourcePath(notDir.getPath()).outputPath(out).packageName("cfg").build();
        assertEquals("不是目录", assertThrows(IllegalStateException.class, file::exec).getMessage());
        // 未设置 exts 照常导出，输出目录写不进时 exec 失败
        File empty = dir.resolve("empty").toFile();
        empty.mkdirs();
        // An empty design folder with no exts still runs, and only the write into an output path
        // that is a file fails.
        ExcelExport noExts = ExcelExport.builder().designSourcePath(empty.getPath()).outputPath(notDir.getPath()).packageName("cfg").build();
        assertThrows(IORuntimeException.class, noExts::exec);
    }
}
