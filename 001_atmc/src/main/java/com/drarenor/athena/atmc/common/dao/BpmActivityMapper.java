package com.drarenor.athena.atmc.common.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.atmc.common.domain.BpmActivity;
import com.drarenor.athena.atmc.http.domain.task.ActivityDataDTO;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

public interface BpmActivityMapper extends BaseMapper<BpmActivity> {

    BpmActivity getPartialByWorkitemSqlId(Long arg0);

    ActivityDataDTO selectActivityDataByBpmyActivityId(Object arg0);

    List<Map> selectActivityDataByTaskIdAndTmActivityId(Long arg0, List<String> arg1);

    List<BpmActivity> selectApprovalByBacklogId(Long arg0);

    BpmActivity selectByBacklogId(Long arg0);

    BpmActivity selectByWorkItemId(Long arg0);

    BpmActivity selectFirstUnClosedByProcessSerialNumberAndActivityId(String arg0, String arg1);

    List<Map> selectNoFinishedListByOriginBacklogId(long arg0);

    List<BpmActivity> selectUnclosedByProcSerialNum(String arg0);

    void updateBpmActivityState(Object arg0, int arg1, LocalDateTime arg2, boolean arg3);

    void updateDataById(long arg0, String arg1);
}
