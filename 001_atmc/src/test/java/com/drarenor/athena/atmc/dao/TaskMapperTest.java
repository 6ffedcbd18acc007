package com.drarenor.athena.atmc.dao;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.athena.atmc.common.dao.TaskMapper;
import com.drarenor.athena.atmc.http.domain.Task;

import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class TaskMapperTest extends MapperTestBase {

    @Autowired
    private TaskMapper taskMapper;

    /** Two open tasks of target G1 in u1's charge: one important, one with an exception activity. */
    private long[] targetTasks() {
        long important = row("task", "person_in_charge", "u1", "target_id", "G1", "target_name", "Goal", "importance", 1, "eoc_code", "E1");
        long failing = row("task", "person_in_charge", "u1", "target_id", "G1", "target_name", "Goal");
        row("activity", "task_id", failing, "exception", 1);
        row("task", "person_in_charge", "u1", "target_id", "G2", "state", 3);
        return new long[]{important, failing};
    }

    @Test
    void batchUpdateEocWritesEachTask() {
        Flow f = flow();
        Task task = new Task();
        task.setId(f.taskId);
        task.setEocCode("C1-F1");
        task.setEocName("Co-Factory");
        task.setEocType(2);
        taskMapper.batchUpdateEoc(Collections.singletonList(task));
        assertThat(taskMapper.selectById(f.taskId).getEocName()).isEqualTo("Co-Factory");
    }

    @Test
    void countExceptionTaskCountsTasksWithAnExceptionActivity() {
        targetTasks();
        assertThat(taskMapper.countExceptionTask("G1", "u1", tenant)).isEqualTo(1);
    }

    @Test
    void debuggerOfAProjectCarriesItsProcess() {
        Flow f = flow();
        List<Map> rows = taskMapper.getDebuggerByProjectSqlId(f.taskId);
        assertThat(rows).hasSize(1);
        assertThat(rows.get(0)).containsEntry("processSqlId", f.processId).containsEntry("bpmProcessData", "{\"p\":1}");
    }

    @Test
    void taskInfoByIdAndByWorkitem() {
        Flow f = flow();
        Map info = taskMapper.getTaskInfoById(f.taskId);
        assertThat(info).containsEntry("mainTaskId", 0L).containsEntry("personInCharge", "u1").containsEntry("bpmData", "{\"p\":1}");
        assertThat(taskMapper.getTaskInfoByWorkItemId(f.workitemId)).containsEntry("id", f.taskId);
        assertThat(taskMapper.getTaskInfoByWorkItemId(-1L)).isNull();
    }

    @Test
    void markExpiredReachesSubTasksAndBack() {
        Flow f = flow();
        long sub = row("task", "main_task_id", f.taskId, "tm_task_id", "S1");
        taskMapper.markTaskExpired(tenant, Collections.singletonList("P1"));
        assertThat(taskMapper.selectById(sub).getExpired()).isTrue();
        taskMapper.markTaskNoExpired(tenant, Collections.singletonList("P1"));
        assertThat(taskMapper.selectById(sub).getExpired()).isFalse();
    }

    @Test
    void selectByProcessSerialNumberGivesTheMainTask() {
        Flow f = flow();
        row("task", "main_task_id", f.taskId, "process_serial_number", "SN-" + tenant);
        assertThat(taskMapper.selectByProcessSerialNumber(tenant, "SN-" + tenant).getId()).isEqualTo(f.taskId);
    }

    @Test
    void currentUserTargetsCountOpenTasks() {
        targetTasks();
        List<Map<String, Object>> targets = taskMapper.selectCurrentUserTarget("u1", tenant);
        assertThat(targets).hasSize(1);
        assertThat(targets.get(0)).containsEntry("targetId", "G1").containsEntry("targetName", "Goal").containsEntry("taskCount", 2L);
    }

    @Test
    void targetsOfABusinessUnit() {
        targetTasks();
        assertThat(taskMapper.selectCurrentUserTargetByBusinessUnit("u1", tenant, "E1").get(0)).containsEntry("taskCount", 1L);
        assertThat(taskMapper.selectCurrentUserTargetByBusinessUnit("u1", tenant, "E9")).isEmpty();
    }

    @Test
    void targetsByKindOfTask() {
        targetTasks();
        assertThat(taskMapper.selectCurrentUserTargetByType("u1", tenant, "exception").get(0)).containsEntry("taskCount", 1L);
        assertThat(taskMapper.selectCurrentUserTargetByType("u1", tenant, "emergency")).isEmpty();
    }

    @Test
    void mobileTargetsFilterByTheFlagsSet() {
        targetTasks();
        List<String> g1 = Collections.singletonList("G1");
        assertThat(taskMapper.selectCurrentUserTargetForMobile("u1", tenant, g1, false, true, false, false).get(0))
                .containsEntry("taskCount", 1L);
        assertThat(taskMapper.selectCurrentUserTargetForMobile("u1", tenant, null, false, false, false, false).get(0))
                .containsEntry("taskCount", 2L);
        assertThat(taskMapper.selectCurrentUserTargetForMobile("u1", tenant, Arrays.asList("G9"), true, true, true, true)).isEmpty();
    }

    @Test
    void lastModifyDateOfTheUsersProjects() {
        row("task", "person_in_charge", "u1", "modify_date", "2024-03-01 10:00:00");
        row("task", "person_in_charge", "u1", "modify_date", "2024-05-01 10:00:00");
        assertThat(taskMapper.selectMainTaskLastModifyDate("u1", tenant)).isEqualTo(LocalDateTime.of(2024, 5, 1, 10, 0));
    }

    @Test
    void partialTasksByIdAndByWorkitem() {
        Flow f = flow();
        assertThat(taskMapper.selectPartialById(f.taskId).getPersonInCharge()).isEqualTo("u1");
        assertThat(taskMapper.selectPartialByWorkitemSqlId(f.workitemId).getId()).isEqualTo(f.taskId);
    }

    @Test
    void taskPanelOnlyInItsTenant() {
        Flow f = flow();
        jdbc.update("update task set business_unit = ? where id = ?", "{\"eoc_company_id\":\"C1\"}", f.taskId);
        assertThat(taskMapper.selectTaskPanelByPrimaryKey(f.taskId, tenant).getBusinessUnit().getString("eoc_company_id")).isEqualTo("C1");
        assertThat(taskMapper.selectTaskPanelByPrimaryKey(f.taskId, "other")).isNull();
    }

    @Test
    void updateAllTaskNameAndTimeRenamesTheProjectAndItsTasks() {
        Flow f = flow();
        long sub = row("task", "main_task_id", f.taskId, "name", "Sub");
        Task change = new Task();
        change.setId(f.taskId);
        change.setName("Renamed");
        change.setEndTime(LocalDateTime.of(2024, 6, 1, 0, 0));
        assertThat(taskMapper.updateAllTaskNameAndTime(change)).isEqualTo(2);
        Task subTask = taskMapper.selectById(sub);
        assertThat(subTask.getName()).isEqualTo("Sub");
        assertThat(subTask.getProjectName()).isEqualTo("Renamed");
        assertThat(taskMapper.selectById(f.taskId).getEndTime()).isEqualTo(change.getEndTime());
    }

    @Test
    void updateModifyDateSetsNow() {
        Flow f = flow();
        taskMapper.updateModifyDate(f.taskId);
        assertThat(taskMapper.selectById(f.taskId).getModifyDate()).isAfter(LocalDateTime.now().minusMinutes(1));
    }
}
