/*
 * Operations on PTM records: activities, backlogs, work items, projects and project cards, with
 * their task data, reports and forced closes. Most reads come in pairs, one id returning one
 * record and a list of ids returning a list, such as getBacklogRecord and
 * getBacklogRecordByBacklogIds. Updates take the record id together with a map or JSON object of
 * changes, and forced closes pass untyped maps both ways.
 */
package com.drarenor.athena.atmc.http.restful.ptm;

import com.drarenor.athena.atmc.http.restful.ptm.model.PtmActivityRecordDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmBacklogItemDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmBacklogPartialDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmBacklogRecordDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmLineBacklogDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmLineParamDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmProjectCardDetailDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmProjectCardRecordDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmProjectRecordDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmProjectReportItemDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmSubProjectResponseDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmTaskCardDataDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmWorkItemRecordDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmWorkItemV2DTO;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.sf.json.JSONObject;

public interface PtmService {

    PtmActivityRecordDTO getActivityRecord(Long activityId);

    /**
     * Returns full backlog items for the ids; getBacklogRecordByBacklogIds returns record DTOs for
     * the same ids instead.
     */
    List<PtmBacklogItemDTO> getBacklogByBacklogIds(List<Long> backlogIds);

    /**
     * Returns only backlog ids for an activity and a bpmActivityId, unlike the lookups that return
     * items.
     */
    List<Long> getBacklogByCondotion(Long activityId, String bpmActivityId);

    /**
     * Backlogs of one task definition code within a project card.
     */
    List<PtmBacklogItemDTO> getBacklogByProjectCardIdAndTaskCode(Long projectCardId, String taskDefCode);

    PtmBacklogRecordDTO getBacklogRecord(Long backlogId);

    List<PtmBacklogRecordDTO> getBacklogRecordByBacklogIds(List<Long> backlogIds);

    /**
     * Takes its filters as a PtmLineParamDTO and returns the nested BacklogData entries of
     * PtmLineBacklogDTO.
     */
    List<PtmLineBacklogDTO.BacklogData> getLineBacklogs(PtmLineParamDTO lineParam);

    /**
     * The condition is a map of string keys to string values, unlike queryProjectReport, whose
     * values are objects.
     */
    List<PtmProjectCardRecordDTO> getProjectCardByCondition(Map<String,String> condition);

    PtmProjectCardDetailDTO getProjectCardDetail(Long projectCardId);

    PtmProjectCardRecordDTO getProjectCardRecord(Long projectCardId);

    List<PtmProjectCardRecordDTO> getProjectCardRecordByProjectCardIds(List<Long> projectCardIds);

    PtmProjectRecordDTO getProjectRecord(Long projectId);

    List<PtmProjectRecordDTO> getProjectRecordByProjectIdsV2(List<Long> projectIds, boolean needData);

    List<PtmSubProjectResponseDTO> getSubProject(Long projectCardId, List<String> taskDefCodes);

    List<PtmTaskCardDataDTO> getTaskDataByBacklogId(Long backlogId, String field);

    PtmWorkItemRecordDTO getWorkItemRecord(Long workItemId);

    List<PtmWorkItemRecordDTO> getWorkItemRecordByWorkItemIds(List<Long> workItemIds);

    /**
     * Takes and returns untyped maps, as taskcardForceclose does.
     */
    Map projectcardForceclose(Map<String,Object> request);

    List<PtmBacklogPartialDTO> queryBacklogPartialByTaskIds(List<Long> taskIds);

    /**
     * Takes user ids and returns project card records; queryTaskCardList returns backlog records
     * for the same kind of input.
     */
    List<PtmProjectCardRecordDTO> queryProjectCardList(List<String> userIds);

    List<PtmBacklogRecordDTO> queryTaskCardList(List<String> userIds);

    /**
     * User ids form a Set, so duplicates collapse, and the dates are typed Object.
     */
    List<PtmWorkItemV2DTO> queryUserWorkItemListByTimeRange(Set<String> userIds, Object beginDate, Object endDate);

    Map taskcardForceclose(Map<String,Object> request);

    /**
     * The new state comes as a JSONObject keyed by the activity id.
     */
    void updateStateData(Long activityId, JSONObject stateData);

    /** Replaces the form data of an activity (the state data has updateStateData). */
    void updateActivityData(Long activityId, JSONObject data);

    /** Sets the given fields of a backlog, e.g. favorite, readCount, performerId, performerName. */
    void updateBacklog(Long backlogId, Map<String, Object> changes);

    /** Sets the given fields of a project card, e.g. favorite, readCount, projectName, startTime, personInCharge. */
    void updateProjectCard(Long projectCardId, Map<String, Object> changes);

    /** A new backlog for another performer on the backlog's work item (assistant, invitee, added work item). */
    PtmBacklogRecordDTO copyBacklog(Long backlogId, String performerId, String performerName);

    /** The backlogs, with their project and project card, that meet the report condition. */
    List<PtmProjectReportItemDTO> queryProjectReport(Map<String, Object> condition);
}
