/*
 * Wraps one Quartz scheduler built from the "plugins.quartz" settings map. It offers add,
 * reschedule, remove, pause and resume for a single job by name and group, for a whole group, or
 * for all jobs. Every job added here gets a trigger with the same name and group, and the
 * single-job methods rely on that pairing. The constructor builds the scheduler, start starts it,
 * and stop shuts it down and waits. Scheduler errors in the job methods are printed or logged
 * rather than thrown.
 */
package org.selnorel.core.plugin.quartz;

import cn.hutool.log.Log;
import cn.hutool.log.LogFactory;
import cn.hutool.setting.Setting;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import org.selnorel.core.lang.AbstractPlugin;
import org.selnorel.core.lang.IServer;
import org.quartz.CronScheduleBuilder;
import org.quartz.CronTrigger;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.ScheduleBuilder;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;
import org.quartz.impl.StdSchedulerFactory;
import org.quartz.impl.matchers.GroupMatcher;

public class QuartzPlugin extends AbstractPlugin {
	static final Log log=LogFactory.get(QuartzPlugin.class);
	/**
	 * Stays null unless the constructor succeeds; every job method calls it directly.
	 */
	private Scheduler scheduler=null;
	private StdSchedulerFactory factory=null;
	
	public QuartzPlugin() {
		// The map entries become Quartz properties. If building the factory or scheduler fails,
		// the error is logged and scheduler stays null, so start later returns false.
		Map<String, String> quartz=IServer.me().getContext().getSetting().getMap("plugins.quartz");
		Setting setting=new Setting();
		setting.putAll(quartz);
		try {
			factory=new StdSchedulerFactory(setting.toProperties());
			factory.initialize();
			scheduler = factory.getScheduler();
		} catch (SchedulerException e) {
			if (log.isErrorEnabled()) {
	            log.error("初始化任务调度出错", e);
	        }
		}
	}
	
	public void addJob(String name, String group, Date startAt, String cron, Class<? extends Job> jobClass,Map <String,Object> param){
		// The cron text is parsed here, so a malformed expression throws a RuntimeException from
		// CronScheduleBuilder before the scheduler is touched.
		ScheduleBuilder<CronTrigger> schedBuilder =CronScheduleBuilder.cronSchedule(cron);
		addJob(name, group, startAt, schedBuilder, jobClass, param);
	}
	
	public void addJob(String name, String group, Date startAt,int intervalInMillis,int repeatCount, Class<? extends Job> jobClass,Map <String,Object> param){
		// repeatCount counts the firings after the first one. For example, an interval of 5000
		// with repeatCount 2 fires at startAt, 5 s later and 10 s later.
		ScheduleBuilder<SimpleTrigger> schedBuilder =SimpleScheduleBuilder.simpleSchedule().withIntervalInMilliseconds(intervalInMillis).withRepeatCount(repeatCount);
		addJob(name, group, startAt, schedBuilder, jobClass, param);
	}
    
    public void addJob(String name, String group, Date startAt,ScheduleBuilder<?extends Trigger> schedBuilder, Class<? extends Job> jobClass,Map <String,Object> param) {
		try {
			//判断job是否存在，存在则跳过
			boolean exists = scheduler.checkExists(TriggerKey.triggerKey(name, group));
			// Only the trigger key is checked. A repeated name and group is skipped with a
			// warning, so this method never replaces an existing schedule; modifyTime does that.
			if (exists) {
                if (log.isWarnEnabled()) {
                    log.warn("调度任务已经存在 name = " + name +" group = "+group);
                }
                return;
            }
			//Job所要执行的任务
			JobDetail jobDetail = JobBuilder.newJob(jobClass).withIdentity(name, group).build();
			//jobDetail传参
			if (param != null && !param.isEmpty()) {
				// The parameters go into the job's data map, which the job reads when it runs.
				jobDetail.getJobDataMap().putAll(param);
			}
			//定义触发器
			Trigger trigger = TriggerBuilder.newTrigger().withIdentity(name, group).withSchedule(schedBuilder).startAt(startAt).build();
			//注册任务
			scheduler.scheduleJob(jobDetail, trigger);
		} catch (SchedulerException e) {
			e.printStackTrace();
		}
	}
    
