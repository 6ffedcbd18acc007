/*
 * Backfills the EOC code, name and type columns of existing task rows for the current tenant,
 * using the company and site ids stored in each row's business-unit JSON.
 * fillTaskEocInfoForSprint_11 first loads the tenant's companies and factories from EocService and
 * indexes them with convertToMap. It then pages through every matching task. Only after all pages
 * are read does it hand fixed-size batches to upgradeTaskInfo, which resolves each task against
 * the two maps and writes the matches with one batch update per batch.
 */
package com.drarenor.athena.atmc.upgrade.service;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.atmc.common.dao.TaskMapper;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.http.restful.eoc.EocService;
import com.drarenor.athena.atmc.http.restful.iam.model.BizUnitDTO;
import com.drarenor.athena.atmc.http.restful.iam.model.TenantBizUnitDTO;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Task表数据升级
 */
@Service
public class TaskTableUpgradeService {
    private static final Logger log = LoggerFactory.getLogger(TaskTableUpgradeService.class);

    @Autowired
    private TaskMapper taskMapper;
    @Autowired
    private EocService eocService;

    private static final int FIRST_PAGE_IDX = 1;
    /**
     * PAGE_SIZE also sets the update batch size: 45 matching tasks are read in three pages and
     * updated in batches of 20, 20 and 5.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * sprint_11迭代: 将原bu字段中的eoc的信息 提取出来 单独填充到表中
     */
    public void fillTaskEocInfoForSprint_11() {
        // The tenant comes from the authenticated request context, so this must run inside a call
        // that has an authored user set.
        final String tenantId = AppAuthContextHolder.getContext().getAuthoredUser().getTenantId();
        TenantBizUnitDTO companyInfo = eocService.getCompanyInfoForTenant();
        Map<String, BizUnitDTO> companyIdNameMap = convertToMap(companyInfo);

        TenantBizUnitDTO factoryInfo = eocService.getFactoryInfoForTenant();
        Map<String, BizUnitDTO> factoryIdNameMap = convertToMap(factoryInfo);

        QueryWrapper<Task> wrapper = new QueryWrapper<>();
        // Selects only the tenant's tasks that have a positive main_task_id and business-unit JSON
        // but no eoc_code yet, so rows already filled are left out when the method runs again.
        wrapper.eq("tenant_id", tenantId).gt("main_task_id", 0L).isNotNull("business_unit").isNull("eoc_code");
        Page<Task> page = new Page<>(FIRST_PAGE_IDX, PAGE_SIZE);
        Page<Task> taskPage = null;
        List<Task> allTasks = Lists.newArrayList();
        // Every page is collected before any update so the result set stays stable; updating
        // inside the loop would set eoc_code on rows and drop them from the eoc_code IS NULL
        // result, shifting later rows into pages already read.
        do {
            log.info("[TaskTableUpgradeService upgradeForSprint_11] Paging query task info: tenantId: {}, page(current: {}, size: {})",
                    tenantId, page.getCurrent(), page.getSize());
            taskPage = taskMapper.selectPage(page, wrapper);
            if (CollectionUtils.isNotEmpty(taskPage.getRecords())) {
                log.info("[TaskTableUpgradeService upgradeForSprint_11] Paging upgrade task info: tenantId: {}, page(current: {}, size: {}, total: {})",
                        tenantId, taskPage.getCurrent(), taskPage.getSize(), taskPage.getTotal());
                allTasks.addAll(taskPage.getRecords());
            }
            // Advances from the page number the query reported; the do-while runs at least one
            // query even when no rows match.
            page.setCurrent(taskPage.getCurrent() + 1);
        } while (taskPage.hasNext());
        Lists.partition(allTasks, PAGE_SIZE).forEach(part -> this.upgradeTaskInfo(part, companyIdNameMap, factoryIdNameMap));
    }

    /**
     * 将工厂、组织信息转换为map
     * @param companyInfo 企业工厂信息
     * @return 转换后的map
     */
    private Map<String, BizUnitDTO> convertToMap(TenantBizUnitDTO companyInfo) {
        // Entries with a non-blank companyId are keyed "companyId-id", so companyId C1 with id S2
        // gives "C1-S2"; other entries are keyed by id alone. A later entry with the same key
        // overwrites an earlier one.
        HashMap<String, BizUnitDTO> idNameMap = Maps.newHashMap();
        // An empty data list yields an empty map, so every lookup in upgradeTaskInfo misses and no
        // task is updated.
        if (CollectionUtils.isEmpty(companyInfo.getData())) {
            return idNameMap;
        }
        companyInfo.getData().forEach(bizUnitDTO -> {
            if (StringUtils.isNotBlank(bizUnitDTO.getCompanyId())) {
                String key = bizUnitDTO.getCompanyId() + "-" + bizUnitDTO.getId();
                idNameMap.put(key, bizUnitDTO);
            } else {
                idNameMap.put(bizUnitDTO.getId(), bizUnitDTO);
            }
        });
        return idNameMap;
    }

    /**
     * 填充并更新任务eoc信息
     */
    private void upgradeTaskInfo(List<Task> taskRecords, Map<String, BizUnitDTO> companyIdNameMap,
                                 Map<String, BizUnitDTO> factoryIdNameMap) {
        List<Task> toUpdateTaskList = Lists.newArrayListWithExpectedSize(taskRecords.size());

        for (Task taskRecord : taskRecords) {
            JSONObject bizUnitJsonObj = taskRecord.getBusinessUnit();
            // Tasks without a non-blank eoc_company_id are skipped and keep a null eoc_code.
            if (!bizUnitJsonObj.containsKey("eoc_company_id") || StringUtils.isBlank(bizUnitJsonObj.getString("eoc_company_id"))) {
                continue;
            }
            String companyId = bizUnitJsonObj.getString("eoc_company_id");
            String factoryId = null;
            if (bizUnitJsonObj.containsKey("eoc_site_id")) {
                factoryId = bizUnitJsonObj.getString("eoc_site_id");
            }
            BizUnitDTO bizUnitDTO = null;
            // With a site id, the key "companyId-siteId" is looked up in the factory map.
            // Otherwise the bare company id is looked up, which matches only company entries whose
            // own companyId was blank when the map was built.
            if (StringUtils.isNotBlank(factoryId)) {
                bizUnitDTO = factoryIdNameMap.get(companyId + "-" + factoryId);
            } else {
                bizUnitDTO = companyIdNameMap.get(companyId);
            }

            // Tasks whose ids are not found in the maps are left unchanged and not sent to the
            // update.
            if (null == bizUnitDTO) {
                continue;
            }

            if (StringUtils.isNotBlank(factoryId)) {
                taskRecord.setEocCode(companyId + "-" + factoryId);
                // For company C1 named A with site S2 named B, the code becomes "C1-S2" and the
                // name "A-B".
                taskRecord.setEocName(bizUnitDTO.getCompanyName() + "-" + bizUnitDTO.getName());
                // 2: 工厂
                taskRecord.setEocType(2);
            } else {
                taskRecord.setEocCode(companyId);
                taskRecord.setEocName(bizUnitDTO.getCompanyName());
                // 1: 公司
                taskRecord.setEocType(1);
            }

            toUpdateTaskList.add(taskRecord);
        }
        // Skips the database call when nothing in the batch resolved.
        if (CollectionUtils.isNotEmpty(toUpdateTaskList)) {
            taskMapper.batchUpdateEoc(toUpdateTaskList);
        }
    }
}
