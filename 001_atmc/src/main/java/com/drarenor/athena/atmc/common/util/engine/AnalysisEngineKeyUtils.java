package com.drarenor.athena.atmc.common.util.engine;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.drarenor.athena.atmc.common.domain.engine.SplitEngine;
import com.drarenor.athena.atmc.common.enums.FlowEngineTableEnum;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.apache.commons.lang.StringUtils;
import org.springframework.util.CollectionUtils;

/**
 * Reads engine ids out of request data and splits id lists by engine.
 */
public class AnalysisEngineKeyUtils {

    /**
     * The id under the key, given as a number or as text; null when absent or blank.
     */
    public static Long getActivityIdFromMap(Map<String,Object> map, String key) {
        Object value = map == null ? null : map.get(key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value == null || StringUtils.isBlank(value.toString()) ? null : Long.valueOf(value.toString().trim());
    }

    /**
     * The backlog id of a report row: its "taskId", on the row itself or on the first row under
     * one of its schema keys.
     */
    public static Long getActivityIdFromRowData(Map<String,Object> rowData) {
        if (rowData == null) {
            return null;
        }
        Long id = getActivityIdFromMap(rowData, "taskId");
        if (id != null) {
            return id;
        }
        for (Object value : rowData.values()) {
            Object row = value instanceof List && !((List) value).isEmpty() ? ((List) value).get(0) : value;
            if (row instanceof Map) {
                id = getActivityIdFromMap((Map<String, Object>) row, "taskId");
                if (id != null) {
                    return id;
                }
            }
        }
        return null;
    }

    /**
     * Ids that are rows of the table go to flowEngineIds, all others to ptmIds, each in the given
     * order.
     */
    public static SplitEngine splitActivityId(List<Long> ids, FlowEngineTableEnum table) {
        SplitEngine splitEngine = new SplitEngine();
        splitEngine.setFlowEngineIds(new ArrayList<>());
        splitEngine.setPtmIds(new ArrayList<>());
        if (CollectionUtils.isEmpty(ids)) {
            return splitEngine;
        }
        Set<Long> flowEngineIds = new HashSet<>();
        List<Object> found = AnalysisEngineTypeUtils.mapperOf(table).selectObjs(new QueryWrapper<>().select("id").in("id", ids));
        for (Object id : found) {
            flowEngineIds.add(((Number) id).longValue());
        }
        for (Long id : ids) {
            (flowEngineIds.contains(id) ? splitEngine.getFlowEngineIds() : splitEngine.getPtmIds()).add(id);
        }
        return splitEngine;
    }
}
