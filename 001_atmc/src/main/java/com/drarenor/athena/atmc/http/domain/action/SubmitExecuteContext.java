/*
 * Context of a submitted action: the user, the backlog id, BPM data as a JSONObject, PTM data as a
 * map, the tenant, and the tm activity and project ids.
 */
package com.drarenor.athena.atmc.http.domain.action;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import java.util.Map;
import lombok.Data;
import net.sf.json.JSONObject;

@Data
public class SubmitExecuteContext {
    private AuthoredUser authoredUser;
    private Long backlogId;
    private JSONObject bpmData;
    private String dataFrom;
    private Map<String,Object> ptmData;
    private String tenantId;
    private String tmActivityId;
    private String tmProjectId;
}
