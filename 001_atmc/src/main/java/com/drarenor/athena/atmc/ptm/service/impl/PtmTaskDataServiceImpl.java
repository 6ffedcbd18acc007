package com.drarenor.athena.atmc.ptm.service.impl;

import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.atmc.http.restful.ptm.PtmService;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmActivityRecordDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmBacklogRecordDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmWorkItemRecordDTO;
import com.drarenor.athena.atmc.ptm.service.PtmTaskDataService;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import org.apache.commons.collections4.MapUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The PTM counterpart of BpmResetBpmActivityDataService: edits the form data and the state data
 * of the PTM activity a work item or backlog belongs to. Ids PTM doesn't know change nothing.
 */
@Service
public class PtmTaskDataServiceImpl implements PtmTaskDataService {

    @Autowired
    private PtmService ptmService;

    /**
     * Merges the new state data into the activity's, as the flow engine side does: rows of the
     * originalQueryVariableName array are keyed by their dataKeys values; new keys are appended,
     * and stored rows missing from the new data are dropped while their state is 0.
     */
    @Override
    public void resetStateData(Long taskId, JSONObject stateData) {
        PtmActivityRecordDTO activity = activityOf(taskId);
        if (activity == null) {
            return;
        }
        JSONObject stored = activity.getStateData();
        String variableName = stateData.optString("originalQueryVariableName");
        if (stored == null || stored.isNullObject() || stored.isEmpty() || !stored.containsKey(variableName)) {
            ptmService.updateStateData(activity.getId(), stateData);
            return;
        }
        String[] dataKeys = stateData.getString("dataKeys").split(";");
        JSONArray storedRows = stored.getJSONArray(variableName);
        Map<String, JSONObject> storedByKey = byKey(storedRows, dataKeys);
        Map<String, JSONObject> newByKey = byKey(stateData.getJSONArray(variableName), dataKeys);
        boolean changed = false;
        for (Map.Entry<String, JSONObject> entry : storedByKey.entrySet()) {
            if (!newByKey.containsKey(entry.getKey()) && Objects.equals(entry.getValue().get("state"), 0)) {
                storedRows.remove(entry.getValue());
                changed = true;
            }
        }
        for (Map.Entry<String, JSONObject> entry : newByKey.entrySet()) {
            if (!storedByKey.containsKey(entry.getKey())) {
                storedRows.add(entry.getValue());
                changed = true;
            }
        }
        if (changed) {
            ptmService.updateStateData(activity.getId(), stored);
        }
    }

    /**
     * Overwrites the top-level keys of the activity's data that the map holds.
     */
    @Override
    public void resetData(Long taskId, Map<String, Object> dataMap) {
        PtmActivityRecordDTO activity = activityOf(taskId);
        if (activity == null) {
            return;
        }
        JSONObject data = activity.getData() == null || activity.getData().isNullObject() ? new JSONObject() : activity.getData();
        for (Map.Entry<String, Object> entry : dataMap.entrySet()) {
            data.put(entry.getKey(), entry.getValue());
        }
        ptmService.updateActivityData(activity.getId(), data);
    }

    /**
     * resetData with the id under "workItemId" and the values under "bpmData".
     */
    @Override
    public void resetDataV2(Map<String, Object> inputVariables) {
        Map<String, Object> bpmData = (Map<String, Object>) inputVariables.get("bpmData");
        resetData(MapUtils.getLong(inputVariables, "workItemId", 0L), bpmData == null ? Collections.emptyMap() : bpmData);
    }

    /**
     * Resets every value of the activity's data (numbers to 0, text to ""), "success" aside.
     */
    @Override
    public void clearData(Long taskId) {
        PtmActivityRecordDTO activity = activityOf(taskId);
        if (activity == null || activity.getData() == null) {
            return;
        }
        JSONObject data = activity.getData();
        JsonUtils.setZeroJsonData(data, Collections.singleton("success"));
        ptmService.updateActivityData(activity.getId(), data);
    }

    @Override
    public void clearDataV2(Map<String, Object> param) {
        clearData(MapUtils.getLong(param, "workItemId", 0L));
    }

    /** The activity of the PTM work item with this id, else of the backlog with this id. */
    private PtmActivityRecordDTO activityOf(Long id) {
        Long activityId = null;
        PtmWorkItemRecordDTO workItem = ptmService.getWorkItemRecord(id);
        if (workItem != null) {
            activityId = workItem.getActivityId();
        } else {
            PtmBacklogRecordDTO backlog = ptmService.getBacklogRecord(id);
            activityId = backlog == null ? null : backlog.getActivityId();
        }
        PtmActivityRecordDTO activity = activityId == null ? null : ptmService.getActivityRecord(activityId);
        if (activity != null) {
            activity.setId(activityId);
        }
        return activity;
    }

    /** Rows by their key: the dataKeys values joined with "--" after each. */
    private static Map<String, JSONObject> byKey(JSONArray rows, String[] dataKeys) {
        Map<String, JSONObject> byKey = new LinkedHashMap<>();
        for (Object row : rows) {
            if (row instanceof JSONObject) {
                StringBuilder key = new StringBuilder();
                for (String dataKey : dataKeys) {
                    key.append(((JSONObject) row).getString(dataKey)).append("--");
                }
                byKey.put(key.toString(), (JSONObject) row);
            }
        }
        return byKey;
    }
}
