package com.drarenor.athena.atmc.http.restful.atdm;

import com.drarenor.athena.appcore.domain.BaseResultDTO;
import com.drarenor.athena.atmc.http.restful.aglie.model.QueryDataByActionVO;
import com.drarenor.athena.atmc.http.restful.atdm.model.RecycleRecordStateChangeDTO;
import net.sf.json.JSONObject;

public interface AtdmService {

    void clearCache(Integer arg0);

    BaseResultDTO<JSONObject> getDataByAction(QueryDataByActionVO arg0);

    void markRecycleRecordDeleted(RecycleRecordStateChangeDTO arg0);

    void markRecycleRecordExpired(RecycleRecordStateChangeDTO arg0);

    void markRecycleRecordUnexpired(RecycleRecordStateChangeDTO arg0);
}
