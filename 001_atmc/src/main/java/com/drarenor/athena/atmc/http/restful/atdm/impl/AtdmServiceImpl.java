package com.drarenor.athena.atmc.http.restful.atdm.impl;

import com.drarenor.athena.appcore.domain.BaseResultDTO;
import com.drarenor.athena.atmc.http.RemoteHostClient;
import com.drarenor.athena.atmc.http.env.EnvProperties;
import com.drarenor.athena.atmc.http.restful.aglie.model.QueryDataByActionVO;
import com.drarenor.athena.atmc.http.restful.atdm.AtdmService;
import com.drarenor.athena.atmc.http.restful.atdm.model.RecycleRecordStateChangeDTO;
import com.fasterxml.jackson.core.type.TypeReference;
import net.sf.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Service;

/**
 * ATDM, the platform's data host: it runs ThemeMap's query actions on business data and keeps the
 * records of shared data to recycle, at {@code athena.env.atdmUri}.
 */
@Service
public class AtdmServiceImpl implements AtdmService {

    @Autowired
    private RemoteHostClient client;

    @Autowired
    private EnvProperties envProperties;

    @Override
    public void clearCache(Integer size) {
        client.call(HttpMethod.POST, uri("/cache/clear?size={size}"), null, null, size);
    }

    /** The action's answer in {@code response}, its rows under {@code data} (null when ATDM has no such action). */
    @Override
    public BaseResultDTO<JSONObject> getDataByAction(QueryDataByActionVO query) {
        return client.call(HttpMethod.POST, uri("/action/data"), query, new TypeReference<BaseResultDTO<JSONObject>>() {});
    }

    @Override
    public void markRecycleRecordDeleted(RecycleRecordStateChangeDTO stateChange) {
        markRecycleRecords("deleted", stateChange);
    }

    @Override
    public void markRecycleRecordExpired(RecycleRecordStateChangeDTO stateChange) {
        markRecycleRecords("expired", stateChange);
    }

    @Override
    public void markRecycleRecordUnexpired(RecycleRecordStateChangeDTO stateChange) {
        markRecycleRecords("unexpired", stateChange);
    }

    private void markRecycleRecords(String state, RecycleRecordStateChangeDTO stateChange) {
        client.call(HttpMethod.POST, uri("/recycle-record/{state}"), stateChange, null, state);
    }

    private String uri(String path) {
        return envProperties.getAtdmUri() + "/api/atdm/v1" + path;
    }
}
