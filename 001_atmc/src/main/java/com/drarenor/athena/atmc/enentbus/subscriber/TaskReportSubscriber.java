/*
 * Sends a completion report to a task's person in charge once every task under the same main task
 * has state 3 or above, or no state. On any TaskEvent other than ADD, processEvent checks the
 * task, loads all tasks sharing its main task id, computes the share closed before their due date
 * and compares it with a fixed 0.90 target. The result picks a localised success or failure
 * template; the failure template lists exception activities when there are any. The text goes out
 * as one in-app message.
 */
package com.drarenor.athena.atmc.enentbus.subscriber;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.appcore.util.TimeUtils;
import com.drarenor.athena.atmc.common.dao.ActivityMapper;
import com.drarenor.athena.atmc.common.dao.TaskMapper;
import com.drarenor.athena.atmc.common.domain.eventbus.OperatorType;
import com.drarenor.athena.atmc.common.domain.eventbus.TaskEventDTO;
import com.drarenor.athena.atmc.enentbus.TaskEvent;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.http.restful.emc.model.AppMessageDTO;
import com.drarenor.athena.atmc.http.restful.emc.model.AppMessageReceiverDTO;
import com.drarenor.athena.atmc.http.restful.iam.UserService;
import com.drarenor.athena.atmc.http.restful.iam.model.UserDTO;
import com.drarenor.athena.atmc.proxy.aim.SendMessageService;
import com.drarenor.athena.atmc.proxy.emc.SendAppMessageService;
import com.google.common.eventbus.Subscribe;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

/**
 * 任务完成发送任务报告
 */
@Component
public class TaskReportSubscriber {

    private static final Logger log = LoggerFactory.getLogger(TaskReportSubscriber.class);
    @Autowired
    TaskMapper taskMapper;
    @Autowired
    ActivityMapper activityMapper;

    @Autowired
    private SendAppMessageService sendAppMessageService;
    @Autowired
    UserService userService;
    @Autowired
    MessageUtils messageUtils;

    @Autowired
    private SendMessageService sendMessageService;

    @Subscribe
    public void activityChangedHandle(TaskEvent event) {
        // ADD events are ignored before any work; other operator types go on, with failures logged
        // and dropped.
        if (OperatorType.ADD.name().equals(event.getOperatorType())) {
            return;
        }
        try {
            processEvent(event);
        }catch (Exception ex){
            log.warn(ex.getMessage(),ex);
        }
    }

