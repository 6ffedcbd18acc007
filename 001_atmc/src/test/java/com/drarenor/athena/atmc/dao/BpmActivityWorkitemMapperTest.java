package com.drarenor.athena.atmc.dao;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.athena.atmc.common.dao.BpmActivityWorkitemMapper;
import com.drarenor.athena.atmc.common.domain.BpmActivityWorkitem;

import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class BpmActivityWorkitemMapperTest extends MapperTestBase {

    @Autowired
    private BpmActivityWorkitemMapper workitemMapper;

    private long child(Flow f, Object... more) {
        Object[] columns = {"activity_step_id", f.stepId, "group_id", f.workitemId, "performer_id", "u2"};
        Object[] all = Arrays.copyOf(columns, columns.length + more.length);
        System.arraycopy(more, 0, all, columns.length, more.length);
        return row("bpm_activity_workitem", all);
    }

    @Test
    void completeByBpmActivitySqlIdClosesOpenWorkitems() {
        Flow f = flow();
        workitemMapper.completeByBpmActivitySqlId(f.activityId);
        BpmActivityWorkitem workitem = workitemMapper.selectById(f.workitemId);
        assertThat(workitem.getState()).isEqualTo(3);
        assertThat(workitem.getClosedTime()).isNotNull();
    }

    @Test
    void debuggerOfEachWorkitemOfTheGroup() {
        Flow f = flow();
        long first = child(f);
        long second = child(f);
        List<Map> rows = workitemMapper.getDebuggerByGroupId(f.workitemId);
        assertThat(rows).extracting(row -> row.get("bpmWorkItemId")).containsExactly(first, second);
        assertThat(rows.get(0)).containsEntry("processSqlId", f.processId);
    }

    @Test
    void approvalTasksAmongTheWorkitems() {
        Flow f = flow();
        Map<String, Object> cm = new HashMap<>();
        cm.put("tenantId", tenant);
        cm.put("workitemIds", new HashSet<>(Arrays.asList(f.workitemId)));
        cm.put("tmProjectCodes", Collections.singletonList("P1"));
        List<Map> rows = workitemMapper.queryApprovalTask(cm);
        assertThat(rows).hasSize(1);
        assertThat(rows.get(0)).containsEntry("workitemId", f.workitemId).containsEntry("tmActivityId", "A1")
                .containsEntry("bpmActivityName", "Audit");
        cm.put("taskCodes", Collections.singletonList("A9"));
        assertThat(workitemMapper.queryApprovalTask(cm)).isEmpty();
    }

    @Test
    void reportTasksFilteredByTheirState() {
        Flow f = flow();
        row("backlog", "bpm_activity_step_id", f.stepId, "performer_id", "u1", "end_time", "2024-01-03");
        Map<String, Object> cm = new HashMap<>();
        cm.put("tenantId", tenant);
        cm.put("performerIds", Collections.singletonList("u1"));
        cm.put("overdue", true);
        List<Map> rows = workitemMapper.queryTask(cm);
        assertThat(rows).hasSize(1);
        assertThat(rows.get(0)).containsEntry("taskId", f.workitemId).containsEntry("mainProjectId", f.taskId)
                .containsEntry("tmTaskId", "P1").containsEntry("closed", 0);
        cm.put("finished", true);
        assertThat(workitemMapper.queryTask(cm)).isEmpty();
    }

    @Test
    void allWorkitemsOfAStep() {
        Flow f = flow();
        long child = child(f);
        assertThat(workitemMapper.selectAllByStepSqlId(f.stepId)).extracting(BpmActivityWorkitem::getId).containsExactly(f.workitemId, child);
    }

    @Test
    void approvalWorkitemsOfTheProcessOfTheActivityAndOfTheCode() {
        Flow f = flow();
        long other = row("bpm_activity", "process_serial_number", "SN-" + tenant, "activity_id", "A2");
        long otherStep = row("bpm_activity_step", "activity_id", other);
        long later = row("bpm_activity_workitem", "activity_step_id", otherStep, "create_time", "2024-03-01");
        assertThat(workitemMapper.selectApprovalByBacklogId(f.workitemId)).extracting(BpmActivityWorkitem::getId)
                .containsExactly(f.workitemId, later);
        assertThat(workitemMapper.selectApprovalByBpmActivitySqlId(other)).extracting(BpmActivityWorkitem::getId).containsExactly(later);
        assertThat(workitemMapper.selectApprovalByTmActivityId(tenant, "SN-" + tenant, "A2")).extracting(BpmActivityWorkitem::getId)
                .containsExactly(later);
    }

    @Test
    void mainWorkitemsOfAnActivity() {
        Flow f = flow();
        child(f);
        assertThat(workitemMapper.selectByBpmActivitySqlId(f.activityId)).extracting(BpmActivityWorkitem::getId).containsExactly(f.workitemId);
        row("bpm_activity_workitem", "activity_step_id", f.stepId, "state", 3);
        assertThat(workitemMapper.selectMainWorkitemByActivityId(f.activityId)).containsExactly(f.workitemId);
    }

    @Test
    void childCountAndAnUnfinishedChild() {
        Flow f = flow();
        child(f, "action_id", "done");
        long open = child(f);
        assertThat(workitemMapper.selectChildCount(f.workitemId)).isEqualTo(2);
        assertThat(workitemMapper.selectOneActionIdIsEmptyByGroupId(f.workitemId).getId()).isEqualTo(open);
        workitemMapper.updateById(BpmActivityWorkitem.builder().id(open).actionId("done").build());
        assertThat(workitemMapper.selectOneActionIdIsEmptyByGroupId(f.workitemId)).isNull();
    }

    @Test
    void lastModifyDateOfTheUsersWorkitems() {
        Flow f = flow();
        jdbc.update("update bpm_activity_workitem set modify_date = ?, row_moidfy_time = ? where id = ?",
                "2024-01-01 00:00:00", "2024-04-01 00:00:00", f.workitemId);
        assertThat(workitemMapper.selectLastModifyDate("u1", tenant)).isEqualTo(LocalDateTime.of(2024, 4, 1, 0, 0));
    }

    @Test
    void updateImportanceWritesItsSource() {
        Flow f = flow();
        workitemMapper.updateImportance(f.workitemId, 2, "self");
        BpmActivityWorkitem workitem = workitemMapper.selectById(f.workitemId);
        assertThat(workitem.getImportance()).isEqualTo(2);
        assertThat(workitem.getImportanceSource()).isEqualTo("self");
    }
}
