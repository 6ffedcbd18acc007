/*
 * One receiver of an app message, named by tenant and user ids.
 */
package com.drarenor.athena.atmc.http.restful.emc.model;

import lombok.Data;

@Data
public class AppMessageReceiverDTO {
    private String tenantId;
    private Long tenantSid;
    private String userId;
    private Object userSid;
}
