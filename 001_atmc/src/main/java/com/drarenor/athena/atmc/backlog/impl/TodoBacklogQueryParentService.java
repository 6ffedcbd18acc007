/*
 * Resolves backlog records by asking the PTM service first and falling back to the local PTM
 * backlog table for ids the service did not return. getTaskDefCodeById adds a final fallback to
 * the atmc backlog table. handleAgentInfo enriches backlog DTOs in place with each owner's proxy
 * user id and name, using one proxy lookup per distinct owner and one tenant-wide user list.
 * checkIsCrossTenantId rejects data whose tenant differs from the caller's. The class holds only
 * its injected mappers and services and keeps no state between calls.
 */
package com.drarenor.athena.atmc.backlog.impl;

import cn.hutool.core.collection.CollectionUtil;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.dao.BacklogMapper;
import com.drarenor.athena.atmc.common.dao.ptm.PtmBacklogMapper;
import com.drarenor.athena.atmc.common.domain.ptm.PtmBacklog;
import com.drarenor.athena.atmc.common.domain.task.BacklogDTO;
import com.drarenor.athena.atmc.http.constant.ErrorCodeEnum;
import com.drarenor.athena.atmc.http.restful.eoc.EocService;
import com.drarenor.athena.atmc.http.restful.eoc.model.EocTenantAllUserDTO;
import com.drarenor.athena.atmc.http.restful.iam.model.ProxyUserDTO;
import com.drarenor.athena.atmc.http.restful.ptm.PtmService;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmBacklogRecordDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

/**
 * 待办列表查询基类
 */
@Service
public class TodoBacklogQueryParentService {

    private static final Logger log = LoggerFactory.getLogger(TodoBacklogQueryParentService.class);

    @Autowired
    private BacklogMapper backlogMapper;

    @Autowired
    private PtmService ptmService;

    @Autowired
    private PtmBacklogMapper ptmBacklogMapper;

    @Autowired
    private EocService eocService;

    /**
     * selectPtmBacklogById already covers both the PTM service and the local PTM table. The atmc
     * backlog query therefore runs only when neither source knows the id.
     */
    public String getTaskDefCodeById(Long id) {
        //1.先查选ptmBacklog表，有数据→2，无数据→3
        PtmBacklog ptmBacklog = this.selectPtmBacklogById(id);
        //2.取taskDefCode返回
        if (null != ptmBacklog) {
            return ptmBacklog.getTaskDefCode();
        }
        //3.再查atmc的backlog表取tmActivityId返回
        BacklogDTO backlogDTO = backlogMapper.selectBacklogForCard(id);
        if (null != backlogDTO) {
            return backlogDTO.getTmActivityId();
        }
        //4.都查不到，返回空
        return null;
    }

    public PtmBacklog selectPtmBacklogById(Long id) {
        PtmBacklogRecordDTO backlogRecord = ptmService.getBacklogRecord(id);
        if (null != backlogRecord) {
            // Only five fields are copied from the service record: backlogId, taskDefCode,
            // projectCardId, type and tenantId. Other PtmBacklog fields stay unset, unlike rows
            // read by the mapper below.
            PtmBacklog ptmBacklog = new PtmBacklog();
            ptmBacklog.setBacklogId(backlogRecord.getId());
            ptmBacklog.setTaskDefCode(backlogRecord.getTaskDefCode());
            ptmBacklog.setProjectCardId(backlogRecord.getProjectCardId());
            ptmBacklog.setType(backlogRecord.getType());
            ptmBacklog.setTenantId(backlogRecord.getTenantId());
            return ptmBacklog;
        }
        return ptmBacklogMapper.selectById(id);
    }

