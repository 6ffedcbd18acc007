/*
 * Rebuilds the repair-tagged bk search documents for cards selected by tenant, activity code and
 * time range. dealRepairData gathers cards from two sources: a workitem query through
 * bpmActWorkitemBusinessMapper, and backlogs whose task data is fetched one by one from
 * PtmService. It parses each card's bpmData against the metadata of the requested bk object. For
 * each card that yields a bk list, it deletes the card's earlier repair documents and inserts
 * fresh ones into the collection named by tenantId. Problems in the task-engine query and in bk
 * parsing are reported in the returned map; other errors propagate.
 */
package com.drarenor.athena.atmc.debug.impl;

import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.appcore.util.SnowflakeIdWorker;
import com.drarenor.athena.atmc.common.bk.parser.bo.ParserBo;
import com.drarenor.athena.atmc.common.bk.parser.dto.metadata.TaskBkMetadata;
import com.drarenor.athena.atmc.common.mongodb.MongodbService;
import com.drarenor.athena.atmc.common.mongodb.data.IndexData;
import com.drarenor.athena.atmc.common.util.BKUtils;
import com.drarenor.athena.atmc.dao.BpmActWorkitemBusinessMapper;
import com.drarenor.athena.atmc.dao.ptm.PtmBacklogBusinessMapper;
import com.drarenor.athena.atmc.debug.repair.RepairBkParser;
import com.drarenor.athena.atmc.debug.repair.RepairCardDto;
import com.drarenor.athena.atmc.debug.repair.RepairCardInfo;
import com.drarenor.athena.atmc.debug.repair.RepairSearchReq;
import com.drarenor.athena.atmc.http.restful.ptm.PtmService;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmTaskCardDataDTO;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.BulkOperations;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;

@Service
public class RepairSearchService {

    private static final Logger log = LoggerFactory.getLogger(RepairSearchService.class);
    @Autowired
    private MongodbService mongodbService;
    @Autowired
    private BpmActWorkitemBusinessMapper bpmActWorkitemBusinessMapper;

    @Autowired
    private RepairBkParser repairBkParser;

    @Autowired
    private PtmBacklogBusinessMapper ptmBacklogBusinessMapper;

    @Autowired
    private PtmService ptmService;

    @Autowired
    @Qualifier("atmcBkDatabaseMongoTemplate")
    private MongoTemplate atmcBkDatabaseMongoTemplate;


    /**
     * The result map holds queryParams, per-source sizes or descriptions, queryBkDetail with
     * per-card parse problems, and repairDetail listing each rewritten card as cardId||tenantId,
     * for example 1001||t1.
     */
    public Map<String, Object> dealRepairData(RepairSearchReq param){
        Map<String, Object> retMap = new HashMap<>();
        retMap.put("queryParams",param);
        List<RepairCardInfo> queryCardList = new ArrayList<>();
        //查询流程引擎工单信息
        RepairCardDto queryDto = covertReqToDto(param);
        List<RepairCardInfo> flowCardList = bpmActWorkitemBusinessMapper.queryCardInfoWithActivityCodeNew(queryDto);
        if(null == flowCardList || flowCardList.isEmpty()){
            retMap.put("FlowEngineDesc","no data need to deal");
            flowCardList=new ArrayList<>();
        }else{
            retMap.put("FlowEngineSize",flowCardList.size());
        }

        //查询待办引擎工单信息
        List<RepairCardInfo> taskCardList = new ArrayList<>();
        // A failure while collecting task-engine cards ends the run before anything is written.
        // The returned map then holds only the flow-engine entries and the error text.
        try {
            taskCardList = queryTaskEngineData(queryDto);
        }catch (Exception e){
            retMap.put("error","queryTaskEngineData error."+e.getMessage());
            return retMap;
        }
        if(taskCardList.isEmpty()){
            retMap.put("TaskEngineDesc","no data need to deal");
            taskCardList=new ArrayList<>();
        }else{
            // For a non-empty list this key holds the count, while the flow-engine branch uses a
            // separate FlowEngineSize key for its count.
            retMap.put("TaskEngineDesc",taskCardList.size());
        }

        //整合两个队列
        queryCardList.addAll(flowCardList);
        queryCardList.addAll(taskCardList);
        retMap.put("queryCardSize",queryCardList.size());
        if(queryCardList.isEmpty()){
            retMap.put("retDesc","ALl Engine have no data to deal.");
            return retMap;
        }
        //获取元数据
        TaskBkMetadata bkMetaData = repairBkParser.getMetaData(param.getBkObject(), "processVar");

        //生成bk字段
        Map<String,Object> queryBkInfoRet = new HashMap<>();
        generateBkInfo(queryCardList, bkMetaData,queryBkInfoRet);
        retMap.put("queryBkDetail",queryBkInfoRet);

        List<String> repairCards=new ArrayList<>();
        //修复bk数据到mongo
        for (RepairCardInfo cardInfo:queryCardList){
            // Cards left without a bk list by generateBkInfo, because of missing bpmData or a
            // parse error, are skipped and keep their earlier repair documents. A card with an
            // empty bk list still has its old repair documents deleted, but storeBkInfo then
            // inserts nothing for it.
            if(null == cardInfo.getBkList()){
                continue;
            }
            //删除原有数据
            deleteData(cardInfo);
            //重新保存数据
            storeBkInfo(cardInfo.getBkList(),cardInfo.getCardId(),cardInfo.getTenantId(),"workitem");

            repairCards.add(cardInfo.getCardId()+"||"+cardInfo.getTenantId());
        }
        retMap.put("repairDetail",repairCards);
        return retMap;
    }


