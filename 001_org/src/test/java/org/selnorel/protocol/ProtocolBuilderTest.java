/*
 * Checks end to end that ProtocolBuilder turns a design file into Java that compiles, and into Lua
 * and C# clients that name every module, message, field, enum and remark. The main test writes one
 * .protocol file with an enum, a base struct, a derived struct, a tagged send and a push. It runs
 * the builder in a child JVM, compiles all of the produced Java with the system compiler, and then
 * searches the Lua and C# text. A second test checks that a blank package name makes exec throw
 * IllegalStateException with the config-check message.
 */
package org.selnorel.protocol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProtocolBuilderTest {

    /** exec() ends with System.exit, so it runs in a child JVM. */
    public static class Run {
        public static void main(String[] args) throws Exception {
            // args[0] is the design directory and args[1] the output directory; the package name
            // is fixed to com.game.proto.
            ProtocolBuilder.builder().designSourcePath(args[0]).sourcePath(args[1]).packageName("com.game.proto").build().exec();
        }
    }

    @Test
    void writesCompilableJavaAndClientsNamingEverything(@TempDir Path dir) throws Exception {
        Path design = Files.createDirectories(dir.resolve("design"));
        Files.writeString(design.resolve("role.protocol"), String.join("\n",
                "// 职业", "enum Job {", "    Warrior: 0; // 战士", "}",
                "// 基础信息", "struct BaseInfo {", "    long id; // 唯一id", "}",
                "// 角色信息", "struct RoleInfo extends BaseInfo {", "    list<int> items; // 物品",
                "    map<int|string> titles;", "    Job job;", "}",
                "// 登录", "send<1>:login(string account,int serverId) -> (int code,RoleInfo role)",
                "// 升级", "push:levelUp(int level,list<RoleInfo> roles)"), StandardCharsets.UTF_8);
        Path out = dir.resolve("out");

        // The child runs on the current JVM's java binary and class path, so it loads the same
        // builder classes.
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), Run.class.getName(), design.toString(), out.toString())
                .redirectErrorStream(true).start();
        // The merged output is read to the end of the stream before waiting, so a full pipe cannot
        // stall the child; if the exit code is not 0, this text becomes the failure message.
        String log = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(process.waitFor(60, TimeUnit.SECONDS));
        assertEquals(0, process.exitValue(), log);

        List<String> javac = new ArrayList<>(List.of("-encoding", "UTF-8", "-d", dir.resolve("classes").toString()));
        for (String file : List.of("modules/RoleModule.java", "structs/BaseInfo.java", "structs/RoleInfo.java",
                "structs/Job.java", "StructUtil.java", "ClientNetworkProtocolForJava.java")) {
            assertTrue(Files.exists(out.resolve(file)), file);
        }
        // Every .java file under the output is compiled, not only the listed ones, so references
        // between generated files must resolve.
        try (Stream<Path> files = Files.walk(out)) {
            files.filter(f -> f.toString().endsWith(".java")).forEach(f -> javac.add(f.toString()));
        }
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, javac.toArray(new String[0])));

        String lua = Files.readString(out.resolve("NetworkProtocol.lua"));
        String cs = Files.readString(out.resolve("ClientNetworkProtocol.cs"));
        // Ids are expected as the name's hashCode masked to 15 bits, 0 to 32767, for both the
        // module name role and the method login.
        for (String name : List.of("Role", String.valueOf("role".hashCode() & 0x7fff), "login", "LOGIN",
                String.valueOf("login".hashCode() & 0x7fff), "登录", "levelUp", "LEVEL_UP", "升级", "roles",
                "account", "serverId", "code", "BaseInfo", "RoleInfo", "items", "titles", "物品", "角色信息",
                "Job", "Warrior", "战士", "职业")) {
            assertTrue(lua.contains(name), "lua: " + name);
            assertTrue(cs.contains(name), "cs: " + name);
        }
    }

    @Test
    void blankPackageIsRejected(@TempDir Path dir) {
        ProtocolBuilder builder = ProtocolBuilder.builder().designSourcePath(dir.toString())
                .sourcePath(dir.resolve("out").toString()).packageName(" ").build();
        assertEquals("请检查配置", assertThrows(IllegalStateException.class, builder::exec).getMessage());
    }
}
