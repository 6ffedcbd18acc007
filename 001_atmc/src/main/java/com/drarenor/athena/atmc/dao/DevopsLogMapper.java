/*
 * MyBatis-Plus mapper for devops logs with a batch insert, a per-tenant summary, an application
 * list and the error state of each application.
 */
package com.drarenor.athena.atmc.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.atmc.devops.model.DevopsAppItemResponseDTO;
import com.drarenor.athena.atmc.devops.model.DevopsExtendDTO;
import com.drarenor.athena.atmc.devops.model.DevopsSummaryResponseDTO;
import com.drarenor.athena.atmc.domain.DevopsLog;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Component;

@Component
public interface DevopsLogMapper extends BaseMapper<DevopsLog> {
    Integer insertBatchSomeColumn(Collection<DevopsLog> entities);

    List<DevopsSummaryResponseDTO.DevopsSummaryItem> querySummary(@Param("tenantId") String tenantId);

    /**
     * Filter values are passed in one map under the name cm, so the mapped statement reads its
     * keys as cm.key. The same map shape feeds queryIsErrorForAppList.
     */
    List<DevopsAppItemResponseDTO> queryAppList(@Param("cm")Map<String,Object> cm);

    List<DevopsExtendDTO> queryIsErrorForAppList(@Param("cm")Map<String,Object> cm);
}
