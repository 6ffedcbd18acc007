package com.drarenor.athena.atmc.http.restful.abt.impl;

import com.drarenor.athena.atmc.http.RemoteHostClient;
import com.drarenor.athena.atmc.http.env.EnvProperties;
import com.drarenor.athena.atmc.http.restful.abt.AbtService;
import com.drarenor.athena.atmc.http.restful.abt.model.NoticeAbtRepairDto;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Service;

/**
 * ABT, the platform's host that repairs the data of badly done work, at {@code athena.env.abtUri}.
 */
@Service
public class AbtServiceImpl implements AbtService {

    @Autowired
    private RemoteHostClient client;

    @Autowired
    private EnvProperties envProperties;

    /** Hands ABT the data to repair (type "1" a whole list, "2" a batch of one by hand). */
    @Override
    public void noticeRepairApcData(NoticeAbtRepairDto notice) {
        client.call(HttpMethod.POST, envProperties.getAbtUri() + "/api/abt/v1/repair/apc/notice", notice, null);
    }
}
