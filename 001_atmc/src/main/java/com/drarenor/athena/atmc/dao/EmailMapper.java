/*
 * Mapper for email templates. The two template queries take the same tenant, offset, limit, name
 * and language arguments, have no @Param names and select separate template sets, and a further
 * query loads a single template by its email id.
 */
package com.drarenor.athena.atmc.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.atmc.domain.ActivityEmail;

import java.util.List;

import org.springframework.stereotype.Component;

@Component
public interface EmailMapper extends BaseMapper<ActivityEmail> {

    List<ActivityEmail> selectTemplates(String tenantId, Integer offset, Integer limit, String name, String langName);

    List<ActivityEmail> selectProjectTemplates(String tenantId, Integer offset, Integer limit, String name, String langName);

    ActivityEmail selectTemplateByEmailId(Long emailId);
}
