/*
 * Reacts to newly added backlog items by scheduling Quartz jobs for each overdue rule of the
 * backlog's activity definition. addSchedulerJob drops events that are not ADD. processEvent
 * parses the overdueRules JSON array into maps and dispatches on processType. The two create
 * methods compute a start time from the backlog end time and register a trigger and a job keyed by
 * the backlog id. A sendMessage rule yields a repeating OverdueMessageJob, a createExpireTask rule
 * yields a single OverdueTaskJob, and any other processType is ignored.
 */
package com.drarenor.athena.atmc.enentbus.subscriber;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.atmc.common.domain.ActivityDefine;
import com.drarenor.athena.atmc.common.domain.eventbus.BacklogEventDTO;
import com.drarenor.athena.atmc.common.domain.eventbus.OperatorType;
import com.drarenor.athena.atmc.enentbus.BacklogEvent;
import com.drarenor.athena.atmc.http.domain.Backlog;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.job.OverdueMessageJob;
import com.drarenor.athena.atmc.job.OverdueTaskJob;
import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.eventbus.Subscribe;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Resource;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.SimpleTrigger;
import org.quartz.TriggerBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.quartz.SchedulerFactoryBean;
import org.springframework.stereotype.Component;

@Component
public class CreateTriggerOnBacklogCreatedSubscriber {
    private static final Logger log = LoggerFactory.getLogger(CreateTriggerOnBacklogCreatedSubscriber.class);
    private static final Logger logger = LoggerFactory.getLogger(CreateTriggerOnBacklogCreatedSubscriber.class);

    @Resource
    private SchedulerFactoryBean schedulerFactoryBean;

    @Subscribe
    public void addSchedulerJob(BacklogEvent event) {
        //　新增待办时再处理　update, delete 不处理
        if (!OperatorType.ADD.name().equals(event.getOperatorType())) {
            return;
        }
        try {
            // Any exception from processing ends here as a warning, including parse errors thrown
            // while handling a rule, so the rules after a failing one are not scheduled.
            processEvent(event);
        } catch (Exception ex) {
            log.warn("[CreateTriggerOnBacklogCreatedSubscriber] {}", ex);
        }
    }

    private void processEvent(BacklogEvent event) {
        BacklogEventDTO backlogEventDTO = event.getContent();
        // Missing content, backlog or activity definition means there is nothing to schedule.
        if (null == backlogEventDTO || null == backlogEventDTO.getBacklog() || null == backlogEventDTO.getActivityDefine()) {
            return;
        }
        Backlog backlog = backlogEventDTO.getBacklog();
        Task task = backlogEventDTO.getTask();
        Scheduler scheduler = schedulerFactoryBean.getScheduler();
        AuthoredUser authoredUser = event.getAuthoredUser();
        //　处理超期规则设置
        ActivityDefine activityDefine = backlogEventDTO.getActivityDefine();
        // An empty or null rules string ends processing before any JSON parsing.
        if (StringUtils.isEmpty(activityDefine.getOverdueRules())) {
            return;
        }
        // Each element is a map whose processType selects the job kind. A list with one
        // sendMessage rule and one createExpireTask rule schedules two jobs in different groups,
        // so they do not collide.
        List<Map> list = JsonUtils.jsonToObject(activityDefine.getOverdueRules(), new TypeReference<List<Map>>() {});
        for (Map map : list) {
            if (Objects.equals(map.get("processType"), "sendMessage")) {
                createSendMessageJob(scheduler, authoredUser, task, backlog, map);
            } else if (Objects.equals(map.get("processType"), "createExpireTask")){
                createExpireTaskJob(scheduler, authoredUser, task, backlog, map);
            }
        }

    }

