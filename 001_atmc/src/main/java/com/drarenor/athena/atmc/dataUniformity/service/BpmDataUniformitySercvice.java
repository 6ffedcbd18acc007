/*
 * Handles data-uniformity requests for cards of the in-house flow engine, reusing the static
 * helpers and injected services of DataUniformitySercvice. Card lists keep only index documents
 * whose card id is not a PTM id, then add the performer, state and create time from
 * bpm_activity_workitem. The task view pairs one work item's bpm_activity data with its pending
 * different data. Updates merge the different data into bpm_activity and mark each record synced.
 */
package com.drarenor.athena.atmc.dataUniformity.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.bk.domain.DifferentDataDTO;
import com.drarenor.athena.atmc.common.dao.BpmActivityMapper;
import com.drarenor.athena.atmc.common.dao.BpmActivityWorkitemMapper;
import com.drarenor.athena.atmc.common.domain.BpmActivity;
import com.drarenor.athena.atmc.common.domain.BpmActivityWorkitem;
import com.drarenor.athena.atmc.dataUniformity.domain.UniformityDataQueryReqDTO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Data uniformity of the cards of this service's own flow engine (bpm_activity_workitem), whose data lies in
 * bpm_activity.
 */
@Service
public class BpmDataUniformitySercvice {

    @Autowired
    private DataUniformitySercvice dataUniformitySercvice;
    @Autowired
    private BpmActivityWorkitemMapper bpmActivityWorkitemMapper;
    @Autowired
    private BpmActivityMapper bpmActivityMapper;

    /**
     * The flow-engine cards among the index documents.
     */
    public List<Map<String, Object>> queryCardListByBk(AuthoredUser user, UniformityDataQueryReqDTO req, List<Map> bkDocuments) {
        // false keeps only card ids that are not PTM ids, so each card goes either to this service
        // or to the PTM one.
        Map<Long, Map> documentByCard = DataUniformitySercvice.documentByCard(bkDocuments, false);
        List<Map<String, Object>> result = new ArrayList<>();
        // With no cards, no query is run.
        if (documentByCard.isEmpty()) {
            return result;
        }
        // selectBatchIds returns only existing rows, so a card whose work item is gone is dropped.
        // The result follows the database order, not the document order.
        for (BpmActivityWorkitem workitem : bpmActivityWorkitemMapper.selectBatchIds(documentByCard.keySet())) {
            // Every id comes from the map's keys, so the document lookup always finds an entry.
            Map<String, Object> card = DataUniformitySercvice.card(documentByCard.get(workitem.getId()), workitem.getId(), "bpm");
            card.put("performerId", workitem.getPerformerId());
            card.put("performerName", workitem.getPerformerName());
            card.put("state", workitem.getState());
            card.put("createTime", workitem.getCreateTime());
            result.add(card);
        }
        return result;
    }

    /**
     * The data of a flow-engine card (its work item id), with its pending different data.
     */
    public Map<String, Object> queryDataUniformifyTask(long workitemId) {
        // The two lookups are independent. A missing activity gives null data; a missing work item
        // gives no different data, because its tenant is then unknown.
        BpmActivity bpmActivity = bpmActivityMapper.selectByWorkItemId(workitemId);
        BpmActivityWorkitem workitem = bpmActivityWorkitemMapper.selectById(workitemId);
        Map<String, Object> card = new HashMap<>();
        card.put("workItemId", workitemId);
        card.put("data", bpmActivity == null ? null : bpmActivity.getData());
        List<DifferentDataDTO> differentData = workitem == null ? Collections.emptyList()
                : dataUniformitySercvice.businessKeyService.queryDifferentDataByWorkitemId(workitem.getTenantId(), Collections.singletonList(workitemId));
        // The work item id fills the backlogId slot of the shared result shape.
        return DataUniformitySercvice.uniformityTask(workitemId, Collections.singletonList(card), differentData);
    }

    /**
     * Merges each card's different data into the data of its bpm activity, then marks the records synced.
     */
    public Map<String, Object> updateBkTaskActivity(String tenantId, List<DifferentDataDTO> bpmList) {
        List<Long> updated = new ArrayList<>();
        for (DifferentDataDTO differentData : bpmList) {
            // Records without a card id or without an activity are skipped. They stay unmarked and
            // are not listed in bpmUpdated.
            BpmActivity bpmActivity = differentData.getCardId() == null ? null : bpmActivityMapper.selectByWorkItemId(differentData.getCardId());
            if (bpmActivity == null) {
                continue;
            }
            JSONObject data = bpmActivity.getData() == null ? new JSONObject() : bpmActivity.getData();
            // putAll overwrites keys present in both and keeps the rest: data {a:1, b:2} merged
            // with {b:3} becomes {a:1, b:3}.
            data.putAll(JSONObject.fromObject(differentData.getDifferentData()));
            bpmActivityMapper.updateDataById(bpmActivity.getId(), data.toString());
            // The mark comes after the write, so a record is marked synced only once its data has
            // been saved.
            dataUniformitySercvice.markSynced(tenantId, differentData);
            updated.add(differentData.getCardId());
        }
        return Collections.singletonMap("bpmUpdated", updated);
    }
}
