/*
 * Task extended with view fields: finished, ownership, pinning, and the app together with the
 * user's permission on it.
 */
package com.drarenor.athena.atmc.common.domain.task;

import com.drarenor.athena.atmc.http.domain.Task;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class TaskExtendDTO extends Task {
    private boolean finished;
    private Boolean isOwner;
    private Object pinning;
    private String appCode;
    private String appName;
    private Boolean hasAppPermission;
}
