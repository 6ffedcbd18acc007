/*
 * One member of an IM group chat, with tenant and external flags.
 */
package com.drarenor.athena.atmc.http.restful.im.model;

import lombok.Data;

@Data
public class TeamMemberInfoDTO {
    private String eocId;
    private boolean external;
    private Integer ifExternal;
    private Long tenantSid;
    private String uniqueId;
}
