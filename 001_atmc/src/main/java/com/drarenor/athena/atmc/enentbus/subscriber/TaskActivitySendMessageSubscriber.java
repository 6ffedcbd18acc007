/*
 * Sends in-app reminders for activity events whose definition is in the MESSAGE category.
 * processEvent fetches the task-card messages for the event's task and activity from the theme map
 * service, and it fetches the activity's data through the agile service. It then walks each
 * message's recipients. "api" recipients come from grouping rows of the agile response by one
 * field, and each group gets one reminder whose text is filled in by a script run over that group.
 * A "static" "leader" recipient is the department leader of the step's first performer, and
 * sendMsg builds and sends one reminder per resolved recipient.
 */
package com.drarenor.athena.atmc.enentbus.subscriber;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.domain.BaseResultDTO;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.appcore.util.ScriptEngineUtils;
import com.drarenor.athena.atmc.common.dao.BpmActivityMapper;
import com.drarenor.athena.atmc.common.domain.ActivityDefine;
import com.drarenor.athena.atmc.common.domain.BpmActivityStep;
import com.drarenor.athena.atmc.common.domain.BpmProcess;
import com.drarenor.athena.atmc.common.domain.eventbus.ActivityEventDTO;
import com.drarenor.athena.atmc.enentbus.ActivityEvent;
import com.drarenor.athena.atmc.http.domain.Activity;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.http.domain.task.ActivityDataDTO;
import com.drarenor.athena.atmc.http.restful.aglie.AglieService;
import com.drarenor.athena.atmc.http.restful.emc.model.AppMessageDTO;
import com.drarenor.athena.atmc.http.restful.emc.model.AppMessageReceiverDTO;
import com.drarenor.athena.atmc.http.restful.eoc.EocService;
import com.drarenor.athena.atmc.http.restful.iam.UserService;
import com.drarenor.athena.atmc.http.restful.iam.model.EocUserDTO;
import com.drarenor.athena.atmc.http.restful.iam.model.UserDTO;
import com.drarenor.athena.atmc.http.restful.thememap.ThemeMapService;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmActivityResponseDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmPageName;
import com.drarenor.athena.atmc.proxy.aim.SendMessageService;
import com.drarenor.athena.atmc.proxy.emc.SendAppMessageService;
import com.google.common.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.openjdk.nashorn.api.scripting.ScriptObjectMirror;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

/**
 *  活动卡片发送消息
 */
@Component
public class TaskActivitySendMessageSubscriber {

    private static final Logger log = LoggerFactory.getLogger(TaskActivitySendMessageSubscriber.class);

    @Autowired
    private ThemeMapService themeMapService;

    @Autowired
    private BpmActivityMapper bpmActivityMapper;

    @Autowired
    private AglieService aglieService;

    @Autowired
    private UserService userService;


    @Autowired
    private SendAppMessageService sendAppMessageService;

    @Autowired
    private SendMessageService sendMessageService;

    @Autowired
    private EocService eocService;

    /**
     * Entry point for ActivityEvent posts on the Guava event bus; any exception from processing is
     * logged at warn level and dropped here rather than rethrown.
     */
    @Subscribe
    public void activityChangedHandle(ActivityEvent event) {
        try {
            processEvent(event);
        }catch (Exception ex){
            log.warn(ex.getMessage(),ex);
        }
    }

