/*
 * Stores, deletes and looks up assist records for a TM activity through the MyBatis-Plus mapper,
 * using the TM activity id, tenant id, assist id and BPM activity oid. The single insert copies
 * the DTO as it is, while the batch insert assigns its own snowflake ids and create/modify
 * timestamps. The exact-match check counts rows on all four keys. The proxy check reads every
 * assist row of an activity instance and compares their assist ids with the proxy users that the
 * task query service returns for a given user id.
 */
package com.drarenor.athena.atmc.auxiliary.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.SnowflakeIdWorker;
import com.drarenor.athena.atmc.auxiliary.model.AuxiliaryAssistDto;
import com.drarenor.athena.atmc.auxiliary.service.AuxiliaryAssistService;
import com.drarenor.athena.atmc.dao.AuxiliaryAssistMapper;
import com.drarenor.athena.atmc.domain.AuxiliaryAssistData;
import com.drarenor.athena.atmc.task.service.TaskQueryService;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AuxiliaryAssistServiceImpl implements AuxiliaryAssistService {
    @Autowired
    private AuxiliaryAssistMapper assistMapper;
    @Autowired
    private TaskQueryService taskQueryService;

    @Override
    public int addAssist(AuxiliaryAssistDto auxiliaryAssistDto) {
        AuxiliaryAssistData operator = new AuxiliaryAssistData();
        BeanUtils.copyProperties(auxiliaryAssistDto,operator);
        return  assistMapper.insert(operator);
    }

    @Override
    public int batchAddAssist(List<AuxiliaryAssistDto> auxiliaryAssistDtoList) {
        List<AuxiliaryAssistData> dataList = new ArrayList<>();
        auxiliaryAssistDtoList.forEach(x -> {
            AuxiliaryAssistData operator = new AuxiliaryAssistData();
            BeanUtils.copyProperties(x,operator);
            // A fresh snowflake id replaces any id the DTO carried, so resubmitting the same DTOs
            // inserts new rows rather than clashing.
            operator.setId(SnowflakeIdWorker.getInstance().newId());
            operator.setCreateDate(LocalDateTime.now());
            operator.setModifyDate(LocalDateTime.now());
            dataList.add(operator);
        });
        return  assistMapper.batchInsert(dataList);
    }

    @Override
    public int deleteByActivityId(String activityId, String assistId,String tenantId) {
        QueryWrapper<AuxiliaryAssistData> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("tm_activity_id",activityId);
        queryWrapper.eq("tenant_id",tenantId);
        // With a null or empty assistId the assist filter is dropped, so every assist row of that
        // activity in that tenant is deleted.
        if(!StringUtils.isEmpty(assistId)){
            queryWrapper.eq("assist_id",assistId);
        }
        return assistMapper.delete(queryWrapper);
    }

    @Override
    public boolean checkAssis(String tmActivityId, String assistId, String tenantId,String bpmActivityOid) {
        QueryWrapper<AuxiliaryAssistData> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("tm_activity_id", tmActivityId);
        queryWrapper.eq("assist_id", assistId);
        queryWrapper.eq("tenant_id", tenantId);
        queryWrapper.eq("bpm_activity_oid",bpmActivityOid);
        int result = assistMapper.selectCount(queryWrapper);
        // True when at least one row matches all four columns; a null argument still becomes an
        // equality condition.
        return result > 0 ? true : false;
    }

    @Override
    public boolean checkAssistProxy(String tmActivityId, String assistId, String bpmActivityOid, AuthoredUser user) {
        boolean result = false;
        // There is no assist id filter here, and the tenant comes from the calling user, so every
        // assist row of this activity instance is fetched.
        QueryWrapper queryWrapper = new QueryWrapper();
        queryWrapper.eq("tm_activity_id",tmActivityId);
        queryWrapper.eq("tenant_id",user.getTenantId());
        queryWrapper.eq("bpm_activity_oid",bpmActivityOid);
        List<AuxiliaryAssistData> assistDataList = assistMapper.selectList(queryWrapper);
        if(CollectionUtils.isEmpty(assistDataList)){
            return false;
        }
        // The lookup runs as a user whose id is the assistId but which carries the caller's token,
        // so it returns the proxy users tied to that assist id.
        AuthoredUser authoredUser = new AuthoredUser();
        authoredUser.setUserId(assistId);
        authoredUser.setToken(user.getToken());
        List<String> proxyList = taskQueryService.getPorxyUser(authoredUser);
        if(CollectionUtils.isEmpty(proxyList)){
            return false;
        }
        // Stops at the first stored assist id found in the proxy list; for example, stored ids A
        // and B with proxy list [C, B] give true.
        for(AuxiliaryAssistData assistData:assistDataList){
            if(proxyList.contains(assistData.getAssistId())){
                result = true;
                break;
            }
        }
        return result;
    }
}
