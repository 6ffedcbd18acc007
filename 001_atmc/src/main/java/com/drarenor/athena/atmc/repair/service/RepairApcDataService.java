/*
 * Declares the two notification operations the repair controller calls: one sends the whole list
 * at once, the other sends it in batches.
 */
package com.drarenor.athena.atmc.repair.service;

import com.drarenor.athena.atmc.http.restful.ptm.model.PtmWaitRepairDataDto;

import java.util.List;

public interface RepairApcDataService {

    /**
     * 通知abt，修复工作不合格的数据
     */
    void noticeRepairApcData(List<PtmWaitRepairDataDto> list);

    /**
     * 通知abt，修复工作不合格的数据（手动，分批）
     */
    void noticeRepairApcDataByHand(List<PtmWaitRepairDataDto> list);
}