    private void processEvent(ActivityEvent event) {
        ActivityEventDTO  eventDTO = event.getContent();
        Activity activity = eventDTO.getActivity();
        BpmProcess bpmProcess = eventDTO.getBpmProcess();
        BpmActivityStep bpmActivityStep = event.getContent().getBpmActivityStep();
        ActivityDefine activityDefine = eventDTO.getActivityDefine();
        AuthoredUser authoredUser = event.getAuthoredUser();
        Task task = eventDTO.getTask();
        // Work goes on only when task, activity, process and definition are all present; the step
        // is not checked here, though it is read below for the activity id and performers.
        if (task != null && activity != null && bpmProcess != null && activityDefine != null) {
            //查询activityDefine 是否是消息类型
            if(!"MESSAGE".equals(activityDefine.getTmCategory())){
                return;
            }
            //查询主题地图信息
            TmActivityResponseDTO themeActivity = themeMapService.getActivityAction(activityDefine.getTmTaskId(),activityDefine.getTmActivityId(), TmPageName.TASK_CARD_NAME.getValue());
            if(themeActivity.getMessages()==null){
                return;
            }
            // The step's activity id selects the stored activity data that the agile query needs;
            // with no row there is nothing to query.
            ActivityDataDTO activityDataDTO = bpmActivityMapper.selectActivityDataByBpmyActivityId(bpmActivityStep.getActivityId());
            if(activityDataDTO==null){
                return;
            }
            //异步单查询agile 数据
            BaseResultDTO<JSONObject> aglieQueryDataResponseDTO = aglieService.getData(activityDataDTO);
            if(aglieQueryDataResponseDTO.getResponse()==null){
                return;
            }
            // The event's user is placed in the auth context holder before the per-recipient
            // lookups and sends.
            AppAuthContextHolder.getContext().setAuthoredUser(authoredUser);
            for(TmActivityResponseDTO.Message message : themeActivity.getMessages()){
                //查询message 是否是有接收人
                if(message.getToUsers()==null){
                    continue;
                }
                if(message.getExtractScript()==null){
                }
                //判断messageType 是否为null messageType默认值inner
                if(message.getMessageType()==null|| message.getMessageType().size()==0){
                    // A null or empty type list is replaced by a list holding only "inner", set on
                    // the message object itself.
                    List<String> messageTypes = new ArrayList<String>();
                    messageTypes.add("inner");
                    message.setMessageType(messageTypes);
                }
                for(TmActivityResponseDTO.ToUsers toUser : message.getToUsers()){
                    //从agile查出的数据
                    if("api".equals(toUser.getSource())){
                        // The identity has the form "array.field": "rows.empNo" reads array "rows"
                        // from the response and groups its rows by "empNo". An identity without
                        // exactly one dot is skipped.
                        String[] fields = toUser.getIdentity().split("\\.");
                        if(fields.length!=2){
                            continue;
                        }
                        JSONArray jsonArray = aglieQueryDataResponseDTO.getResponse().getJSONArray(fields[0]);
                        if(jsonArray==null||jsonArray.size()==0){
                            continue;
                        }
                        // Each distinct field value becomes one recipient, and that recipient's
                        // rows become the script's data, so two rows sharing an employee number
                        // give one message, not two.
                        HashMap<String, ArrayList<JSONObject>> group = (HashMap<String, ArrayList<JSONObject>>) jsonArray.stream().collect(Collectors.groupingBy(data -> ((JSONObject) data).getString(fields[1])));
                        for(Map.Entry<String, ArrayList<JSONObject>> stringArrayListEntry :group.entrySet()){
                            String userId = stringArrayListEntry.getKey();
                            //根据不同的情况查询消息接受人
                            if("empno".equals(toUser.getIdentityType())){
                                // Only the "empno" identity type is handled: the employee number
                                // is mapped to a user id and then to the full user; other identity
                                // types send nothing.
                                userId = eocService.getUserIdByEmpId(userId, authoredUser.getToken());
                                UserDTO userDTO =userService.query(userId, authoredUser.getToken());
                                JSONArray dataArray = new JSONArray();
                                dataArray.addAll(stringArrayListEntry.getValue());
                                //执行脚本
                                String script = " var data ="+dataArray.toString()+";"+message.getExtractScript();
                                String content = message.getContent();
                                // The script's result maps placeholder names to values, and each
                                // ${key} in the content is replaced: content "Due ${n}" with
                                // result {n: 3} becomes "Due 3". A null result leaves the content
                                // unchanged.
                                ScriptObjectMirror scriptObjectMirror = (ScriptObjectMirror) ScriptEngineUtils.getInstance().executeScript(script);
                                if(scriptObjectMirror!=null) {
                                    for (Map.Entry<String, Object> stringObjectEntry : scriptObjectMirror.entrySet()) {
                                        content = content.replace("${" + stringObjectEntry.getKey() + "}", stringObjectEntry.getValue().toString());
                                    }
                                }
                                //发送消息
                                sendMsg(activityDefine, authoredUser, task, message, content, userId,userDTO);
                            }
                        }
                    }else if("static".equals(toUser.getSource())){
                        // A static recipient resolves only for identity type "leader", as the
                        // department leader of the first entry in the step's performer list. With
                        // no performers or no leader, userId stays null and nothing is sent.
                        String userId = null;
                        if("leader".equals(toUser.getIdentityType())) {
                            JSONArray performerIdArray = bpmActivityStep.getPerformerId();
                            if (performerIdArray != null && performerIdArray.size()>0) {
                                EocUserDTO userDTO =  eocService.getDeptLeader(performerIdArray.getString(0),authoredUser.getToken());
                                if(userDTO!=null) {
                                    userId = userDTO.getUserId();
                                }
                            }
                        }
                        if(StringUtils.hasText(userId)){
                            UserDTO userDTO =userService.query(userId, authoredUser.getToken());
                            // Static recipients get the message content as written, with no script
                            // substitution.
                            sendMsg(activityDefine, authoredUser, task, message, message.getContent(), userId,userDTO);
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds one in-app reminder for a single recipient and sends it through sendMessageService.
     * The recipient's language, looked up by user id and tenant, only localises the task's target
     * name; title and text come from the message as given.
     */
    private void sendMsg(ActivityDefine activityDefine, AuthoredUser authoredUser, Task task, TmActivityResponseDTO.Message message, String content, String userId, UserDTO userDTO) {
        //获取消息接收人的语言
        String langName = userService.getUserLangNameByUserId(userId,authoredUser.getTenantId(), authoredUser.getToken());
        AppMessageDTO appMessageDTO = new AppMessageDTO();
        appMessageDTO.setSource("athena");
        appMessageDTO.setTitle(message.getTitle());
        appMessageDTO.setType("task");
        appMessageDTO.setPush(true);
        appMessageDTO.setSubType(activityDefine.getTmActivityId());
        appMessageDTO.setAuthoredUser(authoredUser);
        appMessageDTO.setTask(task);
        appMessageDTO.setTargetUser(userDTO);
        appMessageDTO.setCategoryKey("MessageCenter");
        appMessageDTO.setCreatorName("Athena");
        // The detail link and the content id both come from the task id, not the activity id.
        appMessageDTO.setDetailUrl("offline://detail/"+task.getId());
        appMessageDTO.setMsg(content);
        // Content map carried in the message-center payload; status is fixed at 0 for these
        // reminders.
        Map map = new HashMap();//消息中心通知
        map.put("id", task.getId().toString());
        map.put("title",message.getTitle());
        map.put("startTime",task.getStartTime());
        map.put("endTime",task.getEndTime());
        map.put("name", MessageUtils.getMessageByLanguage(task.getTargetName(),langName));
        map.put("msg", content);
        map.put("status", 0);
        appMessageDTO.setContent(map);//放入content中
        //发送消息中心消息
        AppMessageReceiverDTO appMessageReceiverDTO = new AppMessageReceiverDTO();
        // The receiver list holds only this one user, with tenant ids from the event's user and
        // user ids from the resolved UserDTO.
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