    /**
     * The result lists PTM service records first, in the order the service returned them, followed
     * by mapper rows for the remaining ids.
     */
    public List<PtmBacklog> selectPtmBacklogByIds(List<Long> backlogIds) {
        List<PtmBacklog> backlogList = new ArrayList<>();
        List<PtmBacklogRecordDTO> backlogRecordList = ptmService.getBacklogRecordByBacklogIds(backlogIds);

        List<Long> atmcBacklogIds = new ArrayList<>();
        if (CollectionUtil.isNotEmpty(backlogRecordList)) {
            List<Long> ptmBacklogIdList = backlogRecordList.stream()
                    .map(PtmBacklogRecordDTO::getId)
                    .distinct().collect(Collectors.toList());
            // The subtraction keeps the requested ids that the service did not return. For
            // example, a request for [1,2,3] where the service returns records 1 and 3 yields [2]
            // for the local lookup.
            atmcBacklogIds = new ArrayList<>(CollectionUtil.subtract(backlogIds, ptmBacklogIdList));

            backlogRecordList.forEach(ptmBacklogRecordDTO -> {
                PtmBacklog ptmBacklog = new PtmBacklog();
                ptmBacklog.setBacklogId(ptmBacklogRecordDTO.getId());
                ptmBacklog.setTaskDefCode(ptmBacklogRecordDTO.getTaskDefCode());
                ptmBacklog.setProjectCardId(ptmBacklogRecordDTO.getProjectCardId());
                ptmBacklog.setType(ptmBacklogRecordDTO.getType());
                ptmBacklog.setTenantId(ptmBacklogRecordDTO.getTenantId());
                backlogList.add(ptmBacklog);
            });
        }

        if (CollectionUtil.isNotEmpty(atmcBacklogIds)) {
            List<PtmBacklog> atmcBacklogList = ptmBacklogMapper.selectBatchIds(atmcBacklogIds);
            backlogList.addAll(atmcBacklogList);
        }
        return backlogList;
    }

    /**
     * 补充agent代办人容错
     */
    public void handleAgentInfo(AuthoredUser user, List<BacklogDTO> backlogList) {
        if (CollectionUtil.isEmpty(backlogList)) {
            return;
        }
        // The tenant's full user list is fetched once and then searched per backlog, rather than
        // making a remote call for each name.
        List<EocTenantAllUserDTO.EocUserDTO> allUser = eocService.getAllUserByTenant();
        // Owner ids are de-duplicated so that getProxyUser makes one remote call per owner, not
        // one per backlog.
        List<String> ownerUserIds = backlogList.stream().map(BacklogDTO::getOwnerUserId)
                .distinct().collect(Collectors.toList());
        Map<String, ProxyUserDTO> proxyUserRel = this.getProxyUser(user, ownerUserIds);
        backlogList.forEach(backlogDTO -> {
            ProxyUserDTO proxyUserDTO = proxyUserRel.get(backlogDTO.getOwnerUserId());
            // Owners without a proxy user leave their backlog's agent fields unchanged.
            if (null != proxyUserDTO) {
                backlogDTO.setOwnerAgentUserId(proxyUserDTO.getUserId());
                backlogDTO.setOwnerAgentUserName(this.getUserNameById(proxyUserDTO.getUserId(), allUser));
            }
        });
    }

    /**
     * Scans the tenant user list for the first matching id. It returns null for an empty id or
     * when no user matches.
     */
    private String getUserNameById(String userId, List<EocTenantAllUserDTO.EocUserDTO> allUser) {
        if (StringUtils.isEmpty(userId)) {
            return null;
        }
        Optional<EocTenantAllUserDTO.EocUserDTO> optional = allUser.stream().filter(
                eocUserDTO -> userId.equals(eocUserDTO.getUserId())).findFirst();
        return optional.map(EocTenantAllUserDTO.EocUserDTO::getUserName).orElse(null);
    }

    private Map<String, ProxyUserDTO> getProxyUser(AuthoredUser user, List<String> ownerUserIds) {
        Map<String, ProxyUserDTO> proxyUserRel = new HashMap<>();
        ownerUserIds.forEach(userId -> {
            ProxyUserDTO proxyUser = eocService.getProxyUser(userId, user.getToken());
            // The map may hold null for owners who have no proxy; handleAgentInfo treats that as
            // no agent.
            proxyUserRel.put(userId, proxyUser);
        });
        return proxyUserRel;
    }


    /**
     * 判断跨租户数据工具
     *
     */
    public void checkIsCrossTenantId(String tenantId, String targetTenantId) {
        // The literal string "null" counts as a missing tenant as well. Otherwise the ids must be
        // equal: tenant "A" with target "B" throws, while "A" with "A" passes.
        if (StringUtils.isEmpty(targetTenantId) || StringUtils.isEmpty(tenantId) || "null".equals(targetTenantId)) {//返回代办中没有租户ID，不报错，有的话进行比较
            return;
        }
        if (!targetTenantId.equals(tenantId)) {
            throw ErrorCodeEnum.ATMC_CROSS_TENANT_ERROR_MSG.getBusinessException();
        }
    }
}
