package com.drarenor.athena.atmc.common.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.atmc.common.domain.BpmActivityStep;
import java.util.List;

public interface BpmActivityStepMapper extends BaseMapper<BpmActivityStep> {

    List<BpmActivityStep> selectApprovalByBacklogId(Long arg0);

    List<BpmActivityStep> selectApprovalByBpmActivitySqlId(Object arg0);

    List<BpmActivityStep> selectApprovalByTmActivityId(String arg0, String arg1, String arg2);

    BpmActivityStep selectByBacklogId(Long arg0);

    BpmActivityStep selectByWorkitemId(Long arg0);

    void updateDataByPrimaryKey(long arg0, String arg1);
}
