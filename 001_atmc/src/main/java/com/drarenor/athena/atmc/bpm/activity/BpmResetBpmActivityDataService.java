/*
 * Edits the JSON data stored on process activities and their steps. It can remove rows from a
 * process variable array and terminate the process once that array is empty, clear or overwrite
 * step data, merge state data by composite row keys, and move rows between state-named arrays.
 * Most methods look a record up by work item id first and then by backlog id. Three of them hand
 * the request to PtmTaskDataService when no process record matches. Changes are made on the loaded
 * JSON objects and then written back by id through the mappers.
 */
package com.drarenor.athena.atmc.bpm.activity;

import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.atmc.bpm.domain.BpmDataChangedDTO;
import com.drarenor.athena.atmc.common.dao.ActivityMapper;
import com.drarenor.athena.atmc.common.dao.BpmActivityMapper;
import com.drarenor.athena.atmc.common.dao.BpmActivityStepMapper;
import com.drarenor.athena.atmc.common.domain.BpmActivity;
import com.drarenor.athena.atmc.common.domain.BpmActivityStep;
import com.drarenor.athena.atmc.http.restful.bpm.BpmService;
import com.drarenor.athena.atmc.ptm.service.PtmTaskDataService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.collections4.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;

@Service
public class BpmResetBpmActivityDataService {

    private static final Logger log = LoggerFactory.getLogger(BpmResetBpmActivityDataService.class);
    @Autowired
    private BpmActivityMapper bpmActivityMapper;
    @Autowired
    private ActivityMapper activityMapper;

    @Autowired
    private BpmActivityStepMapper bpmActivityStepMapper;

    @Autowired
    private BpmService bpmService;

    /**
     * Used by clearDataV2, resetDataV2 and resetStateData when no process activity or step matches
     * the given id, so the request is handled as a standalone task.
     */
    @Autowired
    private PtmTaskDataService ptmTaskDataService;

    /**
     * Loads the activity rows for the task and activity ids and removes, from the named process
     * variable array, every row matching the changed data. When a row's array shrinks, the same
     * JSON string is written to the activity, its step and the matching activity record. If any
     * row's array ends up empty, the process is terminated once, after the loop. Rows whose
     * variable is missing or is not an array are skipped.
     */
    public void deleteBpmActivityDataSingle(BpmDataChangedDTO bpmDataChangedDTO,Long taskId, List<String> activityIds){

        List<Map> dataMapList = bpmActivityMapper.selectActivityDataByTaskIdAndTmActivityId(taskId,activityIds);

        boolean needTerminateProcess = false;
        String processSerialNumber = null;
        JSONArray workitemList = null;

        if(dataMapList!=null && dataMapList.size()>0){

            for(Map dataMap: dataMapList){

               // The data column is parsed as JSON and later serialized back whole, so keys other
               // than the process variable are written back unchanged.
               JSONObject bpmData =  JSONObject.fromObject(dataMap.get("data"));

               if(bpmData.containsKey(bpmDataChangedDTO.getProcessVariableName())){

                    Object itemValue = bpmData.get(bpmDataChangedDTO.getProcessVariableName());

                   if(itemValue instanceof JSONArray){

                       JSONArray processVariableValue = (JSONArray)itemValue;

                       // Size before clearing; comparing it with the size afterwards shows whether
                       // anything was removed, so unchanged rows cause no writes.
                       int size = processVariableValue.size();

                       //清除具体的数据值
                       clearBpmData(bpmDataChangedDTO, processVariableValue);

                       int newSize = processVariableValue.size();

                       if(size>newSize){

                           //这里需要更新主业务表和相关的子业务表

                           String bpmActivityStepId = dataMap.get("bpmActivityStepId").toString();
                           // These columns must be non-null, because calling toString on a missing
                           // value throws NullPointerException.
                           String bpmActivityId = dataMap.get("bpmActivityId").toString();
                           String bpmProcessId = dataMap.get("bpmProcessId").toString();
                           String activityDefineId = dataMap.get("activityDefineId").toString();

                           String bpmDataString = bpmData.toString();

                           bpmActivityMapper.updateDataById(Long.parseLong(bpmActivityId),bpmDataString);

                           bpmActivityStepMapper.updateDataByPrimaryKey(Long.parseLong(bpmActivityStepId),bpmDataString);

                           activityMapper.updateDataByProcessIdAndTmActivityId(Long.parseLong(bpmProcessId),
                                   Long.parseLong(activityDefineId),bpmDataString);

                       }

                       // Also true when the array was already empty before clearing, so an empty
                       // variable still requests termination.
                       if(newSize==0){
                           //数据已全部清除，关闭流程
                           needTerminateProcess = true;
                           // Overwritten by each emptied row, so the last such row in query order
                           // supplies the serial number and workitem list.
                           processSerialNumber = dataMap.get("processSerialNumber").toString();
                           workitemList = JSONArray.fromObject(dataMap.get("workitemList").toString());
                       }
                   }
               }
            }
        }

        // Terminates at most once per call, and only when the stored workitem list is non-empty;
        // its first entry supplies the workitem and performer ids.
        if(needTerminateProcess && processSerialNumber!=null && workitemList!=null &&  workitemList.size()>0){
            bpmService.terminateProcess(processSerialNumber, workitemList.getJSONObject(0).getString("workitemId"),
                    workitemList.getJSONObject(0).getString("performerId"));
        }


    }

