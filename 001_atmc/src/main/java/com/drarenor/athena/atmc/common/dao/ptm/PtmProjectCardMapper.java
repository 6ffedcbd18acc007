package com.drarenor.athena.atmc.common.dao.ptm;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.atmc.common.domain.ptm.PtmProjectCard;
import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface PtmProjectCardMapper extends BaseMapper<PtmProjectCard> {

    /**
     * Deletes the tenant's project cards with these codes and their backlogs.
     */
    void clearPtmProjectBacklogCompletely(@Param("tenantId") String tenantId, @Param("projectCodeList") List<String> projectCodeList);

    void markProjectExpired(@Param("tenantId") String tenantId, @Param("projectCodeList") List<String> projectCodeList);

    void markProjectNoExpired(@Param("tenantId") String tenantId, @Param("projectCodeList") List<String> projectCodeList);

    /**
     * Sets the card's state from its backlogs: completed (3) when none is open, else in progress (1).
     */
    void updateState(@Param("id") Long id, @Param("tenantId") String tenantId);

    void updateSubmitId(@Param("id") Long id);
}
