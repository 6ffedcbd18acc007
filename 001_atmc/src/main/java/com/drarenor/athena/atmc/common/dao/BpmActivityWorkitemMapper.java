package com.drarenor.athena.atmc.common.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.atmc.common.domain.BpmActivityWorkitem;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

public interface BpmActivityWorkitemMapper extends BaseMapper<BpmActivityWorkitem> {

    void completeByBpmActivitySqlId(Object arg0);

    List<Map> getDebuggerByGroupId(long arg0);

    List<Map> queryApprovalTask(Map<String,Object> arg0);

    List<Map> queryTask(Map<String,Object> arg0);

    List<BpmActivityWorkitem> selectAllByStepSqlId(long arg0);

    List<BpmActivityWorkitem> selectApprovalByBacklogId(Long arg0);

    List<BpmActivityWorkitem> selectApprovalByBpmActivitySqlId(Object arg0);

    List<BpmActivityWorkitem> selectApprovalByTmActivityId(String arg0, String arg1, String arg2);

    List<BpmActivityWorkitem> selectByBpmActivitySqlId(Object arg0);

    int selectChildCount(long arg0);

    LocalDateTime selectLastModifyDate(String arg0, String arg1);

    List<Long> selectMainWorkitemByActivityId(Long arg0);

    BpmActivityWorkitem selectOneActionIdIsEmptyByGroupId(Object arg0);

    void updateImportance(Long arg0, int arg1, String arg2);
}