    /**
     * Builds one match key per changed item by appending its values in key order with no
     * separator. For example, {orderNo:"A1", line:2} gives "A12". Every JSON object in
     * processVariableValue whose values for the same key names produce one of these keys is then
     * removed. Non-object elements are ignored on both sides. The array is changed in place, which
     * is how the caller sees the result.
     */
    private void clearBpmData(@RequestBody BpmDataChangedDTO bpmDataChangedDTO, JSONArray processVariableValue) {
        //清除具体的数据值

        Set<String> dataKeys = new HashSet<>();
        Set<String> keys = null;

        for(Object changedDatum: bpmDataChangedDTO.getChangedData()){

            if(changedDatum instanceof JSONObject){

                JSONObject changedItem = (JSONObject)changedDatum;
                // Reassigned for each changed item, so only the last item's key names are used
                // when reading the old rows below.
                keys = changedItem.keySet();

                StringBuilder stringBuilder = new StringBuilder();

                for(Object key: changedItem.keySet()){
                    stringBuilder.append(changedItem.get(key));
                }

                dataKeys.add(stringBuilder.toString());

            }
        }

        // With no JSONObject in changedData, nothing is removed.
        if(keys!=null && dataKeys.size()>0){
           List<JSONObject> needDeleted = new ArrayList<>();

            for (Object item: processVariableValue){
                if(item instanceof JSONObject){
                    JSONObject oldItem = (JSONObject)item;
                    StringBuilder stringBuilder = new StringBuilder();
                    for(Object key: keys){
                        // Keys that an old row lacks are skipped rather than padded, so that row's
                        // key is built from the remaining values only.
                        if(oldItem.containsKey(key)){
                            stringBuilder.append(oldItem.get(key));
                        }
                    }
                    if(dataKeys.contains(stringBuilder.toString())){
                        needDeleted.add(oldItem);
                    }

                }
            }

            if(needDeleted.size()>0){
                // When every element matched, the array is cleared; otherwise each matched object
                // is removed by equality.
                if(needDeleted.size()==processVariableValue.size()){
                    processVariableValue.clear();
                }else{
                    for(JSONObject jsonObject: needDeleted){
                        processVariableValue.remove(jsonObject);
                    }
                }
            }

        }
    }



    /**
     * Finds the step by workitem id, falling back to backlog id. It passes the step's data to
     * JsonUtils.setZeroJsonData with the field "success" excluded, then saves the step object with
     * updateById. When neither lookup finds a step, nothing happens.
     */
    public void clearData(@PathVariable("workItemId") Long workItemId) {

        BpmActivityStep bpmActivityStep = bpmActivityStepMapper.selectByWorkitemId(workItemId);

        if(bpmActivityStep==null){
            bpmActivityStep = bpmActivityStepMapper.selectByBacklogId(workItemId);
        }

        Set<String> ignoreFields = new HashSet<>();

        ignoreFields.add("success");

        if (bpmActivityStep != null) {

            JsonUtils.setZeroJsonData(bpmActivityStep.getData(), ignoreFields);

            bpmActivityStepMapper.updateById(bpmActivityStep);

        }
    }

