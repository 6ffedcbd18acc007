package com.drarenor.athena.atmc.http.restful.emc.impl;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.http.RemoteHostClient;
import com.drarenor.athena.atmc.http.env.EnvProperties;
import com.drarenor.athena.atmc.http.restful.emc.EmcService;
import com.fasterxml.jackson.core.type.TypeReference;
import java.util.List;
import java.util.Map;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Service;

/**
 * The notice settings of EMC, the platform's e-mail and notice host at {@code athena.env.emcUri}.
 */
@Service
public class EmcServiceImpl implements EmcService {

    @Autowired
    private RemoteHostClient client;

    @Autowired
    private EnvProperties envProperties;

    /** The notice settings of an event, one a channel: type ("email", ...) and templates [{language, templateUrl}]. */
    @Override
    public List<Map<String, Object>> getNoticesSettings(AuthoredUser user, String eventId) {
        return client.callAs(user.getToken(), HttpMethod.GET, envProperties.getEmcUri() + "/api/emc/v1/notice/settings?eventId={eventId}",
                null, new TypeReference<List<Map<String, Object>>>() {}, eventId);
    }
}
