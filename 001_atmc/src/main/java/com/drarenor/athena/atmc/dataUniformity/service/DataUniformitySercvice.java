package com.drarenor.athena.atmc.dataUniformity.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.bk.domain.DifferentDataDTO;
import com.drarenor.athena.atmc.dataUniformity.domain.UniformityDataQueryReqDTO;
import java.util.List;
import java.util.Map;
import org.springframework.stereotype.Service;

@Service
public class DataUniformitySercvice {

    public Object insertLackDataByParam(AuthoredUser arg0, Map<String,Object> arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    public List queryCardListByBk(AuthoredUser arg0, UniformityDataQueryReqDTO arg1, List arg2) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    public List queryCardListByBkList(AuthoredUser arg0, UniformityDataQueryReqDTO arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    public Object queryDataUniformifyTask(long arg0) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    public Object queryDataUniformifyTaskSubmitData(AuthoredUser arg0, List<Long> arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    public Map<String,Object> splitBkTaskActivity(String arg0, List<DifferentDataDTO> arg1, List<DifferentDataDTO> arg2, List<DifferentDataDTO> arg3) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    public Map<String, Object> updateBkTaskActivity(String arg0, List<DifferentDataDTO> arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }
}
