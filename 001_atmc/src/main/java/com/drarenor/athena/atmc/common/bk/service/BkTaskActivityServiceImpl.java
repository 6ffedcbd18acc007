/*
 * Keeps the per-tenant Mongo business-key index of task cards and the MySQL rows of cards whose
 * data differs. Keys are extracted by fetching the activity's bk definition from ThemeMap, turning
 * it into TaskBkMetadata rooted at processVar, and running the instance parser over the card data
 * wrapped under that root. Writes go through insertOriBk, which builds documents holding the
 * sorted key, its text forms and a bkSearch array. The repair paths collect card data from PTM or
 * BpmActivity and pass it to insertLackData, which indexes only cards with no documents; the
 * queries share typeCriteria and find.
 */
package com.drarenor.athena.atmc.common.bk.service;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.appcore.util.SnowflakeIdWorker;
import com.drarenor.athena.atmc.common.bk.domain.TEProjectBKLackData;
import com.drarenor.athena.atmc.common.bk.parser.bo.ParserBo;
import com.drarenor.athena.atmc.common.bk.parser.dto.metadata.TaskBkMetadata;
import com.drarenor.athena.atmc.common.bk.parser.instance.IBkInstanceParser;
import com.drarenor.athena.atmc.common.bk.parser.metadata.AbstractBkMetadataParser;
import com.drarenor.athena.atmc.common.dao.BpmActivityMapper;
import com.drarenor.athena.atmc.common.domain.BpmActivity;
import com.drarenor.athena.atmc.common.enums.FlowEngineTableEnum;
import com.drarenor.athena.atmc.common.mongodb.MongodbService;
import com.drarenor.athena.atmc.common.mongodb.data.IndexData;
import com.drarenor.athena.atmc.common.util.BKUtils;
import com.drarenor.athena.atmc.common.util.engine.AnalysisEngineTypeUtils;
import com.drarenor.athena.atmc.dao.BkTaskActivityMapper;
import com.drarenor.athena.atmc.domain.BkTaskActivity;
import com.drarenor.athena.atmc.http.restful.ptm.PtmService;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmTaskCardDataDTO;
import com.drarenor.athena.atmc.http.restful.thememap.ThemeMapService;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmActivityResponseDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmPageName;
import com.drarenor.athena.atmc.ptm.service.PtmTransformService;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import net.sf.json.JSONObject;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.bson.Document;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.index.CompoundIndexDefinition;
import org.springframework.data.mongodb.core.index.IndexInfo;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;

@Service
public class BkTaskActivityServiceImpl implements BkTaskActivityService {

    /**
     * Type written for cards indexed by the repair paths.
     */
    private static final String TYPE_WORKITEM = "workitem";
    /**
     * Root name under which bpmData is wrapped; it is also the first step of every metadata path
     * built here.
     */
    private static final String PROCESS_VAR = "processVar";

    /**
     * Template of the bk database; tenant ids are used as collection names in it.
     */
    @Autowired
    @Qualifier("atmcBkDatabaseMongoTemplate")
    private MongoTemplate atmcBkDatabaseMongoTemplate;
    @Autowired
    private MongodbService mongodbService;
    /**
     * Parser that getTmBusinessKeyNew runs the metadata and wrapped data through.
     */
    @Resource(name = "taskBkInstanceParser")
    private IBkInstanceParser bkInstanceParser;
    @Autowired
    private ThemeMapService themeMapService;
    @Autowired
    private PtmService ptmService;
    @Autowired
    private PtmTransformService ptmTransformService;
    @Autowired
    private BpmActivityMapper bpmActivityMapper;
    @Autowired
    private BkTaskActivityMapper bkTaskActivityMapper;

    @Override
    public void deleteIndexFromCollections(String indexName) {
        // dropIndex is only issued on collections whose index list has that name; the others are
        // left alone.
        for (String collectionName : atmcBkDatabaseMongoTemplate.getCollectionNames()) {
            boolean exists = atmcBkDatabaseMongoTemplate.indexOps(collectionName).getIndexInfo().stream()
                    .map(IndexInfo::getName).anyMatch(indexName::equals);
            if (exists) {
                atmcBkDatabaseMongoTemplate.indexOps(collectionName).dropIndex(indexName);
            }
        }
    }

