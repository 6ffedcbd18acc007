package com.drarenor.athena.atmc.dao;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.athena.atmc.common.dao.BacklogMapper;
import com.drarenor.athena.atmc.common.domain.task.BacklogDTO;
import com.drarenor.athena.atmc.http.domain.Backlog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class BacklogMapperTest extends MapperTestBase {

    @Autowired
    private BacklogMapper backlogMapper;

    /** A backlog of the flow's step, from 2024-01-10 to 2024-01-20. */
    private long backlog(Flow f, String performer, Object... more) {
        Object[] columns = {"task_id", f.taskId, "bpm_activity_id", f.activityId, "bpm_activity_step_id", f.stepId, "name", "Check",
            "start_time", "2024-01-10", "end_time", "2024-01-20", "performer_id", performer};
        Object[] all = Arrays.copyOf(columns, columns.length + more.length);
        System.arraycopy(more, 0, all, columns.length, more.length);
        return row("backlog", all);
    }

    @Test
    void apiExecuteErrorDebuggerHasTheProcess() {
        Flow f = flow();
        List<Map> rows = backlogMapper.getApiExecuteErrorBacklogDebuggerInfo(f.workitemId);
        assertThat(rows.get(0)).containsEntry("processSqlId", f.processId).containsEntry("processSerialNumber", "SN-" + tenant);
    }

    @Test
    void reportDetailOfAWorkitemSaysWhetherItIsOverdue() {
        Flow f = flow();
        backlog(f, "u1");
        Map detail = backlogMapper.getBacklogDetailForReport(f.workitemId, "2024-02-01 00:00:00");
        assertThat(detail).containsEntry("id", f.workitemId).containsEntry("taskName", "Project").containsEntry("data", "{\"k\":1}")
                .containsEntry("overdue", 1);
        assertThat(backlogMapper.getBacklogDetailForReport(f.workitemId, "2024-01-15 00:00:00")).containsEntry("overdue", 0);
    }

    @Test
    void workitemDebuggerNamesItsBacklog() {
        Flow f = flow();
        long backlogId = backlog(f, "u1");
        assertThat(backlogMapper.getDebuggerByWorkItemId(f.workitemId).get(0)).containsEntry("backlogId", backlogId)
                .containsEntry("bpmStepSqlId", f.stepId).containsEntry("tmActivityId", "A1");
    }

    @Test
    void backlogForCardHasItsActivityCodeAndWorkitem() {
        Flow f = flow();
        BacklogDTO card = backlogMapper.selectBacklogForCard(backlog(f, "u1"));
        assertThat(card.getTmActivityId()).isEqualTo("A1");
        assertThat(card.getWorkItemId()).isEqualTo(f.workitemId);
        assertThat(card.getState()).isEqualTo(1);
    }

    @Test
    void closedBacklogIsNotFound() {
        Flow f = flow();
        assertThat(backlogMapper.selectByIdAndNotClosed(backlog(f, "u1"))).isNotNull();
        assertThat(backlogMapper.selectByIdAndNotClosed(backlog(f, "u1", "closed", 1))).isNull();
    }

    @Test
    void calendarOfUsersWithinTheTimeRange() {
        Flow f = flow();
        long inRange = backlog(f, "u1");
        backlog(f, "u2");
        List<BacklogDTO> found = backlogMapper.selectUserCalendarByTimeRange(tenant, new HashSet<>(Arrays.asList("u1", "u3")),
                "2024-01-15 00:00:00", "2024-01-31 23:59:59");
        assertThat(found).extracting(BacklogDTO::getId).containsExactly(inRange);
        assertThat(backlogMapper.selectUserCalendarByTimeRange(tenant, new HashSet<>(Arrays.asList("u1")),
                "2024-02-01 00:00:00", "2024-02-02 00:00:00")).isEmpty();
    }

    @Test
    void updateApprovalStateWritesIt() {
        long id = backlog(flow(), "u1");
        backlogMapper.updateApprovalState(id, "approved");
        assertThat(backlogMapper.selectById(id).getApprovalState()).isEqualTo("approved");
    }

    @Test
    void updateClosedByBpmActivityIdClosesItsBacklogs() {
        Flow f = flow();
        long id = backlog(f, "u1");
        backlogMapper.updateClosedByBpmActivityId(Backlog.builder().bpmActivityId(f.activityId).closed(true).build());
        Backlog closed = backlogMapper.selectById(id);
        assertThat(closed.isClosed()).isTrue();
        assertThat(closed.getClosedTime()).isNotNull();
    }
}
