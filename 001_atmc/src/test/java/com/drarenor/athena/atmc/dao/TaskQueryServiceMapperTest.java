package com.drarenor.athena.atmc.dao;

import static org.assertj.core.api.Assertions.assertThat;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.drarenor.athena.atmc.http.domain.Task;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class TaskQueryServiceMapperTest extends MapperTestBase {

    @Autowired
    private TaskQueryServiceMapper taskQueryServiceMapper;

    @Test
    void projectsOfTheFiltersPaged() {
        for (int i = 1; i <= 3; i++) {
            row("task", "name", "Plan " + i, "person_in_charge", "u1", "tm_task_id", "P1", "create_time", "2024-01-0" + i);
        }
        long sub = row("task", "name", "Plan sub", "person_in_charge", "u1", "tm_task_id", "P1");
        jdbc.update("update task set main_task_id = 1 where id = ?", sub);
        row("task", "name", "Other", "person_in_charge", "u1", "tm_task_id", "P2");
        Map<String, Object> cm = new HashMap<>();
        cm.put("tenantId", tenant);
        cm.put("userId", "u1");
        cm.put("name", "Plan");
        cm.put("tmTaskIds", Arrays.asList("P1"));
        IPage<Task> page = taskQueryServiceMapper.findProjectByParam(cm, new Page<>(1, 2));
        assertThat(page.getTotal()).isEqualTo(3);
        assertThat(page.getRecords()).extracting(Task::getName).containsExactly("Plan 3", "Plan 2");
    }
}
