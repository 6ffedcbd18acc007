/*
 * Turns each PtmService call into one HTTP request to PTM through the shared RemoteHostClient, and
 * keeps no state between calls. Plain reads go through the private get helper. Lookups that carry
 * a list or a query object go through post, which sends it as the body. The four updates call the
 * client with PUT directly and read nothing back. Every URL is the PTM base from EnvProperties
 * plus a fixed /api/ptm/v1 path, and ids and filters are given as placeholder values in the order
 * they appear in the path. The two force-close methods pass their answer through closed, which
 * turns the card ids in it into Long.
 */
package com.drarenor.athena.atmc.http.restful.ptm.impl;

import com.drarenor.athena.atmc.http.RemoteHostClient;
import com.drarenor.athena.atmc.http.env.EnvProperties;
import com.drarenor.athena.atmc.http.restful.ptm.PtmService;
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
import com.fasterxml.jackson.core.type.TypeReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.sf.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Service;

/**
 * PTM, the platform's project and task host: project cards, projects, backlogs (task cards), their work
 * items and activities, at {@code athena.env.ptmUri}.
 */
@Service
public class PtmServiceImpl implements PtmService {

    /**
     * Response types shared by several methods; each anonymous TypeReference subclass keeps its
     * full generic type at run time, so the JSON array can be decoded into a list of the named
     * DTO.
     */
    private static final TypeReference<List<PtmBacklogItemDTO>> BACKLOG_ITEMS = new TypeReference<List<PtmBacklogItemDTO>>() {};
    private static final TypeReference<List<PtmBacklogRecordDTO>> BACKLOG_RECORDS = new TypeReference<List<PtmBacklogRecordDTO>>() {};
    private static final TypeReference<List<PtmProjectCardRecordDTO>> PROJECT_CARD_RECORDS = new TypeReference<List<PtmProjectCardRecordDTO>>() {};
    private static final TypeReference<List<PtmWorkItemRecordDTO>> WORK_ITEM_RECORDS = new TypeReference<List<PtmWorkItemRecordDTO>>() {};
    /**
     * Loose answer type of both force-close calls, read as a string-keyed map before closed
     * normalizes it.
     */
    private static final TypeReference<Map<String, Object>> ANSWER = new TypeReference<Map<String, Object>>() {};

    /**
     * Carries every request; all methods here reach PTM only through it.
     */
    @Autowired
    private RemoteHostClient client;

    /**
     * Supplies the PTM base URI, which is fetched again on every call rather than cached in a
     * field.
     */
    @Autowired
    private EnvProperties envProperties;

    @Override
    public PtmActivityRecordDTO getActivityRecord(Long activityId) {
        // GET with the activity id as the only placeholder value; the answer is decoded straight
        // into the record type.
        return get("/api/ptm/v1/activity/{id}", new TypeReference<PtmActivityRecordDTO>() {}, activityId);
    }

    @Override
    public List<PtmBacklogItemDTO> getBacklogByBacklogIds(List<Long> backlogIds) {
        // The id list goes as the JSON body of a POST, which keeps the ids out of the URL.
        return post("/api/ptm/v1/backlog/items", backlogIds, BACKLOG_ITEMS);
    }

    @Override
    public List<Long> getBacklogByCondotion(Long activityId, String bpmActivityId) {
        // Both filters are query placeholders filled in order, activityId first, then
        // bpmActivityId; the answer is bare backlog ids, not records.
        return get("/api/ptm/v1/backlog/ids?activityId={activityId}&bpmActivityId={bpmActivityId}",
                new TypeReference<List<Long>>() {}, activityId, bpmActivityId);
    }

    @Override
    public List<PtmBacklogItemDTO> getBacklogByProjectCardIdAndTaskCode(Long projectCardId, String taskDefCode) {
        // Same item type as getBacklogByBacklogIds, but here the filter travels in the query
        // string of a GET.
        return get("/api/ptm/v1/backlog/items?projectCardId={projectCardId}&taskDefCode={taskDefCode}",
                BACKLOG_ITEMS, projectCardId, taskDefCode);
    }

    @Override
    public PtmBacklogRecordDTO getBacklogRecord(Long backlogId) {
        return get("/api/ptm/v1/backlog/{id}", new TypeReference<PtmBacklogRecordDTO>() {}, backlogId);
    }

    @Override
    public List<PtmBacklogRecordDTO> getBacklogRecordByBacklogIds(List<Long> backlogIds) {
        return post("/api/ptm/v1/backlog/records", backlogIds, BACKLOG_RECORDS);
    }

