/*
 * Handles data-uniformity requests for PTM (task engine) cards and holds the static helpers and
 * marking shared with BpmDataUniformitySercvice. queryCardListByBkList returns the index documents
 * for the requested business keys. Each service's queryCardListByBk then uses documentByCard to
 * keep its own engine's cards and builds them into card maps. splitBkTaskActivity sorts
 * different-data records by engine into two caller-supplied lists, which match the inputs of the
 * two updateBkTaskActivity methods. Each of those writes the data into its engine and then calls
 * markSynced.
 */
package com.drarenor.athena.atmc.dataUniformity.service;

import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.bk.domain.DifferentDataDTO;
import com.drarenor.athena.atmc.common.bk.service.BkTaskActivityService;
import com.drarenor.athena.atmc.common.bk.service.BusinessKeyService;
import com.drarenor.athena.atmc.common.enums.FlowEngineTableEnum;
import com.drarenor.athena.atmc.common.util.engine.AnalysisEngineTypeUtils;
import com.drarenor.athena.atmc.dao.BkTaskActivityMapper;
import com.drarenor.athena.atmc.dataUniformity.domain.UniformityDataQueryReqDTO;
import com.drarenor.athena.atmc.domain.BkTaskActivity;
import com.drarenor.athena.atmc.http.restful.ptm.PtmService;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmBacklogRecordDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmTaskCardDataDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmWorkItemRecordDTO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import net.sf.json.JSONObject;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Data uniformity of task-engine (PTM) cards: cards sharing a business key, and the data a card is to take over from
 * them. BpmDataUniformitySercvice does the same for the cards of this service's own flow engine.
 */
@Service
public class DataUniformitySercvice {

    /**
     * Record type passed to the business-key query so that only work-item documents come back.
     */
    protected static final String TYPE_WORKITEM = "workitem";

    /**
     * Protected so that BpmDataUniformitySercvice, in the same package, can reach these through
     * its injected instance.
     */
    @Autowired
    protected BkTaskActivityService bkTaskActivityService;
    @Autowired
    protected BusinessKeyService businessKeyService;
    @Autowired
    protected BkTaskActivityMapper bkTaskActivityMapper;
    @Autowired
    private PtmService ptmService;

    public Map<String, Object> insertLackDataByParam(AuthoredUser user, Map<String, Object> paramMap) {
        // Overwrites any tenantId already in the caller's map with the user's own tenant, changing
        // that map in place.
        paramMap.put("tenantId", user.getTenantId());
        return bkTaskActivityService.insertLackDataByParam(paramMap);
    }

    /**
     * The task-engine cards among the index documents.
     */
    public List<Map<String, Object>> queryCardListByBk(AuthoredUser user, UniformityDataQueryReqDTO req, List<Map> bkDocuments) {
        // true keeps only PTM card ids.
        Map<Long, Map> documentByCard = documentByCard(bkDocuments, true);
        if (documentByCard.isEmpty()) {
            return new ArrayList<>();
        }
        // One batch call fetches the records of all kept cards.
        List<PtmWorkItemRecordDTO> records = ptmService.getWorkItemRecordByWorkItemIds(new ArrayList<>(documentByCard.keySet()));
        List<Map<String, Object>> result = new ArrayList<>();
        // A null response counts as empty. A record for an id missing from the map still gets a
        // card, with null bk and entityName.
        for (PtmWorkItemRecordDTO record : records == null ? Collections.<PtmWorkItemRecordDTO>emptyList() : records) {
            Map<String, Object> card = card(documentByCard.get(record.getWorkItemId()), record.getWorkItemId(), "ptm");
            card.put("backlogId", record.getBacklogId());
            card.put("projectCardId", record.getProjectCardId());
            card.put("performerId", record.getPerformerId());
            card.put("createTime", record.getCreateTime());
            result.add(card);
        }
        return result;
    }

    /**
     * The card ids of the documents of one engine, each with its first document.
     */
    protected static Map<Long, Map> documentByCard(List<Map> bkDocuments, boolean ptm) {
        Map<Long, Map> result = new HashMap<>();
        for (Map document : bkDocuments == null ? Collections.<Map>emptyList() : bkDocuments) {
            // getLong accepts numbers or numeric strings. A missing or unparsable cardId gives
            // null, and the document is skipped.
            Long cardId = MapUtils.getLong(document, "cardId");
            // The boolean comparison keeps PTM ids when ptm is true and all others when false, so
            // every id lands in exactly one engine.
            if (cardId != null && ptm == AnalysisEngineTypeUtils.isPtm(cardId, FlowEngineTableEnum.bpmActivityWorkitem)) {
                // putIfAbsent keeps the first document: if two documents carry cardId 7 with bk A
                // then B, card 7 gets A.
                result.putIfAbsent(cardId, document);
            }
        }
        return result;
    }

    /**
     * Builds the common card fields. A null document gives null bk and entityName instead of
     * failing.
     */
    protected static Map<String, Object> card(Map document, Long cardId, String engineType) {
        Map<String, Object> card = new HashMap<>();
        card.put("cardId", cardId);
        card.put("engineType", engineType);
        card.put("bk", document == null ? null : document.get("bk"));
        card.put("entityName", document == null ? null : document.get("entityName"));
        return card;
    }

    /**
     * The index documents of the cards holding any of the requested business keys.
     */
    public List<Map> queryCardListByBkList(AuthoredUser user, UniformityDataQueryReqDTO req) {
        // A null or empty key list returns an empty result without querying.
        if (CollectionUtils.isEmpty(req.getBusinessKeys())) {
            return new ArrayList<>();
        }
        return bkTaskActivityService.selectWithMultipleBusinessKeys(user.getTenantId(), TYPE_WORKITEM, req.getBusinessKeys());
    }

