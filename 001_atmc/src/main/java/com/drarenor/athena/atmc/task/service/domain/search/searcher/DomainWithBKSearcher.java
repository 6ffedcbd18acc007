/*
 * Shared base for searchers that locate domain objects by business key; it fixes the search type
 * to withBK and leaves domainType and searchDomain to subclasses. The list overload maps request
 * fields onto business-key names and then delegates to the map overload. The map overload queries
 * the business-key service and turns the returned cardId values into Long ids.
 */
package com.drarenor.athena.atmc.task.service.domain.search.searcher;

import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.atmc.common.bk.service.BkTaskActivityService;
import com.drarenor.athena.atmc.task.model.domain.search.DomainSearchTypeEnum;
import com.google.common.collect.Lists;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * @Description domain基于业务主键搜索方式查询公共抽象类
 */
@Slf4j
public abstract class DomainWithBKSearcher implements DomainSearcher {

    @Autowired
    private BkTaskActivityService bkTaskActivityService;

    @Override
    public String domainSearchType() {
        return DomainSearchTypeEnum.withBK.name();
    }

    /**
     * 基于业务主键搜索为主的domain构建方式
     */
    protected List<Long> searchDomainIdWithBK(String tenantId, String type
            , List<DomainSearchBkFieldMapping> bkFields
            , Map<String, Object> data) {
        // With no mappings or no data there is nothing to match on, so an empty list is returned
        // without querying.
        if (CollectionUtils.isEmpty(bkFields) || MapUtils.isEmpty(data)) {
            return Lists.newArrayList();
        }
        //构造bkMap
        LinkedHashMap<String, Object> bkMap = new LinkedHashMap<>();
        for (DomainSearchBkFieldMapping bkField : bkFields) {
            // Insertion order follows bkFields, and a field missing from data still enters the map
            // with a null value. Example: mapping orderNo to order_no with data {orderNo: A1}
            // gives {order_no: A1}.
            bkMap.put(bkField.getBkFieldName(), data.get(bkField.getFieldName()));
        }
        return searchDomainIdWithBK(tenantId, type
                , bkMap);
    }

    /**
     * 基于业务主键搜索为主的domain构建方式
     */
    protected List<Long> searchDomainIdWithBK(String tenantId, String type
            , LinkedHashMap<String, Object> bkMap) {
        if (MapUtils.isEmpty(bkMap)) {
            return Lists.newArrayList();
        }
        //查询bkList
        List<Map> bkList = Lists.newArrayList(bkMap);
        //模糊查询业务主键对应taskId
        List<Map> resultList = bkTaskActivityService.selectTaskIdByBusinessKeyFuzzyV2(tenantId, type, bkList);
        // The whole key map is sent as the single entry of bkList, and both the query and its raw
        // result are logged before processing.
        log.info("domainSearch-withBK: tenantId={}, type={}, bkList={}, result={}", tenantId, type, bkList, JsonUtils.objectToString(resultList));
        //结果处理
        if (CollectionUtils.isNotEmpty(resultList)) {
            // Rows without a cardId are dropped and the rest are parsed through toString, so a row
            // with cardId 123 yields 123L; a non-numeric value makes Long.parseLong throw
            // NumberFormatException.
            return resultList.stream().map(result -> result.get("cardId")).filter(Objects::nonNull).map(cardIdObj -> Long.parseLong(cardIdObj.toString())).collect(Collectors.toList());
        }
        //默认返回空
        return Lists.newArrayList();
    }
}