    /**
     * Same steps as clearData, but the id is read from the map. When no process step is found, the
     * whole map is passed to PtmTaskDataService.clearDataV2.
     */
    public void clearDataV2(Map<String, Object> map) {

       // A missing workItemId becomes 0, which is then looked up like any other id.
       Long workItemId = MapUtils.getLong(map,"workItemId",0L);

        BpmActivityStep bpmActivityStep = bpmActivityStepMapper.selectByWorkitemId(workItemId);

        if(bpmActivityStep==null){
            bpmActivityStep = bpmActivityStepMapper.selectByBacklogId(workItemId);
        }

        Set<String> ignoreFields = new HashSet<>();

        ignoreFields.add("success");

        if (bpmActivityStep != null) {

            JsonUtils.setZeroJsonData(bpmActivityStep.getData(), ignoreFields);

            bpmActivityStepMapper.updateById(bpmActivityStep);

        }else{
            //流程任务中未找到时,再次判断是否是独立任务
            ptmTaskDataService.clearDataV2(map);
        }
    }


    /**
     * Copies each entry of paras into the step's data, overwriting keys that already exist and
     * leaving other keys untouched, then saves the whole step. If no step is found, nothing
     * changes and paras is never read.
     */
    public void resetData(Long workItemId, Map<String, Object> paras) {

        BpmActivityStep bpmActivityStep = bpmActivityStepMapper.selectByWorkitemId(workItemId);

        if (bpmActivityStep == null) {
            bpmActivityStep = bpmActivityStepMapper.selectByBacklogId(workItemId);
        }

        if (bpmActivityStep != null) {

            for (Map.Entry<String, Object> entry : paras.entrySet()) {
                bpmActivityStep.getData().put(entry.getKey(), entry.getValue());
            }

            bpmActivityStepMapper.updateById(bpmActivityStep);

        }


    }


    /**
     * Map form of resetData: the map carries workItemId (default 0) and, under bpmData, the
     * entries to copy. Without a matching process step, the whole map goes to
     * PtmTaskDataService.resetDataV2.
     */
    public void resetDataV2(Map<String, Object> map) {

        Long workItemId = MapUtils.getLong(map,"workItemId", 0L);

        BpmActivityStep bpmActivityStep = bpmActivityStepMapper.selectByWorkitemId(workItemId);

        if (bpmActivityStep == null) {
            bpmActivityStep = bpmActivityStepMapper.selectByBacklogId(workItemId);
        }

        // Unchecked cast. When a step is found, bpmData must be present, because a missing value
        // throws NullPointerException in the loop below.
        Map<String, Object> paras = (Map<String,Object>) map.get("bpmData");

        if (bpmActivityStep != null) {

            for (Map.Entry<String, Object> entry : paras.entrySet()) {
                bpmActivityStep.getData().put(entry.getKey(), entry.getValue());
            }

            bpmActivityStepMapper.updateById(bpmActivityStep);

        }else{
            ptmTaskDataService.resetDataV2(map);
        }
    }