    @Override
    public List<ParserBo> getTmBusinessKeyNew(String tmTaskId, String tmActivityId, JSONObject bpmData) {
        // The bk definition is read from the activity's TASK_DETAIL page.
        TmActivityResponseDTO activity = themeMapService.getActivityAction(tmTaskId, tmActivityId, TmPageName.TASK_DETAIL_NAME.getValue());
        // Any missing input gives an empty, mutable list, so callers may add to it.
        if (activity == null || MapUtils.isEmpty(activity.getBusinessKey()) || bpmData == null || bpmData.isNullObject()) {
            return new ArrayList<>();
        }
        // Example: businessKey {entityName: order, path: items, keys: "no,line"} becomes path
        // [processVar, items] and keys [no, line].
        TaskBkMetadata metadata = new TaskBkMetadata(AbstractBkMetadataParser.constructMetadata(JSONObject.fromObject(activity.getBusinessKey()), PROCESS_VAR));
        JSONObject root = new JSONObject();
        // Wrapping bpmData under processVar lines it up with the first path step the metadata
        // received.
        root.put(PROCESS_VAR, bpmData);
        // Every key found is tagged with the definition's entity name.
        return bkInstanceParser.parse(metadata, root).stream().map(bk -> new ParserBo(bk, metadata.getEntityName())).collect(Collectors.toList());
    }

    @Override
    public void insertIndexFromCollections(Map<String, Object> paramMap) {
        // Accepted shapes: a map of field to direction, a list of field names (each ascending), or
        // a single field name.
        Object fields = paramMap.get("insertIndexFields");
        Document keys = new Document();
        if (fields instanceof Map) {
            ((Map<?, ?>) fields).forEach((field, direction) -> keys.append(String.valueOf(field), Integer.valueOf(String.valueOf(direction))));
        } else if (fields instanceof Collection) {
            ((Collection<?>) fields).forEach(field -> keys.append(String.valueOf(field), 1));
        } else if (fields != null) {
            keys.append(String.valueOf(fields), 1);
        }
        // Without fields no index is defined, so no collection is touched.
        if (keys.isEmpty()) {
            return;
        }
        String indexName = MapUtils.getString(paramMap, "insertIndexName");
        for (String collectionName : atmcBkDatabaseMongoTemplate.getCollectionNames()) {
            CompoundIndexDefinition index = new CompoundIndexDefinition(keys);
            if (StringUtils.isNotBlank(indexName)) {
                index.named(indexName);
            }
            // Every collection in the bk database gets the same index, named only when
            // insertIndexName is not blank.
            atmcBkDatabaseMongoTemplate.indexOps(collectionName).ensureIndex(index);
        }
    }

    @Override
    public Map<String, Object> insertLackDataByParam(Map<String, Object> paramMap) {
        String tenantId = MapUtils.getString(paramMap, "tenantId");
        String tmTaskId = MapUtils.getString(paramMap, "tmTaskId");
        String tmActivityId = MapUtils.getString(paramMap, "tmActivityId");
        List<Long> cardIds = new ArrayList<>();
        // Ids may arrive as numbers or strings and are parsed through their text; a value that is
        // not a collection leaves cardIds empty.
        Object ids = paramMap.get("cardIds");
        if (ids instanceof Collection) {
            ((Collection<?>) ids).forEach(id -> cardIds.add(Long.valueOf(String.valueOf(id))));
        }
        Map<Long, JSONObject> dataByCard = new LinkedHashMap<>();
        for (Long cardId : cardIds) {
            Map data;
            // Cards run by PTM take their bpm data from the transform service, the rest from their
            // BpmActivity row.
            if (AnalysisEngineTypeUtils.isPtm(cardId, FlowEngineTableEnum.bpmActivityWorkitem)) {
                data = ptmTransformService.getBpmDataByWorkItemId(cardId);
            } else {
                BpmActivity bpmActivity = bpmActivityMapper.selectByWorkItemId(cardId);
                data = bpmActivity == null ? null : bpmActivity.getData();
            }
            // A card with no data is kept as null so insertLackData lists it as skipped.
            dataByCard.put(cardId, data == null ? null : JSONObject.fromObject(data));
        }
        return insertLackData(tenantId, tmTaskId, tmActivityId, dataByCard);
    }

