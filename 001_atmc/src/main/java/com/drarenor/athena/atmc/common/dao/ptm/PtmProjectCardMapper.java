package com.drarenor.athena.atmc.common.dao.ptm;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.atmc.common.domain.ptm.PtmProjectCard;
import java.util.List;

public interface PtmProjectCardMapper extends BaseMapper<PtmProjectCard> {

    void clearPtmProjectBacklogCompletely(String arg0, List<String> arg1);

    void markProjectExpired(String arg0, List<String> arg1);

    void markProjectNoExpired(String arg0, List<String> arg1);

    void updateState(Long arg0, String arg1);

    void updateSubmitId(Long arg0);
}
