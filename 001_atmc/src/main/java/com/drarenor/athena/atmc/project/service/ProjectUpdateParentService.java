/*
 * Base for the services that rename and reschedule tasks. It holds the key names used in the batch
 * map and helpers that read a task id. updateAllTaskNameAndTime wraps a single request into a
 * one-entry "data" batch and dispatches it to batchUpdateAllTaskNameAndTime. That method returns 0
 * here and is overridden by subclasses.
 */
package com.drarenor.athena.atmc.project.service;

import com.drarenor.athena.atmc.project.model.ProjectUpdateReqDTO;
import com.drarenor.athena.atmc.ptm.service.PtmProjectTransformService;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ProjectUpdateParentService {

    private static final Logger log = LoggerFactory.getLogger(ProjectUpdateParentService.class);

    @Autowired
    public PtmProjectTransformService ptmProjectTransformService;

    public static final String WORK_ITEM_ID = "workItemId";
    public static final String TASK_ID = "taskId";
    public static final String TASK_NAME = "taskName";
    public static final String START_TIME = "startTime";
    public static final String END_TIME = "endTime";

    /**
     * Reads the task id of the first entry only. Returns null when "data" is missing or empty.
     */
    public Long getTaskId(Map map) {
        List<Map> list = (List) map.get("data");
        if (CollectionUtils.isEmpty(list)) {
            return null;
        }
        Map anyMap = list.get(0);
        return MapUtils.getLong(anyMap, TASK_ID);
    }

    public Long getTaskId(ProjectUpdateReqDTO updateReqDTO) {
        return MapUtils.getLong(updateReqDTO.getParams(), "taskId");
    }

    /**
     * Only keys present in values are copied. A key present with a null value is copied as null,
     * which the null checks in BpmProjectUpdateService then skip.
     */
    public Object updateAllTaskNameAndTime(ProjectUpdateReqDTO updateReqDTO) {
        Map<String, Object> values = updateReqDTO.getValues();
        Map<String, Object> params = updateReqDTO.getParams();

        Map map = new HashMap();
        map.put("taskId", params.get("taskId"));
        if (values.containsKey("taskName")) {
            map.put("taskName", values.get("taskName"));
        }
        if (values.containsKey("startTime")) {
            map.put("startTime", values.get("startTime"));
        }
        if (values.containsKey("endTime")) {
            map.put("endTime", values.get("endTime"));
        }
        Map paraMap = new HashMap();
        paraMap.put("data", Arrays.asList(map));
        return batchUpdateAllTaskNameAndTime(paraMap);
    }

    /**
     * The default does nothing and returns 0. Calls through updateAllTaskNameAndTime reach a
     * subclass override when the bean is a subclass.
     */
    public int batchUpdateAllTaskNameAndTime(Map map) {
        return 0;
    }
}