    @Override
    public Map<String, Object> insertLackDataForTaskEngine(TEProjectBKLackData lackData) {
        Map<Long, JSONObject> dataByCard = new LinkedHashMap<>();
        // A null or empty backlog list gives a result with nothing inserted and nothing skipped.
        for (Long backlogId : CollectionUtils.isEmpty(lackData.getBacklogIds()) ? Collections.<Long>emptyList() : lackData.getBacklogIds()) {
            List<PtmTaskCardDataDTO> taskCardData = ptmService.getTaskDataByBacklogId(backlogId, "data");
            if (taskCardData == null) {
                continue;
            }
            for (PtmTaskCardDataDTO cardData : taskCardData) {
                // Keyed by work item id, so a work item returned again by a later backlog
                // overwrites the earlier data.
                dataByCard.put(cardData.getWorkItemId(), cardData.getData() == null ? null : JSONObject.fromObject(cardData.getData()));
            }
        }
        return insertLackData(lackData.getTenantId(), lackData.getTmTaskId(), lackData.getTmActivityId(), dataByCard);
    }

    /**
     * Indexes each card with data that has no document yet.
     */
    private Map<String, Object> insertLackData(String tenantId, String tmTaskId, String tmActivityId, Map<Long, JSONObject> dataByCard) {
        List<Long> inserted = new ArrayList<>();
        List<Long> skipped = new ArrayList<>();
        dataByCard.forEach((cardId, data) -> {
            // A card that already has any document, of any type, is skipped so repair does not add
            // a second set; cards without data are skipped too.
            if (data == null || !selectBusinessKeyByTaskId(tenantId, cardId).isEmpty()) {
                skipped.add(cardId);
                return;
            }
            // Copied into a List<Object> because insertOriBk takes mixed ParserBo and map entries.
            List<Object> bkList = new ArrayList<>(getTmBusinessKeyNew(tmTaskId, tmActivityId, data));
            // With an empty old list, only documents for the new keys themselves are removed
            // before the insert.
            insertOriBk(Collections.emptyList(), bkList, cardId, tenantId, TYPE_WORKITEM);
            inserted.add(cardId);
        });
        Map<String, Object> result = new HashMap<>();
        result.put("inserted", inserted);
        result.put("skipped", skipped);
        return result;
    }

    @Override
    public void insertOriBk(List<Object> oldBkList, List<Object> newBkList, long cardId, String tenantId, String type) {
        IndexData indexData = new IndexData();
        // The cardId and bkSearch.index fields are passed to createCollectionLock for the tenant's
        // collection before any write.
        indexData.append("cardId", 1);
        indexData.append("bkSearch.index", 1);
        mongodbService.createCollectionLock(tenantId, indexData.getIndexList());
        // removed is a fresh copy, so adding the new keys below does not alter the converted old
        // list.
        List<ParserBo> removed = new ArrayList<>(toParserBos(oldBkList));
        List<ParserBo> added = toParserBos(newBkList);
        // a key written again replaces its old document
        removed.addAll(added);
        for (ParserBo parserBo : removed) {
            // Matching is on searchContent, the text of the key with fields sorted, so field order
            // in the input does not matter: {b:2,a:1} and {a:1,b:2} both give a:1&b:2.
            Query query = Query.query(Criteria.where("cardId").is(cardId).and("type").is(type)
                    .and("searchContent").is(content(BKUtils.recursionToTreeMap(parserBo.getBkInfo()))));
            atmcBkDatabaseMongoTemplate.remove(query, tenantId);
        }
        // Documents are built only for the new keys and written in one batch; an empty batch is
        // not sent.
        List<Map<String, Object>> documents = added.stream().map(parserBo -> toDocument(parserBo, cardId, tenantId, type)).collect(Collectors.toList());
        if (!documents.isEmpty()) {
            atmcBkDatabaseMongoTemplate.insert(documents, tenantId);
        }
    }

