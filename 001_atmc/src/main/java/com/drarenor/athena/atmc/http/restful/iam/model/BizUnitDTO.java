/*
 * A company or factory entry inside TenantBizUnitDTO's data list.
 */
package com.drarenor.athena.atmc.http.restful.iam.model;

import lombok.Data;

@Data
public class BizUnitDTO {
    private String companyId;
    private String id;
    private String companyName;
    private String name;
}
