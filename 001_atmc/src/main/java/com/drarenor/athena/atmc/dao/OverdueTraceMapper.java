/*
 * MyBatis-Plus mapper for overdue trace records that uses only the inherited BaseMapper CRUD.
 */
package com.drarenor.athena.atmc.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.atmc.domain.OverdueTrace;

import org.springframework.stereotype.Component;

@Component
public interface OverdueTraceMapper extends BaseMapper<OverdueTrace> {
}