    private void processEvent(TaskEvent event) {
        TaskEventDTO  eventDTO = event.getContent();
        Task task = eventDTO.getTask();
        // Stops when the user or task is missing, the task's state is below 3 (a null state
        // passes), the main task id is 0, or the completed-report flag is off.
        if(event.getAuthoredUser() == null || task == null || (task.getState() != null && task.getState()<3) ||task.getMainTaskId() == 0 ||
          !task.getCompletedReport() ){
            return ;
        }

        QueryWrapper queryWrapper = new QueryWrapper();
        queryWrapper.eq("main_task_id", task.getMainTaskId());
        // Loads every task of the main task, this one included. If any still has a state below 3
        // the report waits, so it only goes out from an event where all of them are at 3 or above
        // or have no state.
        List<Task> taskList = taskMapper.selectList(queryWrapper);
        if (taskList.stream().filter(taskItem-> taskItem.getState() != null && taskItem.getState() < 3 ).count() > 0) {
             return ;
        }
        AuthoredUser authoredUser = event.getAuthoredUser();
        AppAuthContextHolder.getContext().setAuthoredUser(authoredUser);
        // The report goes to the task's person in charge; an unknown user ends processing.
        UserDTO userDTO =userService.query(task.getPersonInCharge(), event.getAuthoredUser().getToken());
        if(userDTO==null){
            return ;
        }
        String langName = userService.getUserLangNameByUserId(userDTO.getId(),authoredUser.getTenantId(), authoredUser.getToken());
        // Counts tasks whose due date is after their closed time, meaning closed before the
        // deadline; the ratio below is taken over all tasks of the main task.
        long notFinishOnTimeCount = taskList.stream().filter(taskItem -> taskItem.getDueDate().isAfter(taskItem.getClosedTime())).count();
        // 19 of 20 gives 0.95, above 0.90, so the success template is used; 18 of 20 gives exactly
        // 0.90, which is not above target and takes the failure path.
        double current = (double)notFinishOnTimeCount/taskList.size();
        double target = 0.90;
        // Uses the default locale's percent format, so 0.95 prints as 95%.
        NumberFormat nf = NumberFormat.getPercentInstance();
        String msg ="";
        int hasException = 0 ;
        String targetName = MessageUtils.getMessageByLanguage(task.getTargetName(),langName);
        // The title is the start date as yyyy/MM/dd, a tilde, the end date as MM/dd, then the
        // localised target name with no space between.
        String title = String.format("%s~%s%s", TimeUtils.format(task.getStartTime(),"yyyy/MM/dd"),
                TimeUtils.format(task.getEndTime(),"MM/dd"),targetName) ;
        if(current > target){
            msg = String.format(messageUtils.getMessageByLangName("task.report.success",langName), targetName, nf.format(current), nf.format(target));
        }else{
            // hasException becomes the content map's status: 1 on the failure path, 0 on success.
            hasException = 1;
            ArrayList<Long> taskIds = new ArrayList<>();
            taskIds.add(task.getMainTaskId()); //目前是查询任务下的全部活动的 异常情况
            // Exception activities are queried for the main task id alone and their localised
            // names joined with commas; when none exist, the fail1 template is used without the
            // list.
            List<Map<String,Object>> exceptionActivityMap = activityMapper.getTaskExceptionActivity(taskIds);
            String activityNames=exceptionActivityMap.stream()
                    .map(item -> MessageUtils.getMessageByLanguage(item.get("name").toString(),langName))
                    .collect(Collectors.joining(","));
            if(StringUtils.hasText(activityNames))
            {
                // The fail template takes the target name, the current rate, the activity names
                // and then the target rate, in that order.
                msg = String.format(messageUtils.getMessageByLangName("task.report.fail",langName), targetName, nf.format(current), activityNames,nf.format(target));
            }else{
                msg = String.format(messageUtils.getMessageByLangName("task.report.fail1",langName), targetName, nf.format(current), nf.format(target));
            }
        }
        AppMessageDTO appMessageDTO = new AppMessageDTO();
        appMessageDTO.setSource("athena");
        appMessageDTO.setTitle(title);
        appMessageDTO.setType("task");
        appMessageDTO.setSubType(task.getTmTaskId());
        appMessageDTO.setAuthoredUser((event.getAuthoredUser()));
        appMessageDTO.setTask(task);
        appMessageDTO.setTargetUser(userDTO);
        appMessageDTO.setPush(true);
        appMessageDTO.setCategoryKey("MessageCenter");
        appMessageDTO.setCreatorName("Athena");
        appMessageDTO.setDetailUrl("offline://detail/"+task.getId());
        appMessageDTO.setMsg(msg);
        Map map = new HashMap();//消息中心通知
        map.put("id", task.getId().toString());
        map.put("title",title);
        map.put("startTime",task.getStartTime());
        map.put("endTime",task.getEndTime());
        // The content name is the target name followed by the localised completed label.
        map.put("name", targetName + messageUtils.getMessageByLangName("task.status.completed",langName));
        map.put("status", hasException);
        map.put("msg",msg);
        appMessageDTO.setContent(map);//放入content中
        //发送消息中心消息
        AppMessageReceiverDTO appMessageReceiverDTO = new AppMessageReceiverDTO();
        // The single receiver takes its tenant ids from the event's user and its user ids from the
        // person in charge.
        appMessageReceiverDTO.setTenantSid(authoredUser.getTenantSid());
        appMessageReceiverDTO.setTenantId(authoredUser.getTenantId());
        appMessageReceiverDTO.setUserSid(userDTO.getSid());
        appMessageReceiverDTO.setUserId(userDTO.getId());
        List<AppMessageReceiverDTO> receiverList =new ArrayList<AppMessageReceiverDTO>() ;
        receiverList.add(appMessageReceiverDTO);
        appMessageDTO.setReceivers(receiverList);
        sendMessageService.sendMessageRemindToClient(authoredUser.getToken(),authoredUser.getTenantId(),userDTO.getId(),appMessageDTO);
    }
}
