/*
 * Keeps a record, in the state data of an original activity, of which rows a problem-solving
 * process is working on, and closes the original backlog once those rows are done.
 * updateBacklogState runs while the process state is below 3. It finds the original activity by
 * work item id and merges each process row, or each entry of its detail array, into the state rows
 * by a key built from the dataKeys fields. tryCloseBacklog runs for an ended process that is not
 * aborted. It marks matching state rows 3, writes the state data back, and calls closeBacklog when
 * no row is left open. Both methods rebuild and overwrite the same stateData JSON of the same
 * BpmActivity row, and both match rows through keyOf.
 */
package com.drarenor.athena.atmc.backlog.impl;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.backlog.CloseBacklogService;
import com.drarenor.athena.atmc.backlog.TraceBacklogService;
import com.drarenor.athena.atmc.bpm.BpmUtils;
import com.drarenor.athena.atmc.common.dao.BpmActivityMapper;
import com.drarenor.athena.atmc.common.domain.BpmActivity;
import com.drarenor.athena.atmc.common.domain.BpmProcess;
import com.drarenor.athena.atmc.common.domain.backlog.CloseBacklogActionDTO;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * Traces, for the flow engine, the rows of an original backlog that a problem-solving process
 * works on (the flow-engine twin of PtmTraceBacklogServiceImpl). The process data names the
 * original backlog (work item) and its rows ("originalBacklogId", "originalQueryVariableName",
 * "dataKeys", optional "detailField"); the rows' states are kept in the state data of the
 * original's activity, and the original backlog closes once every row is solved.
 */
@Service
public class TraceBacklogServiceImpl implements TraceBacklogService {

    private static final Logger log = LoggerFactory.getLogger(TraceBacklogServiceImpl.class);

    @Autowired
    private BpmActivityMapper bpmActivityMapper;

    @Lazy
    @Autowired
    private CloseBacklogService closeBacklogService;

    /**
     * 更新当前待办状态: while the process runs, its rows join the state data of the original.
     */
    @Override
    public void updateBacklogState(AuthoredUser user, BpmProcess process) {
        JSONObject projectData = process.getData();
        // A process is traced only when its state is set and below 3 and its data names the
        // approval flag, the original backlog, the row variable and the key fields. If any of
        // these is absent, the call returns without writing anything.
        if (process.getState() == null || process.getState() >= 3 || projectData == null || !projectData.containsKey("solveProblemApprove")
                || !projectData.containsKey("originalBacklogId") || !projectData.containsKey("originalQueryVariableName")
                || !projectData.containsKey("dataKeys")) {
            return;
        }
        // originalBacklogId is looked up as the original's work item id. An original with no data
        // is left untouched.
        BpmActivity original = bpmActivityMapper.selectByWorkItemId(projectData.getLong("originalBacklogId"));
        if (original == null || original.getData() == null || original.getData().isEmpty()) {
            return;
        }
        log.info("trace process {} on backlog {}", process.getProcessSerialNumber(), projectData.get("originalBacklogId"));
        int solveProblemApprove = projectData.getInt("solveProblemApprove");
        String variableName = projectData.getString("originalQueryVariableName");
        // dataKeys is a ';'-separated list of field names. For example, "orderNo;seq" gives the
        // two fields whose values keyOf joins into a row key.
        String[] dataKeys = projectData.getString("dataKeys").split(";");
        // optString with a null default gives null when the key is absent, so rows are then traced
        // whole rather than through a detail array.
        String detailField = projectData.optString("detailField", null);
        JSONArray processRows = projectData.getJSONArray(variableName);
        JSONObject stateData;
        // Existing state data is parsed again from its text, so the edits below work on a new
        // object that replaces the stored one at the end.
        if (original.getStateData() != null && !original.getStateData().isEmpty()) {
            stateData = JSONObject.fromObject(original.getStateData().toString());
            JSONArray stateRows = stateData.getJSONArray(variableName);
            for (Object row : processRows) {
                if (!(row instanceof JSONObject)) {
                    continue;
                }
                JSONObject processRow = (JSONObject) row;
                // When detailField is set and the row holds it, each JSON entry of that array is
                // traced as its own row. A row lacking the field is traced itself.
                if (StringUtils.isNotBlank(detailField) && processRow.containsKey(detailField)) {
                    for (Object detail : processRow.getJSONArray(detailField)) {
                        if (detail instanceof JSONObject) {
                            traceRow(process.getProcessSerialNumber(), solveProblemApprove, dataKeys, stateRows, (JSONObject) detail);
                        }
                    }
                } else {
                    traceRow(process.getProcessSerialNumber(), solveProblemApprove, dataKeys, stateRows, processRow);
                }
            }
            // The first recorded solvePlanFieldName is kept. Later processes add it only when it
            // is still missing, and optString writes "" when the process data has none.
            if (!stateData.containsKey("solvePlanFieldName")) {
                stateData.put("solvePlanFieldName", projectData.optString("solvePlanFieldName"));
            }
        } else {
            // This is the first process on the original. Its rows are stored whole as the state
            // rows, without expanding detailField. Each row gets state 1 when solveProblemApprove
            // is 1, else -2, plus a one-entry processInstances list for this process.
            stateData = new JSONObject();
            for (Object row : processRows) {
                if (row instanceof JSONObject) {
                    ((JSONObject) row).put("state", solveProblemApprove == 1 ? 1 : -2);
                    ((JSONObject) row).put("processInstances", instancesOf(process.getProcessSerialNumber()));
                }
            }
            stateData.put(variableName, processRows);
            stateData.put("dataKeys", projectData.getString("dataKeys"));
            stateData.put("originalQueryVariableName", variableName);
            stateData.put("solvePlanFieldName", projectData.optString("solvePlanFieldName"));
        }
        // The rebuilt state data is set on the original and written back with updateById. The
        // activity's other data stays as loaded.
        original.setStateData(stateData);
        bpmActivityMapper.updateById(original);
    }

