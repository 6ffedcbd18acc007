package com.drarenor.athena.atmc.common.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.atmc.common.domain.task.BacklogDTO;
import com.drarenor.athena.atmc.http.domain.Backlog;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface BacklogMapper extends BaseMapper<Backlog> {

    List<Map> getApiExecuteErrorBacklogDebuggerInfo(long arg0);

    Map getBacklogDetailForReport(Long arg0, String arg1);

    List<Map> getDebuggerByWorkItemId(long arg0);

    BacklogDTO selectBacklogForCard(Long arg0);

    Backlog selectByIdAndNotClosed(Long arg0);

    List<BacklogDTO> selectUserCalendarByTimeRange(String arg0, Set<String> arg1, String arg2, String arg3);

    void updateApprovalState(Long arg0, String arg1);

    void updateClosedByBpmActivityId(Backlog arg0);
}
