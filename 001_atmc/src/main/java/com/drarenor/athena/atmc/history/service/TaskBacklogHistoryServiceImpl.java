/*
 * Moves reported main tasks to completed and records them, and pages a user's history.
 * closedMainTask reads the tasks to close from findNeedClosedMainTask. It sets each existing task
 * to COMPLETED, with the reported end time as its closed time, and inserts a type-0 history row,
 * all in one transaction. findTaskBacklogH passes a condition map and a page to findHistoryPage,
 * newest closed first.
 */
package com.drarenor.athena.atmc.history.service;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.SnowflakeIdWorker;
import com.drarenor.athena.atmc.common.dao.TaskMapper;
import com.drarenor.athena.atmc.dao.history.TaskBacklogHistoryMapper;
import com.drarenor.athena.atmc.history.model.OldTaskClosedDTO;
import com.drarenor.athena.atmc.history.model.TaskBacklogHistoryDTO;
import com.drarenor.athena.atmc.http.domain.ActivityState;
import com.drarenor.athena.atmc.http.domain.Task;

import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class TaskBacklogHistoryServiceImpl implements TaskBacklogHistoryService {

    /**
     * Written as the type of each history row built in closedMainTask.
     */
    private static final int TYPE_PROJECT = 0;

    @Autowired
    private TaskBacklogHistoryMapper taskBacklogHistoryMapper;
    @Autowired
    private TaskMapper taskMapper;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public int closedMainTask(Map<String, Object> paramMap) {
        List<OldTaskClosedDTO> closedTasks = taskBacklogHistoryMapper.findNeedClosedMainTask(paramMap);
        int closed = 0;
        for (OldTaskClosedDTO closedTask : closedTasks) {
            Task task = taskMapper.selectById(closedTask.getMainTaskId());
            // A reported id with no task row is skipped and not counted: with 3 reported and 1
            // missing, the result is 2.
            if (task == null) {
                continue;
            }
            // The null entity makes update write only the two set columns. closed_time takes the
            // reported end time, the same value stored as closedTime below.
            taskMapper.update(null, new UpdateWrapper<Task>().eq("id", task.getId())
                    .set("state", ActivityState.COMPLETED.getCode()).set("closed_time", closedTask.getEndTime()));
            TaskBacklogHistoryDTO history = new TaskBacklogHistoryDTO();
            history.setId(SnowflakeIdWorker.getInstance().newId());
            history.setTenantId(task.getTenantId());
            history.setType(TYPE_PROJECT);
            history.setTaskId(task.getId());
            // The row stands for the project itself, so both ids are the task's own id.
            history.setMainTaskId(task.getId());
            history.setProjectDefCode(task.getTmTaskId());
            history.setProjectDefName(task.getProjectName());
            history.setName(task.getName());
            history.setPersonInCharge(task.getPersonInCharge());
            history.setPersonInChargeName(task.getPersonInChargeName());
            history.setState(ActivityState.COMPLETED.getCode());
            history.setStartTime(task.getStartTime());
            history.setEndTime(task.getEndTime());
            history.setClosedTime(closedTask.getEndTime());
            taskBacklogHistoryMapper.insert(history);
            closed++;
        }
        return closed;
    }

    @Override
    public IPage<TaskBacklogHistoryDTO> findTaskBacklogH(AuthoredUser user, Map<String, Object> paramMap) {
        // Only these six keys reach the mapper. Tenant and user are taken from the signed-in user,
        // never from paramMap.
        Map<String, Object> cm = new HashMap<>();
        cm.put("tenantId", user.getTenantId());
        cm.put("userId", user.getUserId());
        // Absent filters go in as null.
        cm.put("type", MapUtils.getInteger(paramMap, "type"));
        cm.put("name", MapUtils.getString(paramMap, "name"));
        cm.put("startTime", MapUtils.getString(paramMap, "startTime"));
        cm.put("endTime", MapUtils.getString(paramMap, "endTime"));
        LambdaQueryWrapper<TaskBacklogHistoryDTO> wrapper = new LambdaQueryWrapper<>();
        // the order goes in as plain SQL: a column given by method reference fails to resolve here
        wrapper.last("order by closed_time desc");
        // A missing pageNum or pageSize falls back to 1 or 10, so {"pageNum": "3"} gives page 3 of
        // 10 rows.
        Page<TaskBacklogHistoryDTO> page = new Page<>(MapUtils.getLongValue(paramMap, "pageNum", 1), MapUtils.getLongValue(paramMap, "pageSize", 10));
        return taskBacklogHistoryMapper.findHistoryPage(wrapper, cm, page);
    }
}
