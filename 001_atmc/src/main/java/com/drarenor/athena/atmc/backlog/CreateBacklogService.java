package com.drarenor.athena.atmc.backlog;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.domain.ActivityDefine;
import com.drarenor.athena.atmc.common.domain.BpmActivityStep;
import com.drarenor.athena.atmc.common.domain.BpmActivityWorkitem;
import com.drarenor.athena.atmc.http.domain.Activity;
import com.drarenor.athena.atmc.http.domain.Backlog;
import com.drarenor.athena.atmc.http.domain.Task;

/**
 * @ClassName CreateBacklogService
 */
public interface CreateBacklogService {
    /**
     * 根据BpmActivityStep创建待办
     * @param bpmActivityStep
     * @return
     */
    Backlog createBackLogByBpmWorkitem(AuthoredUser authoredUser,Task task, ActivityDefine activityDefine, Long stepId, Activity activity, BpmActivityStep bpmActivityStep, BpmActivityWorkitem bpmActivityWorkitem, String actionIds, String actionUrl, String notice, int priority,boolean isSimpleBpmTask);



}
