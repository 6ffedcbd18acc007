package com.drarenor.athena.atmc.http.restful.cac.model;

import lombok.Data;

/**
 * An app a user is authorised for.
 */
@Data
public class UserAppDTO {
    private String appCode;
    private String appName;
}