    /**
     * 尝试关闭原有待办: when the process ends, its rows are solved (state 3); once no row of the
     * original is open, the original backlog closes.
     */
    @Override
    public void tryCloseBacklog(AuthoredUser user, BpmProcess process) {
        JSONObject projectData = process.getData();
        // The process must have ended (state 3 or above) and must not be reported as aborted by
        // BpmUtils. It also needs the same data keys that updateBacklogState requires.
        if (process.getState() == null || process.getState() < 3 || BpmUtils.processIsAbort(process.getState(), null) || projectData == null
                || !projectData.containsKey("originalBacklogId") || !projectData.containsKey("originalQueryVariableName")
                || !projectData.containsKey("dataKeys")) {
            return;
        }
        BpmActivity original = bpmActivityMapper.selectByWorkItemId(projectData.getLong("originalBacklogId"));
        // Without stored state data there are no traced rows to mark, so nothing is written or
        // closed.
        if (original == null || original.getData() == null || original.getData().isEmpty()
                || original.getStateData() == null || original.getStateData().isEmpty()) {
            return;
        }
        String variableName = projectData.getString("originalQueryVariableName");
        String[] dataKeys = projectData.getString("dataKeys").split(";");
        String detailField = projectData.optString("detailField", null);
        JSONObject stateData = JSONObject.fromObject(original.getStateData().toString());
        JSONArray stateRows = stateData.getJSONArray(variableName);
        JSONArray processRows = projectData.getJSONArray(variableName);
        // completed starts true and becomes false for any state row still below 3 that is not -2.
        // Those states are checked after this process's matches have been marked.
        boolean completed = true;
        // Example: state rows with keys "A1" and "B1", both at state 1, and a process whose rows
        // hold "A1". "A1" becomes 3, "B1" stays 1, completed is false, and the backlog stays open.
        for (Object row : stateRows) {
            if (!(row instanceof JSONObject)) {
                continue;
            }
            JSONObject stateRow = (JSONObject) row;
            String stateKey = keyOf(stateRow, dataKeys);
            for (Object processRow : processRows) {
                if (processRow instanceof JSONObject && matchesRow((JSONObject) processRow, stateKey, dataKeys, detailField)) {
                    // A matched row at -2 keeps -2; only other states become 3. Only the first
                    // matching process row counts, because of the break.
                    if (stateRow.getInt("state") != -2) {
                        stateRow.put("state", 3);
                    }
                    break;
                }
            }
            if (stateRow.getInt("state") < 3 && stateRow.getInt("state") != -2) {
                completed = false;
            }
        }
        // The marks are saved before the close check, so they persist even when the original stays
        // open.
        original.setStateData(stateData);
        bpmActivityMapper.updateById(original);
        // Without a detailField there is a further check: the original's data must hold no more
        // rows under the variable than there are state rows. For example, 5 data rows against 4
        // state rows turns completed false.
        if (completed && StringUtils.isBlank(detailField)) {
            completed = original.getData().getJSONArray(variableName).size() <= stateRows.size();
        }
        if (completed) {
            closeBacklog(projectData.getString("originalBacklogId"));
        }
    }

