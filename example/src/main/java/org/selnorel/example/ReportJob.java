/*
 * Quartz job that logs its key and its next fire time, which is null when the trigger has no
 * further firing.
 */
package org.selnorel.example;

import cn.hutool.log.Log;
import cn.hutool.log.LogFactory;

import org.quartz.Job;
import org.quartz.JobExecutionContext;

/**
 * 定时任务：按 [game] reportCron 打印一次
 */
public class ReportJob implements Job {
    static final Log log = LogFactory.get(ReportJob.class);

    @Override
    public void execute(JobExecutionContext context) {
        log.info("定时任务 {}，下次 {}", context.getJobDetail().getKey(), context.getNextFireTime());
    }
}
