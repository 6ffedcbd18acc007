/*
 * Reads and writes a user's chosen personnel structure in one MongoDB collection, keyed by userId,
 * tenantId and personnelStructureId. getPersonnelStructure loads a document and fills in missing
 * filter defaults. saveSelectedPersonnelStructure calls it first, then either upserts the data or
 * inserts a new document with a creation date and unique id. save and update are standalone writes
 * that differ in error handling: save logs and swallows failures, while update logs and rethrows
 * them.
 */
package com.drarenor.athena.atmc.dao.mongo.project;

import com.drarenor.athena.appcore.util.SnowflakeIdWorker;
import com.drarenor.athena.atmc.project.model.SelectedPersonnelStructureDTO;

import java.time.LocalDateTime;
import java.util.Collections;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.BulkOperations;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Repository;

import static org.springframework.data.mongodb.core.query.Criteria.where;

@Repository
public class ProjectMongoMapper {
    private static final Logger log = LoggerFactory.getLogger(ProjectMongoMapper.class);

    /**
     * The qualifier picks the apiLogMongoTemplate bean, so every read and write in this class goes
     * through that template.
     */
    @Autowired
    @Qualifier("apiLogMongoTemplate")
    private MongoTemplate mongoTemplate;
    /**
     * All four methods use this instance field as the collection name, so changing it moves every
     * read and write together.
     */
    private String MONGO_COLLECTION_NAME = "project_personnel_structure";

    /**
     * 获取用户已选的人员结构
     *
     * @param selectedPS
     * @return
     */
    public SelectedPersonnelStructureDTO getPersonnelStructure(SelectedPersonnelStructureDTO selectedPS) {
        Query query = new Query();
        query.addCriteria(where("userId").is(selectedPS.getUserId()));
        query.addCriteria(where("tenantId").is(selectedPS.getTenantId()));
        query.addCriteria(where("personnelStructureId").is(selectedPS.getPersonnelStructureId()));
        // Stays null when no document matches the three keys; saveSelectedPersonnelStructure
        // relies on that null to choose the insert branch.
        SelectedPersonnelStructureDTO structure = null;
        try {
            // Any error is logged and rethrown, so callers can tell a failed query from a missing
            // document.
            structure = mongoTemplate.findOne(query, SelectedPersonnelStructureDTO.class, MONGO_COLLECTION_NAME);
            //为历史数据增加过滤器类型\筛选数据
            if(structure!=null && structure.getData()!=null){
                JSONObject data = structure.getData();
                // The defaults are added only to the returned object and are not written back.
                // Keys that already exist keep their stored values; for example, a stored
                // filterType is left as it is.
                if(!data.containsKey("filterType")){
                    data.put("filterType","common");
                }
                if(!data.containsKey("seniorFilter")){
                    data.put("seniorFilter", Collections.emptyList());
                }
            }
        } catch (Throwable e) {
            log.error("query project_personnel_structure error,query is "+query,e);
            throw e;
        }
        return structure;
    }

    public void save(SelectedPersonnelStructureDTO selectedPS) {
        try {
            mongoTemplate.insert(selectedPS,MONGO_COLLECTION_NAME);
        }catch (Exception e){
            // The exception is swallowed, so a failed insert returns normally and the caller
            // cannot detect it.
            log.warn("[MONGO COLLECTION NAME : "+MONGO_COLLECTION_NAME +" INSERT ERROR] : {}",e);
        }
    }

    public void update(SelectedPersonnelStructureDTO selectedPS) {
        try {
            Query query = new Query();
            query.addCriteria(where("userId").is(selectedPS.getUserId()));
            query.addCriteria(where("tenantId").is(selectedPS.getTenantId()));
            query.addCriteria(where("personnelStructureId").is(selectedPS.getPersonnelStructureId()));
            Update update = new Update();
            update.set("data",selectedPS.getData());
            update.set("updateDate",LocalDateTime.now());
            // With upsert, if no document matches, a new one is created from the three query
            // fields plus data and updateDate, without createDate or uniqueId.
            mongoTemplate.upsert(query,update,MONGO_COLLECTION_NAME);
        }catch (Exception e){
            log.warn("[MONGO COLLECTION NAME : "+MONGO_COLLECTION_NAME +" UPDATE ERROR] : {}",e);
            throw e;
        }
    }

    public void saveSelectedPersonnelStructure(SelectedPersonnelStructureDTO selectedPS) {
        // A failed lookup throws here, so an error does not lead to the insert branch.
        SelectedPersonnelStructureDTO personnelStructure = getPersonnelStructure(selectedPS);
        // A stored document with null data also takes the update branch, so no new document is
        // added for the same key.
        if (personnelStructure != null) {
            // The defaults that the lookup added are not used here; the stored data is replaced
            // wholesale by the caller's data.
            Query query = new Query();
            query.addCriteria(where("userId").is(selectedPS.getUserId()));
            query.addCriteria(where("tenantId").is(selectedPS.getTenantId()));
            query.addCriteria(where("personnelStructureId").is(selectedPS.getPersonnelStructureId()));
            Update update = new Update();
            update.set("data",selectedPS.getData());
            update.set("updateDate",LocalDateTime.now());
            // Because this is an upsert, a document removed between the lookup and this call is
            // recreated, but without createDate or uniqueId.
            mongoTemplate.upsert(query,update,MONGO_COLLECTION_NAME);
        }else{
            // Only new documents get createDate and a snowflake uniqueId, and the caller's object
            // is modified to hold them; the update branch leaves both values as stored.
            selectedPS.setCreateDate(LocalDateTime.now());
            selectedPS.setUniqueId(SnowflakeIdWorker.getInstance().newId());
            // An unordered bulk run with a single insert. Failures here are not caught and reach
            // the caller.
            BulkOperations operations = mongoTemplate
                    .bulkOps(BulkOperations.BulkMode.UNORDERED,MONGO_COLLECTION_NAME);
            operations.insert(selectedPS);
            operations.execute();
        }

    }
}
