package com.drarenor.athena.atmc.task.service;

import java.util.Map;
import com.drarenor.athena.atmc.task.model.TaskPanelV2DTO;
import com.drarenor.athena.atmc.task.model.TaskEngineSourcesDTO;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.http.domain.task.TaskExceptionDTO;
import com.drarenor.athena.atmc.task.model.TaskPanelDTO;
import java.util.List;
import org.springframework.stereotype.Service;

@Service
public class TaskPanelHandleService extends TaskPanelHandleParentService {

    public TaskPanelDTO getAllActivity(Long arg0, AuthoredUser arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    public List<TaskPanelDTO> getBatchSubTasks(String arg0, AuthoredUser arg1, String arg2, String arg3) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    public TaskPanelDTO getMainTaskEnginePanelInfo(Long arg0, AuthoredUser arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    public Map<Long,TaskEngineSourcesDTO> getSourcesByMainTaskId(Long arg0) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    public List<TaskPanelDTO> getSubTasks(long arg0, AuthoredUser arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    public List<TaskExceptionDTO> getTaskEngineExceptionInfo(long arg0, String arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    public TaskPanelDTO getTaskEnginePanelInfo(Long arg0, Long arg1, AuthoredUser arg2) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    public TaskPanelV2DTO taskEnginePanelInfo(Long arg0, AuthoredUser arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }
}
