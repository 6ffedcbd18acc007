package com.drarenor.athena.atmc.dao;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.athena.atmc.dao.search.IndexSearchMapper;
import com.drarenor.athena.atmc.http.domain.search.SearchDto;
import com.drarenor.athena.atmc.search.data.IndexSearchData;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class IndexSearchMapperTest extends MapperTestBase {

    @Autowired
    private IndexSearchMapper indexSearchMapper;

    private SearchDto search(String name) {
        SearchDto dto = new SearchDto();
        dto.setName(name);
        dto.setTenantId(tenant);
        dto.setUserId("u1");
        return dto;
    }

    @Test
    void flowEngineProjectsAndTasksOfTheUserByName() {
        Flow f = flow();
        List<IndexSearchData> projects = indexSearchMapper.queryFlowEngineProject(search("roj"));
        assertThat(projects).extracting(IndexSearchData::getId).containsExactly(f.taskId);
        assertThat(projects.get(0).getType()).isEqualTo("0");
        assertThat(projects.get(0).getProjectDefCode()).isEqualTo("P1");
        List<IndexSearchData> tasks = indexSearchMapper.queryFlowEngineTask(search("Aud"));
        assertThat(tasks).extracting(IndexSearchData::getId).containsExactly(f.workitemId);
        assertThat(tasks.get(0).getTaskDefCode()).isEqualTo("A1");
        assertThat(indexSearchMapper.queryFlowEngineTask(search("zzz"))).isEmpty();
    }

    @Test
    void taskEngineProjectsAndTasksOfTheUserByName() {
        long card = row("ptm_project_card", "project_def_code", "TP", "project_name", "Big plan", "person_in_charge", "u1");
        long backlog = id();
        insert("ptm_backlog", "backlog_id", backlog, "tenant_id", tenant, "project_card_id", card, "task_name", "Big step",
                "performer_id", "u1", "task_def_code", "TS");
        assertThat(indexSearchMapper.queryTaskEngineProject(search("plan"))).extracting(IndexSearchData::getId).containsExactly(card);
        List<IndexSearchData> tasks = indexSearchMapper.queryTaskEngineTask(search("Big"));
        assertThat(tasks).extracting(IndexSearchData::getId).containsExactly(backlog);
        assertThat(tasks.get(0).getProjectDefCode()).isEqualTo("TP");
    }

    @Test
    void rowsOfGivenWorkitemsAndOfTheProjectsOfGivenTasks() {
        Flow f = flow();
        long sub = row("task", "main_task_id", f.taskId);
        assertThat(indexSearchMapper.queryFlowEngineTaskByWorkItemIds(Arrays.asList(f.workitemId, -1L)))
                .extracting(IndexSearchData::getEngineType).containsExactly("FlowEngine");
        assertThat(indexSearchMapper.queryFlowEngineProjectByTaskIds(Collections.singletonList(sub)))
                .extracting(IndexSearchData::getId).containsExactly(f.taskId);
    }
}
