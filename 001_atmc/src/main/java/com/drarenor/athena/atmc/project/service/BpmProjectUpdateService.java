/*
 * Applies batched changes to task names and start and end times. The batch is a map whose "data"
 * list holds entries keyed by the parent's constants. The first entry's task id picks the route
 * for the whole batch. If taskMapper finds that task, each entry is resolved to its main task,
 * tenant-checked and written through taskMapper. Otherwise the map is handed unchanged to
 * ptmProjectTransformService.
 */
package com.drarenor.athena.atmc.project.service;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.exception.OperateException;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.appcore.util.TimeUtils;
import com.drarenor.athena.atmc.common.dao.TaskMapper;
import com.drarenor.athena.atmc.http.domain.Task;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class BpmProjectUpdateService extends ProjectUpdateParentService {

    private static final Logger log  = LoggerFactory.getLogger(BpmProjectUpdateService.class);

    @Autowired
    private TaskMapper taskMapper;

    @Override
    public int batchUpdateAllTaskNameAndTime(Map map) {
        log.info("batchUpdateAllTaskNameAndTime, params: {}", JsonUtils.objectToString(map));
        int result = 0;
        // A missing or empty "data" list returns 0 without calling taskMapper or the transform
        // service.
        List<Map> list = (List) map.get("data");
        if (CollectionUtils.isEmpty(list)) {
            return result;
        }
        Map anyMap = list.get(0);
        Long id = MapUtils.getLong(anyMap, TASK_ID);
        if (taskMapper.selectPartialById(id) != null) {
            //1.1)更新变动的项目节点的名称、开始日期、完成日期
            for (Map m : list) {
                // Throws OperateException when the task's tenant differs from the current user's.
                // That ends the loop, and entries before it have already been sent to taskMapper.
                Long mainTaskId = getMainTaskIdByTaskId(m);
                Task task = new Task();
                task.setId(mainTaskId);
                // An entry carrying only a task id, with no name or times, issues no update and
                // adds nothing to the result.
                boolean needUpdate = false;
                if (null != m.get(TASK_NAME)) {
                    needUpdate = true;
                    task.setName(String.valueOf(m.get(TASK_NAME)));
                }
                if (null != m.get(START_TIME)) {
                    needUpdate = true;
                    // Values are turned into strings before TimeUtils.parse, so any object whose
                    // string form parses is accepted.
                    task.setStartTime(TimeUtils.parse(String.valueOf(m.get(START_TIME))));
                }
                if (null != m.get(END_TIME)) {
                    needUpdate = true;
                    task.setEndTime(TimeUtils.parse(String.valueOf(m.get(END_TIME))));
                }
                if (needUpdate){
                    // The result is the sum of the row counts returned by each mapper call.
                    result += taskMapper.updateAllTaskNameAndTime(task);
                }
            }
        } else {
            result = ptmProjectTransformService.batchUpdateAllProjectNameAndTime(map);
        }
        return result;
    }

    private Long getMainTaskIdByTaskId(Map<String, Object> params) {
        // The entry's task id is cast directly, so it must already be held as a Long.
        Long taskId= (Long) params.get(TASK_ID);
        Map taskInfo = taskMapper.getTaskInfoById(taskId);
        // An unknown task id yields a null main task id, and no permission check is made.
        if (null == taskInfo) {
            return null;
        }
        //判断权限
        String tenantId = String.valueOf(taskInfo.get("tenantId"));
        String personInCharge = String.valueOf(taskInfo.get("personInCharge"));
        this.checkPermission(tenantId, personInCharge);

        Long mainTaskId = (Long) taskInfo.get("mainTaskId");
        // A mainTaskId of 0 marks the task as its own main task. For example, task 15 with
        // mainTaskId 0 resolves to 15, while mainTaskId 9 resolves to 9.
        return 0L != mainTaskId ? mainTaskId :  taskId;
    }

    // 以是否同租户判断权限
    private void checkPermission(String tenantId, String personInCharge) {
        // Reads the current user from AppAuthContextHolder. StringUtils.equals treats two null
        // tenant ids as equal, so access is allowed in that case.
        AuthoredUser authoredUser = AppAuthContextHolder.getContext().getAuthoredUser();
        if (StringUtils.equals(authoredUser.getTenantId(), tenantId)) {
            return;
        }
        throw new OperateException("no permission");
    }

}