    /**
     * The data of a task-engine backlog's cards, with the cards' pending different data.
     */
    public Map<String, Object> queryDataUniformifyTask(long backlogId) {
        List<PtmTaskCardDataDTO> cardData = ptmService.getTaskDataByBacklogId(backlogId, "data");
        List<Map<String, Object>> cards = new ArrayList<>();
        String tenantId = null;
        // The tenant comes from the backlog record. If the backlog is not found, no different data
        // is looked up and the list stays empty.
        PtmBacklogRecordDTO backlog = ptmService.getBacklogRecord(backlogId);
        if (backlog != null) {
            tenantId = backlog.getTenantId();
        }
        for (PtmTaskCardDataDTO data : cardData == null ? Collections.<PtmTaskCardDataDTO>emptyList() : cardData) {
            Map<String, Object> card = new HashMap<>();
            card.put("workItemId", data.getWorkItemId());
            card.put("data", data.getData() == null ? null : JSONObject.fromObject(data.getData()));
            cards.add(card);
        }
        // Cards without a work item id are left out of the different-data lookup.
        List<Long> workItemIds = cards.stream().map(card -> (Long) card.get("workItemId")).filter(Objects::nonNull).collect(Collectors.toList());
        return uniformityTask(backlogId, cards, tenantId == null ? Collections.emptyList() : businessKeyService.queryDifferentDataByWorkitemId(tenantId, workItemIds));
    }

    /**
     * Shared result shape for both engines: the id under backlogId, the card list and the
     * different data.
     */
    protected static Map<String, Object> uniformityTask(long backlogId, List<Map<String, Object>> cards, List<DifferentDataDTO> differentData) {
        Map<String, Object> result = new HashMap<>();
        result.put("backlogId", backlogId);
        result.put("cards", cards);
        result.put("differentData", differentData);
        return result;
    }

    /**
     * The data of each task-engine backlog, one entry per card.
     */
    public List<Map<String, Object>> queryDataUniformifyTaskSubmitData(AuthoredUser user, List<Long> backlogIds) {
        List<Map<String, Object>> result = new ArrayList<>();
        // A null list gives an empty result; otherwise each backlog costs one PTM call.
        for (Long backlogId : backlogIds == null ? Collections.<Long>emptyList() : backlogIds) {
            List<PtmTaskCardDataDTO> cardData = ptmService.getTaskDataByBacklogId(backlogId, "data");
            for (PtmTaskCardDataDTO data : cardData == null ? Collections.<PtmTaskCardDataDTO>emptyList() : cardData) {
                Map<String, Object> item = new HashMap<>();
                item.put("backlogId", backlogId);
                item.put("workItemId", data.getWorkItemId());
                item.put("data", data.getData() == null ? null : JSONObject.fromObject(data.getData()));
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Sorts the records by the engine of their card: task-engine cards to ptmList, the others to bpmList.
     */
    public Map<String, Object> splitBkTaskActivity(String tenantId, List<DifferentDataDTO> differentDataList, List<DifferentDataDTO> bpmList, List<DifferentDataDTO> ptmList) {
        // Records with a null card id go to bpmList. Both lists are filled in place, and total
        // counts every record: three records, two of them PTM, add two to ptmList and one to
        // bpmList and give total 3.
        for (DifferentDataDTO differentData : differentDataList) {
            if (differentData.getCardId() != null && AnalysisEngineTypeUtils.isPtm(differentData.getCardId(), FlowEngineTableEnum.bpmActivityWorkitem)) {
                ptmList.add(differentData);
            } else {
                bpmList.add(differentData);
            }
        }
        Map<String, Object> result = new HashMap<>();
        result.put("total", differentDataList.size());
        return result;
    }

    /**
     * Hands each task-engine card's different data to PTM as the state data of its activity, then marks the records
     * synced.
     */
    public Map<String, Object> updateBkTaskActivity(String tenantId, List<DifferentDataDTO> ptmList) {
        List<Long> updated = new ArrayList<>();
        for (DifferentDataDTO differentData : ptmList) {
            // Two PTM lookups per record. A missing work item, backlog or activity id skips the
            // record, leaving it unmarked.
            PtmWorkItemRecordDTO workItem = ptmService.getWorkItemRecord(differentData.getCardId());
            PtmBacklogRecordDTO backlog = workItem == null ? null : ptmService.getBacklogRecord(workItem.getBacklogId());
            if (backlog == null || backlog.getActivityId() == null) {
                continue;
            }
            // The data is written as state data of the backlog's activity, not of the work item.
            ptmService.updateStateData(backlog.getActivityId(), JSONObject.fromObject(differentData.getDifferentData()));
            markSynced(tenantId, differentData);
            updated.add(differentData.getCardId());
        }
        return Collections.singletonMap("ptmUpdated", updated);
    }

    /**
     * Marks the card's record (by id, else by card) as synced: type 1.
     */
    protected void markSynced(String tenantId, DifferentDataDTO differentData) {
        UpdateWrapper<BkTaskActivity> wrapper = new UpdateWrapper<>();
        wrapper.eq("tenant_id", tenantId);
        // With a record id only that row is marked; otherwise every record of the card in the
        // tenant is marked.
        if (differentData.getId() != null) {
            wrapper.eq("id", differentData.getId());
        } else {
            wrapper.eq("card_id", differentData.getCardId());
        }
        wrapper.set("type", 1).set("opt_type", "sync");
        // A null entity means only the columns named in set are changed.
        bkTaskActivityMapper.update(null, wrapper);
    }
}
