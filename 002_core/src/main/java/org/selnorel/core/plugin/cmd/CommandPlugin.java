/*
 * Runs an interactive console on a daemon thread: after a short pause it repeatedly prints a
 * prompt, reads a line from standard input and passes it to the configured CommandConfig. The
 * volatile open flag is set by the reader thread and cleared by stop, and it ends the loop; the
 * thread field lets an older reader see that a newer start has replaced it.
 */
package org.selnorel.core.plugin.cmd;

import cn.hutool.log.Log;
import cn.hutool.log.LogFactory;

import java.util.Scanner;

import org.selnorel.core.lang.AbstractPlugin;

/**
 * 命令插件
 */
public class CommandPlugin extends AbstractPlugin {

    static Log log = LogFactory.get(CommandPlugin.class);

    /**
     * 命令线程
     */
    private Thread thread = null;

    private static CommandPlugin ME = new CommandPlugin();

    public static CommandPlugin me() {
        return ME;
    }

    private CommandConfig config;

    public void setConfig(CommandConfig config) {
        this.config = config;
    }

    private volatile boolean open = false;

    public boolean start() {
        thread = new Thread(() -> {
            Scanner sc = new Scanner(System.in);

            // The reader sets open itself after one 1000 ms sleep, so the prompt appears about a
            // second after start; an interrupt skips setting the flag and sleeps again.
            while (!open) {
                try {
                    Thread.sleep(1000);
                    open = true;
                    log.info("Wait Server Start Finish");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            while (open) {
                System.out.print("cmd>");
                String cmd;
                try {
                    cmd = sc.nextLine();
                } catch (Exception e) {
                    // When nextLine throws, for example because standard input has ended, the loop
                    // stops and falls through to closing the scanner.
                    break;
                }
                // After stop, or once a later start has its own reader, this reader ends without
                // running the line and leaves System.in open for that reader.
                if (!open || thread != Thread.currentThread()) {
                    return;
                }

                try {
                    if (config == null) {
                        System.out.println("not fond config ....");
                        continue;
                    }

                    config.execCommand(cmd);
                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println("cmd error ....");
                }
            }
            // Closing the Scanner closes System.in as well.
            sc.close();
        });
        // As a daemon, a reader blocked on input does not keep the JVM alive.
        thread.setDaemon(true);
        thread.start();
        return true;
    }

    @Override
    public boolean stop() {
        // Only clears the flag; a reader blocked in nextLine ends after the next line arrives,
        // without running that line.
        open = false;
        return true;
    }
}
