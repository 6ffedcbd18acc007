package com.drarenor.athena.atmc.http.restful.bpm.impl;

import com.drarenor.athena.atmc.http.RemoteHostClient;
import com.drarenor.athena.atmc.http.env.EnvProperties;
import com.drarenor.athena.atmc.http.restful.bpm.TaskEngineService;
import java.util.HashMap;
import java.util.Map;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Service;

/**
 * The platform's task engine, which runs PTM's work items, at {@code athena.env.taskEngineUri}.
 */
@Service
public class TaskEngineServiceImpl implements TaskEngineService {

    @Autowired
    private RemoteHostClient client;

    @Autowired
    private EnvProperties envProperties;

    /** Submits the work item as its performer, with the comment: the work item ends. */
    @Override
    public void dispatchTask(Long workItemId, String performerId, String comment) {
        Map<String, String> request = new HashMap<>();
        request.put("performerId", performerId);
        request.put("comment", comment);
        client.call(HttpMethod.POST, envProperties.getTaskEngineUri() + "/api/taskengine/v1/work-item/{id}/dispatch",
                request, null, workItemId);
    }
}
