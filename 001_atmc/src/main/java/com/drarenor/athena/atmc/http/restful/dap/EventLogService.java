/*
 * Stores and searches event logs in DAP; EventLogServiceImpl drops null fields from search
 * results.
 */
package com.drarenor.athena.atmc.http.restful.dap;

import net.sf.json.JSONObject;
import com.drarenor.athena.atmc.http.domain.eventlog.EventLogDTO;
import com.drarenor.athena.atmc.http.domain.task.SearchReqDTO;

public interface EventLogService {

    void addEventLog(EventLogDTO eventLog);

    JSONObject getEventLog(SearchReqDTO search);
}
