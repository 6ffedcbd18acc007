/*
 * Plain MyBatis mapper, not a BaseMapper, for deleting task and activity data by tenant or by
 * project codes.
 */
package com.drarenor.athena.atmc.dao.clearData;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Component;

@Component
public interface ClearSystemDataMapper {
    void clearActivityData(String tenantId);

    void clearTaskData(String tenantId);

    void clearTaskAndActivityByTenantId(String tenantId);

    void clearTaskAndActivityByProjectCode(@Param("tenantId") String tenantId,@Param("projectCodeList") List<String> projectCodeList);
    void clearTaskAndActivityByProjectCodeWorkItemMessage(@Param("cardIdList") List<Long> cardIdList);

    /**
     * Pages card ids by offset: limitStart 0 with pageSize 500 covers the first 500. The
     * List<Long> result has the type of the cardIdList argument above.
     */
    List<Long> selectCardIdsToDelete(@Param("tenantId") String tenantId,@Param("projectCodeList") List<String> projectCodeList,@Param("limitStart") Integer limitStart,@Param("pageSize") Integer pageSize);

}
