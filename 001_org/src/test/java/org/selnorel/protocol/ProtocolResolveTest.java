/*
 * Tests ProtocolResolve with the Java converter on single lines: send lines with and without a
 * tag, push lines, a struct with extends, and an enum. Structs and enums take the whole line list
 * plus an AtomicInteger cursor, which the resolver moves forward over the lines it consumes.
 */
package org.selnorel.protocol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.selnorel.protocol.convert.JavaConvert;

class ProtocolResolveTest {

    private final ProtocolResolve resolve = new ProtocolResolve(new JavaConvert());

    @Test
    void sendsWithAndWithoutTagAndPushes() {
        ProtocolSend tagged = resolve.resolveSend("p.structs", "// 登录", "send<3>:login(string name,int id) -> (int code)");
        // The number in send<3> becomes the type, and without one the type is 0. The id is the
        // request name's hash masked to 15 bits.
        assertEquals(3, tagged.getType());
        assertEquals("login", tagged.getRequestName());
        assertEquals("login".hashCode() & 0x7fff, tagged.getId());
        assertEquals("登录", tagged.getRemark());
        assertEquals(List.of("name", "id"), List.copyOf(tagged.getRequestParameter().keySet()));
        // A string parameter maps to java.lang.String and int stays primitive, while generic
        // arguments are boxed, as list<long> and map<int|string> show.
        assertEquals("java.lang.String", tagged.getRequestParameter().get("name").getIntact());
        assertEquals("int", tagged.getResponseParameter().get("code").getIntact());

        ProtocolSend plain = resolve.resolveSend("p.structs", "", "send:rename(list<long> ids) -> (int code)");
        assertEquals(0, plain.getType());
        assertEquals("", plain.getRemark());
        assertEquals("java.util.List<java.lang.Long>", plain.getRequestParameter().get("ids").getIntact());

        ProtocolPush push = resolve.resolvePush("p.structs", "// 推送", "push:levelUp(map<int|string> titles)");
        assertEquals("levelUp", push.getPushName());
        assertEquals("java.util.Map<java.lang.Integer, java.lang.String>", push.getPushParameter().get("titles").getIntact());
    }

    @Test
    void structsWithExtendsAndEnumsWithValues() {
        List<String> lines = List.of("struct roleInfo extends BaseInfo {", "    list<int> items; // 物品", "", "Job job;", "}", "next");
        AtomicInteger cursor = new AtomicInteger();
        ProtocolStruct struct = resolve.resolveStruct("p.structs", "// 角色", lines.get(0), lines, cursor);
        assertEquals("RoleInfo", struct.getStructName());
        assertEquals("BaseInfo", struct.getExtendsName());
        assertEquals("角色", struct.getRemark());
        // Index 4 is the closing-brace line, so the cursor stops on it and not on the following
        // "next" line.
        assertEquals(4, cursor.get());
        // Field keys are ProtocolField values whose equality covers name and remark. The blank
        // line adds no field, and a field without a comment gets an empty remark.
        assertEquals(List.of(new ProtocolField("items", "物品"), new ProtocolField("job", "")), List.copyOf(struct.getFields().keySet()));
        assertEquals("java.util.List<java.lang.Integer>", struct.getFields().get(new ProtocolField("items", "物品")).getIntact());
        assertEquals("", resolve.resolveStruct("p", "", "struct A {", List.of("struct A {", "}"), new AtomicInteger()).getExtendsName());
        // A closing line that starts with a space is not taken as the end, so resolution runs past
        // the list and throws IndexOutOfBoundsException.
        assertThrows(IndexOutOfBoundsException.class,
                () -> resolve.resolveStruct("p", "", "struct A {", List.of("struct A {", "int a;", " }"), new AtomicInteger()));

        lines = List.of("enum job {", "Warrior: 0; // 战士", "Mage: 1;", "}");
        ProtocolEnum protocolEnum = resolve.resolveEnum("// 职业", lines.get(0), lines, new AtomicInteger());
        assertEquals("Job", protocolEnum.getEnumName());
        assertEquals("职业", protocolEnum.getRemark());
        assertEquals(List.of("Warrior", "Mage"), List.copyOf(protocolEnum.getFields().keySet()));
        // Enum values keep the space that follows the colon, and the enum name's first letter is
        // raised.
        assertEquals(new ProtocolField(" 0", "战士"), protocolEnum.getFields().get("Warrior"));
        assertEquals(new ProtocolField(" 1", ""), protocolEnum.getFields().get("Mage"));
    }
}
