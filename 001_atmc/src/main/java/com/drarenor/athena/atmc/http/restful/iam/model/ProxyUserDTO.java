package com.drarenor.athena.atmc.http.restful.iam.model;

import lombok.Data;

@Data
public class ProxyUserDTO {
    private Object agentBeginDate;
    private Object agentEndDate;
    private String userId;
    private String userName;
}
