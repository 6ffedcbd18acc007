package com.drarenor.athena.atmc.http.restful.iam.model;

import lombok.Data;

/**
 * A user's settings in IAM: language, do-not-disturb and the contacts the user accepts messages on.
 */
@Data
public class UserMetadataDTO {
    private String userId;
    private String tenantId;
    private String language;
    private Boolean doNotDisturb;
    private String acceptContacts;
}