    //　创建超期消息
    private void createSendMessageJob(Scheduler scheduler, AuthoredUser authoredUser, Task task, Backlog backlog, Map map) {
        // These fields must be present and numeric. A missing key or a non-number throws here,
        // outside the try below, and aborts the remaining rules through the catch in
        // addSchedulerJob.
        String messageContent = map.get("messageContent").toString();
        Long delayTime = Long.parseLong(map.get("delayTime").toString());
        Integer sendInterval = Integer.parseInt(map.get("sendInterval").toString());
        Integer sendCount = Integer.parseInt(map.get("sendCount").toString());
        SimpleTrigger trigger = null;
        LocalDateTime startTime = backlog.getEndTime();

        // A backlog already past its end time gets a start two minutes from now instead, and a
        // positive delayTime in minutes is added after that. For example, an expired backlog with
        // delayTime 30 first fires about 32 minutes from now.
        if(startTime.isBefore(LocalDateTime.now())){
            startTime =LocalDateTime.now().plusMinutes(2);
        }

        if (delayTime > 0) {
            startTime = startTime.plusMinutes(delayTime);
        }

        // A sendCount of -1 repeats every sendInterval minutes with no end. Otherwise the Quartz
        // repeat count means repeats after the first firing, so sendCount 3 with sendInterval 60
        // sends four messages an hour apart.
        if (sendCount == -1){
            trigger = TriggerBuilder.newTrigger()
                              .withIdentity(backlog.getId().toString(), "backlog-overdue-message") //触发器名称
                              .startAt(Date.from(startTime.atZone(ZoneId.systemDefault()).toInstant()))
                              .withSchedule(SimpleScheduleBuilder.simpleSchedule().withIntervalInMinutes(sendInterval).repeatForever())
                              .build();
        }else{
            trigger = TriggerBuilder.newTrigger()
                              .withIdentity(backlog.getId().toString(), "backlog-overdue-message") //触发器名称
                              .startAt(Date.from(startTime.atZone(ZoneId.systemDefault()).toInstant()))
                              .withSchedule(SimpleScheduleBuilder.simpleSchedule().withIntervalInMinutes(sendInterval).withRepeatCount(sendCount))
                              .build();

        }
        // The job and the trigger use the backlog id as key in group backlog-overdue-message. The
        // job receives the backlog id, the user serialized as JSON under the key authoreduser, and
        // the message text.
        JobDetail jobDetail = JobBuilder.newJob(OverdueMessageJob.class)
                                      .withIdentity(backlog.getId().toString(), "backlog-overdue-message")
                                      .usingJobData("id", backlog.getId())
                                      .usingJobData("authoreduser", JSONObject.fromObject(authoredUser).toString())
                                      .usingJobData("messageContent", messageContent)
                                      .build();
        try {
            // If a job with this key already exists, such as from a second sendMessage rule for
            // the same backlog, scheduleJob throws and only a warning is logged.
            scheduler.scheduleJob(jobDetail, trigger);
        } catch (SchedulerException e) {
            logger.warn("[overdue] {}", e);
        }
    }

    //　创建定时任务
    private void createExpireTaskJob(Scheduler scheduler, AuthoredUser authoredUser, Task task, Backlog backlog, Map map) {
        try{
            // Uses the same start time rule as the message job: the end time, or now plus two
            // minutes if it has already passed, then plus any positive delayTime.
            Long delayTime = Long.parseLong(map.get("delayTime").toString());
            LocalDateTime startTime = backlog.getEndTime();

            if(startTime.isBefore(LocalDateTime.now())){
                startTime =LocalDateTime.now().plusMinutes(2);
            }

            if (delayTime > 0) {
                startTime = startTime.plusMinutes(delayTime);
            }
            // A repeat count of 0 makes this trigger fire once at the start time, so the
            // one-second interval never takes effect.
            SimpleTrigger     trigger    = TriggerBuilder.newTrigger()
                    .withIdentity(backlog.getId().toString(), "backlog-overdue-create-task-card") //触发器名称
                    .startAt(Date.from(startTime.atZone(ZoneId.systemDefault()).toInstant()))
                    .withSchedule(SimpleScheduleBuilder.simpleSchedule().withIntervalInSeconds(1).withRepeatCount(0))
                    .build();
            JobDetail jobDetail = JobBuilder.newJob(OverdueTaskJob.class)
                    .withIdentity(backlog.getId().toString(), "backlog-overdue-create-task-card")
                    .usingJobData("id", backlog.getId())
                    .usingJobData("authoreduser", JSONObject.fromObject(authoredUser).toString())
                    .build();
            scheduler.scheduleJob(jobDetail, trigger);
            log.info("【创建逾时任务定时器】：{}", startTime);

        } catch (SchedulerException e) {
            logger.warn("[createExpireTaskJob] {}", e);
        }
    }


    private void overdueMessage(Scheduler scheduler, AuthoredUser authoredUser, Backlog backlog) {
        LocalDateTime startTime = backlog.getEndTime();

        if(startTime.isBefore(LocalDateTime.now())){
            startTime =LocalDateTime.now().plusMinutes(2);
        }

        SimpleTrigger trigger    = TriggerBuilder.newTrigger()
                                           .withIdentity(backlog.getId().toString(), "backlog") //触发器名称
                                           .startAt(Date.from(startTime.atZone(ZoneId.systemDefault()).toInstant()))
                                           .withSchedule(SimpleScheduleBuilder.simpleSchedule().withIntervalInSeconds(1).withRepeatCount(0))
                                           .build();
    }
}