    /**
     * 修改作业触发时间
     * @param name
     * @param group
     * @param startAt
     * @param intervalInMillis
     * @param repeatCount
     */
    public void modifyTime(String name, String group, Date startAt,int intervalInMillis,int repeatCount){
    	ScheduleBuilder<SimpleTrigger> schedBuilder =SimpleScheduleBuilder.simpleSchedule().withIntervalInMilliseconds(intervalInMillis).withRepeatCount(repeatCount);
    	modifyTime(name, group, startAt, schedBuilder);
    }
    
    public void modifyTime(String name, String group, Date startAt,String cron){
    	ScheduleBuilder<CronTrigger> schedBuilder =CronScheduleBuilder.cronSchedule(cron);
		modifyTime(name, group, startAt, schedBuilder);
    }
    
    public void modifyTime(String name, String group, Date startAt,ScheduleBuilder<?extends Trigger> schedBuilder){
		try {
			// rescheduleJob replaces the old trigger with a new one that has the same name and
			// group. Quartz returns null when no trigger has that key, and that result is ignored
			// here, so the debug line is logged either way.
			TriggerKey tk = TriggerKey.triggerKey(name, group);
			//构建新的触发器
			Trigger trg = TriggerBuilder.newTrigger().withIdentity(name, group).withSchedule(schedBuilder).startAt(startAt).build();
			//按新的trigger重新设置job执行
			scheduler.rescheduleJob(tk, trg);
			
			log.debug("修改作业触发时间=>" + " [作业名称：" + name + " 作业组：" + group + "] " );
		} catch (SchedulerException e) {
			e.printStackTrace();
			log.error("修改作业触发时间=>" + " [作业名称：" + name + " 作业组：" + group + "]=> [失败]");
		}
    }
    
    /**
	 * 删除定时job.
	 * 
	 * @param name
	 *            任务名称
	 * @param group
	 *            任务组名
	 */
    public void removeJob(String name,String group) {
    	try {
    		TriggerKey tk=TriggerKey.triggerKey(name, group);
			// The trigger is paused first so it stops firing, then it is unscheduled, and then the
			// job itself is deleted. Each step uses the same name and group.
			scheduler.pauseTrigger(tk); // 停止触发器
			scheduler.unscheduleJob(tk);// 移除触发器
			JobKey jobKey = JobKey.jobKey(name, group);
			scheduler.deleteJob(jobKey);// 删除任务			
			
			log.debug("删除作业=>" + " [作业名称：" + name + " 作业组：" + group + "] " );
		} catch (SchedulerException e) {
			e.printStackTrace();
			log.error("删除作业=>" + " [作业名称：" + name + " 作业组：" + group + "]=> [失败]");
		}
    }
    
    public void removeJob(String group) {
    	try {
    		// Two matchers are needed because trigger keys and job keys are separate types. The
    		// key sets are copied into lists because the unschedule and delete calls take lists.
    		GroupMatcher<TriggerKey> triggerKeyMatcher = GroupMatcher.groupEquals(group);
			GroupMatcher<JobKey> jobKeyMatcher = GroupMatcher.groupEquals(group); 
			scheduler.pauseTriggers(triggerKeyMatcher);
			scheduler.unscheduleJobs(new ArrayList<TriggerKey>(scheduler.getTriggerKeys(triggerKeyMatcher)));
			scheduler.deleteJobs(new ArrayList<JobKey>(scheduler.getJobKeys(jobKeyMatcher)));
			
			log.debug("删除整组作业=>" + " [作业组："  + group + "] " );
		} catch (SchedulerException e) {
			e.printStackTrace();
			log.error("删除整组作业=>" + " [作业组："  + group + "]=> [失败]");
		}
    }
    
