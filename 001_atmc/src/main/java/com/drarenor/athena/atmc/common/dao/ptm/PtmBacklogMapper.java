package com.drarenor.athena.atmc.common.dao.ptm;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.atmc.common.domain.ptm.PtmBacklog;
import java.util.List;
import java.util.Set;

public interface PtmBacklogMapper extends BaseMapper<PtmBacklog> {

    List<PtmBacklog> selectByWorkItemId(Object arg0);

    List<PtmBacklog> selectUserOverdueAndExceptionByTimeRange(String arg0, Set<String> arg1, String arg2, String arg3);

    int updateSubmitId(Long arg0);
}
