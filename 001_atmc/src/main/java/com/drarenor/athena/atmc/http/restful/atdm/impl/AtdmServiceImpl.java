package com.drarenor.athena.atmc.http.restful.atdm.impl;

import com.drarenor.athena.appcore.domain.BaseResultDTO;
import com.drarenor.athena.atmc.http.restful.aglie.model.QueryDataByActionVO;
import com.drarenor.athena.atmc.http.restful.atdm.AtdmService;
import com.drarenor.athena.atmc.http.restful.atdm.model.RecycleRecordStateChangeDTO;
import net.sf.json.JSONObject;
import org.springframework.stereotype.Service;

@Service
public class AtdmServiceImpl implements AtdmService {

    @Override
    public void clearCache(Integer arg0) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public BaseResultDTO<JSONObject> getDataByAction(QueryDataByActionVO arg0) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public void markRecycleRecordDeleted(RecycleRecordStateChangeDTO arg0) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public void markRecycleRecordExpired(RecycleRecordStateChangeDTO arg0) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public void markRecycleRecordUnexpired(RecycleRecordStateChangeDTO arg0) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }
}
