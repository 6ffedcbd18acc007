package com.drarenor.athena.atmc.dao;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.athena.atmc.common.domain.ActivityDefine;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class ActivityDefineMapperTest extends MapperTestBase {

    @Autowired
    private ActivityDefineMapper activityDefineMapper;

    @Test
    void defineByCodesAndAssignedUser() {
        long plain = row("activity_define", "tm_task_id", tenant, "tm_activity_id", "A1");
        long assigned = row("activity_define", "tm_task_id", tenant, "tm_activity_id", "A1", "assigned_user", "u7");
        assertThat(activityDefineMapper.selectByTaskIdAndActivityId(tenant, "A1", "u7").getId()).isEqualTo(assigned);
        assertThat(activityDefineMapper.selectByTaskIdAndActivityId(tenant, "A1", null).getId()).isEqualTo(Math.min(plain, assigned));
    }

    @Test
    void defineOfABacklogAndOfAWorkitem() {
        Flow f = flow();
        long backlog = row("backlog", "bpm_activity_id", f.activityId);
        assertThat(activityDefineMapper.selectByBacklogId(backlog).getTmActivityName()).isEqualTo("Audit");
        assertThat(activityDefineMapper.selectByWorkItemId(f.workitemId).getId()).isEqualTo(f.defineId);
    }

    @Test
    void defineByTaskSqlId() {
        Flow f = flow();
        assertThat(activityDefineMapper.selectByTaskSqlIdAndActivityId(f.taskId, "A1").getId()).isEqualTo(f.defineId);
        assertThat(activityDefineMapper.selectByTaskSqlIdAndActivityId(f.taskId, "A2")).isNull();
    }

    @Test
    void definesOfAProjectInSequence() {
        long second = row("activity_define", "tm_task_id", "P9", "tm_activity_id", "B", "sequence", 2, "lang", "en_US");
        long first = row("activity_define", "tm_task_id", "P9", "tm_activity_id", "A", "sequence", 1, "lang", "en_US");
        row("activity_define", "tm_task_id", "P9", "tm_activity_id", "C", "sequence", 3, "lang", "zh_CN");
        assertThat(activityDefineMapper.selectByTmProjectId("P9", "en_US")).extracting(ActivityDefine::getId).containsExactly(first, second);
        assertThat(activityDefineMapper.selectMaxSequenceByTmTaskId("P9", "en_US")).isEqualTo(2);
    }

    @Test
    void defineAmongSeveralTasks() {
        long define = row("activity_define", "tm_task_id", tenant, "tm_activity_id", "A1");
        assertThat(activityDefineMapper.selectByTaskIdsAndActivityId(new String[]{"P0", tenant}, "A1").getId()).isEqualTo(define);
        assertThat(activityDefineMapper.selectByTaskIdsAndActivityId(new String[0], "A1")).isNull();
    }

    @Test
    void partialDefineOfABpmActivity() {
        Flow f = flow();
        ActivityDefine define = activityDefineMapper.getPartialByBpmActivitySqlId(f.activityId);
        assertThat(define.getTmTaskId()).isEqualTo("P1");
        assertThat(define.getTmActivityId()).isEqualTo("A1");
    }
}
