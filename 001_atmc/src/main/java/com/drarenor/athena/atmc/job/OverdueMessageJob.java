/*
 * A Quartz job that sends an overdue reminder for a single backlog. It reads the backlog id from
 * job data and loads that backlog only if it is not closed. If nothing comes back, the job deletes
 * its own entry from the scheduler, so it stops firing. Otherwise it loads the backlog's task,
 * parses the user from the "authoreduser" entry, and hands all three to BacklogRemindService.
 * Exceptions are caught and logged rather than passed to Quartz.
 */
package com.drarenor.athena.atmc.job;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.atmc.backlog.impl.BacklogRemindService;
import com.drarenor.athena.atmc.common.dao.BacklogMapper;
import com.drarenor.athena.atmc.common.dao.TaskMapper;
import com.drarenor.athena.atmc.http.domain.Backlog;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.http.restful.iam.UserService;
import com.google.common.eventbus.AsyncEventBus;

import java.util.Objects;

import lombok.extern.slf4j.Slf4j;

import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobKey;
import org.quartz.SchedulerException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.quartz.QuartzJobBean;
import org.springframework.stereotype.Component;

@Slf4j
@Component
public class OverdueMessageJob extends QuartzJobBean {
    /**
     * These group names pair with the backlog id, as a string, to form JobKeys; a delete only
     * reaches jobs registered under that exact name and group.
     */
    public static final String BACKLOG_OVERDUE_MESSAGE_GROUP = "backlog-overdue-message";
    public static final String BACKLOG_OVERDUE_CREATE_TASK_GROUP= "backlog-overdue-create-task-card";

    @Autowired
    BacklogMapper backlogMapper;
    @Autowired
    TaskMapper taskMapper;

    @Autowired
    UserService userService;
    @Autowired
    private AsyncEventBus localEventBus;
    @Autowired
    private BacklogRemindService backlogRemindService;

    @Override
    protected void executeInternal(JobExecutionContext jobExecutionContext) throws JobExecutionException {
        try {
            doJob(jobExecutionContext);
        } catch (Exception ex) {
            // 将异常信息输出到日志中
            log.warn("[job] {}", ex);
        }
    }

    private void doJob(JobExecutionContext jobExecutionContext) throws SchedulerException {
        JobDetail detail = jobExecutionContext.getJobDetail();
        Long id = detail.getJobDataMap().getLong("id");
        Backlog backlog = backlogMapper.selectByIdAndNotClosed(id);
        if(Objects.isNull(backlog)){
            // A closed or missing backlog removes the job under key (id, backlog-overdue-message),
            // so no further reminders run for it.
            jobExecutionContext.getScheduler().deleteJob(new JobKey(id.toString(), BACKLOG_OVERDUE_MESSAGE_GROUP));
            return ;
        }
        Task task = taskMapper.selectById(backlog.getTaskId());
        // The key here is all lowercase, "authoreduser", unlike the "authoredUser" key read by
        // CloseMainTaskJob.
        AuthoredUser authoredUser = JsonUtils.jsonToObject(detail.getJobDataMap().getString("authoreduser"), AuthoredUser.class);
        backlogRemindService.sendTaskChargerBacklogOverdue(backlog,task,authoredUser);
    }
}
