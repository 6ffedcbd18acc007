/*
 * Project card sent to the user: the project and its app, the owner and owner agent, the task
 * count and tasks, and flags for overdue, exception and app permission.
 */
package com.drarenor.athena.atmc.common.domain.project;

import com.drarenor.athena.atmc.http.domain.TaskCardFieldVO;
import java.util.Collection;
import java.util.List;
import lombok.Data;

@Data
public class ProjectCardDTO {
    private String appCode;
    private String appName;
    private Object businessMessage;
    /** The columns the user shows on the card (ProjectHandleService.addDataFieldsV2). */
    private List<TaskCardFieldVO> dataFields;
    /**
     * emergency, exception and overdue are primitives, so unset values read 0 or false, while
     * isOwner and hasAppPermission stay null.
     */
    private int emergency;
    private boolean exception;
    private Boolean hasAppPermission;
    private Long id;
    private Boolean isOwner;
    private boolean overdue;
    private String ownerAgentUserId;
    private String ownerAgentUserName;
    private String ownerUserId;
    private String projectName;
    private int taskCount;
    /**
     * tasks is a raw Collection, so the type of its elements is not checked.
     */
    private Collection tasks;
    private String tmTaskId;
}
