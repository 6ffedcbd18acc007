/*
 * Body of ATDM's recycle-record state changes: a tenant, its activity codes and account
 * credentials.
 */
package com.drarenor.athena.atmc.http.restful.atdm.model;

import java.util.List;
import lombok.Data;

@Data
public class RecycleRecordStateChangeDTO {
    private String account;
    private List<String> activityCodeList;
    private String password;
    private String tenantId;
}
