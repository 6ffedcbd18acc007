/*
 * ATDM calls of AtdmServiceImpl: clearing a cache by size, fetching data by an action, and marking
 * recycle records.
 */
package com.drarenor.athena.atmc.http.restful.atdm;

import com.drarenor.athena.appcore.domain.BaseResultDTO;
import com.drarenor.athena.atmc.http.restful.aglie.model.QueryDataByActionVO;
import com.drarenor.athena.atmc.http.restful.atdm.model.RecycleRecordStateChangeDTO;
import net.sf.json.JSONObject;

public interface AtdmService {

    void clearCache(Integer size);

    BaseResultDTO<JSONObject> getDataByAction(QueryDataByActionVO query);

    /**
     * The three mark methods post the same body; only the state word in the path differs.
     */
    void markRecycleRecordDeleted(RecycleRecordStateChangeDTO stateChange);

    void markRecycleRecordExpired(RecycleRecordStateChangeDTO stateChange);

    void markRecycleRecordUnexpired(RecycleRecordStateChangeDTO stateChange);
}
