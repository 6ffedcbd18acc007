/*
 * MyBatis-Plus mapper over BPM activity work items that adds two repair-card queries, each taking
 * a request object whose properties the mapped statement reads directly.
 */
package com.drarenor.athena.atmc.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.atmc.common.domain.BpmActivityWorkitem;
import com.drarenor.athena.atmc.debug.repair.RepairBaInfoReq;
import com.drarenor.athena.atmc.debug.repair.RepairBkInfoDto;
import com.drarenor.athena.atmc.debug.repair.RepairCardDto;
import com.drarenor.athena.atmc.debug.repair.RepairCardInfo;

import java.util.List;

import org.springframework.stereotype.Component;

@Component
public interface BpmActWorkitemBusinessMapper extends BaseMapper<BpmActivityWorkitem> {

    List<RepairBkInfoDto> queryCardInfoWithActivityCode(RepairBaInfoReq repairBaInfoReq);

    /**
     * This is the second variant: it takes a RepairCardDto and returns RepairCardInfo rows instead
     * of RepairBkInfoDto.
     */
    List<RepairCardInfo> queryCardInfoWithActivityCodeNew(RepairCardDto repairBaInfoReq);
}
