/*
 * Makes one call: the AsaBacklogDTO is posted as is to /api/asa/v1/backlog/event below the
 * configured asaUri, with null as the reply type.
 */
package com.drarenor.athena.atmc.http.restful.asa.impl;

import com.drarenor.athena.atmc.http.RemoteHostClient;
import com.drarenor.athena.atmc.http.env.EnvProperties;
import com.drarenor.athena.atmc.http.restful.asa.AsaRService;
import com.drarenor.athena.atmc.http.restful.asa.model.AsaBacklogDTO;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Service;

/**
 * ASA, the platform's assistant, which follows the backlogs it started, at {@code athena.env.asaUri}.
 */
@Service
public class AsaRServiceImpl implements AsaRService {

    @Autowired
    private RemoteHostClient client;

    @Autowired
    private EnvProperties envProperties;

    @Override
    public void ptmMqMessageReceiveAsa(AsaBacklogDTO backlog) {
        // Uses call rather than callAs, so unlike AIM's methods no user token is passed.
        client.call(HttpMethod.POST, envProperties.getAsaUri() + "/api/asa/v1/backlog/event", backlog, null);
    }
}
