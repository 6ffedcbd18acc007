/*
 * Maps PtmBacklog for BaseMapper CRUD and adds two repair queries whose rows come back as repair
 * DTOs rather than PtmBacklog entities.
 */
package com.drarenor.athena.atmc.dao.ptm;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.atmc.common.domain.ptm.PtmBacklog;
import com.drarenor.athena.atmc.debug.repair.RepairBaInfoReq;
import com.drarenor.athena.atmc.debug.repair.RepairBkInfoDto;
import com.drarenor.athena.atmc.debug.repair.RepairCardDto;
import com.drarenor.athena.atmc.debug.repair.RepairCardInfo;

import java.util.List;

import org.springframework.stereotype.Component;

@Component
public interface PtmBacklogBusinessMapper extends BaseMapper<PtmBacklog> {

	List<RepairBkInfoDto> queryRepairBacklogInfo(RepairBaInfoReq repairBaInfoReq);
	/**
	 * Works like queryRepairBacklogInfo, but takes a RepairCardDto and maps each row to
	 * RepairCardInfo.
	 */
	List<RepairCardInfo> queryRepairBacklogInfoNew(RepairCardDto cardDto);
}
