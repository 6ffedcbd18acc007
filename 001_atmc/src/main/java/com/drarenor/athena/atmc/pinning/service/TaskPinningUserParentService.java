/*
 * Keeps the task_pinning_user table in step with requests to pin or unpin a task for one or more
 * users. Inserts go through newPinningUsers, which drops requested users who are repeated or
 * already pinned. newRow then builds each row, and sendPinningMessage notifies every user other
 * than the actor. Every query is scoped to the acting user's tenant. Queries are keyed by main
 * task id when there is one, otherwise by process serial number. Subclasses supply dealTaskInfo,
 * which loads the task whose name, times and engine type go into the notice.
 */
package com.drarenor.athena.atmc.pinning.service;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.appcore.util.SnowflakeIdWorker;
import com.drarenor.athena.atmc.common.enums.TypeEnum;
import com.drarenor.athena.atmc.dao.pinning.TaskPinningUserMapper;
import com.drarenor.athena.atmc.domain.pinning.TaskPinningUser;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.http.domain.message.MessageDO;
import com.drarenor.athena.atmc.http.restful.iam.UserService;
import com.drarenor.athena.atmc.message.constant.CategoryEnum;
import com.drarenor.athena.atmc.message.constant.MsgImportanceEnum;
import com.drarenor.athena.atmc.message.constant.SubTypeCategoryEnum;
import com.drarenor.athena.atmc.pinning.model.ProcessSerialNumberMainTaskIddDTO;
import com.drarenor.athena.atmc.pinning.model.TaskPinningUserDTO;
import com.drarenor.athena.atmc.proxy.aim.SendMessageService;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.sf.json.JSONObject;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.CollectionUtils;

/**
 * Users who pinned (follow) a main task: the rows of task_pinning_user, and a message to each
 * user pinned by someone else. How the task is read is up to the engine (dealTaskInfo).
 */
public abstract class TaskPinningUserParentService {

    @Autowired
    private TaskPinningUserMapper taskPinningUserMapper;

    @Autowired
    private UserService userService;

    @Autowired
    private MessageUtils messageUtils;

    @Autowired
    private SendMessageService sendMessageService;

    /**
     * Called only when a main task id exists. It may return null, and the notice is then sent
     * without task name, times or engine type.
     */
    public abstract Task dealTaskInfo(Long mainTaskId, Integer type);

    /**
     * Pins one task for the users of the request (pinningUsers, else pinningUser); users who
     * pinned it already are skipped.
     */
    public void insertNeedMessage(AuthoredUser user, TaskPinningUserDTO dto) {
        // Without a main task id no task is loaded, and the pin is keyed by process serial number
        // alone.
        Task task = dto.getMainTaskId() == null ? null : dealTaskInfo(dto.getMainTaskId(), dto.getType());
        insertPinning(user, dto, dto.getMainTaskId(), dto.getProcessSerialNumber(), task);
    }

    /**
     * Pins every task of the list for the users of the request.
     */
    public void batchInsertNeedMessage(AuthoredUser user, TaskPinningUserDTO dto) {
        // rows and tasks are parallel lists: tasks holds at index i the task of row i, so the
        // messages sent after the batch insert can pair them.
        List<TaskPinningUser> rows = new ArrayList<>();
        List<Task> tasks = new ArrayList<>();
        // Each item supplies its own main task id and serial number, while the type, perform id
        // and users come from the shared request.
        for (ProcessSerialNumberMainTaskIddDTO item : dto.getProcessSerialNumberMainTaskIddDTOList()) {
            Task task = item.getMainTaskId() == null ? null : dealTaskInfo(item.getMainTaskId(), dto.getType());
            for (String userId : newPinningUsers(user, dto, item.getMainTaskId(), item.getProcessSerialNumber())) {
                rows.add(newRow(user, dto, item.getMainTaskId(), item.getProcessSerialNumber(), userId));
                tasks.add(task);
            }
        }
        // An empty batch returns before the mapper call.
        if (rows.isEmpty()) {
            return;
        }
        // All rows are written in one batch call before any message is sent.
        taskPinningUserMapper.insertBatchSomeColumn(rows);
        for (int i = 0; i < rows.size(); i++) {
            sendPinningMessage(user, rows.get(i), tasks.get(i));
        }
    }

