package com.drarenor.athena.atmc.devops.model;

import java.util.List;

import lombok.Data;

/**
 * Process runs of the tenant's apps: all, blocked (errors) and normal, and the counts per app and type.
 */
@Data
public class DevopsSummaryResponseDTO {
    private long all;
    private long blocked;
    private long normal;
    private List<DevopsSummaryItem> items;

    @Data
    public static class DevopsSummaryItem {
        private String appCode;
        /** blocked or normal (DevopsConstant.Type) */
        private String type;
        private Long count;
    }
}
