package com.drarenor.athena.atmc.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.atmc.domain.bi.BiQueryConditionDO;

import org.springframework.stereotype.Component;

/**
 * BI查询条件Mapper
 *
 */
@Component
public interface BiQueryConditionMapper extends BaseMapper<BiQueryConditionDO> {
}