    /**
     * Takes a ParserBo, a map holding bkInfo with an optional entityName, or a bare key object;
     * nulls are dropped and a null list gives an empty one.
     */
    private static List<ParserBo> toParserBos(List<Object> bkList) {
        List<ParserBo> result = new ArrayList<>();
        if (bkList == null) {
            return result;
        }
        for (Object bk : bkList) {
            if (bk instanceof ParserBo) {
                result.add((ParserBo) bk);
            } else if (bk instanceof Map && ((Map) bk).containsKey("bkInfo")) {
                result.add(new ParserBo(JSONObject.fromObject(((Map) bk).get("bkInfo")), MapUtils.getString((Map) bk, "entityName")));
            } else if (bk != null) {
                // Any other value is taken as the key itself, with no entity name.
                result.add(new ParserBo(JSONObject.fromObject(bk), null));
            }
        }
        return result;
    }

    /**
     * A document as the repair of the index writes it, indexed at once.
     */
    private static Map<String, Object> toDocument(ParserBo parserBo, long cardId, String tenantId, String type) {
        JSONObject bk = parserBo.getBkInfo();
        // bk and searchContent use the sorted form and bkContent the input order; insertOriBk
        // removes by searchContent.
        TreeMap sorted = BKUtils.recursionToTreeMap(bk);
        Map<String, Object> document = new HashMap<>();
        document.put("bk", sorted);
        document.put("bkContent", content(bk));
        document.put("searchContent", content(sorted));
        // bkSearch, built by BKUtils.convertBkIndex from the sorted key, is the array the index
        // queries match through its INDEX field.
        document.put("bkSearch", BKUtils.convertBkIndex(sorted));
        document.put("cardId", cardId);
        document.put("type", type);
        document.put("tenantId", tenantId);
        document.put("entityName", parserBo.getEntityName());
        document.put("modifyType", "insert");
        document.put("createDate", LocalDateTime.now());
        document.put("modifyDate", LocalDateTime.now());
        document.put("indexState", 1);
        document.put("randomKey", SnowflakeIdWorker.getInstance().newId());
        return document;
    }

    /**
     * The text form of a key: {"a":"1","b":"2"} gives a:1&b:2.
     */
    private static String content(Map bk) {
        // Nested objects flatten the same way: {"a":{"b":1}} gives a:b:1.
        return JsonUtils.objectToString(bk).replaceAll("\\{|}|\"", "").replace(",", "&");
    }

    @Override
    public List<Map> selectBusinessKeyByTaskId(String tenantId, Long cardId) {
        // Any type matches; insertLackData uses this to tell whether a card already has documents.
        return find(Query.query(Criteria.where("cardId").is(cardId)), tenantId);
    }

    @Override
    public List<Map> selectByParam(String tenantId, String param, String type) {
        // A blank param matches every document of the type, or every document when type is blank
        // too.
        Criteria criteria = typeCriteria(type);
        Map<?, ?> paramMap = StringUtils.isBlank(param) ? Collections.emptyMap() : JSONObject.fromObject(param);
        // Each param entry must equal the field of the same name under bk.
        paramMap.forEach((key, value) -> criteria.and("bk." + key).is(value));
        return find(Query.query(criteria), tenantId);
    }

    @Override
    public List<Map> selectByParamWithIndex(String collectionName, String param, String type) {
        // A blank param falls back to a type-only query.
        if (StringUtils.isBlank(param)) {
            return find(Query.query(typeCriteria(type)), collectionName);
        }
        return selectWithMultipleBusinessKeys(collectionName, type, Collections.singletonList(JSONObject.fromObject(param)));
    }