    private RepairCardDto covertReqToDto(RepairSearchReq searchReq){
        RepairCardDto dto=new RepairCardDto();
        dto.setTenantId(searchReq.getTenantId());
        dto.setActivityCode(searchReq.getActivityCode());
        dto.setTimeStart(searchReq.getTimeStart());
        dto.setTimeEnd(searchReq.getTimeEnd());
        return dto;
    }

    /**
     * Each card's bpmData is parsed as JSON and nested under processVar before going to the
     * parser. Failures are recorded in retMap keyed by cardId and leave bkList null; cards sharing
     * an id overwrite each other's entry.
     */
    private void generateBkInfo(List<RepairCardInfo> queryCardList, TaskBkMetadata bkMetaData,Map<String,Object> retMap){
        for (RepairCardInfo cardInfo:queryCardList){
            if(StringUtils.isEmpty(cardInfo.getBpmData())){
                retMap.put(String.valueOf(cardInfo.getCardId()),"no bpmData");
                continue;
            }
            JSONObject bpmObject=JsonUtils.jsonToObject(cardInfo.getBpmData(),JSONObject.class);
            JSONObject bpmQueryObj = new JSONObject();
            bpmQueryObj.put("processVar",bpmObject);
            List<ParserBo> bkList=null;
            try {
                bkList = repairBkParser.getBkList(bkMetaData, bpmQueryObj);
            }catch (Exception e){
                retMap.put(String.valueOf(cardInfo.getCardId()),e.getMessage());
                continue;
            }
            cardInfo.setBkList(bkList);
        }
    }

