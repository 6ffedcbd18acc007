/*
 * Test and diagnostic REST endpoints under /api/atmc/v1/pressure. One endpoint clears a tenant's
 * task-card and activity rows page by page through ClearSystemDataMapper. Another uses reflection
 * to expose the internal state of the injected AsyncEventBus's executor. Two POST endpoints
 * forward index queries to BkTaskActivityService. The remaining methods carry no mapping
 * annotation, so they are reachable only as plain Java calls, and every mapped handler wraps its
 * result with ResponseEntityWrapper.wrapperOk.
 */
package com.drarenor.athena.atmc.pressure;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.exception.BusinessException;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.drarenor.athena.atmc.common.bk.parser.bo.ParserBo;
import com.drarenor.athena.atmc.common.bk.service.BkTaskActivityService;
import com.drarenor.athena.atmc.common.dao.BpmActivityMapper;
import com.drarenor.athena.atmc.dao.clearData.ClearSystemDataMapper;
import com.google.common.collect.Lists;
import com.google.common.eventbus.AsyncEventBus;

import java.lang.reflect.Field;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executor;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/atmc/v1/pressure")
public class PressureTestController {

    private static final Logger log = LoggerFactory.getLogger(PressureTestController.class);

    @Autowired
    private BpmActivityMapper bpmActivityMapper;

    @Autowired
    private BkTaskActivityService bkTaskActivityService;

    @Autowired
    @Qualifier("atmcBkDatabaseMongoTemplate")
    private MongoTemplate atmcBkDatabaseMongoTemplate;

    @Autowired
    private AsyncEventBus asyncEventBus;

    @Autowired
    private ClearSystemDataMapper clearSystemDataMapper;

