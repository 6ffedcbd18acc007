/*
 * MyBatis-Plus mapper for operator trace records that uses only the inherited BaseMapper CRUD.
 */
package com.drarenor.athena.atmc.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.atmc.domain.OperatorTrace;

import org.springframework.stereotype.Component;

@Component
public interface OperatorTraceMapper extends BaseMapper<OperatorTrace> {
}
