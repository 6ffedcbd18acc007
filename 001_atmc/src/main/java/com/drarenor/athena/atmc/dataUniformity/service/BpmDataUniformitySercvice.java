package com.drarenor.athena.atmc.dataUniformity.service;

import java.util.Map;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.bk.domain.DifferentDataDTO;
import com.drarenor.athena.atmc.dataUniformity.domain.UniformityDataQueryReqDTO;
import java.util.List;
import org.springframework.stereotype.Service;

@Service
public class BpmDataUniformitySercvice {

    public List queryCardListByBk(AuthoredUser arg0, UniformityDataQueryReqDTO arg1, List arg2) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    public Object queryDataUniformifyTask(long arg0) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    public Map<String, Object> updateBkTaskActivity(String arg0, List<DifferentDataDTO> arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }
}
