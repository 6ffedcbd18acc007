/*
 * A Spring service that resolves the task for the pinning flow by reading it through TaskMapper
 * and stamping it as a FlowEngine task. It plugs into TaskPinningUserParentService by overriding
 * dealTaskInfo. The sibling TaskPinningUserService overrides the same hook but fetches through the
 * PTM transform service and stamps TaskEngine instead. Which subclass handles a request therefore
 * decides both where the task comes from and which engine type it carries.
 */
package com.drarenor.athena.atmc.pinning.service;

import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.atmc.common.dao.TaskMapper;
import com.drarenor.athena.atmc.common.service.ptm.CommonPtmTransformService;
import com.drarenor.athena.atmc.dao.pinning.TaskPinningUserMapper;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.http.restful.aim.AimService;
import com.drarenor.athena.atmc.http.restful.iam.UserService;
import com.drarenor.athena.atmc.http.restful.ptm.PtmService;
import com.drarenor.athena.atmc.proxy.aim.SendMessageService;
import com.drarenor.athena.atmc.proxy.eoc.EocFacadeService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class BpmTaskPinningUserService extends TaskPinningUserParentService {
    private static final Logger log = LoggerFactory.getLogger(BpmTaskPinningUserService.class);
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
    private PtmService ptmService;
    @Autowired
    private AimService aimService;

    public BpmTaskPinningUserService() {
    }

    /**
     * The task is looked up by mainTaskId alone, so the type argument does not affect which record
     * is returned here.
     */
    @Override
    public Task dealTaskInfo(Long mainTaskId, Integer type) {
        Task task = taskMapper.selectById(mainTaskId);
        // When no row matches, selectById yields null, and that null is passed straight back to
        // the caller without an engine type being set.
        if (task != null) {
            //設定引擎類型
            task.setEngineType("FlowEngine");
        }
        return task;
    }
}
