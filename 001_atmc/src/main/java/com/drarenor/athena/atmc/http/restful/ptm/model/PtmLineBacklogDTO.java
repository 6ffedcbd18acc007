/*
 * Only a holder for the nested BacklogData, which getLineBacklogs returns as a list with one entry
 * per backlog.
 */
package com.drarenor.athena.atmc.http.restful.ptm.model;

import lombok.Data;

@Data
public class PtmLineBacklogDTO {

    @Data
    public static class BacklogData {
        private Long id;
        private String performerId;
        private String proxyToken;
        private String tenantId;
    }
}
