/*
 * Builds and inserts a Backlog row for a BPM workitem. The public method delegates to
 * createMainBacklog, which fills the record from the task, activity definition, activity, step and
 * workitem. It resolves the performer's display name through the user service and applies tenant
 * routing for cross-tenant and detecting parties before inserting through BacklogMapper.
 * createSubBacklog fills a BacklogItem in the same way and links it to a main backlog by that
 * backlog's id.
 */
package com.drarenor.athena.atmc.backlog.impl;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.SnowflakeIdWorker;
import com.drarenor.athena.atmc.backlog.CreateBacklogService;
import com.drarenor.athena.atmc.bpm.process.impl.BpmProcessProjectServiceImpl;
import com.drarenor.athena.atmc.common.dao.BacklogMapper;
import com.drarenor.athena.atmc.common.domain.ActivityDefine;
import com.drarenor.athena.atmc.common.domain.BpmActivityStep;
import com.drarenor.athena.atmc.common.domain.BpmActivityWorkitem;
import com.drarenor.athena.atmc.dao.BacklogItemMapper;
import com.drarenor.athena.atmc.domain.BacklogItem;
import com.drarenor.athena.atmc.http.constant.GlobalConstant;
import com.drarenor.athena.atmc.http.domain.Activity;
import com.drarenor.athena.atmc.http.domain.Backlog;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.http.restful.iam.UserService;
import com.drarenor.athena.atmc.http.restful.iam.model.UserDTO;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CreateBacklogServiceImpl implements CreateBacklogService {

    @Autowired
    private BacklogMapper backlogMapper;

    @Autowired
    private UserService userService;

    @Autowired
    private BacklogItemMapper backlogItemMapper;

    /**
     * Reads the workflow task name out of the step's data, which takes priority over the activity
     * definition's name.
     */
    @Autowired
    private BpmProcessProjectServiceImpl processProjectService;

    /**
     * Returns the Backlog exactly as it was inserted, including its generated id.
     */
    @Override
    public Backlog createBackLogByBpmWorkitem(AuthoredUser user,
                                              Task task, ActivityDefine activityDefine, Long bpmActivityId, Activity activity, BpmActivityStep bpmActivityStep,
                                              BpmActivityWorkitem workitem, String approvalState, String targetTenantId,
                                              String sourceTenantName, int isExternal, boolean isDetect) {

        Backlog mainBacklog = this.createMainBacklog(user, task, activityDefine, bpmActivityId, activity, bpmActivityStep,
                workitem, approvalState, targetTenantId, sourceTenantName, isExternal, isDetect);

        return mainBacklog;
    }

    /**
     * Create backlog(main task)
     *
     * @return
     */
    private Backlog createMainBacklog(AuthoredUser user,
                                      Task task, ActivityDefine activityDefine, Long bpmActivityId, Activity activity, BpmActivityStep bpmActivityStep,
                                      BpmActivityWorkitem workitem, String approvalState, String targetTenantId, String sourceTenantName, int isExternal, boolean isDetect) {

        // A null approval state is stored as an empty string.
        if (approvalState == null) {
            approvalState = "";
        }

        Backlog backlog = new Backlog();

        // Ids come from the snowflake generator rather than the database, so the id is known
        // before the insert.
        backlog.setId(SnowflakeIdWorker.getInstance().newId());

        // 获取 workflow.name，如果没有，使用 activityDefine.getTmActivityName()
        String taskName = processProjectService.getTaskName(bpmActivityStep.getData());
        if(StringUtils.isNotEmpty(taskName)){
            backlog.setName(taskName);
        }else{
            backlog.setName(activityDefine.getTmActivityName());
        }

        backlog.setTaskId(task.getId());

        backlog.setActivityId(activity.getId());

        // The workitem's performer id is looked up through the user service. When no user is
        // found, the raw id is used as both the name and the id.
        UserDTO userDTO = this.userService.query(workitem.getPerformerId());

        if (userDTO != null) {
            backlog.setPerformerName(userDTO.getName());
            backlog.setPerformerId(workitem.getPerformerId());
        } else {
            backlog.setPerformerName(workitem.getPerformerId());
            backlog.setPerformerId(workitem.getPerformerId());
        }

        // Content always takes the activity definition name, even when the name came from the
        // workflow data.
        backlog.setContent(activityDefine.getTmActivityName());

        backlog.setUri(null);

        backlog.setStartTime(activity.getStartTime());

        backlog.setEndTime(activity.getEndTime());

        backlog.setClosed(false);

        backlog.setType(1);

        backlog.setImportance(0);

        backlog.setImportanceSource(null);

        backlog.setTenantId(task.getTenantId());

        backlog.setBpmActivityId(bpmActivityId);

        backlog.setBpmActivityStepId(bpmActivityStep.getId());

        // 创建工作项时，前任节点 ID 初始设置为空
        backlog.setReassignFromId(GlobalConstant.EMPTY_PRIMARY_KEY);

        backlog.setApprovalState(approvalState);

        // For a non-detecting party with a target tenant, the backlog belongs to the target tenant
        // and records the task's tenant as its source. For example, task tenant T1 and
        // targetTenantId T2 give tenantId T2 and sourceTenantId T1.
        if (!isDetect && StringUtils.isNotEmpty(targetTenantId)) {
            backlog.setTenantId(targetTenantId);
            backlog.setSourceTenantId(task.getTenantId());
            backlog.setSourceTenantName(sourceTenantName);
        }

        backlog.setIsExternal(isExternal);

        // 检测方待办的performerId设为目标租户id
        if(isDetect){
            backlog.setPerformerId(targetTenantId);
        }

        backlog.setEngineType(task.getEngineType());

        this.backlogMapper.insert(backlog);

        return backlog;
    }

    /**
     * Create backlog_item(sub task)
     *
     * @return
     */
    private BacklogItem createSubBacklog(AuthoredUser user,
                                         Task task, ActivityDefine activityDefine, Long bpmActivityId, Activity activity, BpmActivityStep bpmActivityStep,
                                         BpmActivityWorkitem workitem, String approvalState, Backlog mainBacklog, List<String> relatedUsers, int isExternal, boolean isCreateTeam) {

        if (approvalState == null) {
            approvalState = "";
        }

        BacklogItem backlogItem = new BacklogItem();

        backlogItem.setId(SnowflakeIdWorker.getInstance().newId());

        // 获取 workflow.name，如果没有，使用 activityDefine.getTmActivityName()
        String taskName = processProjectService.getTaskName(bpmActivityStep.getData());
        if(StringUtils.isNotEmpty(taskName)){
            backlogItem.setName(taskName);
        }else{
            backlogItem.setName(activityDefine.getTmActivityName());
        }

        backlogItem.setTaskId(task.getId());

        backlogItem.setActivityId(activity.getId());

        UserDTO userDTO = this.userService.query(workitem.getPerformerId());

        if (userDTO != null) {
            backlogItem.setPerformerName(userDTO.getName());
            backlogItem.setPerformerId(userDTO.getId());
        } else {
            backlogItem.setPerformerName(workitem.getPerformerId());
            backlogItem.setPerformerId(workitem.getPerformerId());
        }

        backlogItem.setContent(activityDefine.getTmActivityName());

        backlogItem.setUri(null);

        backlogItem.setStartTime(activity.getStartTime());

        backlogItem.setEndTime(activity.getEndTime());

        backlogItem.setClosed(false);

        backlogItem.setType(1);

        backlogItem.setImportance(0);

        backlogItem.setImportanceSource(null);

        backlogItem.setTenantId(task.getTenantId());

        backlogItem.setBpmActivityId(bpmActivityId);

        backlogItem.setBpmActivityStepId(bpmActivityStep.getId());

        // 创建工作项时，前任节点 ID 初始设置为空
        backlogItem.setReassignFromId(GlobalConstant.EMPTY_PRIMARY_KEY);

        backlogItem.setApprovalState(approvalState);

        // mainBacklog's id links this item to its parent backlog.
        Long backlogId = mainBacklog.getId();
        backlogItem.setBacklogId(backlogId);

        this.backlogItemMapper.insert(backlogItem);

        return backlogItem;
    }
}
