package com.drarenor.athena.atmc.common.domain.project;

import java.util.Collection;
import lombok.Data;

@Data
public class ProjectCardDTO {
    private String appCode;
    private String appName;
    private int emergency;
    private boolean exception;
    private Boolean hasAppPermission;
    private Boolean isOwner;
    private boolean overdue;
    private String ownerAgentUserId;
    private String ownerAgentUserName;
    private String ownerUserId;
    private String projectName;
    private int taskCount;
    private Collection tasks;
    private String tmTaskId;
}
