/*
 * Applies an application's expiry state change to a tenant's data. Each phase clears the AI cache,
 * updates local tables through the mappers for the listed project codes, then reports the affected
 * recycle records to ATDM. Each public handler runs in one transaction that rolls back on any
 * exception. The cache clear and the ATDM calls catch and log their own failures, so only mapper
 * or report-condition errors undo the local changes. Renewal reverses the expiry flags, while
 * cleaning deletes the data: it pages through work-item cards before removing tasks, project cards
 * and report conditions.
 */
package com.drarenor.athena.atmc.mq.service;

import com.drarenor.athena.atmc.cache.CacheServiceWrapper;
import com.drarenor.athena.atmc.common.dao.TaskMapper;
import com.drarenor.athena.atmc.common.dao.ptm.PtmProjectCardMapper;
import com.drarenor.athena.atmc.dao.clearData.ClearSystemDataMapper;
import com.drarenor.athena.atmc.http.restful.atdm.AtdmService;
import com.drarenor.athena.atmc.http.restful.atdm.model.RecycleRecordStateChangeDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmAppExpireChangeComponentDTO;
import com.drarenor.athena.atmc.report.service.ReportCommonConditionService;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class AppExpireChangeServiceImpl implements AppExpireChangeService {
    private static final Logger log = LoggerFactory.getLogger(AppExpireChangeServiceImpl.class);

    /**
     * Account name placed on every recycle-record state change request sent to ATDM.
     */
    private static final String INTERNAL_ACCOUNT = "athenaAIRecycle";

    /**
     * Set as the password field of each recycle-record request, alongside INTERNAL_ACCOUNT, by
     * createRecycleRecordStateChangeDTO.
     */
    private static final String INTERNAL_ACCOUNT_CODE = "<INTERNAL_ACCOUNT_PASSWORD>";

    @Autowired
    private TaskMapper taskMapper;

    @Autowired
    private PtmProjectCardMapper ptmProjectCardMapper;

    @Autowired
    private ClearSystemDataMapper clearSystemDataMapper;

    @Autowired
    private AtdmService atdmService;

    @Autowired
    private CacheServiceWrapper cacheServiceWrapper;

    @Autowired
    private ReportCommonConditionService reportCommonConditionService;

    /**
     * Clearing the cache first cannot block the rest, because clearAiCache swallows its own
     * errors. The expired flag is then set on tasks and project cards before the recycle records
     * are marked.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void handleAppExpire(TmAppExpireChangeComponentDTO appExpireChangeProjectComponent) {
        // 获取参数
        String tenantId = appExpireChangeProjectComponent.getTenantId();
        List<String> projectCodeList = appExpireChangeProjectComponent.getProject();

        // 清除AI缓存
        clearAiCache(tenantId, appExpireChangeProjectComponent.getAppCode(), appExpireChangeProjectComponent.getEventType());

        // 将专案下所有任务/回报项标记为过期期
        taskMapper.markTaskExpired(tenantId, projectCodeList);

        // 将专案卡片标记为过期期
        ptmProjectCardMapper.markProjectExpired(tenantId, projectCodeList);

        // 将勾稽ATDM的 数据分享-回收记录 的记录状态 更新为 过期期
        markRecycleRecordExpired(tenantId, appExpireChangeProjectComponent.getAppCode(), appExpireChangeProjectComponent.getBaseDataEntry());
    }

    /**
     * Sends the base-data entry codes as the activity code list. Any exception is only logged at
     * warn level, so an ATDM failure leaves the already-flagged tasks and cards to commit rather
     * than roll back.
     */
    private void markRecycleRecordExpired(String tenantId, String appCode, List<String> activityCodeList) {
        RecycleRecordStateChangeDTO recycleRecordStateChange = createRecycleRecordStateChangeDTO(tenantId, activityCodeList);

        try {
            atdmService.markRecycleRecordExpired(recycleRecordStateChange);
        } catch (Exception ex) {
            log.warn("handleAppExpireChange-{}-{}-{}, mark recycle record expired failed, error: {}", tenantId, appCode, activityCodeList, ex.getMessage());
        }
    }

    /**
     * Shared by the expire, renew and delete calls; only the tenant and activity codes vary, and
     * the list is passed through as given, even if null or empty.
     */
    private RecycleRecordStateChangeDTO createRecycleRecordStateChangeDTO(String tenantId, List<String> activityCodeList) {
        RecycleRecordStateChangeDTO recycleRecordStateChange = new RecycleRecordStateChangeDTO();
        recycleRecordStateChange.setTenantId(tenantId);
        recycleRecordStateChange.setActivityCodeList(activityCodeList);
        recycleRecordStateChange.setAccount(INTERNAL_ACCOUNT);
        recycleRecordStateChange.setPassword(INTERNAL_ACCOUNT_CODE);
        return recycleRecordStateChange;
    }

    /**
     * Same three steps in the same order as handleAppExpire, but it calls the NoExpired mapper
     * methods and the unexpired ATDM endpoint.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void handleAppRenew(TmAppExpireChangeComponentDTO appExpireChangeProjectComponent) {
        // 获取参数
        String tenantId = appExpireChangeProjectComponent.getTenantId();
        List<String> projectCodeList = appExpireChangeProjectComponent.getProject();

        // 清除AI缓存
        clearAiCache(tenantId, appExpireChangeProjectComponent.getAppCode(), appExpireChangeProjectComponent.getEventType());

        // 将专案下所有任务/回报项标记为非过期期
        taskMapper.markTaskNoExpired(tenantId, projectCodeList);

        // 将专案卡片标记为非过期期
        ptmProjectCardMapper.markProjectNoExpired(tenantId, projectCodeList);

        // 将勾稽ATDM的 数据分享-回收记录 的记录状态 更新为 非过期期
        markRecycleRecordUnexpired(tenantId, appExpireChangeProjectComponent.getAppCode(), appExpireChangeProjectComponent.getBaseDataEntry());
    }

    private void markRecycleRecordUnexpired(String tenantId, String appCode, List<String> activityCodeList) {
        RecycleRecordStateChangeDTO recycleRecordStateChange = createRecycleRecordStateChangeDTO(tenantId, activityCodeList);

        try {
            atdmService.markRecycleRecordUnexpired(recycleRecordStateChange);
        } catch (Exception ex) {
            log.warn("handleAppExpireChange-{}-{}-{}, mark recycle record unexpired failed, error: {}", tenantId, appCode, activityCodeList, ex.getMessage());
        }
    }

    /**
     * Unlike the other two handlers, this one deletes rather than flags, and it also removes
     * report conditions for the DTO's report codes.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void handleAppClean(TmAppExpireChangeComponentDTO appExpireChangeProjectComponent) {
        // 获取参数
        String tenantId = appExpireChangeProjectComponent.getTenantId();
        List<String> projectCodeList = appExpireChangeProjectComponent.getProject();

        // 清除AI缓存
        clearAiCache(tenantId, appExpireChangeProjectComponent.getAppCode(), appExpireChangeProjectComponent.getEventType());

        // 先分页查询并清除工作项里面的卡片
        int pageSize = 1000;
        int maxPagePages = 100;
        boolean hasNextPage = true;

        for (int pageIndex = 0; pageIndex < maxPagePages && hasNextPage; pageIndex++) {
            int limitStart = pageIndex * pageSize;
            List<Long> needDeleteCardIdList = clearSystemDataMapper.selectCardIdsToDelete(tenantId, projectCodeList, limitStart, pageSize);
            log.info("handleAppClean，selectCardIdsToDelete【{}】【{}】【{}】【{}】", pageIndex, pageSize, tenantId, projectCodeList);

            // An empty page skips the delete call and also ends the loop through the check below.
            if (CollectionUtils.isNotEmpty(needDeleteCardIdList)) {
                clearSystemDataMapper.clearTaskAndActivityByProjectCodeWorkItemMessage(needDeleteCardIdList);
            }

            if (CollectionUtils.isEmpty(needDeleteCardIdList) || needDeleteCardIdList.size() < pageSize) {
                hasNextPage = false;
            }
        }

        // 删除Athena的任务及改善活动卡片
        clearSystemDataMapper.clearTaskAndActivityByProjectCode(tenantId, projectCodeList);

        // 将PTM中的专案卡片彻底清除
        ptmProjectCardMapper.clearPtmProjectBacklogCompletely(tenantId, projectCodeList);

        // 将智能报表的条件设定彻底清除
        reportCommonConditionService.deleteConditionByReportCode(tenantId, appExpireChangeProjectComponent.getReport());

        // 将勾稽ATDM的 数据分享-回收记录 的记录状态 更新为 已删除
        markRecycleRecordDeleted(tenantId, appExpireChangeProjectComponent.getAppCode(), appExpireChangeProjectComponent.getBaseDataEntry());
    }

    /**
     * Clears the whole cache via clearAllCache(1000), whatever the tenant or app. The three
     * arguments only feed the warning log, and any failure is swallowed so the caller's
     * transaction goes on.
     */
    private void clearAiCache(String tenantId, String appCode, String eventType) {
        try {
            cacheServiceWrapper.clearAllCache(1000);
        } catch (Exception ex) {
            log.warn("handleAppExpireChange-{}-{}-{}, clear AI cache failed, error: {}", tenantId, appCode, eventType, ex.getMessage());
        }
    }

    /**
     * Last step of handleAppClean; a failure here is only logged, so the deletions above still
     * commit.
     */
    private void markRecycleRecordDeleted(String tenantId, String appCode, List<String> activityCodeList) {
        // 将勾稽ATDM的 数据分享-回收记录 的记录状态 更新为 已删除
        RecycleRecordStateChangeDTO recycleRecordStateChange = createRecycleRecordStateChangeDTO(tenantId, activityCodeList);

        try {
            atdmService.markRecycleRecordDeleted(recycleRecordStateChange);
        } catch (Exception ex) {
            log.warn("handleAppExpireChange-{}-{}-{}, mark recycle record deleted failed, error: {}", tenantId, appCode, activityCodeList, ex.getMessage());
        }
    }

}
