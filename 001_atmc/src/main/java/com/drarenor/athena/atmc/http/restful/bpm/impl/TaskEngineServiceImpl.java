package com.drarenor.athena.atmc.http.restful.bpm.impl;

import com.drarenor.athena.atmc.http.restful.bpm.TaskEngineService;
import org.springframework.stereotype.Service;

@Service
public class TaskEngineServiceImpl implements TaskEngineService {

    @Override
    public void dispatchTask(Object arg0, Object arg1, String arg2) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }
}
