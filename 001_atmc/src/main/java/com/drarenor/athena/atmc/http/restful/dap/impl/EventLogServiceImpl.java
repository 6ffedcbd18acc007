package com.drarenor.athena.atmc.http.restful.dap.impl;

import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.atmc.http.RemoteHostClient;
import com.drarenor.athena.atmc.http.domain.eventlog.EventLogDTO;
import com.drarenor.athena.atmc.http.domain.task.SearchReqDTO;
import com.drarenor.athena.atmc.http.env.EnvProperties;
import com.drarenor.athena.atmc.http.restful.dap.EventLogService;
import com.fasterxml.jackson.core.type.TypeReference;
import java.util.Map;
import net.sf.json.JSONNull;
import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Service;

/**
 * The event logs of DAP, the platform's data host at {@code athena.env.dapUri}.
 */
@Service
public class EventLogServiceImpl implements EventLogService {

    @Autowired
    private RemoteHostClient client;

    @Autowired
    private EnvProperties envProperties;

    /** Stores the log under its tenant; off a user's thread (the EventBus) it goes without a token. */
    @Override
    public void addEventLog(EventLogDTO eventLog) {
        client.call(HttpMethod.POST, envProperties.getDapUri() + "/api/dap/v1/eventlog", eventLog, null);
    }

    /** The tenant's logs that hold the search text: {total, list}, newest first; fields without a value left out. */
    @Override
    public JSONObject getEventLog(SearchReqDTO search) {
        Map<String, Object> page = client.call(HttpMethod.POST, envProperties.getDapUri() + "/api/dap/v1/eventlog/search", search,
                new TypeReference<Map<String, Object>>() {});
        JsonConfig withoutNulls = new JsonConfig();
        withoutNulls.setJsonPropertyFilter((source, name, value) -> value == null || JSONNull.getInstance().equals(value));
        return page == null ? null : JSONObject.fromObject(JsonUtils.objectToString(page), withoutNulls);
    }
}
