/*
 * Reassigns work items and projects to a new performer and records each change as a trace row. A
 * single request goes through reassign, which picks the task or project path by category. Each
 * path loads the target, resolves the new performer's name, writes the trace while the old
 * performer is still known, then updates the owner columns. batchReassign runs the same
 * single-item path for every id, collects failures instead of stopping, and sends them to the
 * operator in one message. getReassignList reads the traces back for one target.
 */
package com.drarenor.athena.atmc.reassign.service;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.SnowflakeIdWorker;
import com.drarenor.athena.atmc.common.dao.BacklogMapper;
import com.drarenor.athena.atmc.common.dao.BpmActivityWorkitemMapper;
import com.drarenor.athena.atmc.common.dao.TaskMapper;
import com.drarenor.athena.atmc.common.domain.BpmActivityWorkitem;
import com.drarenor.athena.atmc.common.enums.WorkitemState;
import com.drarenor.athena.atmc.dao.ReassignTraceMapper;
import com.drarenor.athena.atmc.http.constant.ErrorCodeEnum;
import com.drarenor.athena.atmc.http.domain.Backlog;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.http.restful.iam.UserService;
import com.drarenor.athena.atmc.http.restful.iam.model.UserDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.ReassignTrace;
import com.drarenor.athena.atmc.message.service.ProjectMessageService;
import com.drarenor.athena.atmc.message.service.ReassignMessageService;
import com.drarenor.athena.atmc.reassign.model.BatchReassignRequestDTO;
import com.drarenor.athena.atmc.reassign.model.ReassignCategory;
import com.drarenor.athena.atmc.reassign.model.ReassignRequestDTO;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Reassigns flow-engine work items (TASK) and projects (PROJECT, a task's person in charge) to
 * another user; each reassignment is traced in reassign_trace.
 */
@Service
public class BpmReassignHandleService {

    /**
     * operationType of the project message: 1 is a reassignment.
     */
    static final int REASSIGN_MESSAGE_TYPE = 1;

    @Autowired
    private BpmActivityWorkitemMapper bpmActivityWorkitemMapper;

    @Autowired
    private BacklogMapper backlogMapper;

    @Autowired
    private TaskMapper taskMapper;

    @Autowired
    private ReassignTraceMapper reassignTraceMapper;

    @Autowired
    private UserService userService;

    @Autowired
    private ProjectMessageService projectMessageService;

    @Autowired
    private ReassignMessageService reassignMessageService;

    /**
     * Reassigns every item of the batch; items that fail are reported to the operator in one
     * message, the others stay reassigned.
     */
    public void batchReassign(BatchReassignRequestDTO data, AuthoredUser user) {
        // Uses this service's own reassign as the engine.
        batchReassign(data, user, this::reassign);
    }

    /** The batch above, each item reassigned by the given engine's reassign. */
    void batchReassign(BatchReassignRequestDTO data, AuthoredUser user, BiConsumer<ReassignRequestDTO, AuthoredUser> reassign) {
        // Each error map has two keys, "id" and "message", one map per failed item.
        List<Map> errors = new ArrayList<>();
        for (BatchReassignRequestDTO.BatchReassignRequestDataDTO item : data.getIdList()) {
            try {
                // Every item gets the batch's performer, department, comment and category; only id
                // and submitId vary per item.
                reassign.accept(ReassignRequestDTO.builder().id(item.getId()).submitId(item.getSubmitId()).newPerformerId(data.getNewPerformerId())
                        .newDeptId(data.getNewDeptId()).comment(data.getComment()).category(data.getCategory()).build(), user);
            } catch (RuntimeException e) {
                Map<String, Object> error = new HashMap<>();
                error.put("id", item.getId());
                error.put("message", e.getMessage());
                errors.add(error);
            }
        }
        // Called even when the list is empty.
        reassignMessageService.sendReassignExceptionMessage(errors, user);
    }

    public List<ReassignTrace> getReassignList(ReassignCategory category, Long id) {
        // Traces of one target in one category, oldest first by create_date; a null category fails
        // on getValue.
        return reassignTraceMapper.selectList(new QueryWrapper<ReassignTrace>().eq("category", category.getValue())
                .eq("target_id", id).orderByAsc("create_date"));
    }

    public void reassign(ReassignRequestDTO data, AuthoredUser user) {
        // A null or any non-PROJECT category takes the task path, since PROJECT.equals(null) is
        // false.
        if (ReassignCategory.PROJECT.equals(data.getCategory())) {
            reassignProject(data.getId(), data.getNewPerformerId(), data.getComment(), user);
        } else {
            reassignTask(data.getId(), data.getNewPerformerId(), data.getComment(), user);
        }
    }

    /**
     * Gives an open work item (and the step's backlog of its performer) to the new performer.
     */
    public void reassignTask(Long workitemId, String newPerformerId, String comment, AuthoredUser user) {
        BpmActivityWorkitem workitem = bpmActivityWorkitemMapper.selectById(workitemId);
        // A state at or above COMPLETED counts as closed, so a completed item cannot be
        // reassigned; a missing item raises the same error.
        if (workitem == null || workitem.getState() >= WorkitemState.COMPLETED.getValue()) {
            throw ErrorCodeEnum.BACKLOG_NOT_EXIST_OR_CLOSED.getBusinessException();
        }
        String newPerformerName = userName(newPerformerId);
        // The trace is written before the updates so it records the performer the item had when it
        // was read.
        insertTrace(ReassignCategory.TASK, workitemId, workitem.getPerformerId(), workitem.getPerformerName(), newPerformerId, newPerformerName, comment, user);
        LocalDateTime now = LocalDateTime.now();
        // The row stays selected by id, so this changes only this one work item.
        bpmActivityWorkitemMapper.update(null, new UpdateWrapper<BpmActivityWorkitem>().eq("id", workitemId)
                .set("performer_id", newPerformerId).set("performer_name", newPerformerName).set("row_moidfy_time", now));
        // The backlog is matched on the old performer taken from the workitem loaded above; it
        // must come from that earlier read, not from the updated row. Only open backlogs of that
        // step are moved, so closed history keeps its original performer.
        backlogMapper.update(null, new UpdateWrapper<Backlog>().eq("bpm_activity_step_id", workitem.getActivityStepId())
                .eq("performer_id", workitem.getPerformerId()).eq("closed", false)
                .set("performer_id", newPerformerId).set("performer_name", newPerformerName));
    }

    /**
     * Makes the new performer the person in charge of the task and tells them.
     */
    private void reassignProject(Long taskId, String newPerformerId, String comment, AuthoredUser user) {
        // A task id here is the target of the PROJECT category.
        Task task = taskMapper.selectById(taskId);
        if (task == null) {
            throw ErrorCodeEnum.NOT_FOUND.getBusinessException();
        }
        String newPerformerName = userName(newPerformerId);
        // The trace is kept so the project message can carry its details.
        ReassignTrace trace = insertTrace(ReassignCategory.PROJECT, taskId, task.getPersonInCharge(), task.getPersonInChargeName(),
                newPerformerId, newPerformerName, comment, user);
        taskMapper.update(null, new UpdateWrapper<Task>().eq("id", taskId)
                .set("person_in_charge", newPerformerId).set("person_in_charge_name", newPerformerName));
        // Sent last, after the person in charge has already been changed.
        projectMessageService.sendProjectMessage(user, trace, task, REASSIGN_MESSAGE_TYPE);
    }

    ReassignTrace insertTrace(ReassignCategory category, Long targetId, String oldPerformerId, String oldPerformerName,
                                      String newPerformerId, String newPerformerName, String comment, AuthoredUser user) {
        ReassignTrace trace = new ReassignTrace();
        // The id comes from the Snowflake worker, not from the database.
        trace.setId(SnowflakeIdWorker.getInstance().newId());
        // The tenant and the operator fields both come from the user making the change, not from
        // the target.
        trace.setTenantId(user.getTenantId());
        trace.setCategory(category);
        trace.setTargetId(targetId);
        trace.setOldPerformerId(oldPerformerId);
        trace.setOldPerformerName(oldPerformerName);
        trace.setNewPerformerId(newPerformerId);
        trace.setNewPerformerName(newPerformerName);
        trace.setOperatorId(user.getUserId());
        trace.setOperatorName(user.getUserName());
        trace.setComment(comment);
        // The filled trace is both inserted and returned, so callers can pass on the same row.
        reassignTraceMapper.insert(trace);
        return trace;
    }

    String userName(String userId) {
        UserDTO userDTO = userService.query(userId);
        // If the user service finds no user, the id itself is stored as the name, e.g. "u123"
        // gives performer_name "u123".
        return userDTO == null ? userId : userDTO.getName();
    }
}