    /**
     * Closes the backlog (flow-engine work item) of the id.
     */
    @Override
    public void closeBacklog(String backlogId) {
        // Long.valueOf throws NumberFormatException for a non-numeric id. The close DTO carries
        // only the id.
        closeBacklogService.closeAndSetActionId(CloseBacklogActionDTO.builder().id(Long.valueOf(backlogId)).build());
    }

    /**
     * The state key matches the process row itself. When detailField is set and present, it
     * matches any JSON entry of that array instead, mirroring how updateBacklogState chose which
     * rows to trace.
     */
    private static boolean matchesRow(JSONObject processRow, String stateKey, String[] dataKeys, String detailField) {
        if (StringUtils.isNotBlank(detailField) && processRow.containsKey(detailField)) {
            for (Object detail : processRow.getJSONArray(detailField)) {
                if (detail instanceof JSONObject && stateKey.equals(keyOf((JSONObject) detail, dataKeys))) {
                    return true;
                }
            }
            return false;
        }
        return stateKey.equals(keyOf(processRow, dataKeys));
    }

    /**
     * Adds this process to the state row of the same key, or adds the row itself.
     */
    private static void traceRow(String processSerialNumber, int solveProblemApprove, String[] dataKeys,
                                 JSONArray stateRows, JSONObject processRow) {
        // Matching is by key alone, and the first state row with the key wins. A later process on
        // an already traced row only appends its instance, and the row's state is left as it was.
        String key = keyOf(processRow, dataKeys);
        for (Object row : stateRows) {
            if (row instanceof JSONObject && key.equals(keyOf((JSONObject) row, dataKeys))) {
                JSONObject stateRow = (JSONObject) row;
                // State rows without processInstances get an empty list before the append.
                if (!stateRow.containsKey("processInstances")) {
                    stateRow.put("processInstances", new JSONArray());
                }
                // instancesOf returns a one-element array, and that single entry is what gets
                // appended.
                stateRow.getJSONArray("processInstances").add(instancesOf(processSerialNumber).get(0));
                return;
            }
        }
        // An unmatched row is tagged the same way as on the first process: 1 when approved, else
        // -2. The row object itself is then added to the state rows.
        processRow.put("state", solveProblemApprove == 1 ? 1 : -2);
        processRow.put("processInstances", instancesOf(processSerialNumber));
        stateRows.add(processRow);
    }

    /**
     * Builds a new one-element array holding {processSerialNumber, tmActivityIds: []} on each
     * call, so rows never share the same instance objects.
     */
    private static JSONArray instancesOf(String processSerialNumber) {
        JSONObject instance = new JSONObject();
        instance.put("processSerialNumber", processSerialNumber);
        instance.put("tmActivityIds", new JSONArray());
        JSONArray instances = new JSONArray();
        instances.add(instance);
        return instances;
    }

    /**
     * Joins the key field values in order, with no separator. optString yields "" for a missing
     * field. For example, keys orderNo;seq on {orderNo: "A1", seq: "2"} give "A12".
     */
    private static String keyOf(JSONObject row, String[] dataKeys) {
        StringBuilder key = new StringBuilder();
        for (String dataKey : dataKeys) {
            key.append(row.optString(dataKey));
        }
        return key.toString();
    }
}
