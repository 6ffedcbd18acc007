/*
 * MyBatis-Plus mapper for BkTaskActivity rows that uses only the inherited BaseMapper CRUD.
 */
package com.drarenor.athena.atmc.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.atmc.domain.BkTaskActivity;

import org.springframework.stereotype.Component;

@Component
public interface BkTaskActivityMapper extends BaseMapper<BkTaskActivity> {
}