    /**
     * 保存 bk数据
     *
     * @param bkList
     * @param cardId
     * @param tenantId
     * @param type
     */
    public void storeBkInfo(List<ParserBo> bkList, Long cardId, String tenantId,String type) {

        // 创建bk_search索引
        IndexData indexData = new IndexData();
        // The index spec is cardId then bkSearch.index, both ascending, for the tenant's
        // collection. It is requested before the empty check, so it runs even when nothing is
        // inserted.
        indexData.append("cardId", 1);
        indexData.append("bkSearch.index", 1);
        mongodbService.createCollectionLock(tenantId,indexData.getIndexList());

        List<Map> dataList = new ArrayList<>();
        if(null == bkList || bkList.isEmpty()){
            return;
        }
        for (ParserBo parserBo : bkList) {
            JSONObject bk = parserBo.getBkInfo();
            String bkStr = JsonUtils.objectToString(bk);
            // Flattens the bk JSON into key:value pairs joined by &, so {"a":"1","b":"2"} becomes
            // a:1&b:2. Commas, braces and quotes inside values are rewritten the same way.
            String bkContent = bkStr.replaceAll("\\{|}|\"", "").replace(",", "&");
            Map<String, Object> dataMap = new HashMap<>();
            // Round-tripping through JSON into a TreeMap stores bk with its top-level keys in
            // sorted order.
            TreeMap treeMap = JsonUtils.jsonToObject(JsonUtils.objectToString(bk), TreeMap.class);
            dataMap.put("bk", treeMap);
            dataMap.put("bkContent", bkContent);

            // searchContent repeats the flattening on a recursively sorted copy, so its key order
            // does not depend on the order in the parsed bk.
            TreeMap bkSortMap = BKUtils.recursionToTreeMap(bk);
            String searchJsonStr = JsonUtils.objectToString(bkSortMap);
            String searchContent = searchJsonStr.replaceAll("\\{|}|\"", "").replace(",", "&");
            dataMap.put("searchContent", searchContent);

            dataMap.put("cardId", cardId);
            dataMap.put("type", type);
            dataMap.put("tenantId", tenantId);
            dataMap.put("entityName", parserBo.getEntityName());
            dataMap.put("modifyType", "repair");
            dataMap.put("createDate", LocalDateTime.now());
            dataMap.put("modifyDate", LocalDateTime.now());
            // indexState 1 is the value reIndexBkData writes after building bkSearch, so a reindex
            // filtered on any other state skips these documents. modifyType repair is what
            // deleteData matches on.
            dataMap.put("indexState", 1);
            dataMap.put("randomKey", SnowflakeIdWorker.getInstance().newId());
            dataList.add(dataMap);
        }
        // dataList is non-empty here because of the early return. All of the card's documents go
        // in one unordered bulk insert.
        BulkOperations operations = atmcBkDatabaseMongoTemplate.bulkOps(BulkOperations.BulkMode.UNORDERED, tenantId);
        operations.insert(dataList);
        operations.execute();
    }

    /**
     * Makes one PtmService call per backlog id and turns every returned task entry into a card.
     * The card's id is the entry's workItemId, its bpmData is the entry's data serialized back to
     * JSON, and its tenant comes from the search, not the entry.
     */
    private List<RepairCardInfo> queryTaskEngineData(RepairCardDto searchDto) {
        List<RepairCardInfo> taskCardList=new ArrayList<>();
        //查询待办backlog_id
        List<RepairCardInfo> result= ptmBacklogBusinessMapper.queryRepairBacklogInfoNew(searchDto);
        List<Long> idList = result.stream().map(RepairCardInfo::getBacklogId).collect(Collectors.toList());
        if(idList.isEmpty()){
            return new ArrayList<>();
        }
        for(Long tempId:idList){
            //根据backlogId获取业务信息
            List<PtmTaskCardDataDTO> taskCardInfos = ptmService.getTaskDataByBacklogId(tempId,"data");
            for(PtmTaskCardDataDTO ptmTaskDto:taskCardInfos){

                RepairCardInfo cardInfo = new RepairCardInfo();
                cardInfo.setCardId(ptmTaskDto.getWorkItemId());
                cardInfo.setTenantId(searchDto.getTenantId());
                cardInfo.setBpmData(JsonUtils.objectToString(ptmTaskDto.getData()));
                taskCardList.add(cardInfo);
            }
        }
        return taskCardList;
    }

    /**
     * 删除原有修复工单数据
     * @param cardInfo
     */
    public void deleteData(RepairCardInfo cardInfo){
        // Only documents with modifyType repair for this card and tenant are removed, so bk
        // documents written by other paths stay in place.
        Query query = Query.query(Criteria.where("cardId").is(cardInfo.getCardId())
                .and("tenantId").is(cardInfo.getTenantId())
                .and("modifyType").is("repair"));
        atmcBkDatabaseMongoTemplate.remove(query, cardInfo.getTenantId());
    }

}
