/*
 * Receives lists of repair records over two POST endpoints, logs each payload and passes it
 * unchanged to RepairApcDataService. /apc/data takes the single-request path and /apc/dataByHand
 * takes the batched path. Both return the wrapper's OK response once the service call returns
 * without throwing.
 */
package com.drarenor.athena.atmc.repair;

import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmWaitRepairDataDto;
import com.drarenor.athena.atmc.repair.service.RepairApcDataService;

import java.util.List;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Slf4j
@RestController
@RequestMapping({"/api/atmc/v1/repair"})
public class RepairApcDataController {

    @Autowired
    private RepairApcDataService repairApcDataService;

    /**
     * 修复APC数据
     */
    @PostMapping({"/apc/data"})
    public ResponseEntity<?> noticeRepairApcData(@RequestBody List<PtmWaitRepairDataDto> list) {
        log.info("修复APC数据接口入参：{}", list);
        // The whole list goes to the service. For an empty list the service sends nothing, yet the
        // caller still gets OK.
        repairApcDataService.noticeRepairApcData(list);
        return ResponseEntityWrapper.wrapperOk();
    }

    /**
     * 手动修复APC数据
     */
    @PostMapping({"/apc/dataByHand"})
    public ResponseEntity<?> noticeRepairApcDataByHand(@RequestBody List<PtmWaitRepairDataDto> list) {
        log.info("手动修复APC数据接口入参：{}", list);
        // Takes the same input shape as above, but the service splits it into batches of 50 before
        // sending.
        repairApcDataService.noticeRepairApcDataByHand(list);
        return ResponseEntityWrapper.wrapperOk();
    }
}