    @Override
    public List<PtmLineBacklogDTO.BacklogData> getLineBacklogs(PtmLineParamDTO lineParam) {
        // The line parameters are posted as the body; the answer is a list of the nested
        // BacklogData entries.
        return post("/api/ptm/v1/backlog/line", lineParam, new TypeReference<List<PtmLineBacklogDTO.BacklogData>>() {});
    }

    @Override
    public List<PtmProjectCardRecordDTO> getProjectCardByCondition(Map<String, String> condition) {
        // The condition map is posted whole as the body; no key is checked or added here.
        return post("/api/ptm/v1/project-card/query", condition, PROJECT_CARD_RECORDS);
    }

    @Override
    public PtmProjectCardDetailDTO getProjectCardDetail(Long projectCardId) {
        return get("/api/ptm/v1/project-card/{id}/detail", new TypeReference<PtmProjectCardDetailDTO>() {}, projectCardId);
    }

    @Override
    public PtmProjectCardRecordDTO getProjectCardRecord(Long projectCardId) {
        return get("/api/ptm/v1/project-card/{id}", new TypeReference<PtmProjectCardRecordDTO>() {}, projectCardId);
    }

    @Override
    public List<PtmProjectCardRecordDTO> getProjectCardRecordByProjectCardIds(List<Long> projectCardIds) {
        return post("/api/ptm/v1/project-card/records", projectCardIds, PROJECT_CARD_RECORDS);
    }

    @Override
    public PtmProjectRecordDTO getProjectRecord(Long projectId) {
        return get("/api/ptm/v1/project/{id}", new TypeReference<PtmProjectRecordDTO>() {}, projectId);
    }

    @Override
    public List<PtmProjectRecordDTO> getProjectRecordByProjectIdsV2(List<Long> projectIds, boolean needData) {
        // The ids travel as the body while needData is the only placeholder value, filling the
        // query string.
        return post("/api/ptm/v1/project/records?needData={needData}", projectIds,
                new TypeReference<List<PtmProjectRecordDTO>>() {}, needData);
    }

    @Override
    public List<PtmSubProjectResponseDTO> getSubProject(Long projectCardId, List<String> taskDefCodes) {
        // The task definition codes are the body and projectCardId fills {id}, so sub-projects are
        // fetched for one project card per call.
        return post("/api/ptm/v1/project-card/{id}/sub-projects", taskDefCodes,
                new TypeReference<List<PtmSubProjectResponseDTO>>() {}, projectCardId);
    }

    @Override
    public List<PtmTaskCardDataDTO> getTaskDataByBacklogId(Long backlogId, String field) {
        // backlogId fills {id} and field fills the query placeholder, in that order.
        return get("/api/ptm/v1/backlog/{id}/task-data?field={field}", new TypeReference<List<PtmTaskCardDataDTO>>() {},
                backlogId, field);
    }

    @Override
    public PtmWorkItemRecordDTO getWorkItemRecord(Long workItemId) {
        return get("/api/ptm/v1/work-item/{id}", new TypeReference<PtmWorkItemRecordDTO>() {}, workItemId);
    }

    @Override
    public List<PtmWorkItemRecordDTO> getWorkItemRecordByWorkItemIds(List<Long> workItemIds) {
        return post("/api/ptm/v1/work-item/records", workItemIds, WORK_ITEM_RECORDS);
    }

    @Override
    public Map projectcardForceclose(Map<String, Object> request) {
        // The raw answer is not returned as it stands: closed copies it and converts the card ids
        // to Long first.
        return closed(post("/api/ptm/v1/project-card/force-close", request, ANSWER));
    }

    @Override
    public List<PtmBacklogPartialDTO> queryBacklogPartialByTaskIds(List<Long> taskIds) {
        return post("/api/ptm/v1/backlog/partial", taskIds, new TypeReference<List<PtmBacklogPartialDTO>>() {});
    }

    @Override
    public List<PtmProjectCardRecordDTO> queryProjectCardList(List<String> userIds) {
        // Posted user ids select project cards; queryTaskCardList below posts user ids the same
        // way but to the backlog performers path and returns backlog records.
        return post("/api/ptm/v1/project-card/persons-in-charge", userIds, PROJECT_CARD_RECORDS);
    }

    @Override
    public List<PtmBacklogRecordDTO> queryTaskCardList(List<String> userIds) {
        return post("/api/ptm/v1/backlog/performers", userIds, BACKLOG_RECORDS);
    }

