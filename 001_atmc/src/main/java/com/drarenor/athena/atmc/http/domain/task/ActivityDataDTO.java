package com.drarenor.athena.atmc.http.domain.task;

import lombok.Data;
import net.sf.json.JSONObject;

/**
 * The data of one activity, as Aglie reads it: the ThemeMap activity id, its form data and its business unit.
 */
@Data
public class ActivityDataDTO {
    private String activityId;
    private JSONObject data;
    private JSONObject businessUnit;
}
