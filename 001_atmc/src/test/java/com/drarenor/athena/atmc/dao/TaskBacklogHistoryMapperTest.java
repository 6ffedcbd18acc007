package com.drarenor.athena.atmc.dao;

import static org.assertj.core.api.Assertions.assertThat;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.drarenor.athena.atmc.dao.history.TaskBacklogHistoryMapper;
import com.drarenor.athena.atmc.history.model.OldTaskClosedDTO;
import com.drarenor.athena.atmc.history.model.TaskBacklogHistoryDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.ProjectAndTaskDefDto;

import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class TaskBacklogHistoryMapperTest extends MapperTestBase {

    @Autowired
    private TaskBacklogHistoryMapper historyMapper;

    /** Two projects u1 was in charge of and a task u1 performed. */
    private Map<String, Object> history() {
        row("task_backlog_history", "type", 0, "name", "Project A", "person_in_charge", "u1", "project_def_code", "PA",
                "project_def_name", "A", "closed_time", "2024-01-01");
        row("task_backlog_history", "type", 0, "name", "Project B", "person_in_charge", "u1", "project_def_code", "PB",
                "project_def_name", "B", "closed_time", "2024-02-01");
        row("task_backlog_history", "type", 1, "name", "Task C", "performer_id", "u1", "task_def_code", "TC", "task_def_name", "C",
                "closed_time", "2024-03-01");
        Map<String, Object> cm = new HashMap<>();
        cm.put("tenantId", tenant);
        cm.put("userId", "u1");
        return cm;
    }

    @Test
    void pageAndCountApplyTheMap() {
        Map<String, Object> cm = history();
        cm.put("type", 0);
        IPage<TaskBacklogHistoryDTO> page = historyMapper.findHistoryPage(new LambdaQueryWrapper<>(), cm, new Page<>(2, 1));
        assertThat(page.getTotal()).isEqualTo(2);
        assertThat(page.getRecords()).hasSize(1);
        assertThat(historyMapper.findHistoryPageCount(null, cm)).isEqualTo(2);
    }

    @Test
    void listByParamWithinClosedTimes() {
        Map<String, Object> cm = history();
        cm.put("startTime", LocalDateTime.of(2024, 1, 15, 0, 0));
        List<TaskBacklogHistoryDTO> found = historyMapper.findHistoryByParam(new QueryWrapper<TaskBacklogHistoryDTO>().like("name", "Task"), cm);
        assertThat(found).extracting(TaskBacklogHistoryDTO::getName).containsExactly("Task C");
    }

    @Test
    void mainTasksWhoseSubTasksAllClosed() {
        long done = row("task", "state", 1);
        row("task", "main_task_id", done, "state", 3, "closed_time", "2024-04-01");
        long open = row("task", "state", 1);
        row("task", "main_task_id", open, "state", 1);
        Map<String, Object> cm = new HashMap<>();
        cm.put("tenantId", tenant);
        List<OldTaskClosedDTO> found = historyMapper.findNeedClosedMainTask(cm);
        assertThat(found).extracting(OldTaskClosedDTO::getMainTaskId).containsExactly(done);
        assertThat(found.get(0).getEndTime()).isEqualTo(LocalDateTime.of(2024, 4, 1, 0, 0));
    }

    @Test
    void definitionsInChargeAndPerformed() {
        history();
        assertThat(historyMapper.queryListDefForProject("u1", tenant)).extracting(ProjectAndTaskDefDto::getCode).containsExactly("PA", "PB");
        assertThat(historyMapper.queryListDefForTask("u1", tenant)).extracting(ProjectAndTaskDefDto::getName).containsExactly("C");
    }
}
