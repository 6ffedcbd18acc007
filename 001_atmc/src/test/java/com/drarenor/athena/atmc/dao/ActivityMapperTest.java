package com.drarenor.athena.atmc.dao;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.athena.atmc.common.dao.ActivityMapper;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class ActivityMapperTest extends MapperTestBase {

    @Autowired
    private ActivityMapper activityMapper;

    @Test
    void exceptionActivitiesOfTheMainTasksSubTasks() {
        Flow f = flow();
        long sub = row("task", "main_task_id", f.taskId);
        row("activity", "task_id", sub, "activity_define_id", f.defineId, "exception", 1);
        row("activity", "task_id", sub, "activity_define_id", f.defineId);
        List<Map<String, Object>> rows = activityMapper.getTaskExceptionActivity(Collections.singletonList(f.taskId));
        assertThat(rows).hasSize(1);
        assertThat(rows.get(0)).containsEntry("name", "Audit");
    }

    @Test
    void dataOfTheProcessActivity() {
        Flow f = flow();
        long activity = row("activity", "bpm_process_id", f.processId, "activity_define_id", f.defineId, "data", "{}");
        activityMapper.updateDataByProcessIdAndTmActivityId(f.processId, f.defineId, "{\"x\":1}");
        assertThat(jdbc.queryForObject("select data from activity where id = ?", String.class, activity)).isEqualTo("{\"x\":1}");
    }
}
