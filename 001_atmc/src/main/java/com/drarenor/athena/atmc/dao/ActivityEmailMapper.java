/*
 * MyBatis-Plus mapper for activity-to-email relation rows, adding a batch insert that writes a
 * whole list in one call.
 */
package com.drarenor.athena.atmc.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.atmc.domain.ActivityEmailRelation;

import java.util.List;

import org.springframework.stereotype.Component;

@Component
public interface ActivityEmailMapper extends BaseMapper<ActivityEmailRelation> {

    void insertBatch(List<ActivityEmailRelation> emailRelationList);
}
