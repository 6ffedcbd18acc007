package com.drarenor.athena.atmc.http.restful.aglie.impl;

import com.drarenor.athena.appcore.domain.BaseResultDTO;
import com.drarenor.athena.atmc.http.RemoteHostClient;
import com.drarenor.athena.atmc.http.domain.task.ActivityDataDTO;
import com.drarenor.athena.atmc.http.env.EnvProperties;
import com.drarenor.athena.atmc.http.restful.aglie.AglieService;
import com.fasterxml.jackson.core.type.TypeReference;
import net.sf.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Service;

/**
 * Aglie, the platform's host of the business data behind an activity, at {@code athena.env.aglieUri}.
 */
@Service
public class AglieServiceImpl implements AglieService {

    @Autowired
    private RemoteHostClient client;

    @Autowired
    private EnvProperties envProperties;

    @Override
    public void clearCache(Integer size) {
        client.call(HttpMethod.POST, envProperties.getAglieUri() + "/api/aglie/v1/cache/clear?size={size}", null, null, size);
    }

    /** The activity's data in {@code response} (null when Aglie has none for the activity). */
    @Override
    public BaseResultDTO<JSONObject> getData(ActivityDataDTO activityData) {
        return client.call(HttpMethod.POST, envProperties.getAglieUri() + "/api/aglie/v1/activity/data", activityData,
                new TypeReference<BaseResultDTO<JSONObject>>() {});
    }
}