    /**
     * 重置数据暂存区。
     */
    public void resetStateData(Long backlogId, JSONObject newStateData) {

        // Looks the activity up by work item id, then by backlog id. If neither finds one, the
        // call goes to PtmTaskDataService and returns without writing anything here.
        BpmActivity bpmActivity = bpmActivityMapper.selectByWorkItemId(backlogId);

        if (bpmActivity == null) {
            bpmActivity = bpmActivityMapper.selectByBacklogId(backlogId);
        }

        boolean isChanged = false;

        if (bpmActivity == null) {
            ptmTaskDataService.resetStateData(backlogId, newStateData);
            return;
        } else if (bpmActivity.getStateData() == null) {
            bpmActivity.setStateData(newStateData);
            isChanged = true;
        } else {
            JSONObject stateData = bpmActivity.getStateData();

            //根据newStateData keys--datakeys合并到统一的activity的stateData
            String originalQueryVariableName = newStateData.getString("originalQueryVariableName");
            // newStateData holds the rows under the name given in originalQueryVariableName, and
            // dataKeys lists, separated by ';', the field names that identify one row.
            String dataKeys = newStateData.getString("dataKeys");

            // If the stored state lacks this variable, the else branch replaces the entire stored
            // state with newStateData, dropping any other variables it held.
            if (stateData.containsKey(originalQueryVariableName)) {
                //如果当前的stateData中有相应的数据化键，则进行合并处理


                JSONArray stateDataVariableValue = stateData.getJSONArray(originalQueryVariableName);
                JSONArray newStateDataVariableValue = newStateData.getJSONArray(originalQueryVariableName);
                // A row's identity is its dataKeys values joined with "--". For example, dataKeys
                // "no;seq" and row {no:"A1", seq:"2"} give "A1--2--". Rows with equal identities
                // collapse to the last one in each map.
                String[] dataKeyList = dataKeys.split(";");
                Map<String, JSONObject> stateDataVariableValueMap = new HashMap<>();
                for (Object processObject : stateDataVariableValue) {
                    if (processObject instanceof JSONObject) {
                        JSONObject processItem = (JSONObject) processObject;
                        String existedItemKeyValue = "";
                        for (String keyItem : dataKeyList) {
                            existedItemKeyValue += processItem.getString(keyItem) + "--";
                        }
                        stateDataVariableValueMap.put(existedItemKeyValue, processItem);
                    }
                }

                Map<String, JSONObject> newStateDataVariableValueMap = new HashMap<>();
                for (Object newStateObject : newStateDataVariableValue) {
                    if (newStateObject instanceof JSONObject) {
                        JSONObject item = (JSONObject) newStateObject;
                        String newItemKeyValue = "";
                        for (String keyItem : dataKeyList) {
                            newItemKeyValue += item.getString(keyItem) + "--";
                        }
                        newStateDataVariableValueMap.put(newItemKeyValue, item);
                    }
                }

                // Stored rows missing from the new data are removed only when their state equals
                // the integer 0 under Objects.equals; rows in any other state are kept. Removal
                // acts on the JSONArray, not on the map being iterated.
                for (Map.Entry<String, JSONObject> entry : stateDataVariableValueMap.entrySet()) {
                    if (!newStateDataVariableValueMap.containsKey(entry.getKey())) {
                        //如果当前key不存在，就将暂存数据删除
                        //只有不存在于新的本地数据，并状态是未完成状态的删除
                        if (Objects.equals(entry.getValue().get("state"), 0)) {
                            stateDataVariableValue.remove(entry.getValue());
                            isChanged = true;
                        }
                    }
                }

                // New rows whose identity is not stored yet are appended. Rows already stored keep
                // their stored fields and are not updated from the new data.
                for (Map.Entry<String, JSONObject> entry : newStateDataVariableValueMap.entrySet()) {
                    if (!stateDataVariableValueMap.containsKey(entry.getKey())) {
                        //如果当前key不存在，则添加
                        stateDataVariableValue.add(entry.getValue());
                        isChanged = true;
                    }
                }


            } else {
                //如果当前的stateData中没有相应的数据化键，则添加
                bpmActivity.setStateData(newStateData);
                isChanged = true;
            }
        }

        // Writes only the state_data column, and only when something changed, so the rest of the
        // activity row is untouched.
        if (isChanged) {
            UpdateWrapper<BpmActivity> updateWrapper = new UpdateWrapper<>();
            updateWrapper.eq("id", bpmActivity.getId());
            updateWrapper.set("state_data", bpmActivity.getStateData().toString());
            bpmActivityMapper.update(null, updateWrapper);
        }
    }


