/*
 * Looks up and aborts projects, which are Task rows, by process serial number. closeProject works
 * through each serial number in order. It ends the BPM process through the first open work item,
 * marks the stored BpmProcess as aborted and closes the main task through
 * ProcessHandleServiceImpl. Only when that close succeeds does it remove the teams and post an
 * async CLOSE TaskEvent. The query methods turn the first matching task into an ordered map, and
 * two helpers resolve the tenant as the DTO's or else the user's.
 */
package com.drarenor.athena.atmc.bpm.process.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.bpm.ProcessState;
import com.drarenor.athena.atmc.bpm.domain.BpmProcessDTO;
import com.drarenor.athena.atmc.common.dao.BpmActivityMapper;
import com.drarenor.athena.atmc.common.dao.BpmActivityWorkitemMapper;
import com.drarenor.athena.atmc.common.dao.BpmProcessMapper;
import com.drarenor.athena.atmc.common.dao.TaskMapper;
import com.drarenor.athena.atmc.common.domain.BpmActivity;
import com.drarenor.athena.atmc.common.domain.BpmActivityWorkitem;
import com.drarenor.athena.atmc.common.domain.BpmProcess;
import com.drarenor.athena.atmc.common.domain.eventbus.OperatorType;
import com.drarenor.athena.atmc.common.domain.eventbus.TaskEventDTO;
import com.drarenor.athena.atmc.common.enums.WorkitemState;
import com.drarenor.athena.atmc.enentbus.TaskEvent;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.http.restful.bpm.BpmService;
import com.google.common.eventbus.AsyncEventBus;
import java.text.MessageFormat;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.sf.json.JSONObject;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The projects of flow-engine processes: whether a process is stored, its project by serial
 * number, and closing projects ahead of time (BPM ends the process, the task here is aborted).
 */
@Service
public class BpmProcessProjectServiceImpl {

    @Autowired
    private TaskMapper taskMapper;

    @Autowired
    private BpmProcessMapper bpmProcessMapper;

    @Autowired
    private BpmActivityMapper bpmActivityMapper;

    @Autowired
    private BpmActivityWorkitemMapper bpmActivityWorkitemMapper;

    @Autowired
    private BpmService bpmService;

    @Autowired
    private ProcessHandleServiceImpl processHandleService;

    @Autowired
    private AsyncEventBus asyncEventBus;

    /**
     * Unknown serial numbers are left out, so the result can be shorter than the input; it keeps
     * the input order and repeats duplicates.
     */
    public List<Map<String, Object>> batchQueryProjectWithSerialNumber(List<String> serialNumbers) {
        List<Map<String, Object>> projects = new ArrayList<>();
        for (String serialNumber : serialNumbers) {
            Map<String, Object> project = queryProjectWithSerialNumber(serialNumber);
            if (!project.isEmpty()) {
                projects.add(project);
            }
        }
        return projects;
    }

    /**
     * Ends the processes (map: processSerialNumbers, comment) of the user's tenant ahead of time.
     */
    public void closeProject(Map<String, Object> map, AuthoredUser user) {
        // A missing processSerialNumbers entry makes the call a no-op.
        List<String> serialNumbers = (List<String>) map.get("processSerialNumbers");
        if (serialNumbers == null) {
            return;
        }
        for (String serialNumber : serialNumbers) {
            // Only tasks of the user's tenant are closed; serial numbers unknown in that tenant
            // are skipped.
            Task task = taskMapper.selectByProcessSerialNumber(user.getTenantId(), serialNumber);
            if (task == null) {
                continue;
            }
            BpmActivityWorkitem workitem = firstOpenWorkitem(serialNumber);
            // BPM is told to terminate only when an open work item exists, using that item's
            // workitem id and performer.
            if (workitem != null) {
                bpmService.terminateProcess(serialNumber, workitem.getWorkitemId(), workitem.getPerformerId());
            }
            List<BpmProcess> processes = bpmProcessMapper.selectList(new QueryWrapper<BpmProcess>().eq("task_id", task.getId()));
            BpmProcess process = processes.isEmpty() ? null : processes.get(0);
            // Only an unclosed process is marked ABORT; one that is already closed keeps its state
            // and closed time.
            if (process != null && process.getClosedTime() == null) {
                process.setState(ProcessState.ABORT.getCode());
                process.setClosedTime(LocalDateTime.now());
                bpmProcessMapper.updateById(process);
            }
            // Teams are removed and the event is posted only when closeMainTaskByFlow returns
            // true; the comment is null when the map has none.
            if (processHandleService.closeMainTaskByFlow(task, ProcessState.ABORT.getCode())) {
                processHandleService.removeTaskAndBacklogTeam(task, process == null ? null : process.getId(), user, MapUtils.getString(map, "comment"));
                asyncEventBus.post(new TaskEvent(TaskEventDTO.builder().task(task).bpmProcess(process).build(), OperatorType.CLOSE, user));
            }
        }
    }

