/*
 * MyBatis-Plus mapper for reassign trace records, with no methods beyond the inherited BaseMapper
 * CRUD.
 */
package com.drarenor.athena.atmc.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.atmc.http.restful.ptm.model.ReassignTrace;

import org.springframework.stereotype.Component;

@Component
public interface ReassignTraceMapper extends BaseMapper<ReassignTrace> {
}