    /**
	 * 暂停定时job.
	 * 
	 * @param name
	 *            任务名称
	 * @param group
	 *            任务组名
	 */
    public void pauseJob(String name,String group) {
    	try {
    		JobKey jobKey = JobKey.jobKey(name, group);
			// Pausing a job pauses all of its triggers; resumeJob undoes it.
			scheduler.pauseJob(jobKey);
			
			log.debug("暂停作业=>" + " [作业名称：" + name + " 作业组：" + group + "] " );
		} catch (SchedulerException e) {
			e.printStackTrace();
			log.error("暂停作业=>" + " [作业名称：" + name + " 作业组：" + group + "]=> [失败]");
		}
    }
    
    public void pauseJob(String group) {
		try {
			GroupMatcher<JobKey> jobKeyMatcher = GroupMatcher.groupEquals(group);
			scheduler.pauseJobs(jobKeyMatcher);
			
			log.debug("暂停整组作业=>" + " [作业组："  + group +"] " );
		} catch (SchedulerException e) {
			e.printStackTrace();
			log.error("暂停整组作业=>" + " [作业组："  + group + "]=> [失败]");
		}
	}

	public void pauseAllJob() throws SchedulerException {
		try {
			// pauseAll pauses every trigger group; resumeAllJob reverses it.
			scheduler.pauseAll();
			
			log.debug("暂停全部作业=>" +"  " );
		} catch (SchedulerException e) {
			e.printStackTrace();
			log.error("暂停全部作业=>"  + " [失败]");
		}
	}
    
    /**
	 * 恢复定时job.
	 * 
	 * @param name
	 *            任务名称
	 * @param group
	 *            任务组名
	 */
    public void resumeJob(String name,String group) {
    	try {
    		JobKey jobKey = JobKey.jobKey(name, group);
			// When the trigger resumes, firings missed during the pause are handled by that
			// trigger's misfire rule.
			scheduler.resumeJob(jobKey);
			
			log.debug("恢复作业=>" + " [作业名称：" + name + " 作业组：" + group + "] " );
		} catch (SchedulerException e) {
			e.printStackTrace();
			log.error("恢复作业=>" + " [作业名称：" + name + " 作业组：" + group + "]=> [失败]");
		}
    }
    public void resumeJob(String group) {
		try {
			GroupMatcher<JobKey> jobKeyMatcher = GroupMatcher.groupEquals(group);
			scheduler.resumeJobs(jobKeyMatcher);
			
			log.debug("恢复整组作业=>" +" 作业组："+ group +"] " );
		} catch (SchedulerException e) {
			e.printStackTrace();
			log.error("恢复整组作业=>" + " [作业组："  + group + "]=> [失败]");
		}
	}

	public void resumeAllJob() throws SchedulerException {
		try {
			scheduler.resumeAll();
			
			log.debug("恢复全部作业=>" +"  " );
		} catch (SchedulerException e) {
			e.printStackTrace();
			log.error("恢复全部作业=>"  + " [失败]");
		}
	}

	@Override
	public boolean start() {
		// Returns false both when the constructor failed to build a scheduler and when starting it
		// throws.
		if(scheduler!=null) {
			try {
				scheduler.start();
				return true;
			}catch(SchedulerException e) {
				if (log.isErrorEnabled()) {
		            log.error("任务调度启动出错", e);
		        }
				return false;
			}
		}
		return false;
	}

	@Override
	public boolean stop() {
		try {
            if (scheduler != null && !scheduler.isShutdown()) {
                // shutdown() with no argument does not wait for running jobs. The loop below
                // therefore polls isShutdown once a second and logs the count until the scheduler
                // reports that it is shut down; an interrupted sleep is printed and the loop keeps
                // going.
                scheduler.shutdown();
                int i = 1;
                while(!scheduler.isShutdown()) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    log.debug("QuartzPlugin shutdown...{}", i);
                    i++;
                }
            }
        } catch (SchedulerException e) {
            if (log.isErrorEnabled()) {
                log.error("关闭任务调度出错", e);
            }
        }
		// stop returns true even when shutdown threw.
		return true;
	}
}
