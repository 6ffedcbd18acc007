/*
 * Edits backlog and project-card rows directly through MyBatis-Plus to reopen or force-close them
 * and to reassign a backlog. Every update passes a null entity with a LambdaUpdateWrapper, so only
 * the columns named in set() are written and only rows meeting the wrapper's conditions change.
 * Every method except update also filters by tenantId alongside the ids.
 */
package com.drarenor.athena.atmc.debug.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.core.toolkit.CollectionUtils;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.atmc.common.dao.ptm.PtmBacklogMapper;
import com.drarenor.athena.atmc.common.dao.ptm.PtmProjectCardMapper;
import com.drarenor.athena.atmc.common.domain.ptm.PtmBacklog;
import com.drarenor.athena.atmc.common.domain.ptm.PtmProjectCard;
import com.drarenor.athena.atmc.debug.repair.RepairBacklogReq;
import com.drarenor.athena.atmc.debug.repair.RepairProjectAndBacklogReq;

import java.time.LocalDateTime;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class RepairProjectAndBacklogService {

    private static final Logger log= LoggerFactory.getLogger(RepairProjectAndBacklogService.class);
    @Autowired
    private PtmProjectCardMapper ptmProjectCardMapper;
    @Autowired
    private PtmBacklogMapper ptmBacklogMapper;

    /**
     * Reopens the listed backlogs by setting closed to 0 and clearing closedTime, then calls
     * updateState for the project card. If the backlog ids, the tenant or the project card id is
     * missing, the method returns without writing anything.
     */
    public void repair(RepairProjectAndBacklogReq req) {
        log.info("repair:{}", JsonUtils.objectToString(req));
        if(CollectionUtils.isEmpty(req.getBacklogIds()) || StringUtils.isEmpty(req.getTenantId()) || null == req.getProjectCardId()){
            return;
        }
        LambdaUpdateWrapper<PtmBacklog> updateBaclogWrapper = Wrappers.lambdaUpdate();
        updateBaclogWrapper.in(PtmBacklog::getBacklogId,req.getBacklogIds())
                .eq(PtmBacklog::getTenantId,req.getTenantId())
                .set(PtmBacklog::getClosed, 0)
                .set(PtmBacklog::getClosedTime,null);
        ptmBacklogMapper.update(null,updateBaclogWrapper);
        //更新专案状态
        ptmProjectCardMapper.updateState(req.getProjectCardId(),req.getTenantId());
    }

    /**
     * Unlike repair and projectcardForceclose, this method checks no field up front. The backlog
     * is closed first; the project card is written only when projectCardId is present, and then
     * gets state 3 with new closed and modify times.
     */
    public void taskcardForceclose(RepairProjectAndBacklogReq req) {
        //1.强制结案待办
        LambdaUpdateWrapper<PtmBacklog> updateBaclogWrapper = Wrappers.lambdaUpdate();
        updateBaclogWrapper.eq(PtmBacklog::getBacklogId,req.getBackLogId())
                .eq(PtmBacklog::getTenantId,req.getTenantId())
                .set(PtmBacklog::getClosed, 1)
                .set(PtmBacklog::getClosedTime, LocalDateTime.now())
                .set(PtmBacklog::getModifyDate,LocalDateTime.now());
        ptmBacklogMapper.update(null,updateBaclogWrapper);
        if(null != req.getProjectCardId()){
            //更新专案状态
            LambdaUpdateWrapper<PtmProjectCard> updateProjectCardWrapper = Wrappers.lambdaUpdate();
            updateProjectCardWrapper.eq(PtmProjectCard::getId,req.getProjectCardId())
                    .eq(PtmProjectCard::getTenantId,req.getTenantId())
                    .set(PtmProjectCard::getState, 3)
                    .set(PtmProjectCard::getClosedTime,LocalDateTime.now())
                    .set(PtmProjectCard::getModifyDate,LocalDateTime.now());
            ptmProjectCardMapper.update(null,updateProjectCardWrapper);
        }

    }

    /**
     * Closes the project card before looking up its backlogs. The card therefore stays closed when
     * it has no backlogs and the method returns at the empty check.
     */
    public void projectcardForceclose(RepairProjectAndBacklogReq req) {
        //1.强制结专案
        if(req.getProjectCardId() == null || StringUtils.isEmpty(req.getTenantId())){
            return;
        }
        LambdaUpdateWrapper<PtmProjectCard> updateProjectCardWrapper = Wrappers.lambdaUpdate();
        updateProjectCardWrapper.eq(PtmProjectCard::getId,req.getProjectCardId())
                .eq(PtmProjectCard::getTenantId,req.getTenantId())
                .set(PtmProjectCard::getState, 3)
                .set(PtmProjectCard::getClosedTime,LocalDateTime.now())
                .set(PtmProjectCard::getModifyDate,LocalDateTime.now());
        ptmProjectCardMapper.update(null,updateProjectCardWrapper);
        //2.强制结案待办
        LambdaQueryWrapper<PtmBacklog> baclogWrapper = Wrappers.lambdaQuery();
        // Backlogs are found by projectCardId within the tenant. Only their backlogId values are
        // kept, to drive a single IN update.
        baclogWrapper.eq(PtmBacklog::getProjectCardId,req.getProjectCardId()).eq(PtmBacklog::getTenantId,req.getTenantId());
        List<PtmBacklog> ptmBacklogs = ptmBacklogMapper.selectList(baclogWrapper);
        if(CollectionUtils.isEmpty(ptmBacklogs)){
            return;
        }
        List<Long> ptmBacklogIds = ptmBacklogs.stream().map(PtmBacklog::getBacklogId).collect(Collectors.toList());
        LambdaUpdateWrapper<PtmBacklog> updateBaclogWrapper = Wrappers.lambdaUpdate();
        // The tenant condition is repeated here, so the update is bounded by the same tenant as
        // the select.
        updateBaclogWrapper.in(PtmBacklog::getBacklogId,ptmBacklogIds)
                .eq(PtmBacklog::getTenantId,req.getTenantId())
                .set(PtmBacklog::getClosed, 1)
                .set(PtmBacklog::getClosedTime, LocalDateTime.now())
                .set(PtmBacklog::getModifyDate,LocalDateTime.now());
        ptmBacklogMapper.update(null,updateBaclogWrapper);
    }


    /**
     * Matches on backlogId alone, with no tenant condition. All three fields are written as given,
     * so a null in the request stores null in that column, the same way repair clears closedTime.
     */
    public void update(RepairBacklogReq req) {
        LambdaUpdateWrapper<PtmBacklog> updateBaclogWrapper = Wrappers.lambdaUpdate();
        updateBaclogWrapper.eq(PtmBacklog::getBacklogId,req.getBacklogId())
                .set(PtmBacklog::getTargetTenantId,req.getTargetTenantId())
                .set(PtmBacklog::getPerformerId,req.getPerformerId())
                .set(PtmBacklog::getPerformerName,req.getPerformerName());
        ptmBacklogMapper.update(null,updateBaclogWrapper);
    }
}
