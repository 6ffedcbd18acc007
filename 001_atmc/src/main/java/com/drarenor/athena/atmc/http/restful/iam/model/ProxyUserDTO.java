/*
 * An agent relation: the other user and the agency's begin and end dates.
 */
package com.drarenor.athena.atmc.http.restful.iam.model;

import lombok.Data;

@Data
public class ProxyUserDTO {
    private String agentBeginDate;
    private String agentEndDate;
    private String userId;
    private String userName;
}
