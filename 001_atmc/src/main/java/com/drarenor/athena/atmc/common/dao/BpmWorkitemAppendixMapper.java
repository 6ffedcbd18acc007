/*
 * Gives bpm_workitem_appendix rows the generic MyBatis-Plus CRUD and declares no statements of its
 * own.
 */
package com.drarenor.athena.atmc.common.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.atmc.common.domain.BpmWorkitemAppendix;

public interface BpmWorkitemAppendixMapper extends BaseMapper<BpmWorkitemAppendix> {
}
