/*
 * Keeps one trace row per tenant and operator. add upserts the caller's latest operation, and get
 * turns that row into an OperatorGetDTO. Both find the row with the same tenant_id and operator_id
 * filter taken from the AuthoredUser.
 */
package com.drarenor.athena.atmc.operator.service;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.SnowflakeIdWorker;
import com.drarenor.athena.atmc.dao.OperatorTraceMapper;
import com.drarenor.athena.atmc.domain.OperatorTrace;
import com.drarenor.athena.atmc.operator.model.OperatorGetDTO;
import com.drarenor.athena.atmc.operator.model.OperatorRequestDTO;

import java.time.LocalDateTime;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class OperatorHandleService {
    @Autowired
    private OperatorTraceMapper operatorTraceMapper;

    public void add(OperatorRequestDTO data, AuthoredUser user) {
        QueryWrapper<OperatorTrace> queryWrapper = new QueryWrapper<>();
        // The row is keyed by tenant plus user id, so the same user id under another tenant gets
        // its own trace.
        queryWrapper.eq("tenant_id", user.getTenantId())
                .eq("operator_id", user.getUserId());
        OperatorTrace trace = operatorTraceMapper.selectOne(queryWrapper);
        if (trace != null) {
            UpdateWrapper<OperatorTrace> updateWrapper = new UpdateWrapper<>();
            updateWrapper.eq("id", trace.getId())
                    .set("operation", data.getOperation())
                    .set("modify_date", LocalDateTime.now());
            // The entity argument is null because the id filter and every changed column are
            // carried by the update wrapper. Only operation and modify_date are overwritten; the
            // stored operator name keeps its first value.
            operatorTraceMapper.update(null, updateWrapper);
        } else {
            // First operation for this tenant and user: a new Snowflake id is generated, and the
            // user's name is stored with the operation.
            trace = OperatorTrace.builder()
                    .id(SnowflakeIdWorker.getInstance().newId())
                    .tenantId(user.getTenantId())
                    .operatorId(user.getUserId())
                    .operatorName(user.getUserName())
                    .operation(data.getOperation())
                    .build();
            operatorTraceMapper.insert(trace);
        }
    }

    public OperatorGetDTO get(AuthoredUser user) {
        QueryWrapper<OperatorTrace> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("tenant_id", user.getTenantId())
                .eq("operator_id", user.getUserId());
        OperatorTrace trace = operatorTraceMapper.selectOne(queryWrapper);
        if (trace != null) {
            OperatorGetDTO dto = OperatorGetDTO.builder()
                    .operation(trace.getOperation())
                    .lastOperatorTime(trace.getModifyDate())
                    .build();
            return dto;
        }
        return null;
    }
}
