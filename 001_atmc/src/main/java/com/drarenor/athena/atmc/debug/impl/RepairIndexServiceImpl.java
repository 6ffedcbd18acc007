/*
 * Rebuilds the bkSearch field of stored bk documents in a MongoDB collection. reIndexBkData counts
 * the documents matching a type and an optional indexState, then reads them page by page through
 * pageQuery. Each page goes to dealResult, which derives bkSearch from every document's bk value
 * and sets indexState to 1 in one unordered bulk write. The same Query object serves every page,
 * with pageQuery overwriting its limit and skip each time. The returned string reports the initial
 * match count and the total matched by the bulk writes.
 */
package com.drarenor.athena.atmc.debug.impl;

import com.drarenor.athena.atmc.common.util.BKUtils;
import com.google.common.collect.Lists;
import com.mongodb.bulk.BulkWriteResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang.StringUtils;
import org.bson.types.ObjectId;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.BulkOperations;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.data.util.Pair;
import org.springframework.stereotype.Service;

@Service
public class RepairIndexServiceImpl {

    private static final int DEFAULT_PAGE_SIZE_INT=20000;

    @Autowired
    @Qualifier("atmcBkDatabaseMongoTemplate")
    private MongoTemplate atmcBkDatabaseMongoTemplate;

    /**
     * Returns a status string rather than throwing when the collection is missing or nothing
     * matches. A null indexStatus adds no indexState condition, and a null or empty type falls
     * back to workitem.
     */
    public String reIndexBkData(String collectionName, Integer indexStatus,String type){

        boolean collectionExists = atmcBkDatabaseMongoTemplate.collectionExists(collectionName);
        if(!collectionExists){
            return "ERROR001:集合"+collectionName+"不存在";
        }
        String dataType = StringUtils.isEmpty(type)?"workitem":type;
        Criteria criteria = Criteria.where("type").is(dataType);

        if(indexStatus!=null){
            criteria.and("indexState").is(indexStatus);
        }
        Query query =  Query.query(criteria);
        query.fields().include("_id").include("bk").include("indexState");
        //获取需要更新的数据数量
        long totalCount = atmcBkDatabaseMongoTemplate.count(query, collectionName);
        if(totalCount==0){
            return "No data need to Repair. ";
        }

        //计算分页
        long pageNum = calTotalPageNum(totalCount, DEFAULT_PAGE_SIZE_INT);
        long dealNum=0L;
        // n is 1-based, while pageQuery takes a 0-based page index, hence n-1. When the filter is
        // on an indexState other than 1, processed documents leave it, so page 0 is read each time.
        boolean leavesFilter = indexStatus != null && indexStatus.intValue() != 1;
        for(int n=1;n<=pageNum;n++){
            long queryPageNum=leavesFilter?0:n-1;
            //执行查询
            List<Map> result = pageQuery(query, queryPageNum, DEFAULT_PAGE_SIZE_INT, collectionName, Map.class);
            if(result.isEmpty()){
                break;
            }
            dealNum+= dealResult(result,collectionName);
            result.clear();
            result = null;
        }
        return "SUCCESS:TOTAL:"+totalCount+" DEAL COUNT:"+dealNum;
    }

    /**
     * 对结果进行bk解析并重新写入
     * @param dataList
     * @param collectionName
     * @return
     */
    private int dealResult(List<Map> dataList,String collectionName){
        // Builds one update per document, keyed by its _id, and sends them all in a single
        // unordered bulk. In unordered mode MongoDB still attempts the remaining updates when one
        // of them fails.
        BulkOperations bulkOperations = atmcBkDatabaseMongoTemplate.bulkOps(BulkOperations.BulkMode.UNORDERED,collectionName);
        List<Pair<Query, Update>> updatePairs = new ArrayList<>();
        dataList.forEach(x->{
            //生成query
            Query query = new Query();
            // The _id is rebuilt from its string form, so each _id must be a 24-hex-character
            // ObjectId. Otherwise the ObjectId constructor throws IllegalArgumentException before
            // any write for the page is sent.
            query.addCriteria(Criteria.where("_id").is(new ObjectId(x.get("_id").toString())));
            //生成update
            Update update = new Update();
            // A Map bk goes through convertBkIndex and any other non-null bk through
            // convertBkIndexSimple. A null bk leaves bkSearch unchanged but still gets indexState
            // 1.
            if (x.get("bk") instanceof Map) {
                //bk建立索引
                update.set("bkSearch",BKUtils.convertBkIndex((Map) x.get("bk")));
            }else if(null != x.get("bk")) {
                //非bk字段建立索引
                update.set("bkSearch",BKUtils.convertBkIndexSimple(x.get("bk")));
            }
            update.set("indexState",1);
            Pair<Query, Update> updatePair= Pair.of(query, update);
            updatePairs.add(updatePair);
        });
        bulkOperations.updateMulti(updatePairs);
        BulkWriteResult result = bulkOperations.execute();
        return result.getMatchedCount();
    }

    /**
     * 并发对结果进行bk解析并重新写入
     * @param dataList
     * @param collectionName
     * @return
     */
    @Deprecated
    private int parallelDealResult(List<Map> dataList,String collectionName,ExecutorService executorService){
        // Splits the page into chunks of 500, so 1200 documents give chunks of 500, 500 and 200.
        // Each chunk is written by its own dealResult call on the given executor.
        List<List<Map>> parallelList = Lists.partition(dataList, 500);
        List<CompletableFuture<Integer>> futureList = new ArrayList<>(4);
        AtomicInteger total=new AtomicInteger(0);
        for (List<Map> tempList:parallelList){
            CompletableFuture<Integer> completableFuture = CompletableFuture.supplyAsync(()->{
                return dealResult(tempList, collectionName);
            }, executorService);
            futureList.add(completableFuture);
        }
        // Blocks until every chunk's bulk write finishes; a failure in any chunk surfaces from
        // join as a CompletionException.
        CompletableFuture.allOf(futureList.toArray(new CompletableFuture[0])).join();
        return total.get();
    }

    /**
     * 分页查询mongo
     * @param query
     * @param pageNum
     * @param pageSize
     * @param collectionName
     * @param entityClass
     * @param <T>
     * @return
     */
    private <T> List<T> pageQuery(Query query, long pageNum, int pageSize, String collectionName,Class entityClass) {
        //构建查询
        query.limit(pageSize);
        // Skip is pageNum times pageSize, computed in long; page 2 with 20000 skips 40000
        // documents.
        query.skip(pageNum *  pageSize);

        //执行查询
        return (List<T>) atmcBkDatabaseMongoTemplate.find(query, entityClass,collectionName);

    }

    /**
     * 计算分页数
     *
     * @param total    数据总数
     * @param pageSize 每页分页大小
     * @return totalPage 总页数
     */
    private static long calTotalPageNum(long total, int pageSize) {
        // reIndexBkData returns before calling this when the count is 0. For larger totals, 45000
        // over 20000 gives ceil(2.25) = 3 pages.
        if (total <= pageSize) {
            return 1;
        }
        return (long) Math.ceil((double) total / pageSize);
    }


}
