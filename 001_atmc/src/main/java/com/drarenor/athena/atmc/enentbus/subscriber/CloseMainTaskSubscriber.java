/*
 * Handles CloseMainTaskEvent from the Guava event bus by scheduling a one-shot Quartz
 * CloseMainTaskJob at 23:59:59, system time zone, on the main task's end date. processEvent builds
 * the trigger and copies the BPM process's state and closed time onto the task. It then packs into
 * the job data the task and the user as JSON, plus the process id and the closing time string. Any
 * failure is logged as a warning and the event is dropped.
 */
package com.drarenor.athena.atmc.enentbus.subscriber;

import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.atmc.common.domain.BpmProcess;
import com.drarenor.athena.atmc.common.domain.eventbus.TaskEventDTO;
import com.drarenor.athena.atmc.enentbus.CloseMainTaskEvent;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.job.CloseMainTaskJob;
import com.google.common.eventbus.Subscribe;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;

import javax.annotation.Resource;

import org.quartz.JobBuilder;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.SimpleTrigger;
import org.quartz.TriggerBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.quartz.SchedulerFactoryBean;
import org.springframework.stereotype.Component;

@Component
public class CloseMainTaskSubscriber {
    private static final Logger log = LoggerFactory.getLogger(CloseMainTaskSubscriber.class);
    private static final Logger logger = LoggerFactory.getLogger(CloseMainTaskSubscriber.class);

    private static final String CLOSE_MAIN_TASK = "close-main-task";

    @Resource
    private SchedulerFactoryBean schedulerFactoryBean;

    @Subscribe
    public void addSchedulerJob(CloseMainTaskEvent event) {
        try {
            processEvent(event);
        } catch (Exception ex) {
            log.warn("[CreateTriggerOnBacklogCreatedSubscriber] {}", ex);
        }
    }

    private void processEvent(CloseMainTaskEvent event) {
        try {
            TaskEventDTO taskEventDTO = event.getContent();
            Task mainTask = taskEventDTO.getTask();
            BpmProcess bpmProcess = taskEventDTO.getBpmProcess();
            LocalDateTime endTime = mainTask.getEndTime();
            // The end time is cut to its date and reparsed with 23:59:59 appended, so an end of
            // 14:30 on some day fires at 23:59:59 that same day. A null end time throws, and the
            // exception is logged at the catch below.
            DateTimeFormatter endTimeFormtter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
            String time = endTimeFormtter.format(endTime);
            String jobTime = time + " 23:59:59";
            DateTimeFormatter jobFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
            LocalDateTime todoEndTime = LocalDateTime.parse(jobTime, jobFormatter);
            // The trigger and the job share the key of task id in group close-main-task. A repeat
            // count of 0 makes the trigger fire once, so the one-second interval never applies. A
            // second event for the same task id makes scheduleJob throw, which is only logged.
            SimpleTrigger trigger = TriggerBuilder.newTrigger()
                                              .withIdentity((mainTask.getId()).toString(), CLOSE_MAIN_TASK) //触发器名称
                                              .startAt(Date.from(todoEndTime.atZone(ZoneId.systemDefault()).toInstant()))
                                              .withSchedule(SimpleScheduleBuilder.simpleSchedule().withIntervalInSeconds(1).withRepeatCount(0))
                                              .build();
            // These values are set before serializing, so the job receives the process's state and
            // closed time inside the task JSON.
            mainTask.setState(bpmProcess.getState());
            mainTask.setClosedTime(bpmProcess.getClosedTime());
            JobDataMap jobDataMap = new JobDataMap();
            jobDataMap.put("task", JsonUtils.objectToString(mainTask));
            jobDataMap.put("bpmProcessId", bpmProcess.getId());
            jobDataMap.put("authoredUser", JsonUtils.objectToString(event.getAuthoredUser()));
            jobDataMap.put("closedTime",jobTime);
            JobDetail jobDetail = JobBuilder.newJob(CloseMainTaskJob.class)
                                          .withIdentity((mainTask.getId()).toString(), CLOSE_MAIN_TASK)
                                          .usingJobData(jobDataMap).build();
            Scheduler scheduler = schedulerFactoryBean.getScheduler();
            scheduler.scheduleJob(jobDetail, trigger);
        } catch (Exception e) {
            logger.warn("[overdue] {}", e);
        }
    }

}
