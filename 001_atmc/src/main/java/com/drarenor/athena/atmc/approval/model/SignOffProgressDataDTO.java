/*
 * Input for approval-progress queries: raw flow data, or process instances to look up.
 * ApprovalParentService.isPtm checks data first.
 */
package com.drarenor.athena.atmc.approval.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import net.sf.json.JSONObject;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SignOffProgressDataDTO {
    private JSONObject data;
    private ProcessInstanceDTO[] processInstances;
}
