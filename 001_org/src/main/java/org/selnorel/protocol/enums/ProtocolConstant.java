/*
 * Lists the kinds of protocol element. Each kind pairs its name with an output folder ("modules"
 * or "structs") and a .btl template file, and send and push share the module template.
 */
package org.selnorel.protocol.enums;

public enum ProtocolConstant {
    SEND("send", "modules", "module.btl"),
    PUSH("push", "modules", "module.btl"),
    STRUCT("struct", "structs", "struct.btl"),
    ENUM("enum", "structs", "enum.btl"),
    ;
    ProtocolConstant(String name, String path, String btl) {
        this.name = name;
        this.path = path;
        this.btl = btl;
    }

    private String name;
    private String path;
    private String btl;

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getBtl() {
        return btl;
    }
}
