/*
 * Lombok data holder pairing task and activity ids with a process variable name and its changed
 * data.
 */
package com.drarenor.athena.atmc.bpm.domain;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import net.sf.json.JSONArray;

@Builder
@Data
@AllArgsConstructor
@NoArgsConstructor
public class BpmDataChangedDTO {

    /**
     * Holds a list of task ids, despite the singular field name.
     */
    private List<Long> taskId;

    private List<String> activityIds;

    private String processVariableName;

    /**
     * This is a json-lib JSONArray, so its entries are untyped JSON values.
     */
    private JSONArray changedData;

}