    public Boolean existsProcessSerialNumber(String tenantId, String processSerialNumber) {
        return taskMapper.selectByProcessSerialNumber(tenantId, processSerialNumber) != null;
    }

    /**
     * The lock key that serializes new processes of one project definition in a tenant; null
     * without a project code.
     */
    public String getMergeProjectKey(BpmProcessDTO bpmProcessDTO, AuthoredUser user) {
        if (StringUtils.isBlank(bpmProcessDTO.getProjectCode())) {
            return null;
        }
        // The DTO's tenant is used when it is non-blank or when there is no user, otherwise the
        // user's: tenant "t1" with code "P1" gives "atmc:mergeProject:t1.P1".
        String tenantId = StringUtils.isNotBlank(bpmProcessDTO.getTenantId()) || user == null ? bpmProcessDTO.getTenantId() : user.getTenantId();
        return MessageFormat.format("atmc:mergeProject:{0}.{1}", tenantId, bpmProcessDTO.getProjectCode());
    }

    /**
     * The name the workflow gives the task in the step data (workflow.name), or null.
     */
    public String getTaskName(JSONObject stepData) {
        // A missing or non-object workflow entry yields null, as does a blank name below.
        if (stepData == null || !(stepData.get("workflow") instanceof JSONObject)) {
            return null;
        }
        String name = stepData.getJSONObject("workflow").optString("name");
        return StringUtils.isBlank(name) ? null : name;
    }

    public boolean hasProcess(BpmProcessDTO bpmProcessDTO, AuthoredUser user) {
        // Same tenant rule as getMergeProjectKey.
        String tenantId = StringUtils.isNotBlank(bpmProcessDTO.getTenantId()) || user == null ? bpmProcessDTO.getTenantId() : user.getTenantId();
        return taskMapper.selectByProcessSerialNumber(tenantId, bpmProcessDTO.getProcessSerialNumber()) != null;
    }

    /**
     * The project of the process: empty when the serial number is unknown.
     */
    public Map<String, Object> queryProjectWithSerialNumber(String serialNumber) {
        Map<String, Object> project = new LinkedHashMap<>();
        // No tenant filter here; rows are sorted by main_task_id then id, and the first one
        // describes the project.
        List<Task> tasks = taskMapper.selectList(new QueryWrapper<Task>().eq("process_serial_number", serialNumber).orderByAsc("main_task_id", "id"));
        if (tasks.isEmpty()) {
            return project;
        }
        Task task = tasks.get(0);
        project.put("processSerialNumber", serialNumber);
        project.put("projectId", task.getId());
        project.put("mainTaskId", task.getMainTaskId());
        project.put("tenantId", task.getTenantId());
        project.put("tmTaskId", task.getTmTaskId());
        project.put("name", task.getName());
        project.put("state", task.getState());
        project.put("personInCharge", task.getPersonInCharge());
        project.put("personInChargeName", task.getPersonInChargeName());
        project.put("startTime", task.getStartTime());
        project.put("endTime", task.getEndTime());
        project.put("engineType", task.getEngineType());
        return project;
    }

    private BpmActivityWorkitem firstOpenWorkitem(String serialNumber) {
        // Walks unclosed activities in mapper order and returns the first work item below
        // COMPLETED, or null if there is none.
        for (BpmActivity activity : bpmActivityMapper.selectUnclosedByProcSerialNum(serialNumber)) {
            for (BpmActivityWorkitem workitem : bpmActivityWorkitemMapper.selectByBpmActivitySqlId(activity.getId())) {
                if (workitem.getState() < WorkitemState.COMPLETED.getValue()) {
                    return workitem;
                }
            }
        }
        return null;
    }
}
