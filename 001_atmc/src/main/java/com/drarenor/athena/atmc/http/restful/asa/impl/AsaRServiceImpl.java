package com.drarenor.athena.atmc.http.restful.asa.impl;

import com.drarenor.athena.atmc.http.restful.asa.AsaRService;
import com.drarenor.athena.atmc.http.restful.asa.model.AsaBacklogDTO;
import org.springframework.stereotype.Service;

@Service
public class AsaRServiceImpl implements AsaRService {

    @Override
    public void ptmMqMessageReceiveAsa(AsaBacklogDTO arg0) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }
}
