/*
 * terminateProcess sends one POST below bpmUri without a user token: the work item id and
 * performer id go in a map body, and the process serial number goes into the URL path.
 */
package com.drarenor.athena.atmc.http.restful.bpm.impl;

import com.drarenor.athena.atmc.http.RemoteHostClient;
import com.drarenor.athena.atmc.http.env.EnvProperties;
import com.drarenor.athena.atmc.http.restful.bpm.BpmService;
import java.util.HashMap;
import java.util.Map;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Service;

/**
 * BPM, the platform's flow engine, at {@code athena.env.bpmUri}.
 */
@Service
public class BpmServiceImpl implements BpmService {

    @Autowired
    private RemoteHostClient client;

    @Autowired
    private EnvProperties envProperties;

    /** Ends the process, acting as the performer of one of its work items. */
    @Override
    public void terminateProcess(String processSerialNumber, String workitemId, String performerId) {
        Map<String, String> request = new HashMap<>();
        request.put("workitemId", workitemId);
        request.put("performerId", performerId);
        // processSerialNumber, passed after the null reply type, goes to the {processSerialNumber}
        // placeholder; the map keys workitemId and performerId become the body's field names.
        client.call(HttpMethod.POST, envProperties.getBpmUri() + "/api/bpm/v1/process/{processSerialNumber}/terminate",
                request, null, processSerialNumber);
    }
}
