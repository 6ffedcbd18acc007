package com.drarenor.athena.atmc.dao;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.athena.atmc.dao.ptm.PtmBacklogBusinessMapper;
import com.drarenor.athena.atmc.debug.repair.RepairBaInfoReq;
import com.drarenor.athena.atmc.debug.repair.RepairBkInfoDto;
import com.drarenor.athena.atmc.debug.repair.RepairCardDto;
import com.drarenor.athena.atmc.debug.repair.RepairCardInfo;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** BpmActWorkitemBusinessMapper and PtmBacklogBusinessMapper: the open cards of an activity code. */
class RepairMapperTest extends MapperTestBase {

    @Autowired
    private BpmActWorkitemBusinessMapper bpmActWorkitemBusinessMapper;

    @Autowired
    private PtmBacklogBusinessMapper ptmBacklogBusinessMapper;

    private RepairCardDto cards(String code, String from, String to) {
        RepairCardDto dto = new RepairCardDto();
        dto.setActivityCode(code);
        dto.setTenantId(tenant);
        dto.setTimeStart(from);
        dto.setTimeEnd(to);
        return dto;
    }

    @Test
    void flowEngineCardsOfTheCode() {
        Flow f = flow();
        RepairBaInfoReq req = new RepairBaInfoReq();
        req.setActivityCode("A1");
        req.setTenantId(tenant);
        List<RepairBkInfoDto> found = bpmActWorkitemBusinessMapper.queryCardInfoWithActivityCode(req);
        assertThat(found).extracting(RepairBkInfoDto::getCardId).containsExactly(f.workitemId);
        List<RepairCardInfo> inRange = bpmActWorkitemBusinessMapper.queryCardInfoWithActivityCodeNew(cards("A1", "2024-01-01", "2024-01-31"));
        assertThat(inRange.get(0).getBpmData()).isEqualTo("{\"k\":1}");
        assertThat(bpmActWorkitemBusinessMapper.queryCardInfoWithActivityCodeNew(cards("A1", "2024-02-01", null))).isEmpty();
    }

    @Test
    void taskEngineCardsOfTheCode() {
        long backlogId = id();
        insert("ptm_backlog", "backlog_id", backlogId, "tenant_id", tenant, "task_def_code", "T1", "work_item_id", 7L, "create_time", "2024-01-05");
        insert("ptm_backlog", "backlog_id", id(), "tenant_id", tenant, "task_def_code", "T1", "closed", 1);
        RepairBaInfoReq req = new RepairBaInfoReq();
        req.setActivityCode("T1");
        req.setTenantId(tenant);
        assertThat(ptmBacklogBusinessMapper.queryRepairBacklogInfo(req)).extracting(RepairBkInfoDto::getBacklogId).containsExactly(backlogId);
        assertThat(ptmBacklogBusinessMapper.queryRepairBacklogInfoNew(cards("T1", "2024-01-01", "2024-01-31")))
                .extracting(RepairCardInfo::getCardId).containsExactly(7L);
    }
}
