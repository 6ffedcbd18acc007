/*
 * Contract for keeping a report's query conditions in a short-lived cache under a generated key,
 * then reading them back or removing them by that key.
 */
package com.drarenor.athena.atmc.report.service;

import com.drarenor.athena.atmc.report.entity.CacheResponseDTO;
import com.drarenor.athena.atmc.report.entity.ConditionCacheDataDTO;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public interface ReportConditionCacheService {

    /**
     * 缓存查询条件数据
     */
    CacheResponseDTO cacheConditionData(HttpServletRequest request, Map submitData);

    /**
     * 获取缓存的查询条件数据
     */
    ConditionCacheDataDTO getCachedConditionData(String shorterAddress);

    /**
     * 清理缓存的查询条件数据
     */
    Boolean clearCachedConditionData(String shorterAddress);

}
