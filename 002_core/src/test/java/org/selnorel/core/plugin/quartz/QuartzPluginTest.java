/*
 * Schedules a simple job and a cron job that count their firings. It then checks pause, resume,
 * switching the cron job to a simple schedule, and removal by watching the counters over time.
 */
package org.selnorel.core.plugin.quartz;

import static org.junit.jupiter.api.Assertions.*;

import cn.hutool.setting.Setting;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.selnorel.core.lang.IServer;

class QuartzPluginTest {

    /**
     * Holds firing counts keyed by the id in each job's data map; concurrent, as jobs run on the
     * scheduler's threads.
     */
    static final Map<String, AtomicInteger> FIRED = new ConcurrentHashMap<>();

    /**
     * Public and static with a no-argument constructor, as Quartz creates instances of the job
     * class itself.
     */
    public static class CountJob implements Job {
        @Override
        public void execute(JobExecutionContext context) {
            FIRED.computeIfAbsent(context.getJobDetail().getJobDataMap().getString("id"), k -> new AtomicInteger()).incrementAndGet();
        }
    }

    static int fired(String id) {
        return FIRED.getOrDefault(id, new AtomicInteger()).get();
    }

    /**
     * Polls up to 40 times at 50 ms each, about 2 s, then asserts.
     */
    static void await(String id, int count) throws InterruptedException {
        for (int i = 0; i < 40 && fired(id) < count; i++) {
            Thread.sleep(50);
        }
        assertTrue(fired(id) >= count, id + " fired " + fired(id));
    }

    @Test
    void runsPausesResumesReschedulesAndRemoves() throws Exception {
        Setting setting = new Setting();
        // Quartz property names go under plugins.quartz and are set before the plugin is built.
        setting.putByGroup("org.quartz.threadPool.threadCount", "plugins.quartz", "2");
        setting.putByGroup("org.quartz.scheduler.instanceName", "plugins.quartz", "test");
        IServer.me().getContext().setSetting(setting);
        QuartzPlugin plugin = new QuartzPlugin();
        // Fires every 100 ms from now; a repeat count of -1 means no end.
        plugin.addJob("tick", "g", new Date(), 100, -1, CountJob.class, Map.of("id", "tick"));
        // This cron expression fires once a second.
        plugin.addJob("cron", "g", new Date(), "* * * * * ?", CountJob.class, Map.of("id", "cron"));
        assertTrue(plugin.start());
        await("tick", 3);
        await("cron", 1);

        plugin.pauseJob("tick", "g");
        // The first sleep lets any firing already under way finish before the count is taken.
        Thread.sleep(150);
        int paused = fired("tick");
        Thread.sleep(300);
        assertEquals(paused, fired("tick"));
        plugin.resumeJob("tick", "g");
        await("tick", paused + 2);

        int cron = fired("cron");
        // Replaces the cron trigger with a 100 ms one that repeats twice, three firings in all.
        plugin.modifyTime("cron", "g", new Date(), 100, 2);
        await("cron", cron + 3);

        plugin.removeJob("tick", "g");
        // The same pattern as pausing: let a firing settle, take the count, then confirm it stays
        // put.
        Thread.sleep(150);
        int removed = fired("tick");
        Thread.sleep(300);
        assertEquals(removed, fired("tick"));
        assertTrue(plugin.stop());
    }
}
