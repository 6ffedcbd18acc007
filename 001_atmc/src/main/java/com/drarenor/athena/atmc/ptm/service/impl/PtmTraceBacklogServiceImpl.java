/*
 * Keeps the state data of an original task that follows the projects opened to resolve its
 * problems, and closes that task once they are all done. updateBacklogState runs while the project
 * state is below 3. It merges the project's rows into the stored state list, or builds that list
 * on the first call, and links each row to the project's process serial number. tryCloseBacklog
 * runs once the state is 3 or more and the project was not aborted: it marks matching rows 3,
 * saves the state, and dispatches the original work item when nothing is pending. Both methods
 * match rows by joining the values of the semicolon-separated dataKeys fields, and both write
 * through ptmService.updateStateData keyed by the original activity id.
 */
package com.drarenor.athena.atmc.ptm.service.impl;

import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.atmc.bpm.BpmUtils;
import com.drarenor.athena.atmc.http.restful.bpm.TaskEngineService;
import com.drarenor.athena.atmc.http.restful.ptm.PtmService;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmWorkItemRecordDTO;
import com.drarenor.athena.atmc.ptm.model.PtmTraceBacklogDTO;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.collections4.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class PtmTraceBacklogServiceImpl {
    private static final Logger log = LoggerFactory.getLogger(PtmTraceBacklogServiceImpl.class);

    /**
     * Reads work item records and writes a task's state data; both public methods end by writing
     * through it.
     */
    @Autowired
    private PtmService ptmService;

    /**
     * Used only by tryCloseBacklog, to dispatch the original work item once every tracked row is
     * finished.
     */
    @Autowired
    private TaskEngineService taskEngineService;

    /**
     * 更新当前待办状态
     */
    public void updateBacklogState(PtmTraceBacklogDTO ptmTraceBacklog) {
        if (ptmTraceBacklog == null) {
            return;
        }
        log.info("PtmTraceBacklogServiceImpl.updateBacklogState: {}", JsonUtils.objectToString(ptmTraceBacklog));
        // States 3 and above are handled by tryCloseBacklog, so the two methods split the project
        // lifecycle at the same threshold.
        if (ptmTraceBacklog.getProjectState() >= 3) {
            return;
        }
        // All four keys must be present; if any one is missing the update is skipped without
        // logging a reason.
        if (ptmTraceBacklog.getProjectData() == null || !ptmTraceBacklog.getProjectData().containsKey("solveProblemApprove")
                || !ptmTraceBacklog.getProjectData().containsKey("originalBacklogId")
                || !ptmTraceBacklog.getProjectData().containsKey("originalQueryVariableName")
                || !ptmTraceBacklog.getProjectData().containsKey("dataKeys")) {
            return;
        }
        // Project data is serialized to JSON text and parsed back so the json-lib accessors can be
        // used; getInt throws if solveProblemApprove is not a number.
        JSONObject projectData = JSONObject.fromObject(JsonUtils.objectToString(ptmTraceBacklog.getProjectData()));
        //是否解决异常
        int solveProblemApprove = projectData.getInt("solveProblemApprove");
        //表单里明细作为遍历使用需要查询的变量名
        String originalQueryVariableName = projectData.getString("originalQueryVariableName");
        //表单原有变量和当前项目变量相同的关键字段
        String dataKeys = projectData.getString("dataKeys");
        // detailField is optional; when it is set, each detail row under that field of a project
        // row is matched on its own instead of the project row.
        String detailField = null;
        if (projectData.containsKey("detailField")) {
            detailField = projectData.getString("detailField");
        }
        if (MapUtils.isEmpty(ptmTraceBacklog.getOriginalTaskData())) {
            return;
        }
        JSONObject newStateData = null;
        // Project rows stored under the query variable name; json-lib's getJSONArray throws if
        // that key is missing or is not an array.
        JSONArray processVariableValue = projectData.getJSONArray(originalQueryVariableName);
        // With dataKeys "docNo;seq" the list is ["docNo","seq"], and a row's key becomes the
        // values of those fields joined in that order.
        String[] dataKeyList = dataKeys.split(";");
        // traceData changes stateDataVariableValue in place, and that array belongs to stateData,
        // so stateData already holds the merged rows when it is saved.
        if (MapUtils.isNotEmpty(ptmTraceBacklog.getOriginalTaskStateData())) {
            JSONObject stateData = JSONObject.fromObject(JsonUtils.objectToString(ptmTraceBacklog.getOriginalTaskStateData()));
            JSONArray stateDataVariableValue = stateData.getJSONArray(originalQueryVariableName);
            for (Object processObject : processVariableValue) {
                if (processObject instanceof JSONObject) {
                    JSONObject processItem = (JSONObject) processObject;
                    // If detailField is set but a project row lacks it, that row itself is
                    // matched, as in the case without details.
                    if (StringUtils.hasText(detailField) && processItem.containsKey(detailField)) {
                        JSONArray details = processItem.getJSONArray(detailField);
                        for (Object detailObject : details) {
                            if (detailObject instanceof JSONObject) {
                                JSONObject detailItem = (JSONObject) detailObject;
                                //有明细的情况下，就按每个明细行进行判断
                                traceData(ptmTraceBacklog.getProcessSerialNumber(), solveProblemApprove, processVariableValue
                                        , dataKeyList, stateDataVariableValue, detailItem);
                            }
                        }
                    } else {
                        //无明细的情况下，就按主表数据进行判断
                        traceData(ptmTraceBacklog.getProcessSerialNumber(), solveProblemApprove, processVariableValue
                                , dataKeyList, stateDataVariableValue, processItem);
                    }
                }
            }
            // solvePlanFieldName is copied only when the state lacks it, so a value that is
            // already stored is kept.
            if (!stateData.containsKey("solvePlanFieldName")) {
                stateData.put("solvePlanFieldName", projectData.getString("solvePlanFieldName"));
            }
            newStateData = stateData;
        } else {
            //没有就初始化当前的原始表单数
            JSONObject stateData = new JSONObject();
            JSONObject processInstance = new JSONObject();
            processInstance.put("processSerialNumber", ptmTraceBacklog.getProcessSerialNumber());
            processInstance.put("tmActivityIds", new JSONArray());
            JSONArray processInstances = new JSONArray();
            processInstances.add(processInstance);
            for (Object processVariableObject : processVariableValue) {
                if (processVariableObject instanceof JSONObject) {
                    JSONObject item = (JSONObject) processVariableObject;
                    // 1 marks a row as approved for follow-up; -2 marks a row that tryCloseBacklog
                    // never overwrites and never counts as pending.
                    if (solveProblemApprove == 1) {
                        item.put("state", 1);
                    } else {
                        item.put("state", -2);
                    }
                    item.put("processInstances", processInstances);
                }
            }
            // The key names and the query name are stored next to the rows so the state record
            // describes how its rows are keyed.
            stateData.put(originalQueryVariableName, processVariableValue);
            stateData.put("dataKeys", dataKeys);
            stateData.put("originalQueryVariableName", originalQueryVariableName);
            stateData.put("solvePlanFieldName", projectData.getString("solvePlanFieldName"));
            newStateData = stateData;
        }
        // Both branches reach this point, so each accepted call writes exactly one state update
        // for the original activity.
        ptmService.updateStateData(ptmTraceBacklog.getOriginalActivityId(), newStateData);
    }

    /**
     * 尝试关闭原有待办
     */
    public void tryCloseBacklog(PtmTraceBacklogDTO ptmTraceBacklog) {
        if (ptmTraceBacklog == null) {
            return;
        }
        log.info("PtmTraceBacklogServiceImpl.tryCloseBacklog: {}", JsonUtils.objectToString(ptmTraceBacklog));
        // Only projects at state 3 or above can close the original task; lower states are handled
        // by updateBacklogState.
        if (ptmTraceBacklog.getProjectState() < 3) {
            return;
        }
        // Unlike updateBacklogState, this method requires originalProcessSerialNumber and does not
        // read solveProblemApprove.
        if (ptmTraceBacklog.getProjectData() == null || !ptmTraceBacklog.getProjectData().containsKey("originalProcessSerialNumber")
                || !ptmTraceBacklog.getProjectData().containsKey("originalBacklogId")
                || !ptmTraceBacklog.getProjectData().containsKey("originalQueryVariableName")
                || !ptmTraceBacklog.getProjectData().containsKey("dataKeys")) {
            return;
        } else {
            //项目被终止时不处理
            if (BpmUtils.processIsAbort(ptmTraceBacklog.getProjectState(), ptmTraceBacklog.getProjectSubState())) {
                return;
            }
            JSONObject projectData = JSONObject.fromObject(JsonUtils.objectToString(ptmTraceBacklog.getProjectData()));
            //表单里明细作为遍历使用需要查询的变量名
            String originalQueryVariableName = projectData.getString("originalQueryVariableName");
            //表单原有变量和当前项目变量相同的关键字段
            String dataKeys = projectData.getString("dataKeys");
            String detailField = null;
            if (projectData.containsKey("detailField")) {
                detailField = projectData.getString("detailField");
            }

            // Both maps must be non-empty; the state data is what updateBacklogState stores, so
            // nothing closes before the state has been set up.
            if (MapUtils.isEmpty(ptmTraceBacklog.getOriginalTaskData())
                    || MapUtils.isEmpty(ptmTraceBacklog.getOriginalTaskStateData())) {
                //当前待办和当前项目的数据为空，不需要处理
                return;
            } else {
                JSONObject bpmData = JSONObject.fromObject(ptmTraceBacklog.getOriginalTaskData());
                JSONObject stateData = JSONObject.fromObject(ptmTraceBacklog.getOriginalTaskStateData());
                JSONArray bpmVariableValue = bpmData.getJSONArray(originalQueryVariableName);
                JSONArray processVariableValue = projectData.getJSONArray(originalQueryVariableName);
                String[] dataKeyList = dataKeys.split(";");
                JSONArray stateDataVariableValue = stateData.getJSONArray(originalQueryVariableName);
                // Starts true and becomes false as soon as any state row is still below 3 without
                // being -2.
                boolean isCompleted = true;
                for (Object stateObject : stateDataVariableValue) {
                    if (stateObject instanceof JSONObject) {
                        JSONObject item = (JSONObject) stateObject;
                        // For keys ["docNo","seq"] with values "A01" and "2", the key string is
                        // "A012".
                        String existedItemKeyValue = "";
                        for (String keyItem : dataKeyList) {
                            existedItemKeyValue += item.getString(keyItem);
                        }
                        for (Object processObject : processVariableValue) {
                            if (processObject instanceof JSONObject) {
                                JSONObject processItem = (JSONObject) processObject;
                                if (StringUtils.hasText(detailField) && processItem.containsKey(detailField)) {
                                    JSONArray details = processItem.getJSONArray(detailField);
                                    for (Object detailObject : details) {
                                        if (detailObject instanceof JSONObject) {
                                            JSONObject detailItem = (JSONObject) detailObject;
                                            String processItemKeyValue = "";
                                            for (String keyItem : dataKeyList) {
                                                processItemKeyValue += detailItem.getString(keyItem);
                                            }
                                            if (processItemKeyValue.equals(existedItemKeyValue)) {
                                                if (item.getInt("state") != -2) {
                                                    item.put("state", 3);
                                                }
                                                // This break leaves only the detail loop; later
                                                // project rows are still scanned, and another match
                                                // simply sets 3 again.
                                                break;
                                            }
                                        }
                                    }
                                } else {
                                    String processItemKeyValue = "";
                                    for (String keyItem : dataKeyList) {
                                        processItemKeyValue += processItem.getString(keyItem);
                                    }
                                    if (processItemKeyValue.equals(existedItemKeyValue)) {
                                        if (item.getInt("state") != -2) {
                                            item.put("state", 3);
                                        }
                                        // Here the break leaves the project-row loop after the
                                        // first match.
                                        break;
                                    }
                                }
                            }
                        }
                        // Row states [3, -2, 1] make isCompleted false because of the 1; states
                        // [3, -2] leave it true.
                        if (item.getInt("state") < 3 && item.getInt("state") != -2) {
                            isCompleted = false;
                        }
                    }
                }

                //更新表单状态
                ptmService.updateStateData(ptmTraceBacklog.getOriginalActivityId(), stateData);
                //没有明细就用数组大小作为判断依据
                if (isCompleted && !StringUtils.hasText(detailField)) {
                    // Without details, the state list must also have at least as many rows as the
                    // task's own variable: 5 task rows with 4 state rows keeps the task open.
                    isCompleted = bpmVariableValue.size() <= stateDataVariableValue.size();
                }
                if (isCompleted) {
                    // The record is looked up by the original work item id, and its own id and
                    // performer are passed to the dispatch.
                    PtmWorkItemRecordDTO workItemRecord = ptmService.getWorkItemRecord(ptmTraceBacklog.getOriginalWorkItemId());
                    taskEngineService.dispatchTask(workItemRecord.getWorkItemId(),
                            workItemRecord.getPerformerId(), "因为所有异常排除任务都已经结束了，终止项目");
                }
            }
        }
    }

    /**
     * 追数据
     */
    private void traceData(String processSerialNumber, int solveProblemApprove, JSONArray processVariableValue, String[] dataKeyList, JSONArray stateDataVariableValue, JSONObject processItem) {
        // Merges one project or detail row into the state list: a state row with the same key gets
        // one more process instance, and with no match the row is appended.
        boolean isExistKey = false;
        String processItemKeyValue = "";
        for (String keyItem : dataKeyList) {
            processItemKeyValue += processItem.getString(keyItem);
        }
        for (Object stateObject : stateDataVariableValue) {
            if (stateObject instanceof JSONObject) {
                JSONObject item = (JSONObject) stateObject;
                String existedItemKeyValue = "";
                for (String keyItem : dataKeyList) {
                    existedItemKeyValue += item.getString(keyItem);
                }
                if (processItemKeyValue.equals(existedItemKeyValue)) {
                    // State rows built without process instances get an empty list before the new
                    // entry is added.
                    if (!item.containsKey("processInstances")) {
                        JSONArray array = new JSONArray();
                        item.put("processInstances", array);
                    }
                    JSONArray processInstances = item.getJSONArray("processInstances");
                    JSONObject processInstance = new JSONObject();
                    processInstance.put("processSerialNumber", processSerialNumber);
                    processInstance.put("tmActivityIds", new JSONArray());
                    processInstances.add(processInstance);
                    isExistKey = true;
                    // Only the first state row with the same key is updated.
                    break;
                }
            }
        }
        //在主表没找到，就新加一行
        if (isExistKey == false) {
            JSONObject processInstance = new JSONObject();
            processInstance.put("processSerialNumber", processSerialNumber);
            processInstance.put("tmActivityIds", new JSONArray());
            JSONArray processInstances = new JSONArray();
            processInstances.add(processInstance);

            // An unmatched key sets the state derived from solveProblemApprove and a fresh
            // processInstances entry on processItem, then appends processItem itself to the state
            // list.
            if (solveProblemApprove == 1) {
                processItem.put("state", 1);
            } else {
                processItem.put("state", -2);
            }
            processItem.put("processInstances", processInstances);
            // Because the array belongs to the caller's stateData, the appended row is saved by
            // the caller's updateStateData.
            stateDataVariableValue.add(processItem);
        }
    }
}
