/*
 * Makes two GET calls below cacUri at /api/cac/v4, each with its query value in a URL placeholder,
 * no body and no user token, and asks for the reply as a typed list.
 */
package com.drarenor.athena.atmc.http.restful.cac.impl;

import com.drarenor.athena.atmc.http.RemoteHostClient;
import com.drarenor.athena.atmc.http.env.EnvProperties;
import com.drarenor.athena.atmc.http.restful.cac.CacService;
import com.drarenor.athena.atmc.http.restful.cac.model.UserAppDTO;
import com.fasterxml.jackson.core.type.TypeReference;
import java.util.List;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Service;

/**
 * CAC, the platform's app authorisation host at {@code athena.env.cacUri}: which users of the
 * caller's tenant may use which apps.
 */
@Service
public class CacServiceImpl implements CacService {

    @Autowired
    private RemoteHostClient client;

    @Autowired
    private EnvProperties envProperties;

    @Override
    public List<UserAppDTO> qryUserAppByUserId(String userId) {
        // userId goes to the {userId} placeholder of the query string; the reply is asked for as a
        // list of UserAppDTO, each with an app code and name.
        return client.call(HttpMethod.GET, envProperties.getCacUri() + "/api/cac/v4/user/apps?userId={userId}", null,
                new TypeReference<List<UserAppDTO>>() {}, userId);
    }

    @Override
    public List<String> queryUserByAppCode(String appCode) {
        // The reply is asked for as a plain list of strings, one entry per user of the app.
        return client.call(HttpMethod.GET, envProperties.getCacUri() + "/api/cac/v4/app/users?appCode={appCode}", null,
                new TypeReference<List<String>>() {}, appCode);
    }
}