    /**
     * 根据 projectCode 分页清理租户下的任务卡及活动数据
     *
     * @param tenantId 租户ID
     * @param projectCodeListStr 逗号分隔的项目编号
     * @return
     */
    @Deprecated
    @GetMapping(value = "/test",produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public ResponseEntity<?> test(@RequestParam String tenantId, @RequestParam String projectCodeListStr) {
        // Splits on commas without trimming, so "A, B" yields the codes "A" and " B".
        List<String> projectCodeList = Lists.newArrayList(projectCodeListStr.split(","));
        int pageSize = 1000;
        int maxPagePages = 100;
        boolean hasNextPage = true;
        // Runs at most maxPagePages rounds, so one call clears at most 100 pages of up to 1000
        // card ids; it stops earlier once hasNextPage turns false.
        for (int pageIndex = 0; pageIndex < maxPagePages && hasNextPage; pageIndex++) {
            // The offset grows by pageSize each round: page 0 starts at 0, page 1 at 1000 and page
            // 2 at 2000.
            int limitStart = pageIndex * pageSize;
            List<Long> needDeleteCardIdList = clearSystemDataMapper.selectCardIdsToDelete(tenantId,
                    projectCodeList, limitStart, pageSize);
            log.info("handleAppClean，selectCardIdsToDelete【{}】【{}】【{}】【{}】",
                    pageIndex, pageSize, tenantId, projectCodeList);
            // An empty page skips the clear call, so the mapper never receives an empty id list.
            if (CollectionUtils.isNotEmpty(needDeleteCardIdList)) {
                clearSystemDataMapper.clearTaskAndActivityByProjectCodeWorkItemMessage(needDeleteCardIdList);
            }
            // A page shorter than pageSize counts as the last one; for example a page of 400 ids
            // is cleared and then the loop ends. An empty page also ends it.
            if (CollectionUtils.isEmpty(needDeleteCardIdList) || needDeleteCardIdList.size() < pageSize) {
                hasNextPage = false;
            }
        }



        return ResponseEntityWrapper.wrapperOk("");
    }

    @Deprecated
    public ResponseEntity<?> query(@RequestAttribute("digi-middleware-auth-user-data") AuthoredUser user){
        Random rand = null;
        try {
            // getInstanceStrong throws NoSuchAlgorithmException when the platform configures no
            // strong algorithm, and that is rethrown as a BusinessException with an empty message.
            rand = SecureRandom.getInstanceStrong();
        } catch (NoSuchAlgorithmException e) {
            throw BusinessException.create("");
        }
        // Long addition wraps on overflow, so the sum can be any long value, negative ones
        // included; it is then used as the origin backlog id for the unfinished-activity lookup.
        long workitemId = System.currentTimeMillis()+rand.nextLong();
        List<Map> actList = bpmActivityMapper.selectNoFinishedListByOriginBacklogId(workitemId);
        return ResponseEntityWrapper.wrapperOk(actList);
    }


    /**
     * 通过反射读取 AsyncEventBus 内部执行器的各字段状态
     *
     * @return
     */
    @GetMapping(value = "/monitor/eventBus",produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public ResponseEntity<?> monitorEventBus() {

        Map<String, Object> monitorMap = new HashMap<>();
        try {

            // Reads the field named executor that is declared on the superclass of the bus's
            // runtime class, which for Guava's AsyncEventBus is EventBus.
            Field executorField = asyncEventBus.getClass().getSuperclass().getDeclaredField("executor");
            executorField.setAccessible(true);
            Executor executor = (Executor) executorField.get(asyncEventBus);

            // getDeclaredFields returns only the fields declared on the executor's own concrete
            // class, static ones included, and none that are inherited.
            Field[] fields = executor.getClass().getDeclaredFields();
            for (Field temp : fields) {
                temp.setAccessible(true);
                // Each value is stored as its toString text under the field's name; a field
                // holding null makes toString throw NullPointerException, which is not caught
                // here.
                monitorMap.put(temp.getName(), temp.get(executor).toString());
            }


        } catch (NoSuchFieldException | IllegalAccessException e) {
            // Reflection failures surface as an unchecked RuntimeException that wraps the cause.
            throw new RuntimeException(e);
        }




        return ResponseEntityWrapper.wrapperOk(monitorMap);
    }



    /**
     * 非底层API，请勿调用
     * 解析入参中的业务主键列表，不做写入
     *
     * @param param
     * @return
     */
    @Deprecated
    public ResponseEntity<?> indexAddData(@RequestBody Map<String,Object> param) {

        // Round-trips the bkList value through JSON so that JsonUtils can bind it as a list of
        // ParserBo.
        String bkStr = JsonUtils.objectToString(MapUtils.getObject(param, "bkList"));
        List<ParserBo> bkList = JsonUtils.jsonToListObject(bkStr, ParserBo.class);
        // MapUtils.getLong returns null for a missing or unconvertible cardId, and unboxing that
        // null into the primitive long throws NullPointerException.
        long cardId = MapUtils.getLong(param, "cardId");
        String tenantId = MapUtils.getString(param, "tenantId");
        String type = "workitem";


        return ResponseEntityWrapper.wrapperOk();
    }

    /**
     * 非底层API，请勿调用
     * 将单个业务主键对象写入原始业务主键数据
     *
     * @param param
     * @return
     */
    @Deprecated
    public ResponseEntity<?> indexAddDataSimple(@RequestBody Map<String,Object> param) {

        Object bkStr = MapUtils.getObject(param, "bkObj");
        long cardId = MapUtils.getLong(param, "cardId");
        String tenantId = MapUtils.getString(param, "tenantId");
        String type = "workitem";

        // The single bkObj value is wrapped in a one-element list because insertOriBk takes lists;
        // the first list argument is passed empty.
        List<Object> bkList = new ArrayList<>();
        bkList.add(bkStr);

        bkTaskActivityService.insertOriBk(Collections.emptyList(), bkList, cardId, tenantId, type);


        return ResponseEntityWrapper.wrapperOk();
    }

    /**
     * @param collectionName 集合名
     * @return {@link ResponseEntity}<{@link ?}>
     */
    @PostMapping("/selectByIndex")
    @Transactional(rollbackFor = Exception.class)
    public ResponseEntity<?> selectByIndex(@RequestParam("collectionName") String collectionName, @RequestBody Map<String, Object> param) {
        // The nested param value is serialized back to a JSON string before it is handed to the
        // service.
        String paramJson = JsonUtils.objectToString(param.get("param"));
        String type = "";
        // type stays an empty string when the key is absent or mapped to null; any other value is
        // converted with toString.
        if (param.containsKey("type") && param.get("type") != null) {
            type = param.get("type").toString();
        }

        List<Map> list = bkTaskActivityService.selectByParamWithIndex(collectionName, paramJson, type);

        return ResponseEntityWrapper.wrapperOk((list));

    }

    /**
     * @param collectionName 集合名
     * @return {@link ResponseEntity}<{@link ?}>
     */
    @PostMapping("/selectByIndexes")
    @Transactional(rollbackFor = Exception.class)
    public ResponseEntity<?> selectByIndexes(@RequestParam("collectionName") String collectionName, @RequestBody Map<String, Object> param) {

        String type = "";
        if (param.containsKey("type") && param.get("type") != null) {
            type = param.get("type").toString();
        }

        // Unchecked cast: a bkInfo value that is not a List fails here with ClassCastException,
        // and a missing key passes null to the service.
        List<Map> bkList = (List<Map>) param.get("bkInfo");
        List<Map> list = bkTaskActivityService.selectWithMultipleBusinessKeys(collectionName, type, bkList);

        return ResponseEntityWrapper.wrapperOk((list));

    }



}
