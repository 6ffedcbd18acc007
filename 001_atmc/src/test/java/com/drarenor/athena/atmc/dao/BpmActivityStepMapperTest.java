package com.drarenor.athena.atmc.dao;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.athena.atmc.common.dao.BpmActivityStepMapper;
import com.drarenor.athena.atmc.common.domain.BpmActivityStep;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class BpmActivityStepMapperTest extends MapperTestBase {

    @Autowired
    private BpmActivityStepMapper bpmActivityStepMapper;

    @Test
    void approvalStepsOfTheWorkitemsProcess() {
        Flow f = flow();
        long other = row("bpm_activity", "process_serial_number", "SN-" + tenant, "activity_id", "A2");
        long later = row("bpm_activity_step", "activity_id", other, "create_time", "2024-02-01");
        assertThat(bpmActivityStepMapper.selectApprovalByBacklogId(f.workitemId)).extracting(BpmActivityStep::getId)
                .containsExactly(f.stepId, later);
    }

    @Test
    void approvalStepsOfAnActivityByIdOrByCode() {
        Flow f = flow();
        jdbc.update("update bpm_activity_step set performer_id = ? where id = ?", "[\"u1\",\"u2\"]", f.stepId);
        BpmActivityStep step = bpmActivityStepMapper.selectApprovalByBpmActivitySqlId(f.activityId).get(0);
        assertThat(step.getPerformerId().toString()).isEqualTo("[\"u1\",\"u2\"]");
        assertThat(bpmActivityStepMapper.selectApprovalByTmActivityId(tenant, "SN-" + tenant, "A1")).extracting(BpmActivityStep::getId)
                .containsExactly(f.stepId);
        assertThat(bpmActivityStepMapper.selectApprovalByTmActivityId("other", "SN-" + tenant, "A1")).isEmpty();
    }

    @Test
    void stepOfABacklogAndOfAWorkitem() {
        Flow f = flow();
        long backlog = row("backlog", "bpm_activity_step_id", f.stepId);
        assertThat(bpmActivityStepMapper.selectByBacklogId(backlog).getId()).isEqualTo(f.stepId);
        assertThat(bpmActivityStepMapper.selectByWorkitemId(f.workitemId).getData().getInt("s")).isEqualTo(1);
    }

    @Test
    void updateDataByPrimaryKeyWritesTheData() {
        Flow f = flow();
        bpmActivityStepMapper.updateDataByPrimaryKey(f.stepId, "{\"s\":5}");
        assertThat(bpmActivityStepMapper.selectById(f.stepId).getData().getInt("s")).isEqualTo(5);
    }
}
