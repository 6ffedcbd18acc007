package com.drarenor.athena.atmc.dao;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class BacklogItemMapperTest extends MapperTestBase {

    @Autowired
    private BacklogItemMapper backlogItemMapper;

    @Test
    void activityDataOfABacklog() {
        Flow f = flow();
        long backlog = row("backlog", "bpm_activity_id", f.activityId);
        assertThat(backlogItemMapper.getActivityDataByBacklogId(backlog).get(0).getData().getInt("k")).isEqualTo(1);
    }

    @Test
    void debuggerOfABacklogListsItsItems() {
        Flow f = flow();
        long backlog = row("backlog", "bpm_activity_id", f.activityId);
        long item = row("backlog_item", "backlog_id", backlog);
        List<Map> rows = backlogItemMapper.getDebuggerByBacklogId(backlog);
        assertThat(rows).hasSize(1);
        assertThat(rows.get(0)).containsEntry("backlogItemId", item).containsEntry("tmActivityId", "A1");
    }

    @Test
    void firstUnclosedItemOfTheActivity() {
        Flow f = flow();
        row("backlog_item", "bpm_activity_id", f.activityId, "closed", 1);
        long open = row("backlog_item", "bpm_activity_id", f.activityId);
        assertThat(backlogItemMapper.selectFirstUnClosedByBpmActivitySqlId(f.activityId).getId()).isEqualTo(open);
    }

    @Test
    void firstBacklogOfAStep() {
        Flow f = flow();
        long backlog = row("backlog", "bpm_activity_step_id", f.stepId, "name", "Check");
        assertThat(backlogItemMapper.selectFirstByActivityStepId(f.stepId).getId()).isEqualTo(backlog);
    }
}
