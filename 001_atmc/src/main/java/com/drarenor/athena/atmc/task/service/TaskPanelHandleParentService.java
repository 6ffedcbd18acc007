package com.drarenor.athena.atmc.task.service;

import com.drarenor.athena.atmc.common.dao.TaskMapper;
import com.drarenor.athena.atmc.ptm.service.PtmProjectTransformService;
import com.drarenor.athena.atmc.ptm.service.PtmTransformService;
import org.springframework.beans.factory.annotation.Autowired;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.domain.task.TaskExtendDTO;
import com.drarenor.athena.atmc.task.model.TaskPanelV2DTO;
import com.drarenor.athena.atmc.task.model.taskEngine.TaskPanelRouteV2DTO;
import java.util.List;
import org.springframework.stereotype.Service;

public abstract class TaskPanelHandleParentService {

    @Autowired
    protected PtmProjectTransformService ptmProjectTransformService;

    @Autowired
    protected PtmTransformService ptmTransformService;

    @Autowired
    protected TaskMapper taskMapper;

    public abstract TaskPanelV2DTO taskEnginePanelInfo(Long taskId, AuthoredUser user);


    public List buildSourceOpenWindowOperation(TaskExtendDTO arg0) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    public void checkIsCrossTenantId(String arg0, Object arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    public Object getIsPinning(Long arg0, AuthoredUser arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    public TaskPanelRouteV2DTO getTaskEngineRouteV2(TaskExtendDTO arg0) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    public void setAppPermissionTaskEngine(TaskPanelV2DTO arg0, AuthoredUser arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    public void setTaskPinning(AuthoredUser arg0, TaskPanelV2DTO arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    public void setTaskResign(AuthoredUser arg0, TaskPanelV2DTO arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }
}
