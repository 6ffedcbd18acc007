/*
 * Declares how manual tasks react to state changes, given the current user and the changed
 * CalendarBpmActivityStepDTO nodes. There are two variants, the second dedicated to adding
 * standalone tasks to the schedule. It also returns a TaskState for an id and user.
 */
package com.drarenor.athena.atmc.bpm.activity;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.bpm.domain.CalendarBpmActivityStepDTO;
import com.drarenor.athena.atmc.bpm.domain.TaskState;

import java.util.List;

/**
 * 人工任务服务
 */
public interface ManualTaskService {

    /**
     * 任务状态发生变化
     * @param currentUser 当前用户信息
     * @param bpmActivityStepDTOList 任务状态发生变化的节点信息
     */
    void manualTaskActivityStateChanged(AuthoredUser currentUser,
                                        List<CalendarBpmActivityStepDTO> bpmActivityStepDTOList);

    /**
     * 任务状态发生变化,独立任务加入日程逻辑。
     * 专门处理任务状态发生变化之后独立任务加入日程逻辑
     * @param currentUser 当前用户信息
     * @param bpmActivityStepDTOList 任务状态发生变化的节点信息
     */
    void manualTaskActivityStateChangedWithBK(AuthoredUser currentUser,
                                        List<CalendarBpmActivityStepDTO> bpmActivityStepDTOList);


    TaskState getActivityState(AuthoredUser currentUser, Long id);


}
