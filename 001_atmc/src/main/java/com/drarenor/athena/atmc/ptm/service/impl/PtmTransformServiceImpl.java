package com.drarenor.athena.atmc.ptm.service.impl;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.domain.BpmActivity;
import com.drarenor.athena.atmc.common.domain.BpmActivityWorkitem;
import com.drarenor.athena.atmc.common.domain.backlog.TaskCardDTO;
import com.drarenor.athena.atmc.common.domain.ptm.PtmBacklog;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmBacklogDTO;
import com.drarenor.athena.atmc.common.domain.route.Route;
import com.drarenor.athena.atmc.common.domain.task.BacklogDTO;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.http.domain.task.TaskExceptionDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmBacklogReassignRequestDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmTaskCardItemDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmWorkItemRecordDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmUserResponseDto;
import com.drarenor.athena.atmc.ptm.service.PtmTransformService;
import com.drarenor.athena.atmc.task.model.TaskEngineSourcesDTO;
import com.drarenor.athena.atmc.task.model.TaskPanelDTO;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;
import org.springframework.stereotype.Service;

@Service
public class PtmTransformServiceImpl implements PtmTransformService {

    @Override
    public TaskPanelDTO getMainTaskEnginePanelInfo(Long mainTaskId, AuthoredUser authoredUser) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public TaskPanelDTO getTaskEnginePanelInfo(Long mainTaskId, Long backlogId, AuthoredUser authoredUser) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public Map<Long, TaskEngineSourcesDTO> getSourcesByMainTaskId(Long mainTaskId) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public List<Map> getProjectDebugger(Long taskId) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public List<Map> getBacklogDebugger(Long backlogId) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public List<Map<String, Object>> getRouteByProjectCardId(String projectCardId) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public Route getRouteByProjectId(Long projectId) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public List<BacklogDTO> queryBacklogList(String tenantId, String currentUserId) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public List<BacklogDTO> queryBacklogList(String tenantId, List<String> backlogIds) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public List<BacklogDTO> queryPinningBacklogList(String tenantId, List<Long> backlogIds) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public List<BacklogDTO> queryBacklogList(List<Long> idList) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public List<BacklogDTO> queryBacklogList(String tenantId, List<String> performIdList, String startTime, String endTime, List<Long> pinningList, Boolean closed) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public Task translateProjectOrProjectCard(Long projectOptId) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public Map getBacklogDetailV2(Long backlogId,boolean isView) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public BpmActivityWorkitem translateWorkitemByBacklogId(Long backlogId) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public BpmActivityWorkitem translateWorkitemByWorkItemId(Long workItemId) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public BpmActivity getBpmActivityByBacklogId(Long backlogId) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public BpmActivity translateBpmActivityByTaskId(Long taskId) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public boolean isMerge(Long backlogId) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public Map getBusinessUnitByWorkItemId(Long id, PtmWorkItemRecordDTO workItemById) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public Map getBusinessUnitByWorkItemId(Long workItemId) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public Map getBpmDataByWorkItemId(Long id, PtmWorkItemRecordDTO workItemRecord) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public Map getBpmDataByWorkItemId(Long workItemId) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public PtmWorkItemRecordDTO getPtmWorkItemRecord(Long backlogId) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public boolean assistBacklog(Long backlogId, String userId) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public TaskCardDTO translateBacklogForMQTT(PtmBacklog backlog) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public int increaseProjectCardReadCount(Long projectOptId) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public int increaseBacklogReadCount(Long backlogId) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public int updateProjectCardFavorite(Long objectId, Integer favorite) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public int updateBacklogFavorite(Long objectId, Integer favorite) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public LocalDateTime getProjectCardLastModifyTime(String id, String tenantId) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public LocalDateTime getBacklogLastModifyTime(String id, String tenantId) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public BpmActivityWorkitem getOverdueOriginalByBacklogId(Long backlogId) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public List<TmUserResponseDto> getAssistantList(Long backlogId) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public Boolean reassignOverdueBacklog(Long originalWorkItemId, String fromUserId, String toUserId, String tenantId) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public Boolean setDefaultRoute(Long id) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public Long getBacklogId(String tenantId, Long taskId) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public boolean enablePTM() {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public Boolean submitBySuperAdmin(Long backlogId, AuthoredUser authoredUser) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public List<BacklogDTO> dealOverdueBacklog(List<PtmBacklogDTO> ptmBacklogList) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public List<BacklogDTO> dealExceptionData(List<PtmBacklogDTO> ptmBacklogList) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public List<BacklogDTO> dealBacklogList(List<PtmTaskCardItemDTO> backlogList) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public List<TaskExceptionDTO> getTaskException(long taskId, String tenantId) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public void handoverPTMTask(String fromPerformerId, String toPerformerId, List<Long> backlogIds) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public void handoverPtmProject(AuthoredUser authoredUser, String fromPerformerId, String toPerformerId, List<Long> projectIds) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public void reassignBacklog(PtmBacklogReassignRequestDTO request) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public List<BacklogDTO> queryBacklogListByBacklogId(String tenantId, List<String> backlogIds) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }
}
