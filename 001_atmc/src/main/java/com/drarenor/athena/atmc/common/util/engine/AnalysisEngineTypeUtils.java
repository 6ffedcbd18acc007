package com.drarenor.athena.atmc.common.util.engine;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.appcore.util.SpringUtil;
import com.drarenor.athena.atmc.common.dao.BacklogMapper;
import com.drarenor.athena.atmc.common.dao.BpmActivityMapper;
import com.drarenor.athena.atmc.common.dao.BpmActivityWorkitemMapper;
import com.drarenor.athena.atmc.common.dao.BpmProcessMapper;
import com.drarenor.athena.atmc.common.dao.TaskMapper;
import com.drarenor.athena.atmc.common.enums.FlowEngineTableEnum;
import com.drarenor.athena.atmc.http.domain.Task;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import org.springframework.util.CollectionUtils;

/**
 * Tells which engine owns an id: an id that is a row of the local flow-engine table (task,
 * bpm_activity, bpm_activity_workitem, bpm_process, backlog) belongs to the flow engine (BPM);
 * any other id, null included, belongs to the task engine (PTM).
 */
public class AnalysisEngineTypeUtils {

    public static boolean isPtm(Long id, FlowEngineTableEnum table) {
        return id == null || !exists(table, "id", Collections.singletonList(id));
    }

    /**
     * PTM only when the id is a row of none of the tables.
     */
    public static boolean isPtm(Long id, List<FlowEngineTableEnum> tables) {
        for (FlowEngineTableEnum table : tables) {
            if (!isPtm(id, table)) {
                return false;
            }
        }
        return true;
    }

    /**
     * PTM only when none of the process serial numbers is a row of the table.
     */
    public static boolean isPtm(List<String> processSerialNumbers, FlowEngineTableEnum table) {
        return CollectionUtils.isEmpty(processSerialNumbers) || !exists(table, "process_serial_number", processSerialNumbers);
    }

    /**
     * The flow-engine tasks under a main task; empty for a PTM project.
     */
    public static List<Task> queryTaskByMainTaskId(Long mainTaskId) {
        return SpringUtil.getBean(TaskMapper.class).selectList(new QueryWrapper<Task>().eq("main_task_id", mainTaskId));
    }

    static BaseMapper mapperOf(FlowEngineTableEnum table) {
        switch (table) {
            case task:
                return SpringUtil.getBean(TaskMapper.class);
            case bpmActivity:
                return SpringUtil.getBean(BpmActivityMapper.class);
            case bpmActivityWorkitem:
                return SpringUtil.getBean(BpmActivityWorkitemMapper.class);
            case bpmProcess:
                return SpringUtil.getBean(BpmProcessMapper.class);
            default:
                return SpringUtil.getBean(BacklogMapper.class);
        }
    }

    private static boolean exists(FlowEngineTableEnum table, String column, Collection<?> values) {
        Integer count = mapperOf(table).selectCount(new QueryWrapper<>().in(column, values));
        return count != null && count > 0;
    }
}
