/*
 * The companies or factories of a tenant, as EOC returns them under data.
 */
package com.drarenor.athena.atmc.http.restful.iam.model;

import java.util.List;
import java.util.Collection;
import lombok.Data;
import net.sf.json.JSONObject;

@Data
public class TenantBizUnitDTO {
    private List<BizUnitDTO> data;
}
