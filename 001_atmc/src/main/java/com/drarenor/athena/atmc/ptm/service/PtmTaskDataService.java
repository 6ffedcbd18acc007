/*
 * Declares operations that reset or clear the data held for a task.
 */
package com.drarenor.athena.atmc.ptm.service;

import java.util.Map;

import net.sf.json.JSONObject;

public interface PtmTaskDataService {

    void resetStateData(Long taskId, JSONObject stateData);

    void resetData(Long taskId, Map<String, Object> dataMap);

    /**
     * V2 variants take a parameter map instead of a task id.
     */
    void resetDataV2(Map<String, Object> inputVariables);

    void clearData(Long taskId);

    void clearDataV2(Map<String, Object> param);



}