    @Override
    public List<PtmWorkItemV2DTO> queryUserWorkItemListByTimeRange(Set<String> userIds, Object beginDate, Object endDate) {
        // Builds the body by hand: userIds stays a set, while String.valueOf turns each date into
        // its toString text, so any object is accepted and a null date is sent as the word null.
        Map<String, Object> range = new HashMap<>();
        range.put("userIds", userIds);
        range.put("beginDate", String.valueOf(beginDate));
        range.put("endDate", String.valueOf(endDate));
        return post("/api/ptm/v1/work-item/time-range", range, new TypeReference<List<PtmWorkItemV2DTO>>() {});
    }

    @Override
    public Map taskcardForceclose(Map<String, Object> request) {
        // Same normalization as projectcardForceclose, only against the backlog force-close path.
        return closed(post("/api/ptm/v1/backlog/force-close", request, ANSWER));
    }

    @Override
    public void updateStateData(Long activityId, JSONObject stateData) {
        // PUT with the activity id in the path and no response type; updateActivityData below
        // differs only in the path ending data instead of state-data.
        client.call(HttpMethod.PUT, envProperties.getPtmUri() + "/api/ptm/v1/activity/{id}/state-data", stateData, null, activityId);
    }

    @Override
    public void updateActivityData(Long activityId, JSONObject data) {
        client.call(HttpMethod.PUT, envProperties.getPtmUri() + "/api/ptm/v1/activity/{id}/data", data, null, activityId);
    }

    @Override
    public void updateBacklog(Long backlogId, Map<String, Object> changes) {
        // The changes map goes unchanged as the PUT body; updateProjectCard does the same for a
        // project card.
        client.call(HttpMethod.PUT, envProperties.getPtmUri() + "/api/ptm/v1/backlog/{id}", changes, null, backlogId);
    }

    @Override
    public void updateProjectCard(Long projectCardId, Map<String, Object> changes) {
        client.call(HttpMethod.PUT, envProperties.getPtmUri() + "/api/ptm/v1/project-card/{id}", changes, null, projectCardId);
    }

    @Override
    public PtmBacklogRecordDTO copyBacklog(Long backlogId, String performerId, String performerName) {
        // The new performer is sent as a two-key body while backlogId fills {id}; the answer is
        // the copied backlog record.
        Map<String, Object> performer = new HashMap<>();
        performer.put("performerId", performerId);
        performer.put("performerName", performerName);
        return post("/api/ptm/v1/backlog/{id}/copy", performer, new TypeReference<PtmBacklogRecordDTO>() {}, backlogId);
    }

    @Override
    public List<PtmProjectReportItemDTO> queryProjectReport(Map<String, Object> condition) {
        // The condition is posted as given; each answer row is one PtmProjectReportItemDTO.
        return post("/api/ptm/v1/report/project", condition, new TypeReference<List<PtmProjectReportItemDTO>>() {});
    }

    /**
     * Shared GET path: no body, PTM base URI prefixed to the path, uriVariables handed on
     * unchanged.
     */
    private <T> T get(String path, TypeReference<T> type, Object... uriVariables) {
        return client.call(HttpMethod.GET, envProperties.getPtmUri() + path, null, type, uriVariables);
    }

    /**
     * Shared POST path: like get but with a body; the trailing uriVariables are optional, so most
     * callers give none.
     */
    private <T> T post(String path, Object body, TypeReference<T> type, Object... uriVariables) {
        return client.call(HttpMethod.POST, envProperties.getPtmUri() + path, body, type, uriVariables);
    }

    /** The answer of a force-close with its ids as Long: the callers read projectCardId and childProjectCardIds so. */
    private static Map<String, Object> closed(Map<String, Object> answer) {
        // Starts from a copy so every other key comes back as PTM sent it; only the two id entries
        // are replaced.
        Map<String, Object> result = new HashMap<>(answer);
        Object projectCardId = answer.get("projectCardId");
        // A JSON number may arrive as Integer or Long, and longValue gives a Long either way, so
        // 12 becomes 12L; a missing or null id stays null.
        result.put("projectCardId", projectCardId == null ? null : ((Number) projectCardId).longValue());
        List<Long> children = new ArrayList<>();
        // A missing childProjectCardIds key yields an empty list. Each element must be a Number,
        // or the cast throws ClassCastException; for example [3, 4] becomes [3L, 4L].
        for (Object child : (List<?>) answer.getOrDefault("childProjectCardIds", new ArrayList<>())) {
            children.add(((Number) child).longValue());
        }
        // Always put, so the result carries this key even when the answer had none.
        result.put("childProjectCardIds", children);
        return result;
    }
}
