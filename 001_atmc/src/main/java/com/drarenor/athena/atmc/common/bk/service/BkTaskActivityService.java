package com.drarenor.athena.atmc.common.bk.service;

import com.drarenor.athena.atmc.common.bk.domain.TEProjectBKLackData;
import com.drarenor.athena.atmc.common.bk.parser.bo.ParserBo;

import java.util.List;
import java.util.Map;

import javax.validation.Valid;

import net.sf.json.JSONObject;

/**
 * The business-key (bk) index of task cards: one Mongo collection per tenant in the bk database, one document per
 * business key of a card ({bk, bkContent, searchContent, bkSearch, cardId, type, tenantId, entityName, ...}); and the
 * cards whose data differs from other cards of the same key (MySQL bk_task_activity).
 */
public interface BkTaskActivityService {

    /**
     * Drops the index of that name from every collection of the bk database.
     */
    void deleteIndexFromCollections(String indexName);

    /**
     * The business keys in the data of an activity, found with the activity's bk definition from ThemeMap.
     */
    List<ParserBo> getTmBusinessKeyNew(String tmTaskId, String tmActivityId, JSONObject bpmData);

    /**
     * Creates an index on every collection of the bk database: "insertIndexFields" (a list of fields, or a map of field
     * to 1/-1) and the optional name "insertIndexName".
     */
    void insertIndexFromCollections(Map<String, Object> paramMap);

    /**
     * Indexes the cards ("cardIds") of an activity ("tenantId", "tmTaskId", "tmActivityId") that have no document yet.
     */
    Map<String, Object> insertLackDataByParam(Map<String, Object> paramMap);

    Map<String, Object> insertLackDataForTaskEngine(@Valid TEProjectBKLackData lackData);

    /**
     * Removes the card's documents of the old keys and writes documents of the new keys; a key is a ParserBo or a map.
     */
    void insertOriBk(List<Object> oldBkList, List<Object> newBkList, long cardId, String tenantId, String type);

    List<Map> selectBusinessKeyByTaskId(String tenantId, Long cardId);

    /**
     * Documents whose bk holds every entry of the param (a JSON object); an empty type matches every type.
     */
    List<Map> selectByParam(String tenantId, String param, String type);

    /**
     * As selectByParam, through the bkSearch index of the named collection.
     */
    List<Map> selectByParamWithIndex(String collectionName, String param, String type);

    /**
     * The card ids (and keys) of documents matching any of the bk maps, every non-null value matching in part.
     */
    List<Map> selectTaskIdByBusinessKeyFuzzyV2(String tenantId, String type, List<Map> bkList);

    /**
     * Documents matching any of the bk maps exactly, through the bkSearch index.
     */
    List<Map> selectWithMultipleBusinessKeys(String collectionName, String type, List<Map> bkList);

    /**
     * Records that the card of that key is to take over the data "differentData" of entity "entityName".
     */
    void updateBkTaskActivity(String tenantId, String bk, long cardId, Map<String, Object> dataMap);
}