    /**
     * Moves rows in the step's data from the array for startDataState to the array for
     * targetDataState when they match rows submitted in data.get("data"). Array names are
     * parameterKey + "__" + state, where parameterKey is the value of _inName if present and "_in"
     * otherwise. For example, with no _inName, states "wait" and "done" give "_in__wait" and
     * "_in__done". The step is found by workitem id only.
     */
    public void setTraceData(long workItemId, String startDataState, String targetDataState, Map<String, Object> data) {

        BpmActivityStep bpmActivityStep = bpmActivityStepMapper.selectByWorkitemId(workItemId);
        if (bpmActivityStep == null) {
            return;
        }
        // Returns early when the step or the submitted rows are missing; nothing is written on any
        // early return.
        if (data == null || data.isEmpty() || !data.containsKey("data")) {
            return;
        }

        try {

            List<Map> dataSourceList = (List<Map>) data.get("data");
            if (dataSourceList == null || dataSourceList.size() == 0) {
                return;
            }

            JSONObject bpmData = bpmActivityStep.getData();
            if (!bpmData.containsKey("_in") && !bpmData.containsKey("_inName")) {
                return;
            }
            String parameterKey = "_in";
            if (bpmData.containsKey("_inName")) {
                parameterKey = bpmData.getString("_inName");
            }
            String waitingStateKey = parameterKey + "__" + startDataState;
            if (!bpmData.containsKey(waitingStateKey)) {
                return;
            }
            JSONArray waittingParas = bpmData.getJSONArray(waitingStateKey);
            if (waittingParas == null || waittingParas.size() == 0) {
                return;
            }
            // Matching fields come from the first waiting row, replaced by those of the first _in
            // row when _in exists. An empty _in array makes getJSONObject(0) throw, and the catch
            // below only logs it.
            Set keys = waittingParas.getJSONObject(0).keySet();

            //这里以_in对应的数据的key为准
            if (bpmData.containsKey("_in")) {
                keys = bpmData.getJSONArray("_in").getJSONObject(0).keySet();
            }

            if (keys.isEmpty()) {
                return;
            }
            String targetStateKey = String.format("%s__%s", parameterKey, targetDataState);
            JSONArray targetParas;
            if (bpmData.containsKey(targetStateKey)) {
                targetParas = bpmData.getJSONArray(targetStateKey);
            } else {
                targetParas = new JSONArray();
            }

            Set<String> submitDataKeys = new HashSet<>();
            // Each submitted row becomes a key made of its field values joined by "--" in the
            // order of keys. For example, keys {no, seq} and row {no:"A1", seq:2} give "A1--2--".
            // Because keys is non-empty, the builder is never empty here.
            for (Map map : dataSourceList) {

                StringBuilder sb = new StringBuilder();

                for (Object key : keys) {

                    sb.append(map.get(key) + "--");

                }

                if (sb.length() > 0) {

                    submitDataKeys.add(sb.toString());
                }
                sb.setLength(0);

            }

            // Waiting rows are keyed the same way, so they can be looked up by a submitted key;
            // duplicate keys keep only the last row.
            Map<String, JSONObject> waittingParasMap = new HashMap<>();

            for (Object waitingObject : waittingParas) {

                if (waitingObject instanceof JSONObject) {


                    JSONObject item = (JSONObject) waitingObject;
                    StringBuilder sb = new StringBuilder();

                    for (Object key : keys) {
                        sb.append(item.get(key.toString()) + "--");
                    }

                    if (sb.length() > 0) {
                        waittingParasMap.put(sb.toString(), item);
                    }
                    sb.setLength(0);

                }
            }

            // Each waiting row that matches a submitted key is appended to the target array and
            // removed from the waiting array.
            for (String submitDataKey : submitDataKeys) {

                if (waittingParasMap.containsKey(submitDataKey)) {

                    JSONObject jsonObject = waittingParasMap.get(submitDataKey);
                    targetParas.add(jsonObject);
                    waittingParas.remove(jsonObject);

                    // When the waiting array empties, a placeholder row is added whose fields are
                    // the moved row's values plus "__xxxx". This keeps the array non-empty, so
                    // later calls pass the size check above and still read keys from its first
                    // row.
                    if (waittingParas.size() == 0) {
                        JSONObject newPara = new JSONObject();
                        for (Object key : keys) {
                            newPara.put(key, jsonObject.get(key) + "__xxxx");
                        }
                        waittingParas.add(newPara);
                    }
                }
            }

            // Both arrays are put back under their keys, then the whole data JSON is written to
            // the data column by id.
            bpmData.put(waitingStateKey, waittingParas);
            bpmData.put(targetStateKey, targetParas);

            UpdateWrapper<BpmActivityStep> updateWrapper = new UpdateWrapper<>();
            updateWrapper.eq("id", bpmActivityStep.getId());
            updateWrapper.set("data", bpmActivityStep.getData().toString());
            this.bpmActivityStepMapper.update(null, updateWrapper);

        } catch (Exception e) {
            // Any exception is logged and swallowed, so the caller never sees a failure; if it is
            // thrown before the update, nothing is stored.
            log.error(e.getMessage(), e);
        }
    }

}