    /**
     * The pinning rows of the user on the main task in the tenant.
     */
    public List<TaskPinningUser> getByMainTaskIdAndUserId(String userId, Long mainTaskId, String tenantId) {
        // Without a main task id nothing is queried, so rows keyed only by serial number are not
        // found here.
        if (mainTaskId == null) {
            return Collections.emptyList();
        }
        return taskPinningUserMapper.selectList(new QueryWrapper<TaskPinningUser>().eq("main_task_id", mainTaskId)
                .eq("pinning_user_id", userId).eq("tenant_id", tenantId));
    }

    /**
     * Who pinned the task: by main task id, else by process serial number, in the user's tenant.
     */
    public List<TaskPinningUser> getPinningUsersByTask(AuthoredUser user, TaskPinningUserDTO dto) {
        // With neither key there is nothing to match on, so no query runs.
        if (dto.getMainTaskId() == null && StringUtils.isBlank(dto.getProcessSerialNumber())) {
            return Collections.emptyList();
        }
        // Oldest pin first.
        return taskPinningUserMapper.selectList(byTask(user, dto).orderByAsc("create_date"));
    }

    /**
     * Unpins the task for the users of the request.
     */
    public void remove(AuthoredUser user, TaskPinningUserDTO dto) {
        List<String> users = requestedUsers(dto);
        // Nothing is deleted when no users are requested or the task has no key, so a delete never
        // runs without a user filter.
        if (users.isEmpty() || (dto.getMainTaskId() == null && StringUtils.isBlank(dto.getProcessSerialNumber()))) {
            return;
        }
        // Only the listed users' rows of this task in the tenant are deleted; other users' pins
        // stay.
        taskPinningUserMapper.delete(byTask(user, dto).in("pinning_user_id", users));
    }

    /**
     * Unpins the task for the current user.
     */
    public void removeNeedMessage(AuthoredUser user, TaskPinningUserDTO dto) {
        if (dto.getMainTaskId() == null && StringUtils.isBlank(dto.getProcessSerialNumber())) {
            return;
        }
        // The user id is the acting user's, not one from the request's user fields.
        taskPinningUserMapper.delete(byTask(user, dto).eq("pinning_user_id", user.getUserId()));
    }

    private void insertPinning(AuthoredUser user, TaskPinningUserDTO dto, Long mainTaskId, String processSerialNumber, Task task) {
        // Each row is inserted and its notice sent before the next user is handled.
        for (String userId : newPinningUsers(user, dto, mainTaskId, processSerialNumber)) {
            TaskPinningUser row = newRow(user, dto, mainTaskId, processSerialNumber, userId);
            taskPinningUserMapper.insert(row);
            sendPinningMessage(user, row, task);
        }
    }

    /**
     * Returns the requested users in request order, without repeats and without those who already
     * have a row for this task in the tenant. It makes one count query per requested user.
     * Example: request [u1, u2, u1] where u2 has already pinned gives [u1].
     */
    private List<String> newPinningUsers(AuthoredUser user, TaskPinningUserDTO dto, Long mainTaskId, String processSerialNumber) {
        List<String> users = new ArrayList<>();
        for (String userId : requestedUsers(dto)) {
            QueryWrapper<TaskPinningUser> query = new QueryWrapper<TaskPinningUser>().eq("tenant_id", user.getTenantId()).eq("pinning_user_id", userId);
            // The main task id takes precedence over the serial number, the same rule byTask
            // follows.
            if (mainTaskId != null) {
                query.eq("main_task_id", mainTaskId);
            } else {
                query.eq("process_serial_number", processSerialNumber);
            }
            if (!users.contains(userId) && taskPinningUserMapper.selectCount(query) == 0) {
                users.add(userId);
            }
        }
        return users;
    }

