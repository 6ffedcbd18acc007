package com.drarenor.athena.atmc.dao;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.athena.atmc.common.dao.ptm.PtmBacklogMapper;
import com.drarenor.athena.atmc.common.dao.ptm.PtmProjectCardMapper;
import com.drarenor.athena.atmc.common.domain.ptm.PtmBacklog;
import com.drarenor.athena.atmc.common.domain.ptm.PtmProjectCard;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** PtmBacklogMapper and PtmProjectCardMapper. */
class PtmMapperTest extends MapperTestBase {

    @Autowired
    private PtmBacklogMapper ptmBacklogMapper;

    @Autowired
    private PtmProjectCardMapper ptmProjectCardMapper;

    private long card(String code) {
        return row("ptm_project_card", "project_def_code", code, "project_name", "Card");
    }

    private long backlog(long cardId, Object... more) {
        long backlogId = id();
        Object[] columns = {"backlog_id", backlogId, "tenant_id", tenant, "project_card_id", cardId, "performer_id", "u1"};
        Object[] all = Arrays.copyOf(columns, columns.length + more.length);
        System.arraycopy(more, 0, all, columns.length, more.length);
        insert("ptm_backlog", all);
        return backlogId;
    }

    @Test
    void backlogsOfAWorkitem() {
        long workItem = id();
        long backlogId = backlog(card("P1"), "work_item_id", workItem, "type", 2);
        assertThat(ptmBacklogMapper.selectByWorkItemId(workItem)).extracting(PtmBacklog::getBacklogId).containsExactly(backlogId);
    }

    @Test
    void overdueAndExceptionBacklogsOfTheUsersInTheRange() {
        long cardId = card("P1");
        long overdue = backlog(cardId, "type", 99, "create_time", "2024-01-10", "plan_end_time", "2024-01-12");
        backlog(cardId, "type", 1, "create_time", "2024-01-10");
        backlog(cardId, "type", 11, "create_time", "2024-03-01");
        assertThat(ptmBacklogMapper.selectUserOverdueAndExceptionByTimeRange(tenant, new HashSet<>(Arrays.asList("u1")),
                "2024-01-01 00:00:00", "2024-01-31 23:59:59")).extracting(PtmBacklog::getBacklogId).containsExactly(overdue);
    }

    @Test
    void submitIdsCountUp() {
        long cardId = card("P1");
        long backlogId = backlog(cardId);
        assertThat(ptmBacklogMapper.updateSubmitId(backlogId)).isEqualTo(1);
        ptmProjectCardMapper.updateSubmitId(cardId);
        ptmProjectCardMapper.updateSubmitId(cardId);
        assertThat(ptmBacklogMapper.selectById(backlogId).getSubmitId()).isEqualTo(1);
        assertThat(ptmProjectCardMapper.selectById(cardId).getSubmitId()).isEqualTo(2);
    }

    @Test
    void clearingProjectsDeletesTheirCardsAndBacklogs() {
        long cleared = card("P1");
        long clearedBacklog = backlog(cleared);
        long kept = card("P2");
        ptmProjectCardMapper.clearPtmProjectBacklogCompletely(tenant, Collections.singletonList("P1"));
        assertThat(ptmProjectCardMapper.selectById(cleared)).isNull();
        assertThat(ptmBacklogMapper.selectById(clearedBacklog)).isNull();
        assertThat(ptmProjectCardMapper.selectById(kept)).isNotNull();
    }

    @Test
    void markProjectsExpiredAndBack() {
        long cardId = card("P1");
        ptmProjectCardMapper.markProjectExpired(tenant, Arrays.asList("P1", "P3"));
        assertThat(ptmProjectCardMapper.selectById(cardId).getExpired()).isTrue();
        ptmProjectCardMapper.markProjectNoExpired(tenant, Arrays.asList("P1"));
        assertThat(ptmProjectCardMapper.selectById(cardId).getExpired()).isFalse();
    }

    @Test
    void cardStateFollowsItsOpenBacklogs() {
        long cardId = card("P1");
        backlog(cardId, "closed", 1);
        ptmProjectCardMapper.updateState(cardId, tenant);
        PtmProjectCard closed = ptmProjectCardMapper.selectById(cardId);
        assertThat(closed.getState()).isEqualTo(3);
        assertThat(closed.getClosedTime()).isNotNull();
        backlog(cardId);
        ptmProjectCardMapper.updateState(cardId, tenant);
        assertThat(ptmProjectCardMapper.selectById(cardId).getState()).isEqualTo(1);
    }
}
