package com.drarenor.athena.atmc.http.restful.dap.impl;

import com.drarenor.athena.atmc.http.RemoteHostClient;
import com.drarenor.athena.atmc.http.domain.task.SearchReqDTO;
import com.drarenor.athena.atmc.http.env.EnvProperties;
import com.drarenor.athena.atmc.http.restful.dap.SearchService;
import com.fasterxml.jackson.core.type.TypeReference;
import java.util.List;
import java.util.Map;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Service;

/**
 * The search of DAP, the platform's data host at {@code athena.env.dapUri}.
 */
@Service
public class SearchServiceImpl implements SearchService {

    @Autowired
    private RemoteHostClient client;

    @Autowired
    private EnvProperties envProperties;

    /** The tenant's documents whose code or name holds the search text (param). */
    @Override
    public List<Map<String, Object>> doSearch(SearchReqDTO search) {
        return client.call(HttpMethod.POST, envProperties.getDapUri() + "/api/dap/v1/search", search,
                new TypeReference<List<Map<String, Object>>>() {});
    }
}