    /**
     * A non-empty pinningUsers list replaces pinningUser. A blank single user gives an empty list,
     * so nothing is pinned or removed.
     */
    private static List<String> requestedUsers(TaskPinningUserDTO dto) {
        List<String> users = new ArrayList<>();
        if (!CollectionUtils.isEmpty(dto.getPinningUsers())) {
            users.addAll(dto.getPinningUsers());
        } else if (StringUtils.isNotBlank(dto.getPinningUser())) {
            users.add(dto.getPinningUser());
        }
        return users;
    }

    private static QueryWrapper<TaskPinningUser> byTask(AuthoredUser user, TaskPinningUserDTO dto) {
        QueryWrapper<TaskPinningUser> query = new QueryWrapper<TaskPinningUser>().eq("tenant_id", user.getTenantId());
        if (dto.getMainTaskId() != null) {
            query.eq("main_task_id", dto.getMainTaskId());
        } else {
            query.eq("process_serial_number", dto.getProcessSerialNumber());
        }
        return query;
    }

    private static TaskPinningUser newRow(AuthoredUser user, TaskPinningUserDTO dto, Long mainTaskId, String processSerialNumber, String userId) {
        TaskPinningUser row = new TaskPinningUser();
        // The id is generated here rather than by the database, so every row has its id before the
        // batch insert.
        row.setId(SnowflakeIdWorker.getInstance().newId());
        row.setTenantId(user.getTenantId());
        row.setMainTaskId(mainTaskId);
        row.setProcessSerialNumber(processSerialNumber);
        row.setPinningUserId(userId);
        // Perform id and type come from the request, so all rows of a batch share them.
        row.setTaskPerformId(dto.getTaskPerformId());
        row.setType(dto.getType());
        row.setCreateDate(LocalDateTime.now());
        row.setModifyDate(LocalDateTime.now());
        return row;
    }

    /**
     * Tells a user pinned by someone else which task now shows on top of the user's list.
     */
    private void sendPinningMessage(AuthoredUser user, TaskPinningUser row, Task task) {
        // A user who pins a task for themselves gets no notice.
        if (StringUtils.equals(row.getPinningUserId(), user.getUserId())) {
            return;
        }
        // The receiving user's language, not the actor's, picks the message texts and the
        // localized task name.
        String langName = userService.getUserLangNameByUserId(row.getPinningUserId(), user.getTenantId(), user.getToken());
        // Without a task the name is empty, so the message text still formats.
        String taskName = task == null ? "" : MessageUtils.getMessageByLanguage(task.getName(), langName);
        // String.format fills the title text with the actor's user name.
        String title = String.format(messageUtils.getMessageByLangName("msg.record.task.pinning.title", langName), user.getUserName());
        MessageDO msg = MessageDO.unread(row.getPinningUserId(), user.getTenantId(), langName, title);
        msg.setType(TypeEnum.TASK.getValue());
        msg.setSubType(task == null ? null : task.getTmTaskId());
        msg.setSubTypeCategory(SubTypeCategoryEnum.INTERNAL_REMIND.name());
        msg.setCategory(CategoryEnum.NOTICE.name());
        msg.setImportance(MsgImportanceEnum.UNIMPORTANT.getImportance());
        msg.setStartTime(task == null ? null : task.getStartTime());
        msg.setEndTime(task == null ? null : task.getEndTime());
        JSONObject content = new JSONObject();
        // String.valueOf writes the text null for a row without a main task id.
        content.put("id", String.valueOf(row.getMainTaskId()));
        content.put("engineType", task == null ? null : task.getEngineType());
        content.put("title", title);
        content.put("name", taskName);
        content.put("msg", String.format(messageUtils.getMessageByLangName("msg.record.task.pinning.msg", langName), taskName));
        content.put("status", 0);
        msg.setContent(content);
        // Saved through the message service on behalf of the acting user.
        sendMessageService.saveNewMessage(user, msg);
    }
}
