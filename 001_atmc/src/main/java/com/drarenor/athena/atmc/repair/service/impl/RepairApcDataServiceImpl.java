/*
 * Turns a list of repair records into NoticeAbtRepairDto requests for
 * AbtService.noticeRepairApcData and tags each with a type. The automatic path sends one request
 * with type "1". The by-hand path splits the list and sends one type "2" request per batch.
 */
package com.drarenor.athena.atmc.repair.service.impl;

import com.drarenor.athena.atmc.http.restful.abt.AbtService;
import com.drarenor.athena.atmc.http.restful.abt.model.NoticeAbtRepairDto;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmWaitRepairDataDto;
import com.drarenor.athena.atmc.repair.service.RepairApcDataService;
import com.google.common.collect.Lists;

import java.util.List;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Slf4j
@Service
public class RepairApcDataServiceImpl implements RepairApcDataService {

    /**
     * Batch size for the by-hand path: 120 records give three requests of 50, 50 and 20.
     */
    private final Integer LIST_SIZE = 50;

    @Autowired
    private AbtService abtService;

    /**
     * 通知abt，修复工作不合格的数据
     */
    @Override
    public void noticeRepairApcData(List<PtmWaitRepairDataDto> list){
        // Null or empty input sends no request at all.
        if(!CollectionUtils.isEmpty(list)){
            NoticeAbtRepairDto req = new NoticeAbtRepairDto();
            req.setType("1");
            req.setList(list);
            abtService.noticeRepairApcData(req);
        }
    }

    /**
     * 通知abt，修复工作不合格的数据，按LIST_SIZE分批发送
     */
    @Override
    public void noticeRepairApcDataByHand(List<PtmWaitRepairDataDto> list){
        if(!CollectionUtils.isEmpty(list)){
            // Guava's partition yields consecutive sublists over the original list, each of
            // LIST_SIZE except possibly the last, and they are sent one after another. An
            // exception from one send stops the later batches.
            List<List<PtmWaitRepairDataDto>> partition = Lists.partition(list, LIST_SIZE);
            for(List<PtmWaitRepairDataDto> repairDataDtos : partition){
                NoticeAbtRepairDto req = new NoticeAbtRepairDto();
                req.setType("2");
                req.setList(repairDataDtos);
                abtService.noticeRepairApcData(req);
            }
        }
    }
}
