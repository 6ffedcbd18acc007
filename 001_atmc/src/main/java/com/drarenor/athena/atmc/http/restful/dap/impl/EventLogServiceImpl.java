package com.drarenor.athena.atmc.http.restful.dap.impl;

import com.drarenor.athena.atmc.http.domain.eventlog.EventLogDTO;
import com.drarenor.athena.atmc.http.domain.task.SearchReqDTO;
import com.drarenor.athena.atmc.http.restful.dap.EventLogService;
import net.sf.json.JSONObject;
import org.springframework.stereotype.Service;

@Service
public class EventLogServiceImpl implements EventLogService {

    @Override
    public void addEventLog(EventLogDTO arg0) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public JSONObject getEventLog(SearchReqDTO arg0) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }
}
