package com.drarenor.athena.atmc.dao;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.athena.atmc.dao.clearData.ClearSystemDataMapper;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class ClearSystemDataMapperTest extends MapperTestBase {

    @Autowired
    private ClearSystemDataMapper clearSystemDataMapper;

    private int count(String table) {
        return jdbc.queryForObject("select count(1) from " + table + " where tenant_id = ?", Integer.class, tenant);
    }

    @Test
    void tenantPurgeOfActivitiesThenTasks() {
        flow();
        clearSystemDataMapper.clearActivityData(tenant);
        assertThat(count("bpm_activity_workitem") + count("bpm_activity")).isZero();
        assertThat(count("task")).isEqualTo(1);
        clearSystemDataMapper.clearTaskData(tenant);
        assertThat(count("task") + count("bpm_process") + count("activity_define")).isZero();
    }

    @Test
    void tenantPurgeOfEverything() {
        flow();
        clearSystemDataMapper.clearTaskAndActivityByTenantId(tenant);
        assertThat(count("task") + count("bpm_activity_step") + count("bpm_activity_workitem")).isZero();
    }

    @Test
    void projectPurgeTakesItsCardsAndLeavesOtherProjects() {
        Flow f = flow();
        long sub = row("task", "main_task_id", f.taskId, "tm_task_id", "S1");
        long other = row("task", "tm_task_id", "P2");
        List<String> codes = Collections.singletonList("P1");
        List<Long> cards = clearSystemDataMapper.selectCardIdsToDelete(tenant, codes, 0, 10);
        assertThat(cards).containsExactlyInAnyOrder(f.taskId, sub, f.workitemId);
        assertThat(clearSystemDataMapper.selectCardIdsToDelete(tenant, codes, 2, 10)).hasSize(1);
        row("task_workitem_message", "card_id", f.workitemId);
        clearSystemDataMapper.clearTaskAndActivityByProjectCodeWorkItemMessage(cards);
        assertThat(count("task_workitem_message")).isZero();
        clearSystemDataMapper.clearTaskAndActivityByProjectCode(tenant, codes);
        assertThat(jdbc.queryForList("select id from task where tenant_id = ?", Long.class, tenant)).containsExactly(other);
        assertThat(count("bpm_activity_workitem") + count("bpm_activity") + count("bpm_process")).isZero();
    }
}
