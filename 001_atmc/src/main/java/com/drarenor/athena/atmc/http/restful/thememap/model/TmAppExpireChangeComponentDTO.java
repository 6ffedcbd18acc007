/*
 * An app expiry-change event: event type, tenant, app code, and lists of base-data entries,
 * projects and reports.
 */
package com.drarenor.athena.atmc.http.restful.thememap.model;

import java.util.List;
import lombok.Data;

@Data
public class TmAppExpireChangeComponentDTO {
    private String appCode;
    private List<String> baseDataEntry;
    private String eventType;
    private List<String> project;
    private List<String> report;
    private String tenantId;
}
