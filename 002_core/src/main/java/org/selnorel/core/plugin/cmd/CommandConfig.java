/*
 * Receives each console command line, and its single method lets a lambda or method reference
 * serve as the config.
 */
package org.selnorel.core.plugin.cmd;

/**
 * 命令配置，由游戏实现
 */
public interface CommandConfig {

    void execCommand(String cmd);
}
