/*
 * A Spring service that resolves the task for the pinning flow from the PTM transform service and
 * stamps it as a TaskEngine task. It overrides dealTaskInfo from TaskPinningUserParentService. The
 * type code picks the lookup: activity tasks for 2, ordinary tasks otherwise. The BPM sibling
 * instead reads through TaskMapper and stamps FlowEngine.
 */
package com.drarenor.athena.atmc.pinning.service;

import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.atmc.common.dao.TaskMapper;
import com.drarenor.athena.atmc.common.service.ptm.CommonPtmTransformService;
import com.drarenor.athena.atmc.dao.pinning.TaskPinningUserMapper;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.http.restful.aim.AimService;
import com.drarenor.athena.atmc.http.restful.iam.UserService;
import com.drarenor.athena.atmc.proxy.aim.SendMessageService;
import com.drarenor.athena.atmc.proxy.eoc.EocFacadeService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TaskPinningUserService extends TaskPinningUserParentService {
    private static final Logger log = LoggerFactory.getLogger(TaskPinningUserService.class);
    @Autowired
    private TaskPinningUserMapper taskPinningUserMapper;
    @Autowired
    private UserService userService;
    @Autowired
    private MessageUtils messageUtils;
    @Autowired
    private TaskMapper taskMapper;
    @Autowired
    private SendMessageService sendMessageService;
    @Autowired
    private CommonPtmTransformService commonPtmTransformService;
    @Autowired
    private EocFacadeService eocFacadeService;
    @Autowired
    private AimService aimService;
    public TaskPinningUserService() {
    }

    @Override
    public Task dealTaskInfo(Long mainTaskId, Integer type) {
        // A null type is defaulted to 1 so that the switch below never unboxes a null Integer,
        // which would throw a NullPointerException.
        if (type == null) {
            type = 1;
        }
        Task task;
        // Worked cases: type null becomes 1 and goes to getTask; type 2 goes to getActivityTask;
        // type 3 falls into the default branch and also uses getTask.
        switch (type) {
            case 2: {
                task = commonPtmTransformService.getActivityTask(mainTaskId);
                break;
            }
            case 1:
            default: {
                task = commonPtmTransformService.getTask(mainTaskId);
                break;
            }
        }
        // A null lookup result is returned as null without an engine type set.
        if (task != null) {
            //設定引擎類型
            task.setEngineType("TaskEngine");
        }
        return task;
    }

}