    @Override
    public List<Map> selectTaskIdByBusinessKeyFuzzyV2(String tenantId, String type, List<Map> bkList) {
        List<Criteria> anyOf = new ArrayList<>();
        for (Map<?, ?> bk : bkList) {
            List<Criteria> allOf = new ArrayList<>();
            bk.forEach((key, value) -> {
                // Null and empty values add no condition, and a map with only such values is
                // ignored.
                if (value != null && StringUtils.isNotEmpty(String.valueOf(value))) {
                    // The entry must start with key: and contain the value anywhere after it; e.g.
                    // key no, value 12 matches no:A12B. Pattern.quote keeps regex characters in
                    // key and value literal.
                    String regex = "^" + Pattern.quote(key + ":") + ".*" + Pattern.quote(String.valueOf(value));
                    // elemMatch keeps the key and value checks on the same bkSearch element.
                    allOf.add(Criteria.where("bkSearch").elemMatch(Criteria.where(BKUtils.INDEX).regex(regex)));
                }
            });
            if (!allOf.isEmpty()) {
                // Within one map every entry must match; across the maps any one map is enough.
                anyOf.add(new Criteria().andOperator(allOf.toArray(new Criteria[0])));
            }
        }
        // With no usable condition an empty list is returned instead of running an unfiltered
        // query.
        if (anyOf.isEmpty()) {
            return new ArrayList<>();
        }
        Query query = Query.query(new Criteria().andOperator(typeCriteria(type), new Criteria().orOperator(anyOf.toArray(new Criteria[0]))));
        // Only cardId, bk and entityName come back, besides _id.
        query.fields().include("cardId").include("bk").include("entityName");
        return find(query, tenantId);
    }

    @Override
    public List<Map> selectWithMultipleBusinessKeys(String collectionName, String type, List<Map> bkList) {
        List<Criteria> anyOf = new ArrayList<>();
        for (Map<?, ?> bk : bkList) {
            // Each map becomes the same bkSearch entries a document holds, and $all requires them
            // all in the document; extra entries in the document do not block a match.
            List<String> entries = BKUtils.convertBkIndex(bk).stream().map(index -> String.valueOf(index.get(BKUtils.INDEX))).collect(Collectors.toList());
            if (!entries.isEmpty()) {
                anyOf.add(Criteria.where("bkSearch.index").all(entries));
            }
        }
        if (anyOf.isEmpty()) {
            return new ArrayList<>();
        }
        return find(Query.query(new Criteria().andOperator(typeCriteria(type), new Criteria().orOperator(anyOf.toArray(new Criteria[0])))), collectionName);
    }

    private static Criteria typeCriteria(String type) {
        // A blank type gives an empty criteria, which adds no condition inside the and.
        return StringUtils.isBlank(type) ? new Criteria() : Criteria.where("type").is(type);
    }

    /**
     * The documents, with the Mongo id as text.
     */
    private List<Map> find(Query query, String collectionName) {
        List<Map> result = atmcBkDatabaseMongoTemplate.find(query, Map.class, collectionName);
        result.forEach(document -> {
            // _id is turned into its string form, so callers get text such as an ObjectId's hex.
            if (document.get("_id") != null) {
                document.put("_id", document.get("_id").toString());
            }
        });
        return result;
    }

    @Override
    public void updateBkTaskActivity(String tenantId, String bk, long cardId, Map<String, Object> dataMap) {
        // The row is looked up by tenant, card and the sorted text of the key, so keys differing
        // only in field order reach the same row.
        String bkContent = content(BKUtils.recursionToTreeMap(JSONObject.fromObject(bk)));
        QueryWrapper<BkTaskActivity> wrapper = new QueryWrapper<>();
        wrapper.eq("tenant_id", tenantId).eq("card_id", cardId).eq("bk_content", bkContent);
        BkTaskActivity activity = bkTaskActivityMapper.selectOne(wrapper);
        boolean exists = activity != null;
        if (!exists) {
            // A new row gets a snowflake id and keeps the raw bk text alongside its sorted text.
            activity = BkTaskActivity.builder().id(SnowflakeIdWorker.getInstance().newId()).tenantId(tenantId).cardId(cardId)
                    .bk(bk).bkContent(bkContent).build();
        }
        Object differentData = dataMap.get("differentData");
        // differentData is stored as text: a string as given, anything else serialized to JSON,
        // null as null.
        activity.setDifferentData(differentData == null || differentData instanceof String ? (String) differentData : JsonUtils.objectToString(differentData));
        activity.setEntityName(MapUtils.getString(dataMap, "entityName"));
        // optType records whether this call created the row or updated it.
        activity.setOptType(exists ? "update" : "insert");
        activity.setType(0);
        activity.setLastModifyTime(LocalDateTime.now());
        if (exists) {
            bkTaskActivityMapper.updateById(activity);
        } else {
            bkTaskActivityMapper.insert(activity);
        }
    }
}
