package com.drarenor.athena.atmc.http.restful.bpm.impl;

import com.drarenor.athena.atmc.http.restful.bpm.BpmService;
import org.springframework.stereotype.Service;

@Service
public class BpmServiceImpl implements BpmService {

    @Override
    public void terminateProcess(String arg0, String arg1, String arg2) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }
}
