package com.drarenor.athena.atmc.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.atmc.domain.PtmBacklogRelationThirdParty;

import org.springframework.stereotype.Component;

/**
 * Mapper for table ptm_backlog_relation_third_party
 *
 *
 */
@Component
public interface PtmBacklogRelationThirdPartyMapper extends BaseMapper<PtmBacklogRelationThirdParty> {}
