package com.drarenor.athena.atmc.common.dao;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public interface ActivityMapper {

    List<Map<String,Object>> getTaskExceptionActivity(List<Long> arg0);

    void updateDataByProcessIdAndTmActivityId(long arg0, long arg1, String arg2);
}
