/*
 * Declares the translation layer between PTM records and this module's task, backlog, project
 * card, route and workflow types. It also declares actions on those records: read counts,
 * favorites, assistance, reassignment and handover. Every method here is abstract, with no default
 * body, so an implementing class must supply each one. Ids are passed as Long, as primitive long
 * or as String depending on the method, and callers must convert to match.
 */
package com.drarenor.athena.atmc.ptm.service;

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
import com.drarenor.athena.atmc.task.model.TaskEngineSourcesDTO;
import com.drarenor.athena.atmc.task.model.TaskPanelDTO;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

public interface PtmTransformService {

    /**
     * Panel info for a main task alone; the overload below also narrows it to one backlog.
     */
    TaskPanelDTO getMainTaskEnginePanelInfo(Long mainTaskId, AuthoredUser authoredUser);

    TaskPanelDTO getTaskEnginePanelInfo(Long mainTaskId, Long backlogId, AuthoredUser authoredUser);

    Map<Long, TaskEngineSourcesDTO> getSourcesByMainTaskId(Long mainTaskId);

    /**
     * 根据项目ID，获取相关节点debugger数据
     *
     * @param taskId
     * @return
     */
    List<Map> getProjectDebugger(Long taskId);

    /**
     * 根据 任务卡ID ,获取相关节点debugger 数据
     *
     * @param backlogId
     * @return
     */
    List<Map> getBacklogDebugger(Long backlogId);

    /**
     * Returns loosely typed route maps for a card id given as a String; the method below returns a
     * typed Route for a Long project id.
     */
    List<Map<String, Object>> getRouteByProjectCardId(String projectCardId);

    Route getRouteByProjectId(Long projectId);

    List<BacklogDTO> queryBacklogList(String tenantId, String currentUserId);

    /**
     * A queryBacklogList(String, List<Long>) overload cannot sit beside this one, because both
     * erase to (String, List); pinned Long ids therefore use queryPinningBacklogList.
     */
    List<BacklogDTO> queryBacklogList(String tenantId, List<String> backlogIds);

    List<BacklogDTO> queryPinningBacklogList(String tenantId, List<Long> backlogIds);

    List<BacklogDTO> queryBacklogList(List<Long> idList);

    /**
     * Filters by tenant, performers and a start/end window given as Strings; the Boolean closed
     * flag may be passed as null.
     */
    List<BacklogDTO> queryBacklogList(String tenantId, List<String> performIdList, String startTime, String endTime, List<Long> pinningList, Boolean closed);

    Task translateProjectOrProjectCard(Long projectOptId);

    /**
     * The isView flag is passed straight through to the implementation, which decides what it
     * controls.
     */
    Map getBacklogDetailV2(Long backlogId,boolean isView);

    BpmActivityWorkitem translateWorkitemByBacklogId(Long backlogId);

    BpmActivityWorkitem translateWorkitemByWorkItemId(Long workItemId);

    BpmActivity getBpmActivityByBacklogId(Long backlogId);

    BpmActivity translateBpmActivityByTaskId(Long taskId);

    boolean isMerge(Long backlogId);

    /**
     * Variant that also takes a work item record the caller has already fetched; the overload
     * below takes only the id.
     */
    Map getBusinessUnitByWorkItemId(Long id, PtmWorkItemRecordDTO workItemById);

    Map getBusinessUnitByWorkItemId(Long workItemId);

    /**
     * Same pattern as getBusinessUnitByWorkItemId: one overload takes a pre-fetched record, the
     * other only the id.
     */
    Map getBpmDataByWorkItemId(Long id, PtmWorkItemRecordDTO workItemRecord);

    Map getBpmDataByWorkItemId(Long workItemId);

    PtmWorkItemRecordDTO getPtmWorkItemRecord(Long backlogId);

    boolean assistBacklog(Long backlogId, String userId);

    TaskCardDTO translateBacklogForMQTT(PtmBacklog backlog);

    int increaseProjectCardReadCount(Long projectOptId);

    int increaseBacklogReadCount(Long backlogId);

    int updateProjectCardFavorite(Long objectId, Integer favorite);

    int updateBacklogFavorite(Long objectId, Integer favorite);

    /**
     * Unlike most lookups here, the card id is a String and is paired with a tenant.
     */
    LocalDateTime getProjectCardLastModifyTime(String id, String tenantId);

    LocalDateTime getBacklogLastModifyTime(String id, String tenantId);

    BpmActivityWorkitem getOverdueOriginalByBacklogId(Long backlogId);

    List<TmUserResponseDto> getAssistantList(Long backlogId);

    /**
     * Boxed Boolean return, so a caller that unboxes it must handle a possible null.
     */
    Boolean reassignOverdueBacklog(Long originalWorkItemId, String fromUserId, String toUserId, String tenantId);

    Boolean setDefaultRoute(Long id);

    Long getBacklogId(String tenantId, Long taskId);

    boolean enablePTM();

    Boolean submitBySuperAdmin(Long backlogId, AuthoredUser authoredUser);

    List<BacklogDTO> dealOverdueBacklog(List<PtmBacklogDTO> ptmBacklogList);

    List<BacklogDTO> dealExceptionData(List<PtmBacklogDTO> ptmBacklogList);

    List<BacklogDTO> dealBacklogList(List<PtmTaskCardItemDTO> backlogList);

    /**
     * The primitive long parameter means passing a null Long throws NullPointerException at the
     * call site.
     */
    List<TaskExceptionDTO> getTaskException(long taskId, String tenantId);

    void handoverPTMTask(String fromPerformerId, String toPerformerId, List<Long> backlogIds);

    void handoverPtmProject(AuthoredUser authoredUser, String fromPerformerId, String toPerformerId, List<Long> projectIds);

    void reassignBacklog(PtmBacklogReassignRequestDTO request);

    /**
     * Same parameter shape as queryBacklogList(String, List<String>) under a separate name, so the
     * two can differ in behavior.
     */
    List<BacklogDTO> queryBacklogListByBacklogId(String tenantId, List<String> backlogIds);

}
