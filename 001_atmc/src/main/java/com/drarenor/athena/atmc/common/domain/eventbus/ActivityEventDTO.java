/*
 * Event payload for an activity change. It carries the task, backlog and activity of the HTTP
 * domain together with the flow-engine process, activity, step and newly added work items, plus
 * the activity definition. Lombok gives only a no-argument constructor and setters.
 */
package com.drarenor.athena.atmc.common.domain.eventbus;

import com.drarenor.athena.atmc.common.domain.ActivityDefine;
import com.drarenor.athena.atmc.common.domain.BpmActivity;
import com.drarenor.athena.atmc.common.domain.BpmActivityStep;
import com.drarenor.athena.atmc.common.domain.BpmActivityWorkitem;
import com.drarenor.athena.atmc.common.domain.BpmProcess;
import com.drarenor.athena.atmc.http.domain.Activity;
import com.drarenor.athena.atmc.http.domain.Backlog;
import com.drarenor.athena.atmc.http.domain.Task;
import java.util.List;
import lombok.Data;

@Data
public class ActivityEventDTO {
    private Activity activity;
    private ActivityDefine activityDefine;
    private List<BpmActivityWorkitem> addWorkitemList;
    private Backlog backlog;
    private BpmActivity bpmActivity;
    private BpmActivityStep bpmActivityStep;
    private BpmProcess bpmProcess;
    private Task task;
}
