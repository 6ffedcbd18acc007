/*
 * Wraps the tenant user record; getEnabledUsers drops users whose status is false.
 */
package com.drarenor.athena.atmc.http.restful.eoc.model;

import lombok.Data;

@Data
public class EocTenantAllUserDTO {

    @Data
    public static class EocUserDTO {
        private Boolean status;
        private String userId;
        private String userName;
    }
}
