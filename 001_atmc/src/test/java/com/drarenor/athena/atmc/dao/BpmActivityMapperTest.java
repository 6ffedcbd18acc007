package com.drarenor.athena.atmc.dao;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.athena.atmc.common.dao.BpmActivityMapper;
import com.drarenor.athena.atmc.common.domain.BpmActivity;
import com.drarenor.athena.atmc.http.domain.task.ActivityDataDTO;

import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class BpmActivityMapperTest extends MapperTestBase {

    @Autowired
    private BpmActivityMapper bpmActivityMapper;

    @Test
    void partialActivityOfAWorkitem() {
        Flow f = flow();
        BpmActivity activity = bpmActivityMapper.getPartialByWorkitemSqlId(f.workitemId);
        assertThat(activity.getId()).isEqualTo(f.activityId);
        assertThat(activity.getActivityId()).isEqualTo("A1");
    }

    @Test
    void activityDataForAglie() {
        Flow f = flow();
        ActivityDataDTO data = bpmActivityMapper.selectActivityDataByBpmyActivityId(f.activityId);
        assertThat(data.getActivityId()).isEqualTo("A1");
        assertThat(data.getData().getInt("k")).isEqualTo(1);
    }

    @Test
    void activityDataOfTaskListsTheStepsWorkitems() {
        Flow f = flow();
        List<Map> rows = bpmActivityMapper.selectActivityDataByTaskIdAndTmActivityId(f.taskId, Arrays.asList("A1", "A9"));
        assertThat(rows).hasSize(1);
        assertThat(rows.get(0)).containsEntry("bpmActivityStepId", f.stepId).containsEntry("bpmProcessId", f.processId)
                .containsEntry("activityDefineId", f.defineId);
        JSONArray workitems = JSONArray.fromObject(rows.get(0).get("workitemList"));
        assertThat(workitems.getJSONObject(0).getString("performerId")).isEqualTo("u1");
        assertThat(bpmActivityMapper.selectActivityDataByTaskIdAndTmActivityId(f.taskId, Collections.emptyList())).isEmpty();
    }

    @Test
    void approvalActivitiesAreThoseOfTheWorkitemsProcess() {
        Flow f = flow();
        long second = row("bpm_activity", "process_serial_number", "SN-" + tenant, "activity_id", "A2", "create_time", "2024-01-05");
        row("bpm_activity", "process_serial_number", "SN-other", "activity_id", "A3");
        assertThat(bpmActivityMapper.selectApprovalByBacklogId(f.workitemId)).extracting(BpmActivity::getId)
                .containsExactly(f.activityId, second);
    }

    @Test
    void activityOfABacklogAndOfAWorkitem() {
        Flow f = flow();
        long backlog = row("backlog", "bpm_activity_id", f.activityId);
        assertThat(bpmActivityMapper.selectByBacklogId(backlog).getData().getInt("k")).isEqualTo(1);
        assertThat(bpmActivityMapper.selectByWorkItemId(f.workitemId).getId()).isEqualTo(f.activityId);
    }

    @Test
    void firstUnclosedActivityOfTheCode() {
        Flow f = flow();
        jdbc.update("update bpm_activity set state = 3 where id = ?", f.activityId);
        long open = row("bpm_activity", "process_serial_number", "SN-" + tenant, "activity_id", "A1", "create_time", "2024-02-01");
        assertThat(bpmActivityMapper.selectFirstUnClosedByProcessSerialNumberAndActivityId("SN-" + tenant, "A1").getId()).isEqualTo(open);
    }

    @Test
    void unfinishedActivitiesOfAnOriginalBacklog() {
        long origin = id();
        long open = row("bpm_activity", "original_backlog_id", origin, "activity_id", "A1");
        row("bpm_activity", "original_backlog_id", origin, "state", 3);
        List<Map> rows = bpmActivityMapper.selectNoFinishedListByOriginBacklogId(origin);
        assertThat(rows).hasSize(1);
        assertThat(rows.get(0)).containsEntry("id", open);
    }

    @Test
    void unclosedActivitiesOfAProcess() {
        Flow f = flow();
        row("bpm_activity", "process_serial_number", "SN-" + tenant, "state", 3);
        assertThat(bpmActivityMapper.selectUnclosedByProcSerialNum("SN-" + tenant)).extracting(BpmActivity::getId).containsExactly(f.activityId);
    }

    @Test
    void updateStateAndData() {
        Flow f = flow();
        LocalDateTime closed = LocalDateTime.of(2024, 3, 1, 8, 0);
        bpmActivityMapper.updateBpmActivityState(f.activityId, 3, closed, false);
        bpmActivityMapper.updateDataById(f.activityId, "{\"k\":2}");
        BpmActivity activity = bpmActivityMapper.selectById(f.activityId);
        assertThat(activity.getState()).isEqualTo(3);
        assertThat(activity.getClosedTime()).isEqualTo(closed);
        assertThat(activity.getData().getInt("k")).isEqualTo(2);
    }
}
