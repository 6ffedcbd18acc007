package com.drarenor.athena.atmc.dao;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class DemoDataMapperTest extends MapperTestBase {

    @Autowired
    private DemoDataMapper demoDataMapper;

    @Test
    void eachKindOfRecordOfTheTenant() {
        Flow f = flow();
        long activity = row("activity", "task_id", f.taskId, "exception", 1);
        long backlog = row("backlog", "task_id", f.taskId);
        assertThat(demoDataMapper.selectBpmProcess(tenant).get(0).getData().getInt("p")).isEqualTo(1);
        assertThat(demoDataMapper.selectTasks(tenant).get(0).getId()).isEqualTo(f.taskId);
        assertThat(demoDataMapper.selectActivitys(tenant).get(0).getException()).isTrue();
        assertThat(demoDataMapper.selectActivitys(tenant).get(0).getId()).isEqualTo(activity);
        assertThat(demoDataMapper.selectBacklogs(tenant).get(0).getId()).isEqualTo(backlog);
        assertThat(demoDataMapper.selectBpmActivitys(tenant).get(0).getActivityId()).isEqualTo("A1");
        assertThat(demoDataMapper.selectBpmActivitySteps(tenant).get(0).getId()).isEqualTo(f.stepId);
        assertThat(demoDataMapper.selectBpmActivityWorkitems(tenant).get(0).getWorkitemId()).isEqualTo("W-1");
        assertThat(demoDataMapper.selectActivityDefines(tenant).get(0).getTmActivityName()).isEqualTo("Audit");
        assertThat(demoDataMapper.selectTasks("no-such-tenant")).isEmpty();
    }
}
