package com.drarenor.athena.atmc.http.restful.smartdata.impl;

import com.drarenor.athena.atmc.http.RemoteHostClient;
import com.drarenor.athena.atmc.http.env.EnvProperties;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmDataFootPrintDTO;
import com.drarenor.athena.atmc.http.restful.smartdata.SmartDataService;
import com.fasterxml.jackson.core.type.TypeReference;
import java.util.HashMap;
import java.util.Map;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Service;

/**
 * SmartData, the platform's host of data footprints (which activity handled which business keys), at
 * {@code athena.env.smartDataUri}.
 */
@Service
public class SmartDataServiceImpl implements SmartDataService {

    @Autowired
    private RemoteHostClient client;

    @Autowired
    private EnvProperties envProperties;

    /** The latest footprint of the activity template for these business keys, or null. */
    @Override
    public PtmDataFootPrintDTO queryByActTmpId(String actTmpId, Map<String, Object> businessKeys) {
        Map<String, Object> query = new HashMap<>();
        query.put("actTmpId", actTmpId);
        query.put("bk", businessKeys);
        return client.call(HttpMethod.POST, envProperties.getSmartDataUri() + "/api/smartdata/v1/footprint/query", query,
                new TypeReference<PtmDataFootPrintDTO>() {});
    }
}
