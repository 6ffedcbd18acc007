package com.drarenor.athena.atmc.common.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.atmc.common.domain.BpmProcess;

/**
 * The flow engine's process table (bpm_process), read by AnalysisEngineTypeUtils.
 */
public interface BpmProcessMapper extends BaseMapper<BpmProcess> {
}
