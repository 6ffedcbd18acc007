/*
 * A Quartz job that closes one main task described by its job data. doJob reads the task JSON
 * under "task", forces its state to 3, sets a closed time, and asks ProcessHandleServiceImpl to
 * close it by flow with that same 3. Only when that call returns true does it read bpmProcessId
 * and the "authoredUser" JSON, remove the task's backlog team, and post an EDIT event on the async
 * bus. Any exception is caught and logged, so Quartz always sees the run as finished.
 */
package com.drarenor.athena.atmc.job;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.atmc.bpm.process.impl.ProcessHandleServiceImpl;
import com.drarenor.athena.atmc.common.domain.eventbus.OperatorType;
import com.drarenor.athena.atmc.common.domain.eventbus.TaskEventDTO;
import com.drarenor.athena.atmc.enentbus.RecordNewTaskEvent;
import com.drarenor.athena.atmc.http.domain.Task;
import com.google.common.eventbus.AsyncEventBus;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.apache.commons.lang.StringUtils;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.quartz.QuartzJobBean;
import org.springframework.stereotype.Component;

@Component
public class CloseMainTaskJob extends QuartzJobBean {
    private static final Logger log = LoggerFactory.getLogger(CloseMainTaskJob.class);

    @Autowired
    private ProcessHandleServiceImpl processHandleService;

    @Autowired
    private AsyncEventBus asyncEventBus;


    @Override
    protected void executeInternal(JobExecutionContext jobExecutionContext) throws JobExecutionException {
        try {
            // Exceptions are logged as warnings instead of being rethrown, so
            // JobExecutionException is never raised from here.
            doJob(jobExecutionContext);
        } catch (Exception ex) {
            // 将异常信息输出到日志中
            log.warn("[CloseMainTaskJob] {}", ex);
        }
    }

    private void doJob(JobExecutionContext jobExecutionContext) {
        JobDetail detail = jobExecutionContext.getJobDetail();
        JobDataMap jobDataMap = detail.getJobDataMap();
        log.info("{}", JsonUtils.objectToString(jobDataMap));
        // The stored state is overwritten with 3 whatever value the serialized task carried.
        Task mainTask = JsonUtils.jsonToObject(detail.getJobDataMap().getString("task"), Task.class);
        mainTask.setState(3);
        // The closed time must match yyyy-MM-dd HH:mm:ss; a missing or empty value falls back to
        // the current local time, while a malformed one throws a parse exception that
        // executeInternal catches, so the task is not closed.
        if (jobDataMap.containsKey("closedTime") && StringUtils.isNotEmpty(jobDataMap.getString("closedTime"))) {
            DateTimeFormatter jobFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
            LocalDateTime time = LocalDateTime.parse(jobDataMap.getString("closedTime"), jobFormatter);
            mainTask.setClosedTime(time);
        } else {
            mainTask.setClosedTime(LocalDateTime.now());
        }
        // bpmProcessId and the user are read only after a successful close, so a failed close
        // never parses them.
        boolean isClosed = processHandleService.closeMainTaskByFlow(mainTask, 3);
        if (isClosed) {
            Long bpmProcessId = jobDataMap.getLong("bpmProcessId");
            AuthoredUser authoredUser = JsonUtils.jsonToObject(detail.getJobDataMap().getString("authoredUser"), AuthoredUser.class);
            processHandleService.removeTaskAndBacklogTeam(mainTask, bpmProcessId, authoredUser, "");
            sendTaskClosedEvent(mainTask, authoredUser);
        }
    }

    private void sendTaskClosedEvent(Task mainTask, AuthoredUser authoredUser) {
        TaskEventDTO taskEventDTO = new TaskEventDTO();
        taskEventDTO.setTask(mainTask);
        // Only the task is set on the DTO; the bus delivers the event asynchronously, so
        // subscriber failures do not reach doJob.
        RecordNewTaskEvent taskClosedEvent = new RecordNewTaskEvent(taskEventDTO, OperatorType.EDIT, authoredUser);
        asyncEventBus.post(taskClosedEvent);
    }
}
