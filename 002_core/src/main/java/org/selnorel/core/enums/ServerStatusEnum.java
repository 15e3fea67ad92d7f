package org.selnorel.core.enums;

/**
 * Description: 服务器状态 <br/>
 */
public enum ServerStatusEnum {
    STOP,
    STARTING,
    RUNNING,
    STOPPING,
}
